/*
 * Checks four Doppler scalars for a stationary radar and a target moving along the line of sight
 * at −300 and +300 m/s. Expected values are built hop by hop: the forward shift is −f·speed/c, and
 * the return shift applies the same rule to the frequency already shifted at the target. The test
 * also checks that the target-to-receiver shift scalar reports the two-way total rather than the
 * return hop alone.
 */
package agi.foundation.radar;

import static agi.foundation.radar.RadarScenario.evaluate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.RadarLicenseExtension;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(RadarLicenseExtension.class)
class DopplerScalarsTest
{
    @Test
    void eachHopShiftsByMinusFRangeRateOverCAndTheSignFlipsWithTheMotion()
    {
        JulianDate date = RadarScenario.EPOCH.addSeconds(1.0);
        // Both signs are run, so the sign assertion covers a positive and a negative shift.
        for (double speed : new double[]{-300.0, 300.0})
        {
            RadarScenario s = new RadarScenario(50000.0, speed, true);
            double f = RadarScenario.FREQUENCY;
            // The range rate is the target speed on both hops (the radar is still).
            double forwardShift = -f * speed / RadarScenario.C;
            double atTarget = f + forwardShift;
            // The return hop scales with the frequency at the target, not with f, so the two
            // shifts differ slightly.
            double returnShift = -atTarget * speed / RadarScenario.C;
            double atReceiver = atTarget + returnShift;

            double ttds = evaluate(new TransmitterToTargetDopplerShiftScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), date);
            double ttdf = evaluate(new TransmitterToTargetDopplerFrequencyScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), date);
            double trds = evaluate(new TargetToReceiverDopplerShiftScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), date);
            double trdf = evaluate(new TargetToReceiverDopplerFrequencyScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), date);

            // The sign is checked separately, so a sign error cannot hide inside the tolerance.
            assertEquals(Math.signum(-speed), Math.signum(ttds));
            assertEquals(forwardShift, ttds, 1e-6);
            assertEquals(atTarget, ttdf, 1e-5);
            // The target-to-receiver shift is kept as the two-way total.
            assertEquals(forwardShift + returnShift, trds, 1e-6);
            assertEquals(atReceiver, trdf, 1e-5);
        }
    }
}
