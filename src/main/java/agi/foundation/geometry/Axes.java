package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A set of axes whose orientation relative to the inertial frame varies with time.
 */
public abstract class Axes extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Axes()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected Axes(Axes existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Gets an evaluator of the rotation that maps an inertial vector into these axes.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract agi.foundation.Evaluator<Matrix3By3> getEvaluator(EvaluatorGroup group);

    /**
     * Checks that the other object is an {@link Axes} with the same definition.
     * @param other The object to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Because this is final, every Axes subclass compares through the typed overload. The
        // instanceof check rejects null and non-Axes objects before the cast.
        return other instanceof Axes && checkForSameDefinition((Axes) other);
    }

    /**
     * Checks that the other axes have the same definition as these.
     * @param other The axes to compare with.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(Axes other);
}
