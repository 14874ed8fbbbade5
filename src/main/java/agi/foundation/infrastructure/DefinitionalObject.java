package agi.foundation.infrastructure;

import agi.foundation.ObjectFrozenException;

/**
 * The base class of objects that are defined by their properties: they can be compared by definition,
 * copied and frozen.
 */
public abstract class DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected DefinitionalObject()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one. The copy is not frozen.
     * @param existing The object to copy.
     * @param context The context that controls the copy.
     */
    protected DefinitionalObject(DefinitionalObject existing, CopyContext context)
    {
        // The copy is registered before any subclass constructor runs. References back to the
        // original that are met later in the same copy then resolve to this new object.
        context.addObjectMapping(existing, this);
    }

    /**
     * Copies this object.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Determines whether another object of the same type has the same definition as this one.
     * @param other The other object.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(DefinitionalObject other);

    /**
     * Determines whether another object has the same definition as this one.
     * @param other The other object.
     * @return {@code true} if it is this object, or an object of the same class with the same definition.
     */
    public final boolean hasSameDefinition(Object other)
    {
        if (other == this)
            return true;
        // The classes must match exactly, so a subclass instance never has the same definition as
        // its base class. checkForSameDefinition may therefore cast other to this object's own
        // class.
        return other != null && other.getClass() == getClass() && checkForSameDefinition((DefinitionalObject) other);
    }

    /**
     * Gets a hash code of the definition of this object.
     * @return The hash code.
     */
    public final int getDefinitionHashCode()
    {
        return computeCurrentDefinitionHashCode();
    }

    /**
     * Computes a hash code of the definition of this object.
     * @return The hash code.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        // The base hash depends only on the class name. Subclasses combine their own state onto
        // it.
        return getClass().getName().hashCode();
    }

    /**
     * Enumerates the objects this object depends on.
     * @param enumerator The enumerator.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
    }

    /**
     * Freezes this object so that it can no longer be changed.
     */
    public final void freeze()
    {
        if (m_isFrozen)
            return;
        // The flag is set before the aggregates are frozen. A cycle that leads back to this object
        // then stops at the check above instead of recursing forever.
        m_isFrozen = true;
        freezeAggregatedObjects();
    }

    /**
     * Gets whether this object is frozen.
     * @return {@code true} if it is frozen.
     */
    public final boolean getIsFrozen()
    {
        return m_isFrozen;
    }

    /**
     * Freezes the objects aggregated by this object.
     */
    protected void freezeAggregatedObjects()
    {
    }

    /**
     * Throws if this object is frozen.
     */
    protected final void throwIfFrozen()
    {
        // Mutators call this before changing anything, so a frozen object is left untouched.
        if (m_isFrozen)
            throw new ObjectFrozenException(this);
    }

    /**
     * Determines whether two objects have the same definition.
     * @param a The first object.
     * @param b The second object.
     * @return {@code true} if they have the same definition.
     */
    public static boolean areSameDefinition(Object a, Object b)
    {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        // b must be exactly a's class, or this is false.
        if (a instanceof DefinitionalObject)
            return ((DefinitionalObject) a).hasSameDefinition(b);
        return a.equals(b);
    }

    /**
     * Determines whether two values are the same; NaN is the same as NaN.
     * @param a The first value.
     * @param b The second value.
     * @return {@code true} if they are the same.
     */
    public static boolean areSameDefinition(double a, double b)
    {
        // With == alone, NaN would differ from itself. The NaN check keeps the comparison
        // reflexive. 0.0 and -0.0 compare the same.
        return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }

    /**
     * Determines whether two values are the same.
     * @param a The first value.
     * @param b The second value.
     * @return {@code true} if they are the same.
     */
    public static boolean areSameDefinition(int a, int b)
    {
        return a == b;
    }

    /**
     * Determines whether two values are the same.
     * @param a The first value.
     * @param b The second value.
     * @return {@code true} if they are the same.
     */
    public static boolean areSameDefinition(boolean a, boolean b)
    {
        return a == b;
    }

    /**
     * Gets a definition hash code of an object.
     * @param value The object.
     * @return 0 for null, the definition hash code of a definitional object, otherwise its hash code.
     */
    public static int getDefinitionHashCode(Object value)
    {
        if (value == null)
            return 0;
        if (value instanceof DefinitionalObject)
            return ((DefinitionalObject) value).getDefinitionHashCode();
        return value.hashCode();
    }

    /**
     * Gets a definition hash code of a value; 0.0 and -0.0 hash alike, and so do all NaNs.
     * @param value The value.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(double value)
    {
        // 0.0 == -0.0 is true, so -0.0 is hashed as 0.0. This matches areSameDefinition(double,
        // double), and Double.hashCode already hashes all NaNs alike.
        return Double.hashCode(value == 0.0 ? 0.0 : value);
    }

    /**
     * Gets a definition hash code of a value.
     * @param value The value.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(int value)
    {
        return value;
    }

    /**
     * Gets a definition hash code of a value.
     * @param value The value.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(boolean value)
    {
        // These are the same values Boolean.hashCode gives.
        return value ? 1231 : 1237;
    }

    /**
     * This starts false. It becomes true only through freeze() and is never reset; a copy starts
     * unfrozen.
     */
    private boolean m_isFrozen;
}
