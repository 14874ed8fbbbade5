package agi.foundation.access;

import agi.foundation.IServiceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A snapshot of a set of links, searched for the links at a node and the paths between two nodes.
 * Nodes are compared by reference.
 */
public final class LinkGraph
{
    /**
     * Initializes a graph over the given links. Objects that are not links are ignored.
     * @param links The links.
     */
    public LinkGraph(Iterable<IServiceProvider> links)
    {
        // Links and their services are captured once, in two parallel lists kept at matching
        // indices. Later changes to the iterable do not show.
        for (IServiceProvider link : links)
        {
            ILinkService service = LinkHelper.getLinkService(link);
            if (service != null)
            {
                m_links.add(link);
                m_services.add(service);
            }
        }
    }

    /**
     * Finds every path of one or more links from one node to another. No node is visited twice,
     * except that {@code to} may be {@code from}.
     * @param from The node the paths start at.
     * @param to The node the paths end at.
     * @param direction {@link LinkGraphDirection#TRANSMIT} to follow links from transmitter to
     * receiver, {@link LinkGraphDirection#RECEIVE} to follow them backwards.
     * @return The paths, each with its links ordered from {@code from}; empty if there is none.
     */
    public LinkPath[] findAllPaths(IServiceProvider from, IServiceProvider to, LinkGraphDirection direction)
    {
        List<LinkPath> result = new ArrayList<LinkPath>();
        // An identity set compares nodes by reference, matching the == checks used in the search.
        Set<IServiceProvider> visited = Collections.newSetFromMap(new IdentityHashMap<IServiceProvider, Boolean>());
        // Marking from as visited stops paths passing back through it. A link ending at from is
        // still recorded when to is from, because the destination check comes first.
        visited.add(from);
        search(from, to, direction == LinkGraphDirection.TRANSMIT, new ArrayList<IServiceProvider>(), visited, result);
        return result.toArray(new LinkPath[0]);
    }

    /**
     * Finds the links that end (for {@link LinkGraphDirection#RECEIVE}) or start (for
     * {@link LinkGraphDirection#TRANSMIT}) at a node.
     * @param node The node.
     * @param direction Which end of the links must be the node.
     * @return The links, in insertion order.
     */
    public List<IServiceProvider> findAllLinksAtNode(IServiceProvider node, LinkGraphDirection direction)
    {
        List<IServiceProvider> result = new ArrayList<IServiceProvider>();
        for (int i = 0; i < m_links.size(); i++)
        {
            ILinkService service = m_services.get(i);
            IServiceProvider end = direction == LinkGraphDirection.TRANSMIT ? service.getTransmitter() : service.getReceiver();
            // Reference comparison, not equals.
            if (end == node)
            {
                result.add(m_links.get(i));
            }
        }
        return result;
    }

    private void search(IServiceProvider node, IServiceProvider to, boolean forward, List<IServiceProvider> pathLinks,
                        Set<IServiceProvider> visited, List<LinkPath> result)
    {
        for (int i = 0; i < m_links.size(); i++)
        {
            ILinkService service = m_services.get(i);
            IServiceProvider start = forward ? service.getTransmitter() : service.getReceiver();
            IServiceProvider end = forward ? service.getReceiver() : service.getTransmitter();
            if (start != node)
            {
                continue;
            }
            // pathLinks is one shared stack: pushed here, popped at the end of the iteration. Each
            // recorded LinkPath copies it at that moment.
            pathLinks.add(m_links.get(i));
            // The search never continues past to, so to appears only as the last node of a path.
            if (end == to)
            {
                // A path stops at its destination, which also allows it to be the start node.
                result.add(new LinkPath(pathLinks));
            }
            else if (visited.add(end))
            {
                search(end, to, forward, pathLinks, visited, result);
                // Removing the node after the recursive call lets other branches pass through it.
                // Only the current path excludes it. The number of paths can grow exponentially in
                // dense graphs.
                visited.remove(end);
            }
            pathLinks.remove(pathLinks.size() - 1);
        }
    }

    private final List<IServiceProvider> m_links = new ArrayList<IServiceProvider>();
    private final List<ILinkService> m_services = new ArrayList<ILinkService>();
}
