package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IAvailability;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Computes a value as a function of time.
 * @param <T> The type of the value.
 */
public abstract class Evaluator<T> implements IAvailability, IIsTimeVarying, IThreadAware, AutoCloseable
{
    /**
     * Initializes a new instance in a group.
     * @param group The group in which this evaluator is created.
     */
    protected Evaluator(EvaluatorGroup group)
    {
        // Rejected here, so getGroup never returns null for an instance built by this constructor.
        if (group == null)
            throw new ArgumentNullException("group");
        m_group = group;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     * @param existing The evaluator to copy.
     * @param context The context that controls the copy.
     */
    protected Evaluator(Evaluator<T> existing, CopyContext context)
    {
        // The copy shares the group of the original rather than getting a group of its own. A null
        // existing or context fails with NullPointerException.
        m_group = existing.m_group;
        // Records in the context that this instance is the copy of existing.
        context.addObjectMapping(existing, this);
    }

    /**
     * Gets the group in which this evaluator was created.
     * @return The group.
     */
    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    /**
     * Evaluates the value at a date.
     * @param date The date.
     * @return The value.
     */
    public abstract T evaluate(JulianDate date);

    /**
     * Gets the part of the given intervals over which this evaluator can be evaluated.
     * @param consideredIntervals The intervals to consider.
     * @return The available intervals.
     */
    public abstract TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);

    /**
     * Gets the intervals over all time over which this evaluator can be evaluated.
     * @return The available intervals.
     */
    public TimeIntervalCollection getAvailabilityIntervals()
    {
        // Passing the infinite collection means the result is limited only by what the subclass
        // reports as available.
        return getAvailabilityIntervals(TimeIntervalCollection.getInfinite());
    }

    /**
     * Determines whether this evaluator can be evaluated at a date.
     * @param date The date.
     * @return {@code true} if it is available.
     */
    public abstract boolean isAvailable(JulianDate date);

    /**
     * Gets whether the value changes with time.
     * @return {@code true} if it does.
     */
    public abstract boolean getIsTimeVarying();

    /**
     * Gets whether this evaluator can be used from several threads at once.
     * @return {@code true} if it can.
     */
    public abstract boolean getIsThreadSafe();

    /**
     * Updates the references this evaluator holds to other evaluators after a copy.
     * @param context The context of the copy.
     */
    public void updateEvaluatorReferences(CopyContext context)
    {
    }

    /**
     * Copies this evaluator.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Releases the resources of this evaluator.
     * @param disposing {@code true} when called from {@link #close()}.
     */
    protected void dispose(boolean disposing)
    {
    }

    /**
     * Releases the resources of this evaluator.
     */
    @Override
    public final void close()
    {
        // close is final and always passes true. Subclasses release their resources by overriding
        // dispose, not close.
        dispose(true);
    }

    private final EvaluatorGroup m_group;
}
