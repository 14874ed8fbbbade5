package agi.foundation.radar;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * This enumerated type defines the Swerling models to use when defining a target.
 */
public enum SwerlingTargetModel implements Enumeration
{
    /**
     * A constant target model, or non-fluctuating model (steady, non-coherent signal in reception).
     * For example, modeled by a sphere or by a cylinder with rays perpendicular to its axis.
     */
    NONE(0),

    /**
     * Slow-fluctuating, Chi-square energy target for which there are many degrees of freedom (signal
     * is correlated between pulses, scan-to-scan). If there are at least two targets in the beam and at
     * least one of those has a complex structure, then this model is appropriate.
     */
    I(1),

    /**
     * Swerling Model II - Modeled as model I except that the signal is uncorrelated between pulses.
     */
    II(2),

    /**
     * Fast-fluctuating, chi-square target model for which there are from one to two degrees of freedom
     * (signal is correlated between pulses, scan-to-scan). This model is appropriate when one dominant
     * complex scattering plus smaller complex scatterings contribute to the return.
     */
    III(3),

    /**
     * Swerling model IV - modeled as model III, except that the signal is uncorrelated between pulses.
     */
    IV(4);

	private final int value;

	/**
	 * Each constant stores an explicit value so that conversion does not depend on declaration
	 * order.
	 */
	SwerlingTargetModel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Nonnull
	public static SwerlingTargetModel getFromValue(int value) {
        // Only 0 through 4 map to constants; any other value throws instead of returning a
        // default.
        switch (value) {
            case 0: return NONE;
            case 1: return I;
            case 2: return II;
            case 3: return III;
            case 4: return IV;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static SwerlingTargetModel getDefault() {
        // The non-fluctuating model is used when none is specified.
        return NONE;
    }
}
