package agi.foundation;

/**
 * The exception thrown when a frozen object is modified.
 */
public class ObjectFrozenException extends IllegalStateException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance.
     * @param frozenObject The frozen object.
     */
    public ObjectFrozenException(Object frozenObject)
    {
        // A null object is reported as "null" instead of failing while the message is built.
        super("An object of type " + (frozenObject == null ? "null" : frozenObject.getClass().getName()) + " is frozen and cannot be modified.");
    }
}
