package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.DerivedSignalEvaluator;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.StringSignalIdentifier;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;

import java.util.UUID;

/**
 * An extension that makes its owner a transmitting antenna: the signals of an input processor are sent
 * along each link with the gain of the antenna pattern toward the link's receiver, tagged with this
 * antenna's {@link SignalIdentifier}. The owner must offer {@link IOrientationAxesService}.
 * @param <TGainPattern> The type of the antenna's gain pattern.
 */
public abstract class BaseTransmittingAntennaExtension<TGainPattern extends RadioFrequencyGainPattern> extends ObjectExtension
        implements ISignalToTransmitService, ISignalTransmissionService, IIdentifiableTransmitterService
{
    private SignalProcessor m_inputSignalProcessor;
    private TGainPattern m_antennaGainPattern;
    private SignalIdentifier m_identifier;

    /**
     * Initializes a new instance with a new random identifier.
     * @param inputSignalProcessor The processor of the signals fed into the antenna; may be null and set later.
     * @param antennaGainPattern The antenna gain pattern.
     */
    protected BaseTransmittingAntennaExtension(SignalProcessor inputSignalProcessor, TGainPattern antennaGainPattern)
    {
        m_inputSignalProcessor = inputSignalProcessor;
        m_antennaGainPattern = antennaGainPattern;
        // Each new instance gets its own random identifier. Two antennas built with the same
        // arguments therefore differ in definition, and a receiver can tell their signals apart.
        m_identifier = new StringSignalIdentifier(UUID.randomUUID().toString());
    }

    /**
     * Initializes a new instance as a copy of another instance.
     * @param existing The instance to copy.
     * @param context The context of the copy.
     */
    protected BaseTransmittingAntennaExtension(BaseTransmittingAntennaExtension<TGainPattern> existing, CopyContext context)
    {
        super(existing, context);
        // The copy context decides whether the copy refers to the existing processor, pattern and
        // identifier or to copies of them.
        m_inputSignalProcessor = context.updateReference(existing.m_inputSignalProcessor);
        m_antennaGainPattern = context.updateReference(existing.m_antennaGainPattern);
        m_identifier = context.updateReference(existing.m_identifier);
    }

    /**
     * Gets the processor of the signals fed into the antenna, before gain.
     * @return The input signal processor.
     */
    @Override
    public final SignalProcessor getInputSignalProcessor()
    {
        return m_inputSignalProcessor;
    }

    /**
     * Sets the processor of the signals fed into the antenna.
     * @param value The input signal processor.
     */
    public final void setInputSignalProcessor(SignalProcessor value)
    {
        throwIfFrozen();
        m_inputSignalProcessor = value;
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
     * Gets the identifier attached to every signal this antenna transmits.
     * @return The identifier.
     */
    @Override
    public final SignalIdentifier getIdentifier()
    {
        return m_identifier;
    }

    /**
     * Sets the identifier attached to every signal this antenna transmits.
     * @param value The identifier.
     */
    public final void setIdentifier(SignalIdentifier value)
    {
        throwIfFrozen();
        m_identifier = value;
    }

    /**
     * Gets an evaluator of the signals sent along {@code link}, indexed by transmit time: the input signals
     * times the pattern gain toward the link's receiver in the owner's axes, each tagged with the identifier.
     * @param group The group in which to create the evaluator.
     * @param link The link along which the signals are sent.
     * @param graph The graph that contains the link.
     * @return The evaluator of the transmitted signals.
     */
    @Override
    public SignalEvaluator getTransmittedSignalEvaluator(EvaluatorGroup group, IServiceProvider link, SignalPropagationGraph graph)
    {
        // This check runs before any lookup, so a missing processor is reported against the
        // InputSignalProcessor property. Without it, the failure would surface inside the gain
        // pattern.
        PropertyInvalidException.validateNonNull(m_inputSignalProcessor, "InputSignalProcessor");
        // The gain is taken in the owner's axes, so the owner must provide
        // IOrientationAxesService.
        Axes ownerAxes = ServiceHelper.getService(new TypeLiteral<IOrientationAxesService>(){}, getOwner()).getOrientationAxes();
        // The receiver's displacement from the transmitter is the pointing direction fed to the
        // pattern. A provider that is not a link is reported with the localized "not a link"
        // message.
        SignalEvaluator gained = m_antennaGainPattern.getApplyAntennaGainEvaluator(group,
                LinkHelper.getLinkService(link, Localization.getLinkNotALink()).getReceiverDisplacementRelativeToTransmitter(),
                ownerAxes, m_inputSignalProcessor, graph);
        // Tagging wraps the gained signals, so the identifier is added after gain.
        // IntendedSignalByTransmitter matches on this tag at the receiver.
        return new IdentifyingEvaluator(group, gained, m_identifier);
    }

    /**
     * Compares the input processor, pattern and identifier by definition, then the subclass definition.
     * @param other The other extension.
     * @return True when the definitions are the same.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final boolean checkForSameDefinition(ObjectExtension other)
    {
        if (!(other instanceof BaseTransmittingAntennaExtension))
        {
            return false;
        }
        // The cast is unchecked on TGainPattern. The fields are compared only through
        // areSameDefinition, so a pattern of another type fails the comparison rather than the
        // cast.
        BaseTransmittingAntennaExtension<TGainPattern> o = (BaseTransmittingAntennaExtension<TGainPattern>) other;
        // The last call binds to the abstract overload, not to this method, because o is
        // statically a BaseTransmittingAntennaExtension. The subclass check runs only when the
        // three shared fields already match.
        return areSameDefinition(m_inputSignalProcessor, o.m_inputSignalProcessor)
                && areSameDefinition(m_antennaGainPattern, o.m_antennaGainPattern)
                && areSameDefinition(m_identifier, o.m_identifier)
                && checkForSameDefinition(o);
    }

    /**
     * Checks whether another transmitting antenna extension has the same definition as this one.
     * @param other The other extension.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(BaseTransmittingAntennaExtension<TGainPattern> other);

    /**
     * Computes a hash over the input processor, pattern and identifier.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This hashes the same three fields the definition check compares, so equal definitions
        // give equal hashes. The constant seeds this class's hash.
        return HashCode.combine(-250982357, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_inputSignalProcessor), getDefinitionHashCode(m_antennaGainPattern),
                getDefinitionHashCode(m_identifier));
    }

    /**
     * Enumerates the input processor and the pattern.
     * @param enumerator The enumerator of dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_inputSignalProcessor);
        enumerator.enumerate(m_antennaGainPattern);
    }

    /** Appends a signal identifier to every signal of an input evaluator. */
    private static final class IdentifyingEvaluator extends DerivedSignalEvaluator
    {
        private final SignalIdentifier m_identifier;

        public IdentifyingEvaluator(EvaluatorGroup group, SignalEvaluator input, SignalIdentifier identifier)
        {
            super(group, input);
            m_identifier = identifier;
        }

        private IdentifyingEvaluator(IdentifyingEvaluator existing, CopyContext context)
        {
            super(existing, context);
            // The identifier is shared with the original rather than passed through the copy
            // context.
            m_identifier = existing.m_identifier;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new IdentifyingEvaluator(this, context);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            SignalCollection signals = getInput().evaluate(date);
            // A null collection passes through as null. A null identifier leaves the signals
            // untagged, and IntendedSignalByTransmitter then falls back to the first signal.
            if (signals == null || m_identifier == null)
            {
                return signals;
            }
            // The identifier goes into each signal's data, which is where
            // IntendedSignalByTransmitter searches for it.
            return signals.modifySignalsWithoutRemoval(new SignalModificationMethod()
            {
                @Override
                public Signal invoke(Signal signal)
                {
                    return signal.addData(m_identifier);
                }
            });
        }
    }
}
