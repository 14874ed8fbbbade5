package agi.foundation.communications.antennas;

import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

/**
 * The signal processor of a receiving antenna: it produces the signals at the antenna output within a
 * frequency band. It refers to its antenna extension, but never compares, hashes or enumerates it.
 * @param <TGainPattern> The type of the antenna's gain pattern.
 */
public abstract class AntennaSignalProcessor<TGainPattern extends RadioFrequencyGainPattern> extends SignalProcessor
{
    /**
     * The extension compares and hashes this processor. Including the extension here would make
     * the two definitions recurse into each other.
     */
    private final BaseReceivingAntennaExtension<TGainPattern, ?> m_receivingAntennaExtension;
    private final double m_minimumFrequency;
    private final double m_maximumFrequency;

    /**
     * Initializes a new instance.
     * @param extension The receiving antenna extension that owns this processor.
     * @param minimumFrequency The lowest frequency received, in Hz.
     * @param maximumFrequency The highest frequency received, in Hz.
     */
    protected AntennaSignalProcessor(BaseReceivingAntennaExtension<TGainPattern, ?> extension, double minimumFrequency, double maximumFrequency)
    {
        m_receivingAntennaExtension = extension;
        m_minimumFrequency = minimumFrequency;
        m_maximumFrequency = maximumFrequency;
    }

    /**
     * Initializes a new instance as a copy of another instance. The extension is remapped through the
     * context, so a processor copied along with its extension refers to the extension's copy.
     * @param existing The instance to copy.
     * @param context The context of the copy.
     */
    protected AntennaSignalProcessor(AntennaSignalProcessor<TGainPattern> existing, CopyContext context)
    {
        super(existing, context);
        // The extension is remapped, not cloned, so the processor never creates its own copy of
        // the extension.
        m_receivingAntennaExtension = context.updateReference(existing.m_receivingAntennaExtension);
        m_minimumFrequency = existing.m_minimumFrequency;
        m_maximumFrequency = existing.m_maximumFrequency;
    }

    /**
     * Gets the receiving antenna extension that owns this processor.
     * @return The extension.
     */
    public final BaseReceivingAntennaExtension<TGainPattern, ?> getReceivingAntennaExtension()
    {
        return m_receivingAntennaExtension;
    }

    /**
     * Gets the lowest frequency received, in Hz.
     * @return The minimum frequency.
     */
    public final double getMinimumFrequency()
    {
        return m_minimumFrequency;
    }

    /**
     * Gets the highest frequency received, in Hz.
     * @return The maximum frequency.
     */
    public final double getMaximumFrequency()
    {
        return m_maximumFrequency;
    }

    /**
     * Compares the two frequencies (never the extension), then the subclass definition.
     * @param other The other processor.
     * @return True when the definitions are the same.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final boolean checkForSameDefinition(SignalProcessor other)
    {
        if (!(other instanceof AntennaSignalProcessor))
        {
            return false;
        }
        // Erasure means instanceof cannot test TGainPattern, so the cast is unchecked. Only the
        // frequency fields and the abstract overload are used through it.
        AntennaSignalProcessor<TGainPattern> o = (AntennaSignalProcessor<TGainPattern>) other;
        // The frequencies are compared first, and the subclass check runs only if both match.
        // Because o has the static type AntennaSignalProcessor, the abstract overload is called,
        // not this method.
        return areSameDefinition(m_minimumFrequency, o.m_minimumFrequency)
                && areSameDefinition(m_maximumFrequency, o.m_maximumFrequency)
                && checkForSameDefinition(o);
    }

    /**
     * Checks whether another antenna processor has the same definition as this one.
     * @param other The other processor.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(AntennaSignalProcessor<TGainPattern> other);

    /**
     * Computes a hash over the two frequencies.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The extension is left out of the hash as well, to match checkForSameDefinition.
        return HashCode.combine(1180924601, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_minimumFrequency), getDefinitionHashCode(m_maximumFrequency));
    }
}
