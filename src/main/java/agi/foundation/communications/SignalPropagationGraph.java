package agi.foundation.communications;

import agi.foundation.IServiceProvider;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkGraph;
import agi.foundation.access.LinkHelper;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The set of links over which signals propagate. Two graphs are equal when they hold the same
 * links, by reference, in the same order.
 */
public class SignalPropagationGraph implements IServiceProvider
{
    /**
     * Initializes an empty graph.
     */
    public SignalPropagationGraph()
    {
        m_links = new ArrayList<IServiceProvider>();
    }

    /**
     * Initializes a new instance as a copy of an existing one. Each link goes through
     * {@link CopyContext#updateReference}; links are never cloned here.
     * @param existing The graph to copy.
     * @param context The context controlling the copy.
     */
    protected SignalPropagationGraph(SignalPropagationGraph existing, CopyContext context)
    {
        // The mapping is registered before the links are remapped, so any reference back to the
        // original graph met during the copy resolves to this copy.
        context.addObjectMapping(existing, this);
        m_links = new ArrayList<IServiceProvider>();
        for (IServiceProvider link : existing.m_links)
        {
            m_links.add(context.updateReference(link));
        }
    }

    /**
     * Creates a copy of this graph.
     * @param context The copy context.
     * @return The copy.
     */
    public Object clone(CopyContext context)
    {
        return new SignalPropagationGraph(this, context);
    }

    /**
     * Appends a link. A link already in the graph is ignored.
     * @param link The link to add.
     */
    public void addLink(IServiceProvider link)
    {
        if (link == null)
        {
            throw new ArgumentNullException("link");
        }
        // Duplicates are found by reference, not by equals(). Two distinct links that compare
        // equal are both kept.
        for (IServiceProvider existing : m_links)
        {
            if (existing == link)
            {
                return;
            }
        }
        m_links.add(link);
    }

    /**
     * Gets the links, in insertion order.
     * @return An unmodifiable view of the links.
     */
    public List<IServiceProvider> getLinks()
    {
        // The view blocks changes through it, but it still shows links added later.
        return Collections.unmodifiableList(m_links);
    }

    /**
     * Gets a graph of the links for path searches.
     * @return A new link graph over the current links.
     */
    public LinkGraph getLinkGraph()
    {
        return new LinkGraph(getLinks());
    }

    /**
     * Determines whether an object is one of the links or one of their endpoints, by reference.
     * @param linkOrNode The link or node.
     * @return {@code true} if it is in the graph.
     */
    public boolean containsLinkOrNode(IServiceProvider linkOrNode)
    {
        for (IServiceProvider link : getLinks())
        {
            if (link == linkOrNode)
            {
                return true;
            }
            // A link with no link service can match only by reference. Its endpoints are not
            // checked.
            ILinkService linkService = LinkHelper.getLinkService(link);
            if (linkService != null && (linkService.getTransmitter() == linkOrNode || linkService.getReceiver() == linkOrNode))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this graph if it is an instance of the requested type.
     * @param serviceType The requested service type.
     * @return This graph, or {@code null}.
     */
    @Override
    public Object getService(Class<?> serviceType)
    {
        // A null type returns null instead of throwing. Any supertype of this class, such as
        // IServiceProvider, also matches.
        return serviceType != null && serviceType.isInstance(this) ? this : null;
    }

    /**
     * Determines whether another object is a graph of the same class with the same links, by
     * reference and in order.
     * @param obj The other object.
     * @return {@code true} if equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        // Requiring the exact class keeps equals symmetric when subclasses are compared.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        List<IServiceProvider> links = getLinks();
        List<IServiceProvider> otherLinks = ((SignalPropagationGraph) obj).getLinks();
        if (links.size() != otherLinks.size())
        {
            return false;
        }
        for (int i = 0; i < links.size(); i++)
        {
            // Links are compared by reference, which matches the identity hashes used in hashCode.
            if (links.get(i) != otherLinks.get(i))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code built from the identity hashes of the links.
     * @return The hash code.
     */
    @Override
    public int hashCode()
    {
        // The hash changes whenever addLink appends a link. A graph used as a hash key must not
        // gain links while it is stored.
        int hash = 1184683063;
        for (IServiceProvider link : getLinks())
        {
            hash = HashCode.combine(hash, System.identityHashCode(link));
        }
        return hash;
    }

    private final List<IServiceProvider> m_links;
}
