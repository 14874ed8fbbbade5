package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Concatenates the signals of several signal evaluators, in list order.
 */
public final class SignalCollectionEvaluator extends SignalEvaluator
{
    /**
     * Initializes a new instance.
     * @param group The group containing this evaluator.
     * @param evaluators The evaluators whose signals are concatenated.
     */
    public SignalCollectionEvaluator(EvaluatorGroup group, List<SignalEvaluator> evaluators)
    {
        super(group);
        if (evaluators == null)
        {
            throw new ArgumentNullException("evaluators");
        }
        // toArray copies the caller's list into a new array, so later changes to that list do not
        // reach this evaluator. Null elements are not rejected here.
        m_evaluators = evaluators.toArray(new SignalEvaluator[0]);
    }

    private SignalCollectionEvaluator(SignalCollectionEvaluator existing, CopyContext context)
    {
        super(existing, context);
        // The array is cloned before remapping so that updateEvaluatorReferences writes into the
        // copy's own array and not the original's.
        m_evaluators = existing.m_evaluators.clone();
        updateEvaluatorReferences(context);
    }

    /**
     * Remaps the child evaluators through the copy context.
     * @param context The copy context.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        for (int i = 0; i < m_evaluators.length; i++)
        {
            // Each child is replaced in place by whatever the context maps it to.
            m_evaluators[i] = context.updateReference(m_evaluators[i]);
        }
    }

    /**
     * Creates a copy of this evaluator.
     * @param context The copy context.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new SignalCollectionEvaluator(this, context);
    }

    /**
     * Closes every child evaluator, once.
     * @param disposing {@code true} to close the children.
     */
    @Override
    protected void dispose(boolean disposing)
    {
        // The flag makes disposal run only once, so the children are never closed twice. A call
        // with disposing false does nothing.
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            for (SignalEvaluator evaluator : m_evaluators)
            {
                evaluator.close();
            }
        }
    }

    /**
     * Gets the intervals where every child evaluator is available.
     * @param consideredIntervals The intervals to consider.
     * @return The available intervals.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_evaluators);
    }

    /**
     * Gets whether every child evaluator is available at a date.
     * @param date The date.
     * @return {@code true} if all are available.
     */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_evaluators);
    }

    /**
     * Gets whether any child evaluator varies with time.
     * @return {@code true} if any does.
     */
    @Override
    public boolean getIsTimeVarying()
    {
        return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_evaluators);
    }

    /**
     * Gets whether every child evaluator is thread-safe.
     * @return {@code true} if all are.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluators);
    }

    /**
     * Evaluates every child and concatenates their signals, in list order.
     * @param date The date.
     * @return The signals.
     */
    @Override
    public SignalCollection evaluate(JulianDate date)
    {
        List<Signal> signals = new ArrayList<Signal>();
        // The signals come out in the same order as the children. With no children, the result is
        // an empty collection.
        for (SignalEvaluator evaluator : m_evaluators)
        {
            SignalCollection collection = evaluator.evaluate(date);
            // A child that returns null adds nothing and does not fail the whole evaluation.
            if (collection != null)
            {
                for (Signal signal : collection)
                {
                    signals.add(signal);
                }
            }
        }
        return new SignalCollection(signals);
    }

    private final SignalEvaluator[] m_evaluators;
    private boolean m_isDisposed;
}
