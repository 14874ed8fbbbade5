package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Evaluates a {@link Vector} at a given date.
 */
public abstract class VectorEvaluator extends agi.foundation.Evaluator<Cartesian>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected VectorEvaluator(EvaluatorGroup group)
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
    protected VectorEvaluator(VectorEvaluator existing, CopyContext context)
    {
        // A subclass copy constructor must redirect its own child evaluators through the same
        // context after this call.
        super(existing, context);
    }

    /**
     * Evaluates the vector and up to {@code order} of its time derivatives.
     * @param date The date at which to evaluate.
     * @param order The highest derivative requested; element 1 of the result is the first derivative.
     * @return The value followed by the derivatives that are available.
     */
    public abstract Motion1<Cartesian> evaluate(JulianDate date, int order);
}
