package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Evaluates a {@link Scalar} at a given date.
 */
public abstract class ScalarEvaluator extends agi.foundation.Evaluator<Double>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected ScalarEvaluator(EvaluatorGroup group)
    {
        // Subclasses provide both evaluate(date) and evaluate(date, order). Element 0 of the
        // latter should match the former.
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected ScalarEvaluator(ScalarEvaluator existing, CopyContext context)
    {
        // A subclass copy constructor must redirect its own child evaluators through the same
        // context.
        super(existing, context);
    }

    /**
     * Evaluates the scalar and up to {@code order} of its derivatives.
     * @param date The date at which to evaluate.
     * @param order The highest derivative requested.
     * @return The value followed by the derivatives that are available.
     */
    public abstract Motion1<Double> evaluate(JulianDate date, int order);
}
