package agi.foundation.communications;

/**
 * A link service giving the signal that arrives at the link's receiver, as an isotropic antenna
 * would receive it.
 */
public interface IPropagatedSignalService
{
    /**
     * Gets the source of the propagated signal, indexed by reception time.
     * @return The propagated signal source.
     */
    ISignalSource getPropagatedSignal();
}
