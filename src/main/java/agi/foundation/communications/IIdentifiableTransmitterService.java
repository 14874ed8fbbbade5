package agi.foundation.communications;

/**
 * A service offered by transmitters that mark their signals with an identifier.
 */
public interface IIdentifiableTransmitterService
{
    /**
     * Gets the identifier attached to the signals of this transmitter.
     * @return The signal identifier.
     */
    SignalIdentifier getIdentifier();
}
