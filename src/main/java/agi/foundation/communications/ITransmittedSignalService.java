package agi.foundation.communications;

/**
 * A link service giving the signal that leaves the link's transmitter toward its receiver.
 */
public interface ITransmittedSignalService
{
    /**
     * Gets the source of the transmitted signal, indexed by transmit time.
     * @return The transmitted signal source.
     */
    ISignalSource getTransmittedSignal();
}
