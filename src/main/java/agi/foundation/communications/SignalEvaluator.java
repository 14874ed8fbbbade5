package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;

/**
 * An evaluator of a collection of signals over time.
 */
public abstract class SignalEvaluator extends agi.foundation.Evaluator<SignalCollection>
{
    /**
     * Initializes a new instance.
     * @param group The group containing this evaluator.
     */
    protected SignalEvaluator(EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     * @param existing The evaluator to copy.
     * @param context The context controlling the copy.
     */
    protected SignalEvaluator(SignalEvaluator existing, CopyContext context)
    {
        // This class adds no state, so copying only forwards to the base. Subclasses remap their
        // own child evaluators.
        super(existing, context);
    }
}
