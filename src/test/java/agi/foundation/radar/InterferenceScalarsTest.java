/*
 * Verifies that a jammer's power reaching the radar receiver is counted as interference. The
 * jammer's power is chosen so that interference equals noise, which should halve the SNR when
 * interference is included. A second test shows that a graph without the target-to-receiver link
 * is refused when an evaluator is requested.
 */
package agi.foundation.radar;

import static agi.foundation.radar.RadarScenario.EPOCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.PulsedSignalSource;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.AxesTargetingPoint;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.platforms.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A jammer's signal at the radar receiver is counted as interference and enters the SNR as S/(N+I).
 */
@ExtendWith(RadarLicenseExtension.class)
class InterferenceScalarsTest
{
    @Test
    void jammerPowerIsCountedAndLowersTheSignalToNoiseRatio()
    {
        // integrate returns the scenario, so the 10-pulse integrator is in place before any scalar
        // is built.
        RadarScenario s = new RadarScenario(50000.0, 0.0, true).integrate(new PerfectFixedNumberOfPulsesWaveformIntegrator(10));

        // A jammer on the radar's boresight, 100 km out, aiming its own dish at the radar, with the power that
        // puts as much interference as noise at the receiver's output.
        double jammerRange = 100000.0;
        double g = RadarScenario.boresightGain();
        double freeSpace = Math.pow(RadarScenario.wavelength() / (4.0 * Math.PI * jammerRange), 2);
        double noise = RadarScenario.noisePower();
        double jammerPower = noise / (g * freeSpace * g);
        PointCartesian jammerPoint = new PointCartesian(new Cartesian(jammerRange, 0.0, 0.0));
        // The jammer's axes track the radar's position, so its own gain toward the radar is the
        // boresight gain g.
        Platform jammer = new Platform(jammerPoint, new AxesTargetingPoint(jammerPoint, s.radarPoint));
        jammer.addExtension(new RadarTransmittingAntennaExtension(new PulsedSignalSource(RadarScenario.FREQUENCY, jammerPower,
                RadarScenario.PULSE_WIDTH, RadarScenario.PRF, RadarScenario.PULSE_COUNT), RadarScenario.dish()));
        // The jammer-to-receiver link joins the scenario's graph; this is how its signal reaches
        // the receiver.
        s.link(jammer, s.receiver);

        double interference = jammerPower * g * freeSpace * g;
        assertEquals(interference, RadarScenario.evaluate(
                new ReceiveAntennaOutputInterferencePowerScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph), EPOCH), 1e-9 * interference);

        double signal = s.receivedPower(EPOCH);
        // The final boolean selects whether interference enters the denominator; the two calls
        // differ only in that flag.
        double withInterference = RadarScenario.evaluate(new SignalToNoiseRatioScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph, true), EPOCH);
        double withoutInterference = RadarScenario.evaluate(new SignalToNoiseRatioScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph, false), EPOCH);
        assertEquals(signal / (noise + interference), withInterference, 1e-9 * withInterference);
        assertEquals(signal / noise, withoutInterference, 1e-9 * withoutInterference);
    }

    @Test
    void graphWithoutTheReturnLinkIsRefused()
    {
        RadarScenario s = new RadarScenario(50000.0, 0.0, true);
        SignalPropagationGraph forwardOnly = new SignalPropagationGraph();
        // The graph holds only the forward link, so the target-to-receiver hop is missing.
        forwardOnly.addLink(s.forwardLink);
        ReceiveAntennaOutputInterferencePowerScalar scalar = new ReceiveAntennaOutputInterferencePowerScalar(s.transmitter, s.target, s.receiver, s.strategy, forwardOnly);

        // The failure comes from getEvaluator, not from the constructor, and carries the localized
        // two-hop link message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> scalar.getEvaluator(new EvaluatorGroup()));
        assertEquals(Localization.getInvalidTwoHopRadarLink(), e.getMessage());
    }
}
