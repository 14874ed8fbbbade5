package agi.foundation.access;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;
import agi.foundation.infrastructure.ServiceHelper;

/**
 * Helpers for finding the {@link ILinkService} of a link object.
 */
public final class LinkHelper
{
    private LinkHelper()
    {
    }

    /**
     * Gets the link service of an object.
     * @param link The link object, or {@code null}.
     * @return The link service, or {@code null} if the object is null or is not a link.
     */
    public static ILinkService getLinkService(IServiceProvider link)
    {
        // A null object returns null before any service lookup.
        return link == null ? null : ServiceHelper.getService(new TypeLiteral<ILinkService>(){}, link, false);
    }

    /**
     * Gets the link service of an object, which must be a link.
     * @param link The link object.
     * @param messageIfNotALink The message of the exception thrown when the object is not a link.
     * @return The link service.
     */
    public static ILinkService getLinkService(IServiceProvider link, String messageIfNotALink)
    {
        ILinkService service = getLinkService(link);
        if (service == null)
        {
            // Throws with the caller's message instead of returning null, so callers need no null
            // check.
            throw new IllegalStateException(messageIfNotALink);
        }
        return service;
    }
}
