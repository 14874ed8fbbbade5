package agi.foundation.communications.antennas;

import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.signalprocessing.ISignalOutputService;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;

/**
 * An extension that makes its owner a receiving antenna. It holds a gain pattern and the antenna signal
 * processor that produces the signals at the antenna output.
 * @param <TGainPattern> The type of the antenna's gain pattern.
 * @param <TSignalProcessor> The type of the antenna's signal processor.
 */
public abstract class BaseReceivingAntennaExtension<TGainPattern extends RadioFrequencyGainPattern, TSignalProcessor extends AntennaSignalProcessor<TGainPattern>>
        extends ObjectExtension implements ISignalReceivedByAntennaService, ISignalOutputService
{
    private TGainPattern m_antennaGainPattern;
    /**
     * This stays null until a subclass calls setAntennaSignalProcessor. Until then,
     * getOutputSignalProcessor and getSignalOutput return null, and freezing skips it.
     */
    private TSignalProcessor m_antennaSignalProcessor;

    /**
     * Initializes a new instance. Subclasses set the signal processor with {@link #setAntennaSignalProcessor}.
     * @param antennaGainPattern The antenna gain pattern.
     */
    protected BaseReceivingAntennaExtension(TGainPattern antennaGainPattern)
    {
        m_antennaGainPattern = antennaGainPattern;
    }

    /**
     * Initializes a new instance as a copy of another instance. The signal processor is cloned through the
     * same context, so the clone refers to this new extension.
     * @param existing The instance to copy.
     * @param context The context of the copy.
     */
    @SuppressWarnings("unchecked")
    protected BaseReceivingAntennaExtension(BaseReceivingAntennaExtension<TGainPattern, TSignalProcessor> existing, CopyContext context)
    {
        super(existing, context);
        // The pattern is only remapped and may be shared with the original. The processor is
        // always cloned, so two extensions never share one processor.
        m_antennaGainPattern = context.updateReference(existing.m_antennaGainPattern);
        if (existing.m_antennaSignalProcessor != null)
        {
            // The unchecked cast relies on the processor's clone returning its own type. Cloning
            // through the same context lets the processor's copy constructor remap its extension
            // reference to this new extension.
            m_antennaSignalProcessor = (TSignalProcessor) existing.m_antennaSignalProcessor.clone(context);
        }
    }

    /**
     * Sets the antenna signal processor.
     * @param processor The processor.
     */
    protected final void setAntennaSignalProcessor(TSignalProcessor processor)
    {
        // The frozen check comes before the assignment, so a frozen extension keeps its processor.
        throwIfFrozen();
        m_antennaSignalProcessor = processor;
    }

    /**
     * Gets the processor of the signals at the antenna output.
     * @return The antenna signal processor.
     */
    @Override
    public final SignalProcessor getOutputSignalProcessor()
    {
        return m_antennaSignalProcessor;
    }

    /**
     * Gets the source of the antenna's output signals, which is its signal processor.
     * @return The antenna signal processor.
     */
    @Override
    public final ISignalSource getSignalOutput()
    {
        // The processor is itself the signal source, so output signals come straight from it.
        return m_antennaSignalProcessor;
    }

    /**
     * Gets the antenna gain pattern.
     * @return The gain pattern.
     */
    public final TGainPattern getAntennaGainPattern()
    {
        return m_antennaGainPattern;
    }

    /**
     * Sets the antenna gain pattern.
     * @param value The gain pattern.
     */
    public final void setAntennaGainPattern(TGainPattern value)
    {
        throwIfFrozen();
        m_antennaGainPattern = value;
    }

    /**
     * Compares the pattern and the signal processor by definition, then the subclass definition.
     * @param other The other extension.
     * @return True when the definitions are the same.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final boolean checkForSameDefinition(ObjectExtension other)
    {
        if (!(other instanceof BaseReceivingAntennaExtension))
        {
            return false;
        }
        BaseReceivingAntennaExtension<TGainPattern, TSignalProcessor> o = (BaseReceivingAntennaExtension<TGainPattern, TSignalProcessor>) other;
        // The processor is compared by definition. Its own comparison leaves out the extension, so
        // this does not recurse back here.
        return areSameDefinition(m_antennaGainPattern, o.m_antennaGainPattern)
                && areSameDefinition(m_antennaSignalProcessor, o.m_antennaSignalProcessor)
                && checkForSameDefinition(o);
    }

    /**
     * Checks whether another receiving antenna extension has the same definition as this one.
     * @param other The other extension.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(BaseReceivingAntennaExtension<TGainPattern, TSignalProcessor> other);

    /**
     * Computes a hash over the pattern and the signal processor.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The processor's definition hash is part of this hash. Swapping the processor changes the
        // hash, and throwIfFrozen blocks that once the extension is frozen.
        return HashCode.combine(1847307563, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_antennaGainPattern), getDefinitionHashCode(m_antennaSignalProcessor));
    }

    /**
     * Enumerates the pattern and the signal processor.
     * @param enumerator The enumerator of dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_antennaGainPattern);
        enumerator.enumerate(m_antennaSignalProcessor);
    }

    /**
     * Freezes the pattern and the signal processor along with this extension.
     */
    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // Either field can be null: setAntennaGainPattern accepts null, and the processor may
        // never have been set.
        if (m_antennaGainPattern != null)
        {
            m_antennaGainPattern.freeze();
        }
        if (m_antennaSignalProcessor != null)
        {
            m_antennaSignalProcessor.freeze();
        }
    }
}
