package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A definitional object attached to signals as data to identify them.
 */
public abstract class SignalIdentifier extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected SignalIdentifier()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     * @param existing The identifier to copy.
     * @param context The context controlling the copy.
     */
    protected SignalIdentifier(SignalIdentifier existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Checks that the other object is a {@link SignalIdentifier} with the same definition.
     * @param other The other object.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // The instanceof check rejects null and other kinds of definitional object. Because the
        // cast gives the argument the static type SignalIdentifier, the abstract overload is
        // called rather than this method again. This method is final so subclasses cannot skip the
        // type check.
        return other instanceof SignalIdentifier && checkForSameDefinition((SignalIdentifier) other);
    }

    /**
     * Checks that another identifier has the same definition as this one.
     * @param other The other identifier.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(SignalIdentifier other);
}
