package agi.foundation.coverage.figureofmerit;

import agi.foundation.access.AccessQuery;
import agi.foundation.access.ILinkService;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;

/**
 *  Copies the radar parameter, replacing the link service with a copy that has coverage grid point as the receiver or transmitter.
 */
@Deprecated
@Internal
public class ReplacementCopyContext extends CopyContext
{
    private Object m_oldObject;

    /**
     * Creates a new instance of the ReplacementCopyContext class.
     */
    public ReplacementCopyContext(Object oldObject, Object newObject)
    {
        // The explicit mapping makes every reference to the old object resolve straight to the new
        // one, before the link and query rules below are tried.
        addObjectMapping(oldObject, newObject);
        m_oldObject = oldObject;
    }

    /**
     * Replaces the access query or link service if necessary.
     * @param obj the object to replace.
     * @return A replacement object or <b>obj</b>. The returned object must have the same type as <b>obj</b>.
     */
    @Override
    public <T> T updateReference(T obj)
    {
        // An existing mapping always wins, which also covers the placeholder itself and objects
        // already copied in this context.
        Object result = getObjectMapping(obj);

        if (result != null)
        {
            return (T)result;
        }

        ILinkService linkService = obj instanceof ILinkService ? (ILinkService)obj : null;
        // Only links whose receiver or transmitter is the replaced object are cloned; other links
        // are returned unchanged and still share their endpoints with the source.
        if (linkService != null &&
            (ObjectHelper.referenceEquals(linkService.getReceiver(), m_oldObject) || ObjectHelper.referenceEquals(linkService.getTransmitter(), m_oldObject)))
        {
            // Cloning with this context lets the link's own endpoint references pass back through
            // here and be replaced.
            return (T)linkService.clone(this);
        }

        AccessQuery query = obj instanceof AccessQuery ? (AccessQuery)obj : null;
        if (query != null)
        {
            // Every access query is cloned whatever its contents, so nested link services it
            // refers to get the same replacement.
            return (T)query.clone(this);
        }

        return obj;
    }
}
