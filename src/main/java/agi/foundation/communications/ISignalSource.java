package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;

/**
 * Anything that produces signals.
 */
public interface ISignalSource
{
    /**
     * Gets an evaluator of every signal this source produces, as a function of time at the source.
     * @param group The group in which to create the evaluator.
     * @param graph The graph of links the signals travel over.
     * @return The signal evaluator.
     */
    SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph);
}
