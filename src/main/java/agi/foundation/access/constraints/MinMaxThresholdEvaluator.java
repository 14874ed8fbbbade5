package agi.foundation.access.constraints;

import agi.foundation.EvaluatorGroup;
import agi.foundation.access.AccessConstraintEvaluator;
import agi.foundation.access.MinimumMaximumAccessConstraint;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;

/**
 * A constraint function for one bound of a {@link MinimumMaximumAccessConstraint}: it maps a function value
 * to a constraint value that is at least zero when the bound is met.
 */
public abstract class MinMaxThresholdEvaluator extends AccessConstraintEvaluator
{
    private final boolean m_isMinimum;
    private final double m_threshold;
    private final double m_tolerance;

    /**
     * Initializes a new instance for the minimum or the maximum of a constraint, capturing the bound and
     * its tolerance now.
     *
     * @param group The group in which this evaluator is created.
     * @param constraint The constraint whose bound is evaluated.
     * @param isMinimum true for the minimum, false for the maximum.
     */
    protected MinMaxThresholdEvaluator(EvaluatorGroup group, MinimumMaximumAccessConstraint constraint, boolean isMinimum)
    {
        super(group);
        // The check runs after the base constructor, since super must come first.
        if (constraint == null)
        {
            throw new ArgumentNullException("constraint");
        }
        m_isMinimum = isMinimum;
        // The bound and tolerance are read once here; later changes to the constraint do not reach
        // an existing evaluator.
        m_threshold = isMinimum ? constraint.getMinimumValue() : constraint.getMaximumValue();
        m_tolerance = isMinimum ? constraint.getMinimumTolerance() : constraint.getMaximumTolerance();
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The evaluator to copy.
     * @param context The context in which the copy is made.
     */
    protected MinMaxThresholdEvaluator(MinMaxThresholdEvaluator existing, CopyContext context)
    {
        super(existing, context);
        m_isMinimum = existing.m_isMinimum;
        m_threshold = existing.m_threshold;
        m_tolerance = existing.m_tolerance;
    }

    /**
     * Gets whether this evaluator checks the minimum (true) or the maximum (false).
     */
    public final boolean getIsMinimum()
    {
        return m_isMinimum;
    }

    /**
     * Gets the bound being checked.
     */
    public final double getThreshold()
    {
        return m_threshold;
    }

    /**
     * Gets the convergence tolerance of the bound, in the units of the function.
     */
    public final double getTolerance()
    {
        return m_tolerance;
    }

    /**
     * Maps a function value to a constraint value: {@code f - threshold} for a minimum,
     * {@code threshold - f} for a maximum. NaN stays NaN.
     *
     * @param functionValue The value of the constrained function.
     * @return The constraint value, at least zero when the bound is met.
     */
    protected double getConstraintValueFromFunctionValue(double functionValue)
    {
        // For a minimum of 5 and a value of 7 this gives 2, met; for a maximum of 5 it gives -2. A
        // disabled bound gives positive infinity for any finite value.
        return m_isMinimum ? functionValue - m_threshold : m_threshold - functionValue;
    }
}
