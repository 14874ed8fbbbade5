package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;

/**
 * Adds services to the extensible object that owns it.
 */
public abstract class ObjectExtension extends DefinitionalObject
{
    /**
     * Initializes a new instance with no owner.
     */
    protected ObjectExtension()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one. The copy has no owner until it is attached.
     * @param existing The extension to copy.
     * @param context The context that controls the copy.
     */
    protected ObjectExtension(ObjectExtension existing, CopyContext context)
    {
        // The copy's owner stays null until the copied owner attaches it.
        super(existing, context);
    }

    /**
     * Gets the object this extension is attached to.
     * @return The owner, or {@code null}.
     */
    public final IServiceProvider getOwner()
    {
        return m_owner;
    }

    final void attach(ExtensibleObject owner)
    {
        // Attaching again to the same owner is allowed. A different owner is refused while one is
        // set.
        if (m_owner != null && m_owner != owner)
            throw new IllegalStateException("The extension is already attached to another object.");
        m_owner = owner;
    }

    final void detach()
    {
        m_owner = null;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // The base class already ensured the classes match exactly. Subclasses compare through the
        // ObjectExtension overload.
        return other instanceof ObjectExtension && checkForSameDefinition((ObjectExtension) other);
    }

    /**
     * Determines whether another extension of the same type has the same definition as this one.
     * @param other The other extension.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(ObjectExtension other);

    private ExtensibleObject m_owner;
}
