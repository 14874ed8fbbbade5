package agi.foundation.infrastructure;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Combines the properties of several evaluators; null entries are skipped.
 */
public final class EvaluatorHelper
{
    private EvaluatorHelper()
    {
    }

    /**
     * Determines whether every evaluator is available at a date.
     * @param date The date.
     * @param evaluators The evaluators.
     * @return {@code true} if all of them are available.
     */
    public static boolean allEvaluatorsAreAvailable(JulianDate date, IAvailability... evaluators)
    {
        // An empty array, or one holding only nulls, gives true.
        for (IAvailability evaluator : evaluators)
        {
            if (evaluator != null && !evaluator.isAvailable(date))
                return false;
        }
        return true;
    }

    /**
     * Gets the part of the given intervals over which every evaluator is available.
     * @param consideredIntervals The intervals to consider.
     * @param evaluators The evaluators.
     * @return The intersection of their availability.
     */
    public static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals, IAvailability... evaluators)
    {
        // The considered intervals are intersected with themselves as the start. With no non-null
        // evaluators, the result covers exactly those intervals.
        TimeIntervalCollection result = consideredIntervals.intersect(consideredIntervals);
        for (IAvailability evaluator : evaluators)
        {
            if (evaluator != null)
                result = result.intersect(evaluator.getAvailabilityIntervals(consideredIntervals));
        }
        return result;
    }

    /**
     * Determines whether any evaluator varies with time.
     * @param evaluators The evaluators.
     * @return {@code true} if any of them does.
     */
    public static boolean anyEvaluatorIsTimeVarying(IIsTimeVarying... evaluators)
    {
        // An empty array, or one holding only nulls, gives false.
        for (IIsTimeVarying evaluator : evaluators)
        {
            if (evaluator != null && evaluator.getIsTimeVarying())
                return true;
        }
        return false;
    }

    /**
     * Determines whether every evaluator is thread-safe.
     * @param evaluators The evaluators.
     * @return {@code true} if all of them are.
     */
    public static boolean allEvaluatorsAreThreadSafe(IThreadAware... evaluators)
    {
        // An empty array, or one holding only nulls, gives true. The first evaluator that is not
        // thread-safe ends the loop.
        for (IThreadAware evaluator : evaluators)
        {
            if (evaluator != null && !evaluator.getIsThreadSafe())
                return false;
        }
        return true;
    }
}
