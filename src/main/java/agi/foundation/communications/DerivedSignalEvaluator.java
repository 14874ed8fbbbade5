package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * A signal evaluator whose signals at a date are derived from those of one input evaluator at the same date.
 * Its availability, time variation and thread safety are those of the input, and closing it closes the input.
 */
public abstract class DerivedSignalEvaluator extends SignalEvaluator
{
    /**
     * Initializes a new instance.
     * @param group The group in which this evaluator is created.
     * @param input The evaluator of the input signals.
     */
    protected DerivedSignalEvaluator(EvaluatorGroup group, SignalEvaluator input)
    {
        super(group);
        m_input = input;
    }

    /**
     * Initializes a new instance as a copy of an existing one; the input is remapped through the context.
     * @param existing The evaluator to copy.
     * @param context The context that controls the copy.
     */
    protected DerivedSignalEvaluator(DerivedSignalEvaluator existing, CopyContext context)
    {
        super(existing, context);
        m_input = context.updateReference(existing.m_input);
    }

    /**
     * Gets the evaluator of the input signals.
     * @return The input evaluator.
     */
    protected final SignalEvaluator getInput()
    {
        return m_input;
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Remaps the input after a copy so this evaluator refers to whatever the context maps the
        // input to.
        m_input = context.updateReference(m_input);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        // Availability is exactly the input's, because each output date is computed from the input
        // at that same date.
        return m_input.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(JulianDate date)
    {
        return m_input.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return m_input.getIsTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe()
    {
        return m_input.getIsThreadSafe();
    }

    @Override
    protected void dispose(boolean disposing)
    {
        // The flag closes the input only on the first disposing call; later calls, and calls with
        // disposing false, close nothing.
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            m_input.close();
        }
    }

    private SignalEvaluator m_input;
    private boolean m_isDisposed;
}
