package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A vector quantity, in the inertial frame, that varies with time.
 */
public abstract class Vector extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Vector()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected Vector(Vector existing, CopyContext context)
    {
        // Subclasses with child definitions redirect them through this same context after this
        // call.
        super(existing, context);
    }

    /**
     * Gets an evaluator that computes this vector and its derivatives.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract VectorEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Checks that the other object is a {@link Vector} with the same definition.
     * @param other The object to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Because this is final, every Vector subclass compares through the typed overload. The
        // instanceof check rejects null and non-Vector objects before the cast.
        return other instanceof Vector && checkForSameDefinition((Vector) other);
    }

    /**
     * Checks that the other vector has the same definition as this one.
     * @param other The vector to compare with.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(Vector other);
}
