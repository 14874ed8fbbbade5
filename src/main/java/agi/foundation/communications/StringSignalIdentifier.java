package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import java.util.Objects;

/**
 * A signal identifier defined by a string.
 */
public final class StringSignalIdentifier extends SignalIdentifier
{
    /**
     * Initializes a new instance.
     * @param identifier The identifying string.
     */
    public StringSignalIdentifier(String identifier)
    {
        // A null identifier is accepted. Equality and hashing go through Objects, which handles
        // null, and toString then returns null.
        m_identifier = identifier;
    }

    private StringSignalIdentifier(StringSignalIdentifier existing, CopyContext context)
    {
        super(existing, context);
        // The string is shared and not copied. Strings are immutable, so sharing it cannot let one
        // copy change the other.
        m_identifier = existing.m_identifier;
    }

    /**
     * Creates a copy of this identifier.
     * @param context The copy context.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new StringSignalIdentifier(this, context);
    }

    /**
     * Gets the identifying string.
     * @return The string.
     */
    public String getIdentifier()
    {
        return m_identifier;
    }

    /**
     * Checks that another identifier is a {@link StringSignalIdentifier} with an equal string.
     * @param other The other identifier.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(SignalIdentifier other)
    {
        // The exact-class test also rejects every other kind of SignalIdentifier, even one whose
        // toString matches.
        return other != null && other.getClass() == StringSignalIdentifier.class
                && Objects.equals(m_identifier, ((StringSignalIdentifier) other).m_identifier);
    }

    /**
     * Computes a hash code from the identifying string.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Objects.hashCode gives 0 for null, so a null identifier still hashes to the same value
        // as any other null identifier, as equals requires.
        return HashCode.combine(1362789413, Objects.hashCode(m_identifier));
    }

    /**
     * Returns the identifying string.
     * @return The string.
     */
    @Override
    public String toString()
    {
        // This returns null when the identifier is null.
        return m_identifier;
    }

    private final String m_identifier;
}
