package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.DerivedSignalEvaluator;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.ISignalPropagationPathService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Takes as intended the signal tagged with the {@link SignalIdentifier} of the graph's transmitter (the
 * transmitter of its {@link ISignalPropagationPathService}). When there is no identifier or no signal
 * carries it, the first signal is intended. Every other signal is unintended.
 */
public final class IntendedSignalByTransmitter extends IntendedSignalStrategy
{
    /**
     * Initializes a new instance.
     */
    public IntendedSignalByTransmitter()
    {
    }

    private IntendedSignalByTransmitter(IntendedSignalByTransmitter existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Creates a copy of this strategy.
     * @param context The context of the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new IntendedSignalByTransmitter(this, context);
    }

    /**
     * This strategy has no fields, so any instance of exactly this class has the same definition.
     * @param other The other strategy.
     * @return True when the other is exactly this class.
     */
    @Override
    protected boolean checkForSameDefinition(IntendedSignalStrategy other)
    {
        // The strategy has no fields, so every instance of exactly this class has the same
        // definition.
        return other != null && other.getClass() == IntendedSignalByTransmitter.class;
    }

    /**
     * Computes the hash of this definition.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(-1282740361, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator of the intended signal produced by {@code source}, or null where there is none.
     * @param group The group in which to create the evaluator.
     * @param graph The graph, which identifies the transmitter of the intended signal.
     * @param source The source of the signals.
     * @return The evaluator of the intended signal.
     */
    @Override
    public agi.foundation.Evaluator<Signal> getIntendedSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph, ISignalSource source)
    {
        // The transmitter's identifier is read once, when the evaluator is created. Setting a new
        // identifier on the transmitter later does not affect this evaluator.
        return new IntendedEvaluator(group, getSourceEvaluator(group, graph, source), getTransmitterIdentifier(graph));
    }

    /**
     * Gets an evaluator of every signal produced by {@code source} other than the intended one, in order.
     * @param group The group in which to create the evaluator.
     * @param graph The graph, which identifies the transmitter of the intended signal.
     * @param source The source of the signals.
     * @return The evaluator of the unintended signals.
     */
    @Override
    public SignalEvaluator getUnintendedSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph, ISignalSource source)
    {
        // This uses the same identifier lookup as the intended evaluator, so the two split each
        // collection the same way.
        return new UnintendedEvaluator(group, getSourceEvaluator(group, graph, source), getTransmitterIdentifier(graph));
    }

    private static SignalEvaluator getSourceEvaluator(EvaluatorGroup group, SignalPropagationGraph graph, ISignalSource source)
    {
        return source.getSignalEvaluator(group, graph);
    }

    private static SignalIdentifier getTransmitterIdentifier(SignalPropagationGraph graph)
    {
        // Each lookup may give null. A graph without a path service, or a transmitter without
        // IIdentifiableTransmitterService, yields a null identifier, and the first-signal rule
        // applies.
        ISignalPropagationPathService path = ServiceHelper.getService(new TypeLiteral<ISignalPropagationPathService>(){}, graph, false);
        IServiceProvider transmitter = path == null ? null : path.getTransmitter();
        IIdentifiableTransmitterService identifiable = ServiceHelper.getService(new TypeLiteral<IIdentifiableTransmitterService>(){}, transmitter, false);
        return identifiable == null ? null : identifiable.getIdentifier();
    }

    /** Gets the index of the intended signal, or -1 for an empty or null collection. */
    private static int findIntendedIndex(SignalCollection signals, SignalIdentifier identifier)
    {
        // -1 means there is no intended signal. The intended evaluator then returns null and the
        // unintended one returns an empty collection.
        if (signals == null || signals.getCount() == 0)
        {
            return -1;
        }
        if (identifier != null)
        {
            // The first signal whose data holds a matching identifier wins. Identifiers are
            // compared by definition, so an equal identifier matches, not only the same object.
            for (int i = 0; i < signals.getCount(); i++)
            {
                for (Object datum : signals.get(i).getData())
                {
                    if (datum instanceof SignalIdentifier && areSameDefinition(datum, identifier))
                    {
                        return i;
                    }
                }
            }
        }
        // With no identifier, or with no signal carrying it, the first signal is taken as
        // intended.
        return 0;
    }

    private static final class IntendedEvaluator extends agi.foundation.Evaluator<Signal>
    {
        private SignalEvaluator m_source;
        private final SignalIdentifier m_identifier;
        private boolean m_isDisposed;

        public IntendedEvaluator(EvaluatorGroup group, SignalEvaluator source, SignalIdentifier identifier)
        {
            super(group);
            m_source = source;
            m_identifier = identifier;
        }

        private IntendedEvaluator(IntendedEvaluator existing, CopyContext context)
        {
            super(existing, context);
            m_source = existing.m_source;
            m_identifier = existing.m_identifier;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_source = context.updateReference(m_source);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new IntendedEvaluator(this, context);
        }

        @Override
        public Signal evaluate(JulianDate date)
        {
            SignalCollection signals = m_source.evaluate(date);
            int index = findIntendedIndex(signals, m_identifier);
            // A null or empty collection gives null, not an exception.
            return index < 0 ? null : signals.get(index);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // Availability, time variance and thread safety all come straight from the source
            // evaluator.
            return m_source.getAvailabilityIntervals(consideredIntervals);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return m_source.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_source.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_source.getIsThreadSafe();
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The guard makes disposal run once. The source evaluator is closed with this one.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_source.close();
            }
        }
    }

    private static final class UnintendedEvaluator extends DerivedSignalEvaluator
    {
        private final SignalIdentifier m_identifier;

        public UnintendedEvaluator(EvaluatorGroup group, SignalEvaluator source, SignalIdentifier identifier)
        {
            super(group, source);
            m_identifier = identifier;
        }

        private UnintendedEvaluator(UnintendedEvaluator existing, CopyContext context)
        {
            super(existing, context);
            m_identifier = existing.m_identifier;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new UnintendedEvaluator(this, context);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            SignalCollection signals = getInput().evaluate(date);
            SignalCollection result = new SignalCollection();
            int index = findIntendedIndex(signals, m_identifier);
            // The index >= 0 test also guards a null collection, which gives an empty result here
            // rather than null. The intended signal and this result together hold every input
            // signal exactly once. For example, with three signals tagged only at index 2, this
            // returns those at 0 and 1.
            for (int i = 0; index >= 0 && i < signals.getCount(); i++)
            {
                if (i != index)
                {
                    result.add(signals.get(i));
                }
            }
            return result;
        }
    }
}
