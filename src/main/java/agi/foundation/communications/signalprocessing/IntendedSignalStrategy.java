package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A rule that splits the signals a source produces into the one intended signal and all the others.
 */
public abstract class IntendedSignalStrategy extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected IntendedSignalStrategy()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     * @param existing The instance to copy.
     * @param context The context of the copy.
     */
    protected IntendedSignalStrategy(IntendedSignalStrategy existing, CopyContext context)
    {
        // Only the base state is copied here. Subclasses copy their own fields in their own copy
        // constructors.
        super(existing, context);
    }

    /**
     * Gets an evaluator of the single intended signal among those produced by {@code source}.
     * The evaluator returns null at dates where there is no intended signal.
     * @param group The group in which to create the evaluator.
     * @param graph The graph along which the signals travel.
     * @param source The source of the signals.
     * @return The evaluator of the intended signal.
     */
    public abstract agi.foundation.Evaluator<Signal> getIntendedSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph, ISignalSource source);

    /**
     * Gets an evaluator of every signal produced by {@code source} other than the intended one.
     * @param group The group in which to create the evaluator.
     * @param graph The graph along which the signals travel.
     * @param source The source of the signals.
     * @return The evaluator of the unintended signals.
     */
    public abstract SignalEvaluator getUnintendedSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph, ISignalSource source);

    /**
     * Checks that the other object is an {@link IntendedSignalStrategy} with the same definition.
     * @param other The other object.
     * @return True when the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // instanceof is false for null and for other types, so the abstract overload only ever
        // sees a non-null strategy. This method is final, so every subclass goes through this
        // check.
        return other instanceof IntendedSignalStrategy && checkForSameDefinition((IntendedSignalStrategy) other);
    }

    /**
     * Checks whether another strategy has the same definition as this one.
     * @param other The other strategy.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(IntendedSignalStrategy other);
}
