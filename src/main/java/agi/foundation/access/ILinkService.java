package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.Vector;
import agi.foundation.infrastructure.CopyContext;

/**
 * The service of a link object: a one-way connection from a transmitter to a receiver.
 */
public interface ILinkService
{
    /**
     * Gets the object at the transmitting end of the link.
     * @return The transmitter.
     */
    IServiceProvider getTransmitter();

    /**
     * Gets the object at the receiving end of the link.
     * @return The receiver.
     */
    IServiceProvider getReceiver();

    /**
     * Gets the receiver's position at reception time minus the transmitter's position at
     * transmission time. Its evaluator is indexed by transmission time.
     * @return The displacement vector.
     */
    Vector getReceiverDisplacementRelativeToTransmitter();

    /**
     * Gets the transmitter's position at transmission time minus the receiver's position at
     * reception time. Its evaluator is indexed by reception time.
     * @return The displacement vector.
     */
    Vector getTransmitterDisplacementRelativeToReceiver();

    /**
     * Gets an evaluator whose {@code adjustDate(t, false)} is the reception time of a signal sent at {@code t}.
     * @param group The group in which to create the evaluator.
     * @return The delay evaluator.
     */
    LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group);

    /**
     * Creates a copy of the link.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    Object clone(CopyContext context);
}
