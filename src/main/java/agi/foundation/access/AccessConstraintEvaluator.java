package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Evaluates one function of an access constraint. By convention the value is at least zero exactly
 * when the constraint is satisfied.
 */
public abstract class AccessConstraintEvaluator extends agi.foundation.Evaluator<Double>
{
    /**
     * Initializes a new instance in the given evaluator group.
     *
     * @param group The group in which this evaluator is created.
     */
    protected AccessConstraintEvaluator(EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The evaluator to copy.
     * @param context The context in which the copy is made.
     */
    protected AccessConstraintEvaluator(AccessConstraintEvaluator existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Evaluates the constraint function and up to {@code order} of its derivatives.
     *
     * @param date The time of evaluation.
     * @param order The highest derivative requested.
     * @return The value and the available derivatives.
     */
    public abstract Motion1<Double> evaluate(JulianDate date, int order);

    /**
     * Suggests the next time to sample after the given date. The default returns {@code date} itself,
     * meaning no suggestion.
     *
     * @param date The current sample time.
     * @return The suggested next sample time, or {@code date} when there is no suggestion.
     */
    public JulianDate getNextSampleSuggestion(JulianDate date)
    {
        // Returning date itself rather than null is the no-suggestion signal. The evaluator built
        // by ConstraintQueryBuilder ignores any suggestion that is not strictly later than date,
        // so this default never shortens a step.
        return date;
    }
}
