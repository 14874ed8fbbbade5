package agi.foundation.radar;

import static agi.foundation.radar.RadarScenario.EPOCH;
import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.RadarLicenseExtension;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The range a monostatic radar measures folds at c/(2 PRF), and the closing speed folds into
 * +-lambda PRF/4.
 */
@ExtendWith(RadarLicenseExtension.class)
class MonostaticAmbiguityScalarsTest
{
    private static final double UNAMBIGUOUS_RANGE = RadarScenario.C / (2.0 * RadarScenario.PRF);
    private static final double UNAMBIGUOUS_SPEED = RadarScenario.wavelength() * RadarScenario.PRF / 4.0;

    private static double range(RadarScenario s)
    {
        return RadarScenario.evaluate(new MonostaticAmbiguousTargetRangeScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), EPOCH);
    }

    private static double velocity(RadarScenario s)
    {
        return RadarScenario.evaluate(new MonostaticAmbiguousTargetVelocityScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), EPOCH);
    }

    @Test
    void targetBeyondTheUnambiguousRangeAndSpeedIsFolded()
    {
        // 200 km out (one fold of 149.9 km), receding at 300 m/s: the closing speed -300 m/s takes six steps of
        // 2 * 24.98 m/s to reach +-24.98 m/s.
        RadarScenario s = new RadarScenario(200000.0, 300.0, true);
        // The one-way range is the mean of the two hops, since the target moves during the round
        // trip.
        double oneWay = (s.forwardRange(EPOCH) + s.returnRange(EPOCH)) / 2.0;
        // 200 km exceeds one fold, so the reported range is the one-way range less one unambiguous
        // range.
        assertEquals(oneWay - UNAMBIGUOUS_RANGE, range(s), 1e-3);
        // -300 + 12 * 24.98 gives about -0.2 m/s, which lies within +-24.98 m/s.
        assertEquals(-300.0 + 6.0 * 2.0 * UNAMBIGUOUS_SPEED, velocity(s), 1e-6);
    }

    @Test
    void targetWithinTheUnambiguousRangeAndSpeedIsReportedAsIs()
    {
        // 50 km out, closing at 10 m/s: both inside the unambiguous intervals, closing counted positive.
        RadarScenario s = new RadarScenario(50000.0, -10.0, true);
        assertEquals((s.forwardRange(EPOCH) + s.returnRange(EPOCH)) / 2.0, range(s), 1e-3);
        // A speed of -10 m/s is closing, and closing is reported as positive.
        assertEquals(10.0, velocity(s), 1e-6);
    }
}
