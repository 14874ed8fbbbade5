package agi.foundation.compatibility;

/**
 * An enumeration constant that has a numeric value.
 */
public interface Enumeration
{
    /**
     * Gets the numeric value of this constant.
     * @return The numeric value.
     */
    int getValue();
}
