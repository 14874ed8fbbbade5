package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.DerivedSignalEvaluator;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * A signal source that passes on only the signals of another source whose frequency lies within a band.
 */
public final class FilteredSignalSource implements ISignalSource
{
    private final ISignalSource m_input;
    private final double m_minimumFrequency;
    private final double m_maximumFrequency;

    /**
     * Initializes a new instance.
     * @param input The source whose signals are filtered.
     * @param minimumFrequency The lowest frequency kept, in Hz.
     * @param maximumFrequency The highest frequency kept, in Hz.
     */
    public FilteredSignalSource(ISignalSource input, double minimumFrequency, double maximumFrequency)
    {
        m_input = input;
        m_minimumFrequency = minimumFrequency;
        m_maximumFrequency = maximumFrequency;
    }

    /**
     * Gets an evaluator of the input signals whose frequency f satisfies {@code min <= f <= max}.
     * @param group The group in which to create the evaluator.
     * @param graph The graph along which the signals travel.
     * @return The evaluator of the filtered signals.
     */
    @Override
    public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph)
    {
        // The band is fixed when the evaluator is created. The input's evaluator is built in the
        // same group.
        return new Evaluator(group, m_input.getSignalEvaluator(group, graph), m_minimumFrequency, m_maximumFrequency);
    }

    private static final class Evaluator extends DerivedSignalEvaluator
    {
        private final double m_minimumFrequency;
        private final double m_maximumFrequency;

        public Evaluator(EvaluatorGroup group, SignalEvaluator input, double minimumFrequency, double maximumFrequency)
        {
            super(group, input);
            m_minimumFrequency = minimumFrequency;
            m_maximumFrequency = maximumFrequency;
        }

        private Evaluator(Evaluator existing, CopyContext context)
        {
            super(existing, context);
            m_minimumFrequency = existing.m_minimumFrequency;
            m_maximumFrequency = existing.m_maximumFrequency;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            SignalCollection signals = getInput().evaluate(date);
            if (signals == null)
            {
                // A null input is passed on as null, not as an empty collection.
                return null;
            }
            SignalCollection result = new SignalCollection();
            for (Signal signal : signals)
            {
                double frequency = signal.getFrequency();
                // Both ends are inclusive. For example, a band of 2e9 to 2e9 keeps only signals at
                // exactly 2 GHz. When min > max nothing passes, and a NaN frequency never passes.
                if (frequency >= m_minimumFrequency && frequency <= m_maximumFrequency)
                {
                    result.add(signal);
                }
            }
            return result;
        }
    }
}
