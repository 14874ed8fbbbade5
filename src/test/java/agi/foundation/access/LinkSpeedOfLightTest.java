/*
 * Tests the light-time delay and the displacement vectors of a single speed-of-light link. The
 * first test uses fixed endpoints and checks the forward delay, the backward adjustment and that
 * the round trip returns the sending date. The second gives both endpoints constant velocities and
 * solves the light-time quadratic by hand. It compares that result with the delay and with the
 * receiver-relative displacement and its rate, then checks that the transmitter-relative
 * displacement at the reception time is their negation.
 */
package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.platforms.Platform;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LinkSpeedOfLightTest
{
    private static final double C = 299792458.0;

    @Test
    void fixedLinkReceivesOneLightTimeLaterAndReverseInverts()
    {
        // 180 km and 240 km legs: the endpoints are 300 km apart.
        Platform transmitter = new Platform(new PointCartesian(new Cartesian(1000.0, 2000.0, 3000.0)), null);
        Platform receiver = new Platform(new PointCartesian(new Cartesian(181000.0, 242000.0, 3000.0)), null);
        LinkDelayEvaluator delay = new LinkSpeedOfLight(transmitter, receiver).getOffsetToReceptionTimeEvaluator(new EvaluatorGroup());
        JulianDate sent = new JulianDate(2451545, 43200.0);
        // 300000 / 299792458 is about 1.0007e-3 s.
        double lightTime = 300000.0 / C;

        JulianDate received = delay.adjustDate(sent, false);
        assertEquals(lightTime, received.subtract(sent).getTotalSeconds(), 1e-10);
        // Passing true applies the delay backwards, so the date moves earlier by the same light
        // time because neither endpoint moves.
        assertEquals(-lightTime, delay.adjustDate(sent, true).subtract(sent).getTotalSeconds(), 1e-10);
        // Adjusting the reception date backwards must land back on the sending date.
        assertEquals(0.0, delay.adjustDate(received, true).subtract(sent).getTotalSeconds(), 1e-10);
    }

    @Test
    void movingEndpointsGiveLightTimeDisplacementAndRelativeVelocity()
    {
        JulianDate epoch = new JulianDate(2451545, 0.0);
        Cartesian transmitterVelocity = new Cartesian(100.0, -50.0, 20.0);
        Cartesian receiverVelocity = new Cartesian(-7000.0, 1500.0, 300.0);
        Cartesian receiverStart = new Cartesian(1.0e6, 2.0e5, -3.0e5);
        // Each point moves linearly from its epoch position at its given velocity, and the
        // transmitter starts at the origin.
        Platform transmitter = new Platform(new PointCartesian(epoch, Cartesian.getZero(), transmitterVelocity), null);
        Platform receiver = new Platform(new PointCartesian(epoch, receiverStart, receiverVelocity), null);
        LinkSpeedOfLight link = new LinkSpeedOfLight(transmitter, receiver);
        EvaluatorGroup group = new EvaluatorGroup();
        JulianDate sent = epoch.addSeconds(10.0);

        // The receiver at the reception time is q + vr*tau, q being the separation at the sending
        // time; |q + vr*tau| = c*tau is a quadratic in tau.
        Cartesian q = receiverStart.add(receiverVelocity.multiply(10.0)).subtract(transmitterVelocity.multiply(10.0));
        // Squaring gives (c^2 - vr·vr) tau^2 - 2 (q·vr) tau - q·q = 0, so a is the leading
        // coefficient and b is minus half the linear one.
        double a = C * C - receiverVelocity.dot(receiverVelocity);
        double b = q.dot(receiverVelocity);
        // The plus root is the positive one: a > 0 and a*q·q > 0 make the square root larger than
        // |b|.
        double tau = (b + Math.sqrt(b * b + a * q.dot(q))) / a;
        Cartesian expected = q.add(receiverVelocity.multiply(tau));
        Cartesian relativeVelocity = receiverVelocity.subtract(transmitterVelocity);

        // The link's delay at the sending time must match the hand-solved tau.
        assertEquals(tau, link.getOffsetToReceptionTimeEvaluator(group).adjustDate(sent, false).subtract(sent).getTotalSeconds(), 1e-10);

        Motion1<Cartesian> forward = link.getReceiverDisplacementRelativeToTransmitter().getEvaluator(group).evaluate(sent, 1);
        assertCartesian(expected, forward.getValue(), 1e-6);
        // The rate is compared with the plain difference of the two constant velocities, within
        // 1e-9.
        assertCartesian(relativeVelocity, forward.getFirstDerivative(), 1e-9);

        // Seen from the reception time, the same signal gives the opposite vector.
        Motion1<Cartesian> backward = link.getTransmitterDisplacementRelativeToReceiver().getEvaluator(group).evaluate(sent.addSeconds(tau), 1);
        // Evaluated at sent + tau, the reverse displacement and its rate are the forward ones
        // negated.
        assertCartesian(expected.multiply(-1.0), backward.getValue(), 1e-6);
        assertCartesian(relativeVelocity.multiply(-1.0), backward.getFirstDerivative(), 1e-9);
    }

    private static void assertCartesian(Cartesian expected, Cartesian actual, double tolerance)
    {
        assertEquals(expected.getX(), actual.getX(), tolerance);
        assertEquals(expected.getY(), actual.getY(), tolerance);
        assertEquals(expected.getZ(), actual.getZ(), tolerance);
    }
}
