package agi.foundation.coverage.figureofmerit;

import agi.foundation.ComponentLibrary;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coverage.CoverageData;
import agi.foundation.geometry.Scalar;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.radar.SingleTargetRadarLinkScalar;

/**
 * Defines a figure of merit that uses a radar parameter.
 */
public class RadarFigureOfMerit implements IFigureOfMeritDefinition
{
    private SingleTargetRadarLinkScalar m_scalar;

    /**
     * Creates a new instance of the RadarFigureOfMerit class.
     */
    public RadarFigureOfMerit()
    {
        // Every construction path runs this license check, since the other constructor chains here
        // through this().
        ComponentLibrary.getRadar().validateLicense();
    }

    /**
     * Creates a new instance of the RadarFigureOfMerit class.
     * @param scalar The radar parameter for this figure of merit.
     */
    public RadarFigureOfMerit(SingleTargetRadarLinkScalar scalar)
    {
        this();
        m_scalar = scalar;
    }

    /**
     * Gets the radar parameter for this figure of merit.
     */
    public final SingleTargetRadarLinkScalar getRadarParameter()
    {
        return m_scalar;
    }

    /**
     * Sets the radar parameter for this figure of merit.
     */
    public final void setRadarParameter(SingleTargetRadarLinkScalar value)
    {
        m_scalar = value;
    }

    /**
     * Gets the figure of merit at a specific grid point.
     * @param gridPointPlaceholderDefinition The grid point placeholder definition used to compute the figure of merit.
     * @param coverageObject The object used to cover.
     */
    public final Scalar getScalarFigureOfMerit(ValueDefinition<CoverageData> gridPointPlaceholderDefinition, IServiceProvider coverageObject)
    {
        if (coverageObject == null)
            throw new ArgumentNullException("coverageObject"); //$NON-NLS-1$

        // Checked at use rather than in the setter, so the parameter may be null or replaced
        // freely until a figure of merit is requested.
        PropertyInvalidException.validateNonNull(getRadarParameter(), "RadarParameter"); //$NON-NLS-1$

        // The clone swaps the grid point placeholder for the covering object, so each call yields
        // a separate scalar and the stored parameter is left unchanged.
        return (Scalar)m_scalar.clone(new ReplacementCopyContext(CoverageData.GridPointPlaceholder, coverageObject));
    }
}
