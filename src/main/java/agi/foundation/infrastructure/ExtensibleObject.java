package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.ArgumentNullException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An object that provides the services of the extensions attached to it.
 */
public abstract class ExtensibleObject extends DefinitionalObject implements IServiceProvider
{
    /**
     * Initializes a new instance with no extensions.
     */
    protected ExtensibleObject()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one, with copies of its extensions.
     * @param existing The object to copy.
     * @param context The context that controls the copy.
     */
    protected ExtensibleObject(ExtensibleObject existing, CopyContext context)
    {
        super(existing, context);
        for (ObjectExtension extension : existing.m_extensions)
        {
            // Each extension is cloned through the same context, so its references resolve to
            // objects already copied in this copy.
            ObjectExtension copy = (ObjectExtension) extension.clone(context);
            // A cloned extension has no owner, so attaching it to this copy cannot be refused.
            copy.attach(this);
            m_extensions.add(copy);
        }
    }

    /**
     * Gets the attached extensions, in the order they were added.
     * @return The extensions.
     */
    public final List<ObjectExtension> getExtensions()
    {
        return Collections.unmodifiableList(m_extensions);
    }

    /**
     * Attaches an extension to this object.
     * @param extension The extension.
     */
    public final void addExtension(ObjectExtension extension)
    {
        // The frozen check comes first, so a frozen object throws ObjectFrozenException even when
        // given null.
        throwIfFrozen();
        if (extension == null)
            throw new ArgumentNullException("extension");
        // An extension has at most one owner. The second owner is refused before this list
        // changes.
        if (extension.getOwner() != null)
            throw new IllegalStateException("The extension is already attached to an object.");
        extension.attach(this);
        m_extensions.add(extension);
    }

    /**
     * Detaches an extension from this object.
     * @param extension The extension.
     */
    public final void removeExtension(ObjectExtension extension)
    {
        throwIfFrozen();
        // The list never holds null or unattached extensions, so removing one of those does
        // nothing. detach runs only for an extension that was actually present.
        if (m_extensions.remove(extension))
            extension.detach();
    }

    /**
     * Gets a service from this object or from one of its extensions.
     * @param serviceType The type of service.
     * @return This object or the first extension that is an instance of the type, otherwise {@code null}.
     */
    @Override
    public Object getService(Class<?> serviceType)
    {
        if (serviceType == null)
            return null;
        // This object wins over its extensions. Among the extensions, the first one added that
        // matches wins.
        if (serviceType.isInstance(this))
            return this;
        for (ObjectExtension extension : m_extensions)
        {
            if (serviceType.isInstance(extension))
                return extension;
        }
        return null;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        if (!(other instanceof ExtensibleObject))
            return false;
        ExtensibleObject o = (ExtensibleObject) other;
        // Extensions are compared pairwise in order. The same extensions added in a different
        // order give different definitions.
        if (m_extensions.size() != o.m_extensions.size())
            return false;
        for (int i = 0; i < m_extensions.size(); ++i)
        {
            if (!areSameDefinition(m_extensions.get(i), o.m_extensions.get(i)))
                return false;
        }
        // o is typed as ExtensibleObject, so this resolves to the abstract overload where the
        // subclass compares its own state.
        return checkForSameDefinition(o);
    }

    /**
     * Determines whether another extensible object of the same type has the same definition as this one.
     * @param other The other object.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(ExtensibleObject other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        int hash = super.computeCurrentDefinitionHashCode();
        for (ObjectExtension extension : m_extensions)
            hash = HashCode.combine(hash, getDefinitionHashCode(extension));
        return hash;
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        for (ObjectExtension extension : m_extensions)
            enumerator.enumerate(extension);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // freeze returns early when already frozen, so an extension that is reached twice is
        // frozen once.
        for (ObjectExtension extension : m_extensions)
            extension.freeze();
    }

    private final List<ObjectExtension> m_extensions = new ArrayList<>();
}
