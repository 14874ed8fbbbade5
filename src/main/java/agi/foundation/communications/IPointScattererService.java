package agi.foundation.communications;

/**
 * A service offered by objects that scatter incoming signals.
 */
public interface IPointScattererService
{
    /**
     * Gets the coefficient that describes how this object scatters signals.
     * @return The scattering coefficient.
     */
    ScatteringCoefficient getScatteringCoefficient();
}
