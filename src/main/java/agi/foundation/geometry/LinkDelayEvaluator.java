package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Evaluates the signal delay along a link or a chain of links, and maps dates and intervals
 * between the transmitting and the receiving end.
 */
public abstract class LinkDelayEvaluator extends agi.foundation.Evaluator<Duration>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected LinkDelayEvaluator(EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected LinkDelayEvaluator(LinkDelayEvaluator existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Maps a date across the link.
     * @param date The date to map.
     * @param reverse {@code false} to map a transmission time to the reception time at the far end;
     * {@code true} to map a reception time back to the transmission time.
     * @return The mapped date. The minimum and maximum sentinel dates are returned unchanged.
     */
    public abstract JulianDate adjustDate(JulianDate date, boolean reverse);

    /**
     * Maps every interval endpoint across the link with {@link #adjustDate}.
     * @param intervals The intervals to map.
     * @param reverse The direction, as in {@link #adjustDate}.
     * @return A new collection holding the mapped intervals.
     */
    public TimeIntervalCollection adjustIntervals(TimeIntervalCollection intervals, boolean reverse)
    {
        // The input collection is not changed. An empty input gives an empty result.
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (TimeInterval interval : intervals)
        {
            // The delay changes more slowly than time itself, so the mapping keeps the order of
            // the endpoints.
            result.add(new TimeInterval(adjustDate(interval.getStart(), reverse), adjustDate(interval.getStop(), reverse)));
        }
        return result;
    }

    /**
     * Gets the transmission times in {@code consideredIntervals}, within this evaluator's own
     * availability, whose reception times lie in {@code adjustedAvailability}.
     * @param consideredIntervals The transmission times to consider.
     * @param adjustedAvailability The availability at the receiving end, in reception times.
     * @return The transmission times that satisfy both.
     */
    public TimeIntervalCollection getAvailability(TimeIntervalCollection consideredIntervals, TimeIntervalCollection adjustedAvailability)
    {
        TimeIntervalCollection own = getAvailabilityIntervals(consideredIntervals);
        // The evaluator's own times are mapped to reception times, limited to the receiver's
        // availability, then mapped back. Example with a constant 2 s delay: own [0, 10] and
        // receiver [5, 20] give [2, 12] ∩ [5, 20] = [5, 12], which maps back to [3, 10].
        TimeIntervalCollection received = adjustIntervals(own, false).intersect(adjustedAvailability);
        // The final intersection removes any rounding drift of the round trip beyond the own
        // availability.
        return adjustIntervals(received, true).intersect(own);
    }
}
