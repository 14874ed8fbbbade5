package agi.foundation.communications.antennas;

import agi.foundation.communications.signalprocessing.SignalProcessor;

/**
 * A service offered by a transmitting antenna: the processor of the signals fed into it.
 */
public interface ISignalToTransmitService
{
    /**
     * Gets the processor of the signals fed into the antenna, before gain.
     * @return The input signal processor.
     */
    SignalProcessor getInputSignalProcessor();
}
