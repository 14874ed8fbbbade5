package agi.foundation.communications.antennas;

import agi.foundation.communications.signalprocessing.SignalProcessor;

/**
 * A service offered by a receiving antenna: the processor of the signals at the antenna output.
 */
public interface ISignalReceivedByAntennaService
{
    /**
     * Gets the processor of the signals at the antenna output, after receive gain and noise.
     * @return The output signal processor.
     */
    SignalProcessor getOutputSignalProcessor();
}
