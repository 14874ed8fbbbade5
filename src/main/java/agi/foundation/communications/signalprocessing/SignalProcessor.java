package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A definitional object that produces or transforms signals, such as a transmitter's signal source or a
 * receiving antenna's processing chain.
 */
public abstract class SignalProcessor extends DefinitionalObject implements ISignalSource
{
    /**
     * Initializes a new instance.
     */
    protected SignalProcessor()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     * @param existing The instance to copy.
     * @param context The context of the copy.
     */
    protected SignalProcessor(SignalProcessor existing, CopyContext context)
    {
        // Only the base state is copied here. Subclasses copy their own fields.
        super(existing, context);
    }

    /**
     * Gets an evaluator of the signals this processor outputs.
     * @param group The group in which to create the evaluator.
     * @param graph The graph of links along which the signals travel.
     * @return The evaluator of the output signals.
     */
    @Override
    public abstract SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph);

    /**
     * Checks that the other object is a {@link SignalProcessor} with the same definition.
     * @param other The other object.
     * @return True when the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // null and non-processor objects give false before the cast. The method is final, so
        // subclasses implement only the typed overload.
        return other instanceof SignalProcessor && checkForSameDefinition((SignalProcessor) other);
    }

    /**
     * Checks whether another signal processor has the same definition as this one.
     * @param other The other signal processor.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(SignalProcessor other);
}
