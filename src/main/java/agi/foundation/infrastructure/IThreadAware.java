package agi.foundation.infrastructure;

/**
 * An object that knows whether it can be used from several threads at once.
 */
public interface IThreadAware
{
    /**
     * Gets whether the object can be used from several threads at once.
     * @return {@code true} if it can.
     */
    boolean getIsThreadSafe();
}
