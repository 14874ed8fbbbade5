package agi.foundation.radar;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Defines the method used to compute signal-to-noise ratio.
 *
 */
public enum SignalToNoiseRatioComputeMode implements Enumeration
{
    /**
     *  Compute the signal-to-noise ratio for a single pulse.
     */
    SINGLE_PULSE(0),
    
    /**
     *  Compute the signal-to-noise ratio with pulse integration.
     */
    INTEGRATED(1);
 
    private final int value;
    

    /**
     * Each value is an explicit code that is independent of the declaration order, and
     * getFromValue maps it back.
     */
    SignalToNoiseRatioComputeMode(int value)
    {
        this.value = value;
    }
    
    /**
     * Returns the enum value.
     *
     * @return This value as the appropriate enum value.
     */
    public int getValue()
    {
        return value;
    }  
    
    /**
     * Returns the enumeration value that corresponds to the argument.
     *
     * @param value The value to convert to an enum value.
     * 
     * @return The enumeration value corresponding to a value.
     */
    @Nonnull
    public static SignalToNoiseRatioComputeMode getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return SINGLE_PULSE;
            case 1:
                return INTEGRATED;
            default:
                // Only 0 and 1 are defined; any other code throws instead of falling back to the
                // default.
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
    
    /**
     * Gets the default enum value.
     * 
     * @return The default value for enum.
     */
    @Nonnull
    public static SignalToNoiseRatioComputeMode getDefault()
    {
        // Single-pulse mode is used when no mode is specified.
        return SINGLE_PULSE;
    }
}
