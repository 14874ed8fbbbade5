package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the constraint functions of an access query and builds its evaluator.
 */
public final class ConstraintQueryBuilder
{
    private final IServiceProvider m_observer;
    /**
     * Registration order is evaluation order. evaluate stops at the first function that fails.
     */
    private final List<AccessConstraintEvaluator> m_functions = new ArrayList<>();

    /**
     * Initializes a new builder for dates measured at {@code observer}.
     *
     * @param observer The object at which the evaluation dates are measured.
     */
    public ConstraintQueryBuilder(IServiceProvider observer)
    {
        m_observer = observer;
    }

    /**
     * Gets the object at which the evaluation dates are measured.
     */
    public IServiceProvider getObserver()
    {
        return m_observer;
    }

    /**
     * Registers a constraint function; access requires it to be at least zero.
     *
     * @param function The constraint function.
     */
    public void addConstraintFunction(AccessConstraintEvaluator function)
    {
        if (function == null)
        {
            // Rejected here so the evaluator's loops never meet a null function.
            throw new ArgumentNullException("function");
        }
        m_functions.add(function);
    }

    /**
     * Gets an evaluator that reports access when every registered function is available and at least zero.
     *
     * @param group The group in which the evaluator is created.
     * @return The evaluator.
     */
    public AccessEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The array is a snapshot, so functions added after this call do not reach the returned
        // evaluator. Evaluators built from one builder share the same function instances.
        return new Evaluator(group, m_functions.toArray(new AccessConstraintEvaluator[0]));
    }

    /**
     * The conjunction of the registered functions.
     */
    private static final class Evaluator extends AccessEvaluator
    {
        private final AccessConstraintEvaluator[] m_functions;
        private boolean m_isDisposed;

        Evaluator(EvaluatorGroup group, AccessConstraintEvaluator[] functions)
        {
            super(group);
            m_functions = functions;
        }

        private Evaluator(Evaluator existing, CopyContext context)
        {
            super(existing, context);
            // The array is cloned before references are updated so the copy's substitutions never
            // write into the original's array.
            m_functions = existing.m_functions.clone();
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            for (int i = 0; i < m_functions.length; i++)
            {
                m_functions[i] = context.updateReference(m_functions[i]);
            }
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public AccessClassification evaluate(JulianDate date)
        {
            for (AccessConstraintEvaluator function : m_functions)
            {
                // An unavailable function counts as no access instead of throwing, and later
                // functions are not evaluated.
                if (!function.isAvailable(date))
                {
                    return AccessClassification.NO_ACCESS;
                }
                // The value stays boxed so a null result can be tested without an unboxing
                // exception.
                Double value = function.evaluate(date);
                // NaN fails the comparison, so it gives no access.
                if (value == null || !(value >= 0.0))
                {
                    return AccessClassification.NO_ACCESS;
                }
            }
            // With no registered functions this is reached at every date, so access always exists.
            return AccessClassification.ACCESS_EXISTS;
        }

        @Override
        public JulianDate getNextSampleSuggestion(JulianDate date)
        {
            JulianDate result = null;
            for (AccessConstraintEvaluator function : m_functions)
            {
                JulianDate suggestion = function.getNextSampleSuggestion(date);
                // Only suggestions strictly after date count, and the earliest wins so no
                // function's suggested time is stepped over. Null, or date itself, from a function
                // is ignored.
                if (suggestion != null && suggestion.compareTo(date) > 0 && (result == null || suggestion.compareTo(result) < 0))
                {
                    result = suggestion;
                }
            }
            // date itself, not null, when nothing suggests a later time.
            return result == null ? date : result;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_functions);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_functions);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_functions);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_functions);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Idempotent. Functions are closed only once, and only on explicit disposal.
            if (m_isDisposed || !disposing)
            {
                return;
            }
            m_isDisposed = true;
            for (AccessConstraintEvaluator function : m_functions)
            {
                // The evaluator closes the functions it holds. Because instances are shared, this
                // also closes functions used by any other evaluator built from the same builder.
                function.close();
            }
        }
    }
}
