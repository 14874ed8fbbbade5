package agi.foundation.communications;

import agi.foundation.IServiceProvider;
import agi.foundation.access.LinkPath;
import agi.foundation.compatibility.Predicate;

/**
 * A link path through a point scatterer: element 0 is the transmitter-to-target link and the
 * last element is the target-to-receiver link.
 */
public final class PointScattererLinkPath extends LinkPath
{
    /**
     * Private so instances come only from constructInstance.
     */
    private PointScattererLinkPath()
    {
    }

    /**
     * Creates a path holding the links of another path, in order.
     * @param path The path to copy.
     * @return The new path.
     */
    public static PointScattererLinkPath constructInstance(LinkPath path)
    {
        PointScattererLinkPath result = new PointScattererLinkPath();
        // Links are added in the source's iteration order, keeping index 0 as the first hop.
        for (IServiceProvider link : path)
        {
            result.add(link);
        }
        return result;
    }

    /**
     * Gets the number of links.
     * @return The count.
     */
    public int getCount()
    {
        return size();
    }

    /**
     * Finds the first link matching a predicate.
     * @param match The predicate.
     * @return The link, or {@code null} if none matches.
     */
    public IServiceProvider find(Predicate<IServiceProvider> match)
    {
        for (IServiceProvider link : this)
        {
            // Returns the first match in path order; null for an empty path or when nothing
            // matches.
            if (match.invoke(link))
            {
                return link;
            }
        }
        return null;
    }
}
