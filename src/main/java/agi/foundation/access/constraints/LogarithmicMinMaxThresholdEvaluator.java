package agi.foundation.access.constraints;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.access.MinimumMaximumAccessConstraint;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * A threshold evaluator that compares a scalar with its bound in log space, for values that span many
 * orders of magnitude. The values must be positive; zero or less counts as negative infinity.
 */
public final class LogarithmicMinMaxThresholdEvaluator extends MinMaxThresholdEvaluator
{
    private ScalarEvaluator m_function;
    private agi.foundation.Evaluator<JulianDate> m_sampling;
    private boolean m_isDisposed;

    /**
     * Initializes a new instance.
     *
     * @param group The group in which this evaluator is created.
     * @param constraint The constraint whose bound is evaluated.
     * @param sampling The evaluator of the next sample time, or null for no suggestion.
     * @param isMinimum true for the minimum, false for the maximum.
     * @param function The scalar being constrained.
     */
    public LogarithmicMinMaxThresholdEvaluator(EvaluatorGroup group, MinimumMaximumAccessConstraint constraint, agi.foundation.Evaluator<JulianDate> sampling, boolean isMinimum, ScalarEvaluator function)
    {
        super(group, constraint, isMinimum);
        // The null check runs after the base constructor, which has already read the constraint's
        // bound.
        if (function == null)
        {
            throw new ArgumentNullException("function");
        }
        m_function = function;
        m_sampling = sampling;
    }

    private LogarithmicMinMaxThresholdEvaluator(LogarithmicMinMaxThresholdEvaluator existing, CopyContext context)
    {
        super(existing, context);
        m_function = existing.m_function;
        m_sampling = existing.m_sampling;
        // The fields are copied first, then remapped, so a deep copy gets copied child evaluators.
        updateEvaluatorReferences(context);
    }

    /**
     * Remaps the scalar and sampling evaluators through the copy context.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_function = context.updateReference(m_function);
        m_sampling = context.updateReference(m_sampling);
    }

    /**
     * Creates a copy of this evaluator.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new LogarithmicMinMaxThresholdEvaluator(this, context);
    }

    /**
     * Maps a function value to a constraint value in log space: {@code log10(f) - log10(threshold)} for a
     * minimum, {@code log10(threshold) - log10(f)} for a maximum.
     */
    @Override
    protected double getConstraintValueFromFunctionValue(double functionValue)
    {
        // For a minimum of 10 and a value of 1000: 3 minus 1 gives 2, met; for a maximum of 10 the
        // same value gives -2, not met.
        double f = log10(functionValue);
        // A disabled minimum gives log10 of negative infinity, which is negative infinity, so any
        // positive value yields positive infinity; a disabled maximum gives positive infinity and
        // the same result.
        double threshold = log10(getThreshold());
        // Equal logarithms, including two infinities, meet the bound exactly.
        if (f == threshold)
        {
            return 0.0;
        }
        // Without the equality check above, two equal infinities would subtract to NaN instead of
        // 0.
        return getIsMinimum() ? f - threshold : threshold - f;
    }

    private static double log10(double value)
    {
        // NaN fails the comparison and stays NaN.
        return value <= 0.0 ? Double.NEGATIVE_INFINITY : Math.log10(value);
    }

    /**
     * Evaluates the constraint value at the given date.
     */
    @Override
    public Double evaluate(JulianDate date)
    {
        return getConstraintValueFromFunctionValue(m_function.evaluate(date));
    }

    /**
     * Evaluates the constraint value; only the value is provided, whatever the order.
     */
    @Override
    public Motion1<Double> evaluate(JulianDate date, int order)
    {
        // Derivatives are never supplied; the motion always has only the value, whatever order is
        // asked for.
        return new Motion1<Double>(new Double[] { evaluate(date) });
    }

    /**
     * Suggests the next sample time from the sampling evaluator where it is available, otherwise returns
     * {@code date}.
     */
    @Override
    public JulianDate getNextSampleSuggestion(JulianDate date)
    {
        // A null sampling evaluator, or one unavailable at the date, makes the suggestion the date
        // itself.
        if (m_sampling != null && m_sampling.isAvailable(date))
        {
            return m_sampling.evaluate(date);
        }
        return date;
    }

    /**
     * Gets the intervals where both the scalar and the sampling evaluator are available.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_function, m_sampling);
    }

    /**
     * Gets whether both the scalar and the sampling evaluator are available at the date.
     */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_function, m_sampling);
    }

    /**
     * Gets whether the scalar varies with time.
     */
    @Override
    public boolean getIsTimeVarying()
    {
        // Only the scalar decides time variation; the sampling evaluator is not consulted.
        return m_function.getIsTimeVarying();
    }

    /**
     * Gets whether both child evaluators are thread-safe.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_function, m_sampling);
    }

    @Override
    protected void dispose(boolean disposing)
    {
        if (m_isDisposed || !disposing)
        {
            return;
        }
        m_isDisposed = true;
        m_function.close();
        // The sampling evaluator is optional, so it is closed only when present.
        if (m_sampling != null)
        {
            m_sampling.close();
        }
    }
}
