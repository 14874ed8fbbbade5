package agi.foundation.infrastructure;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Controls a copy: maps each original object to its copy, by identity.
 */
public class CopyContext
{
    /**
     * Initializes a new, empty context.
     */
    public CopyContext()
    {
    }

    /**
     * Gets the object that stands for a reference in the copy.
     * @param <T> The type of the reference.
     * @param reference The original reference.
     * @return The mapped object, or <tt>reference</tt> itself when it is not mapped.
     */
    @SuppressWarnings("unchecked")
    public <T> T updateReference(T reference)
    {
        // A null reference maps to null without consulting the map.
        if (reference == null)
            return null;
        Object mapped = m_mappings.get(reference);
        // An unmapped reference is shared with the original rather than copied. A mapping to null
        // also falls back to the original.
        return mapped != null ? (T) mapped : reference;
    }

    /**
     * Records that an original object is replaced by another in the copy.
     * @param oldObject The original object.
     * @param newObject The object that replaces it.
     */
    public void addObjectMapping(Object oldObject, Object newObject)
    {
        // Mapping the same original again replaces the earlier target.
        m_mappings.put(oldObject, newObject);
    }

    /**
     * Gets the object an original object is mapped to.
     * @param oldObject The original object.
     * @return The mapped object, or {@code null} when none is mapped.
     */
    public Object getObjectMapping(Object oldObject)
    {
        return oldObject == null ? null : m_mappings.get(oldObject);
    }

    /**
     * Keys compare by identity, so two originals with equal definitions or equal equals() keep
     * separate mappings.
     */
    private final Map<Object, Object> m_mappings = new IdentityHashMap<>();
}
