package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;

/**
 * A service offered by an object that transmits signals along links.
 */
public interface ISignalTransmissionService
{
    /**
     * Gets an evaluator of the signals the owner sends along a link, indexed by transmit time.
     * @param group The group in which to create the evaluator.
     * @param link The link along which the signals are sent.
     * @param graph The graph that contains the link.
     * @return The evaluator of the transmitted signals.
     */
    SignalEvaluator getTransmittedSignalEvaluator(EvaluatorGroup group, IServiceProvider link, SignalPropagationGraph graph);
}
