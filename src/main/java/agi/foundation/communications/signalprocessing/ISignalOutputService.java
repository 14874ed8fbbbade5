package agi.foundation.communications.signalprocessing;

import agi.foundation.communications.ISignalSource;

/**
 * A service offered by a receiver: the source of the signals it outputs.
 */
public interface ISignalOutputService
{
    /**
     * Gets the source of the receiver's output signals.
     * @return The output signal source.
     */
    ISignalSource getSignalOutput();
}
