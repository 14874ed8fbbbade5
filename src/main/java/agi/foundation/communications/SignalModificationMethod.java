package agi.foundation.communications;

/**
 * A method that maps one signal to a modified signal.
 */
public interface SignalModificationMethod
{
    /**
     * Modifies a signal.
     * @param signal The signal to modify.
     * @return The modified signal.
     */
    Signal invoke(Signal signal);
}
