package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Computes the intervals over which an access query is satisfied, by sampling it and refining each change
 * of state by bisection.
 */
public final class AccessComputation
{
    private final AccessQuery m_query;
    private final IServiceProvider m_observer;
    private Duration m_step = Duration.fromSeconds(60.0);
    private Duration m_timeTolerance = Duration.fromSeconds(1e-3);

    /**
     * Initializes a new computation.
     *
     * @param query The query to evaluate.
     * @param observer The object at which dates are measured; when null and the query is an
     *        {@link ISingleObjectConstraint}, its constrained object is used.
     */
    public AccessComputation(AccessQuery query, IServiceProvider observer)
    {
        m_query = query;
        m_observer = observer;
    }

    /**
     * Gets the default sampling step (60 s unless set).
     */
    public Duration getStep()
    {
        return m_step;
    }

    /**
     * Sets the default sampling step; it must be positive.
     */
    public void setStep(Duration value)
    {
        m_step = value;
    }

    /**
     * Gets the time tolerance to which each change of state is refined (1 ms unless set).
     */
    public Duration getTimeTolerance()
    {
        return m_timeTolerance;
    }

    /**
     * Sets the time tolerance to which each change of state is refined; it must be positive.
     */
    public void setTimeTolerance(Duration value)
    {
        m_timeTolerance = value;
    }

    /**
     * Computes the intervals between {@code start} and {@code stop} over which the query is satisfied.
     *
     * @param start The start of the computation.
     * @param stop The end of the computation; not before {@code start}.
     * @return The access intervals.
     */
    public TimeIntervalCollection computeIntervals(JulianDate start, JulianDate stop)
    {
        IServiceProvider observer = m_observer;
        // The constrained object is used only when no observer was given and the query is a
        // single-object constraint. Otherwise null is passed on.
        if (observer == null && m_query instanceof ISingleObjectConstraint)
        {
            observer = ((ISingleObjectConstraint) m_query).getConstrainedObject();
        }

        // A new group is made for each call. The finally block closes the evaluator even when
        // sampling throws.
        AccessEvaluator evaluator = m_query.getEvaluator(observer, new EvaluatorGroup());
        try
        {
            TimeIntervalCollection result = new TimeIntervalCollection();
            JulianDate time = start;
            // The state at start decides whether an interval opens at start.
            boolean in = isIn(evaluator, time);
            JulianDate intervalStart = start;
            // This ends only if the step is positive. For example, with stop 150 s after start and
            // a 60 s step, samples fall at 60, 120 and 150 s.
            while (time.compareTo(stop) < 0)
            {
                JulianDate next = time.add(m_step);
                // A suggestion can only shorten the step, never lengthen it.
                JulianDate suggestion = evaluator.getNextSampleSuggestion(time);
                // A suggestion that is not later than the current time means "no suggestion".
                if (suggestion != null && suggestion.compareTo(time) > 0 && suggestion.compareTo(next) < 0)
                {
                    next = suggestion;
                }
                // Clamping makes the last sample land exactly on stop, which ends the loop.
                if (next.compareTo(stop) > 0)
                {
                    next = stop;
                }

                boolean nextIn = isIn(evaluator, next);
                if (nextIn != in)
                {
                    // Changes are found only at samples. An in-and-out pair entirely between two
                    // samples leaves no trace.
                    JulianDate[] bracket = bisect(evaluator, time, next, in);
                    if (in)
                    {
                        // The interval ends at the last time known to be in.
                        result.add(new TimeInterval(intervalStart, bracket[0]));
                    }
                    else
                    {
                        // The interval starts at the first time known to be in.
                        intervalStart = bracket[1];
                    }
                    in = nextIn;
                }
                time = next;
            }
            if (in)
            {
                // Access still holding at stop closes the final interval at stop.
                result.add(new TimeInterval(intervalStart, stop));
            }
            return result;
        }
        finally
        {
            evaluator.close();
        }
    }

    /**
     * Narrows [low, high], where the state is {@code lowIn} at low and the opposite at high, down to the
     * time tolerance, and returns the final pair.
     */
    private JulianDate[] bisect(AccessEvaluator evaluator, JulianDate low, JulianDate high, boolean lowIn)
    {
        // For example, a 60 s bracket and 1 ms tolerance take 16 halvings, since 60/2^16 is about
        // 0.9 ms.
        double tolerance = m_timeTolerance.getTotalSeconds();
        double width = high.subtract(low).getTotalSeconds();
        while (width > tolerance)
        {
            JulianDate middle = low.addSeconds(width / 2.0);
            // A middle equal to either end means the date cannot be split further, so stopping
            // here prevents an endless loop.
            if (middle.equals(low) || middle.equals(high))
            {
                break;
            }
            // This keeps the rule that the state at low is lowIn and the state at high is the
            // opposite.
            if (isIn(evaluator, middle) == lowIn)
            {
                low = middle;
            }
            else
            {
                high = middle;
            }
            width = high.subtract(low).getTotalSeconds();
        }
        return new JulianDate[] { low, high };
    }

    private static boolean isIn(AccessEvaluator evaluator, JulianDate date)
    {
        // An unavailable date counts as no access, and evaluate is not called for it.
        return evaluator.isAvailable(date) && evaluator.evaluate(date) == AccessClassification.ACCESS_EXISTS;
    }
}
