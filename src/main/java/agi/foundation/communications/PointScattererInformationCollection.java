package agi.foundation.communications;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The scatter events of a signal, in scatter order; the last entry is the final scatter.
 */
public final class PointScattererInformationCollection extends ArrayList<PointScattererInformation>
{
    /**
     * Needed because ArrayList is serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes an empty collection.
     */
    public PointScattererInformationCollection()
    {
    }

    /**
     * Initializes a collection holding the given events, in order.
     * @param existing The events to copy.
     */
    public PointScattererInformationCollection(Collection<PointScattererInformation> existing)
    {
        // Shallow copy: the events are shared, but entries added here do not reach the source.
        super(existing);
    }
}
