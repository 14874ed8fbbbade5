/*
 * Tests path search over a graph of speed-of-light links between fixed platforms. The first test
 * chains transmitter, target and receiver and adds a jammer link into the receiver. It then checks
 * that exactly one two-leg path is found, in leg order, that its delay is the sum of the legs, and
 * that reversed or unconnected queries find nothing. The second test checks that a path from a
 * radar to itself goes out and back.
 */
package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.platforms.Platform;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class LinkGraphTest
{
    /**
     * Builds a platform fixed at the given position, with null passed for its axes.
     */
    private static Platform at(double x, double y, double z)
    {
        return new Platform(new PointCartesian(new Cartesian(x, y, z)), null);
    }

    @Test
    void findsTheTwoLinkPathThroughTheTargetAndNoneBackwards()
    {
        Platform transmitter = at(0.0, 0.0, 0.0);
        Platform target = at(30000.0, 40000.0, 0.0);
        Platform receiver = at(30000.0, 40000.0, 120000.0);
        Platform jammer = at(-5000.0, 0.0, 0.0);
        LinkSpeedOfLight toTarget = new LinkSpeedOfLight(transmitter, target);
        LinkSpeedOfLight toReceiver = new LinkSpeedOfLight(target, receiver);
        LinkSpeedOfLight jamming = new LinkSpeedOfLight(jammer, receiver);
        // The links are listed out of path order, so the leg order asserted below must come from
        // the search.
        LinkGraph graph = new LinkGraph(List.<IServiceProvider>of(toReceiver, jamming, toTarget));

        LinkPath[] paths = graph.findAllPaths(transmitter, receiver, LinkGraphDirection.TRANSMIT);
        assertEquals(1, paths.length);
        assertEquals(2, paths[0].size());
        assertSame(toTarget, paths[0].get(0));
        assertSame(toReceiver, paths[0].get(1));

        // The path delay is the sum of the two legs: 50 km then 120 km.
        JulianDate sent = new JulianDate(2451545, 0.0);
        JulianDate received = paths[0].getLinkPathDelayEvaluator(new EvaluatorGroup()).adjustDate(sent, false);
        // (30000, 40000) is a 3-4-5 triangle, 50 km from the origin, and the receiver is 120 km
        // straight above the target, so the delay is 170000 m / c, about 5.67e-4 s.
        assertEquals(170000.0 / 299792458.0, received.subtract(sent).getTotalSeconds(), 1e-10);

        // Links run from transmitter to receiver, so no path leads from the receiver back.
        assertEquals(0, graph.findAllPaths(receiver, transmitter, LinkGraphDirection.TRANSMIT).length);
        // The jammer's only link ends at the receiver, so there is no route to the target.
        assertEquals(0, graph.findAllPaths(jammer, target, LinkGraphDirection.TRANSMIT).length);
    }

    @Test
    void monostaticPathReturnsToTheRadar()
    {
        Platform radar = at(0.0, 0.0, 0.0);
        Platform target = at(0.0, 0.0, 10000.0);
        LinkSpeedOfLight out = new LinkSpeedOfLight(radar, target);
        LinkSpeedOfLight back = new LinkSpeedOfLight(target, radar);

        // Start and end are the same platform, yet the one path found holds both legs instead of
        // being empty.
        LinkPath[] paths = new LinkGraph(List.<IServiceProvider>of(out, back)).findAllPaths(radar, radar, LinkGraphDirection.TRANSMIT);
        assertEquals(1, paths.length);
        assertSame(out, paths[0].get(0));
        assertSame(back, paths[0].get(1));
    }
}
