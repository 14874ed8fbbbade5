/*
 * Checks how RadarSignalPropagationPath picks the transmitter-to-target and target-to-receiver
 * links out of a SignalPropagationGraph. Each test fills the shared graph and then builds a path.
 * JUnit's default per-method instance gives each test fresh platforms and an empty graph.
 */
package agi.foundation.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import agi.foundation.IServiceProvider;
import agi.foundation.access.LinkSpeedOfLight;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.platforms.Platform;

import org.junit.jupiter.api.Test;

class RadarSignalPropagationPathTest
{
    private final Platform m_transmitter = new Platform();
    private final Platform m_target = new Platform();
    private final Platform m_receiver = new Platform();
    private final SignalPropagationGraph m_graph = new SignalPropagationGraph();

    /**
     * Every link a test makes goes through here, so the graph holds it before the path is built.
     */
    private LinkSpeedOfLight addLink(IServiceProvider from, IServiceProvider to)
    {
        LinkSpeedOfLight link = new LinkSpeedOfLight(from, to);
        m_graph.addLink(link);
        return link;
    }

    @Test
    void findsTheTwoLinkPathThroughTheTarget()
    {
        // The direct link and the detour through other both reach the receiver without touching
        // the target, so the path must pass over them.
        Platform other = new Platform();
        addLink(m_transmitter, m_receiver);
        addLink(m_transmitter, other);
        addLink(other, m_receiver);
        LinkSpeedOfLight toTarget = addLink(m_transmitter, m_target);
        LinkSpeedOfLight fromTarget = addLink(m_target, m_receiver);

        RadarSignalPropagationPath path = new RadarSignalPropagationPath(m_graph, m_transmitter, m_target, m_receiver, false);

        PointScattererLinkPath links = path.getRadarTargetLinkPath();
        assertEquals(2, links.getCount());
        // The forward leg comes first, then the echo leg.
        assertSame(toTarget, links.get(0));
        assertSame(fromTarget, links.get(1));
        assertSame(m_transmitter, path.getTransmitter());
        // The receiver's link is the echo leg from the target, not the direct link added first.
        assertSame(fromTarget, path.findLinkForReceiver(m_receiver));
    }

    @Test
    void graphWithoutPathThroughTheTargetIsRefused()
    {
        // The target gets an incoming link but none to the receiver, so no two-link path exists,
        // and the direct link is not used in its place.
        addLink(m_transmitter, m_receiver);
        addLink(m_transmitter, m_target);

        RadarSignalPropagationPath path = new RadarSignalPropagationPath(m_graph, m_transmitter, m_target, m_receiver, false);
        assertNull(path.getRadarTargetLinkPath());
        assertNull(path.findLinkForReceiver(m_receiver));
    }
}
