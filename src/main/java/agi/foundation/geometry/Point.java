package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A point, in the inertial frame, whose position varies with time.
 */
public abstract class Point extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Point()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected Point(Point existing, CopyContext context)
    {
        // Subclasses with child definitions must redirect them through the same context after this
        // call, as AxesTargetingPoint does.
        super(existing, context);
    }

    /**
     * Gets an evaluator that computes the position of this point and its derivatives.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract PointEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Checks that the other object is a {@link Point} with the same definition.
     * @param other The object to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Because this is final, every Point subclass compares through the typed overload. The
        // instanceof check rejects null and non-Point objects before the cast.
        return other instanceof Point && checkForSameDefinition((Point) other);
    }

    /**
     * Checks that the other point has the same definition as this one.
     * @param other The point to compare with.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(Point other);
}
