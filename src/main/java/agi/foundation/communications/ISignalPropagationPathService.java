package agi.foundation.communications;

import agi.foundation.IServiceProvider;

/**
 * A service describing the path of an intended signal through a graph of links.
 */
public interface ISignalPropagationPathService
{
    /**
     * Gets whether signals from other transmitters are evaluated as interference.
     * @return {@code true} if interference sources are evaluated.
     */
    boolean getEvaluateInterferenceSources();

    /**
     * Finds the link of the path whose receiver is the given object.
     * @param receiver The receiving object.
     * @return The link, or {@code null} if there is none.
     */
    IServiceProvider findLinkForReceiver(IServiceProvider receiver);

    /**
     * Gets the transmitter of the intended signal.
     * @return The transmitter, or {@code null}.
     */
    IServiceProvider getTransmitter();
}
