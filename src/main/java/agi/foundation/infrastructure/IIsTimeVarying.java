package agi.foundation.infrastructure;

/**
 * An object whose value may change with time.
 */
public interface IIsTimeVarying
{
    /**
     * Gets whether the value changes with time.
     * @return {@code true} if it does.
     */
    boolean getIsTimeVarying();
}
