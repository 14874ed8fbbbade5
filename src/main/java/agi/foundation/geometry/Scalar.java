package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A scalar quantity that varies with time.
 */
public abstract class Scalar extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Scalar()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected Scalar(Scalar existing, CopyContext context)
    {
        // Subclasses with child definitions redirect them through this same context after this
        // call.
        super(existing, context);
    }

    /**
     * Gets an evaluator that computes the value of this scalar.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Checks that the other object is a {@link Scalar} with the same definition.
     * @param other The object to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Because this is final, every Scalar subclass compares through the typed overload. The
        // instanceof check rejects null and non-Scalar objects before the cast.
        return other instanceof Scalar && checkForSameDefinition((Scalar) other);
    }

    /**
     * Checks that the other scalar has the same definition as this one.
     * @param other The scalar to compare with.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(Scalar other);
}
