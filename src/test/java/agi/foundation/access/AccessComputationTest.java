/*
 * Tests that an access computation over 600 seconds finds both windows of a synthetic constraint,
 * including a narrow one, and places each edge within the computation's time tolerance. A nested
 * constraint registers one function that is positive only inside the windows. The function
 * proposes 2 second steps near the narrow window and reports itself as always available and
 * time-varying.
 */
package agi.foundation.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class AccessComputationTest
{
    /**
     * All window bounds and sample times are measured in seconds after this date.
     */
    private static final JulianDate Epoch = new JulianDate(2451545, 0.0);
    // A wide window found by the 60 s default step, and a 5 s window between two default samples
    // (360 s and 420 s) that only the function's sampling suggestions can find.
    private static final double[][] Windows = { { 100.3, 250.7 }, { 400.2, 405.2 } };

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void intervalsFollowSuggestionsAndAreRefinedToTheTolerance()
    {
        AccessComputation computation = new AccessComputation(new WindowConstraint(), null);
        // The span runs from 0 to 600 s, so it covers both windows.
        TimeIntervalCollection intervals = computation.computeIntervals(Epoch, Epoch.addSeconds(600.0));

        double tolerance = computation.getTimeTolerance().getTotalSeconds();
        // Exactly two intervals are expected, one per window, in time order.
        assertEquals(Windows.length, intervals.getCount());
        for (int i = 0; i < Windows.length; i++)
        {
            // Each edge is compared in seconds after Epoch and may differ from the window bound by
            // up to the tolerance the computation reports.
            assertEquals(Windows[i][0], intervals.get(i).getStart().subtract(Epoch).getTotalSeconds(), tolerance);
            assertEquals(Windows[i][1], intervals.get(i).getStop().subtract(Epoch).getTotalSeconds(), tolerance);
        }
    }

    /** Satisfied inside the windows; suggests 2 s steps near the narrow window and nothing elsewhere. */
    private static final class WindowConstraint extends AccessConstraint
    {
        @Override
        public void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group)
        {
            // The constraint's only contribution to the query is this one function, which the
            // builder evaluates for access.
            builder.addConstraintFunction(new WindowFunction(group));
        }

        @Override
        public Object clone(CopyContext context)
        {
            // The copy is this same instance, so checkForSameDefinition, which compares identity,
            // still treats the copy as the same definition.
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(AccessConstraint other)
        {
            return other == this;
        }
    }

    private static final class WindowFunction extends AccessConstraintEvaluator
    {
        WindowFunction(EvaluatorGroup group)
        {
            super(group);
        }

        @Override
        public Double evaluate(JulianDate date)
        {
            double s = date.subtract(Epoch).getTotalSeconds();
            // Starting at negative infinity lets Math.max keep the largest window product.
            double value = Double.NEGATIVE_INFINITY;
            for (double[] window : Windows)
            {
                // (s - start) * (stop - s) is positive strictly inside a window, zero at its ends
                // and negative outside. At s = 402.7 the narrow window gives 2.5 * 2.5 = 6.25, the
                // wide one gives 302.4 * -152, and max keeps 6.25.
                value = Math.max(value, (s - window[0]) * (window[1] - s));
            }
            return value;
        }

        @Override
        public Motion1<Double> evaluate(JulianDate date, int order)
        {
            return new Motion1<Double>(evaluate(date));
        }

        @Override
        public JulianDate getNextSampleSuggestion(JulianDate date)
        {
            // A 2 s step is shorter than the 5 s narrow window, so consecutive suggestions in
            // [350, 420) cannot both step past it.
            double s = date.subtract(Epoch).getTotalSeconds();
            // Returning the date itself means "no suggestion".
            return s >= 350.0 && s < 420.0 ? date.addSeconds(2.0) : date;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        public Object clone(CopyContext context)
        {
            // The copy is a new function that belongs to the same evaluator group.
            return new WindowFunction(getGroup());
        }
    }
}
