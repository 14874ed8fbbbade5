/*
 * Checks each link-budget scalar against the radar equation, worked out by hand hop by hop for a
 * stationary target 50 km away. The chain is EIRP = P·g, then loss (λ/4πR)² on each hop, then
 * scattered power = incident·4πσ/λ², then receive gain. The second test turns the transmit axes
 * 0.01 rad away from the target and checks that only the transmit gain changes.
 */
package agi.foundation.radar;

import static agi.foundation.radar.RadarScenario.evaluate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.RadarLicenseExtension;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.AxesTargetingPoint;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(RadarLicenseExtension.class)
class LinkBudgetScalarsTest
{
    /**
     * Both hops share this range, so the same loss factor applies to each.
     */
    private static final double RANGE = 50000.0;
    private static final JulianDate DATE = RadarScenario.EPOCH.addSeconds(1.0);

    private static void assertClose(double expected, double actual)
    {
        // The tolerance is relative, 1e-9 of the expected value, so an expected value of zero must
        // match exactly.
        assertEquals(expected, actual, Math.abs(expected) * 1e-9);
    }

    @Test
    void bistaticLinkBudgetFollowsTheRadarEquationHopByHop()
    {
        RadarScenario s = new RadarScenario(RANGE, 0.0, false);
        double g = RadarScenario.boresightGain();
        double lambda = RadarScenario.wavelength();
        // Free-space loss (λ/4πR)²; for example, λ = 0.1 m at R = 50 km gives about 2.5e-14.
        double loss = Math.pow(lambda / (4.0 * Math.PI * RANGE), 2);
        double eirp = RadarScenario.POWER * g;
        double atTarget = eirp * loss;
        // Scattered power is the isotropic power at the target times 4πσ/λ².
        double scattered = atTarget * 4.0 * Math.PI * RadarScenario.CROSS_SECTION / (lambda * lambda);
        double atReceiver = scattered * loss;

        assertClose(eirp, evaluate(new EffectiveIsotropicRadiatedPowerScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(g, evaluate(new TransmitAntennaGainScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(loss, evaluate(new TransmitterToTargetPropagationLossScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(atTarget, evaluate(new TransmitterToTargetReceivedIsotropicPowerScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(RadarScenario.CROSS_SECTION, evaluate(new TargetRadarCrossSectionScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(scattered, evaluate(new TargetScatteredPowerScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(loss, evaluate(new TargetToReceiverPropagationLossScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(atReceiver, evaluate(new TargetToReceiverReceivedIsotropicPowerScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        assertClose(g, evaluate(new ReceiveAntennaGainScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        double output = evaluate(new ReceiveAntennaOutputPowerScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE);
        assertClose(atReceiver * g, output);
        // The output power must match both the hand-built chain and the scenario's own
        // receivedPower helper.
        assertClose(s.receivedPower(DATE), output);
    }

    @Test
    void targetOffTheTransmitBoresightGetsTheGainOfItsDirection()
    {
        RadarScenario s = new RadarScenario(RANGE, 0.0, false);
        double angle = 0.01;
        // The aim point sits at unit distance, 0.01 rad off +x in the x–y plane, which tilts the
        // transmit boresight away from the target.
        s.transmitter.setOrientationAxes(new AxesTargetingPoint(s.radarPoint,
                new PointCartesian(new Cartesian(Math.cos(angle), Math.sin(angle), 0.0))));
        // The expected gain is read from the dish pattern at a direction 0.01 rad off the +z axis.
        double expected = RadarScenario.dish().getGain(RadarScenario.FREQUENCY, new Cartesian(Math.sin(angle), 0.0, Math.cos(angle)));
        // Guards that the tilt lowers the gain by more than 10 percent, so the next check can tell
        // the two gains apart.
        assertTrue(expected < 0.9 * RadarScenario.boresightGain());

        assertClose(expected, evaluate(new TransmitAntennaGainScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
        // Only the transmitter's axes were changed, so the receive gain stays at boresight.
        assertClose(RadarScenario.boresightGain(), evaluate(new ReceiveAntennaGainScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), DATE));
    }
}
