package agi.foundation.access;

/**
 * The direction in which links are followed in a {@link LinkGraph}.
 */
public enum LinkGraphDirection
{
    /**
     * Follow links from their transmitter to their receiver.
     */
    TRANSMIT,

    /**
     * Follow links backwards, from their receiver to their transmitter.
     */
    RECEIVE
}
