package agi.foundation.coverage.figureofmerit;

import agi.foundation.IServiceProvider;
import agi.foundation.coverage.CoverageData;
import agi.foundation.geometry.Scalar;
import agi.foundation.infrastructure.ValueDefinition;

/**
 * Defines a figure of merit evaluated at coverage grid points.
 */
public interface IFigureOfMeritDefinition
{
    /**
     * Gets the figure of merit as a scalar for a given covering object.
     *
     * @param gridPointPlaceholderDefinition The definition of the grid point placeholder.
     * @param coverageObject The object placed at the grid point.
     * @return The figure of merit scalar.
     */
    Scalar getScalarFigureOfMerit(ValueDefinition<CoverageData> gridPointPlaceholderDefinition, IServiceProvider coverageObject);
}
