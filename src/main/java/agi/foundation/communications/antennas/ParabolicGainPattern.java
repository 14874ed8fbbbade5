package agi.foundation.communications.antennas;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

/**
 * The gain pattern of a uniformly illuminated circular parabolic dish: {@code G0 = η(πD/λ)²} on boresight,
 * {@code G0·(2·J1(u)/u)²} off boresight with {@code u = (πD/λ)·sin θ}, floored at the back-lobe gain, and
 * the back-lobe gain behind the antenna.
 */
public final class ParabolicGainPattern extends RadioFrequencyGainPattern
{
    /**
     * This is the speed of light in m/s, used to turn a frequency in Hz into a wavelength in m.
     */
    private static final double SpeedOfLight = 299792458.0;

    private double m_diameter;
    private double m_efficiency;
    private double m_backlobeGain;

    /**
     * Initializes a new instance with a 1 m diameter, an efficiency of 0.55 and a back-lobe gain of 0.001.
     */
    public ParabolicGainPattern()
    {
        this(1.0, 0.55, 0.001);
    }

    /**
     * Initializes a new instance.
     * @param diameter The dish diameter, in m.
     * @param efficiency The aperture efficiency, a ratio.
     * @param backlobeGain The linear gain floor, used behind the antenna and in the side-lobe nulls.
     */
    public ParabolicGainPattern(double diameter, double efficiency, double backlobeGain)
    {
        m_diameter = diameter;
        m_efficiency = efficiency;
        m_backlobeGain = backlobeGain;
    }

    private ParabolicGainPattern(ParabolicGainPattern existing, CopyContext context)
    {
        super(existing, context);
        m_diameter = existing.m_diameter;
        m_efficiency = existing.m_efficiency;
        m_backlobeGain = existing.m_backlobeGain;
    }

    /**
     * Creates a copy of this pattern.
     * @param context The context of the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new ParabolicGainPattern(this, context);
    }

    /**
     * Checks whether another pattern is a parabolic pattern with the same three values.
     * @param other The other pattern.
     * @return True when the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(RadioFrequencyGainPattern other)
    {
        if (other == null || other.getClass() != ParabolicGainPattern.class)
        {
            return false;
        }
        ParabolicGainPattern o = (ParabolicGainPattern) other;
        return areSameDefinition(m_diameter, o.m_diameter)
                && areSameDefinition(m_efficiency, o.m_efficiency)
                && areSameDefinition(m_backlobeGain, o.m_backlobeGain);
    }

    /**
     * Computes a hash over the same values as the definition check.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(-1930384417, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_diameter), getDefinitionHashCode(m_efficiency), getDefinitionHashCode(m_backlobeGain));
    }

    /**
     * Gets the dish diameter, in m.
     * @return The diameter.
     */
    public double getDiameter()
    {
        return m_diameter;
    }

    /**
     * Sets the dish diameter, in m.
     * @param value The diameter.
     */
    public void setDiameter(double value)
    {
        throwIfFrozen();
        m_diameter = value;
    }

    /**
     * Gets the aperture efficiency.
     * @return The efficiency.
     */
    public double getEfficiency()
    {
        return m_efficiency;
    }

    /**
     * Sets the aperture efficiency.
     * @param value The efficiency.
     */
    public void setEfficiency(double value)
    {
        throwIfFrozen();
        m_efficiency = value;
    }

    /**
     * Gets the linear back-lobe gain.
     * @return The back-lobe gain.
     */
    public double getBacklobeGain()
    {
        return m_backlobeGain;
    }

    /**
     * Sets the linear back-lobe gain.
     * @param value The back-lobe gain.
     */
    public void setBacklobeGain(double value)
    {
        throwIfFrozen();
        m_backlobeGain = value;
    }

    /**
     * Gets the linear gain at a frequency in a direction given in the antenna axes (boresight +Z).
     * @param frequency The frequency, in Hz.
     * @param directionInAntennaAxes The direction; a zero vector is treated as boresight.
     * @return The linear gain.
     */
    @Override
    public double getGain(double frequency, Cartesian directionInAntennaAxes)
    {
        // Any direction with negative Z lies behind the dish and gets the back-lobe gain. Z = 0,
        // at 90° off boresight, still goes through the formula.
        if (directionInAntennaAxes.getZ() < 0.0)
        {
            return m_backlobeGain;
        }
        double magnitude = directionInAntennaAxes.getMagnitude();
        // A zero vector would divide by zero, so it is treated as boresight. Then sinTheta is 0,
        // the shape factor is 1 and the result is the peak gain.
        double sinTheta = magnitude == 0.0 ? 0.0
                : Math.hypot(directionInAntennaAxes.getX(), directionInAntennaAxes.getY()) / magnitude;
        double wavelength = SpeedOfLight / frequency;
        // This is πD/λ. For D = 1 m at 10 GHz, λ ≈ 0.02998 m, so aperture ≈ 104.8 and peak gain ≈
        // 0.55 · 104.8² ≈ 6040, about 37.8 dBi. A frequency of 0 gives an infinite wavelength and
        // an aperture of 0, so the back-lobe gain is returned.
        double aperture = Math.PI * m_diameter / wavelength;
        double peakGain = m_efficiency * aperture * aperture;
        double shape = besselJ1OverHalfArgument(aperture * sinTheta);
        // The floor stops the nulls of J1, where the shape factor is 0, from returning zero gain.
        // Side lobes below the back-lobe gain are raised to it.
        return Math.max(peakGain * shape * shape, m_backlobeGain);
    }

    /** Returns {@code 2·J1(u)/u}, which is 1 at u = 0. */
    private static double besselJ1OverHalfArgument(double u)
    {
        // Below u = 8 the power series is summed. Above it, the large-argument expansion is used.
        if (u <= 8.0)
        {
            // 2·J1(u)/u = sum over k of (-1)^k (u/2)^(2k) / (k! (k+1)!)
            double x = 0.25 * u * u;
            double term = 1.0;
            double sum = 1.0;
            for (int k = 1; k < 60 && Math.abs(term) > 1e-17 * Math.abs(sum); k++)
            {
                // Each term is the previous one times -x / (k(k+1)), with x = (u/2)². This avoids
                // factorials. The loop stops when a term is negligible against the sum, or after
                // 59 terms.
                term *= -x / (k * (k + 1.0));
                sum += term;
            }
            return sum;
        }
        double phase = u - 0.75 * Math.PI;
        // These are the first two terms of the asymptotic expansion J1(u) ≈ √(2/(πu)) · (cos φ −
        // (3/(8u)) sin φ), with φ = u − 3π/4.
        double j1 = Math.sqrt(2.0 / (Math.PI * u)) * (Math.cos(phase) - (3.0 / (8.0 * u)) * Math.sin(phase));
        return 2.0 * j1 / u;
    }
}
