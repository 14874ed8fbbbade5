/*
 * Tests a constraint that bounds the signal-to-noise ratio of a radar observing one target. A
 * helper builds a monostatic radar and a passing target joined by an out-and-back pair of wireless
 * speed-of-light links. The tests check three things: access edges sit where that ratio crosses
 * the minimum, copying leaves unset parts unset, and a maximum below the minimum is reported
 * against the MaximumValue property.
 */
package agi.foundation.access.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.access.AccessComputation;
import agi.foundation.access.LinkSpeedOfLight;
import agi.foundation.communications.ConstantCrossSectionScatteringCoefficient;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.WirelessLinkExtension;
import agi.foundation.communications.antennas.ParabolicGainPattern;
import agi.foundation.communications.signalprocessing.IntendedSignalByTransmitter;
import agi.foundation.communications.signalprocessing.PulsedSignalSource;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.AxesTargetingPoint;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.platforms.Platform;
import agi.foundation.radar.PerfectFixedNumberOfPulsesWaveformIntegrator;
import agi.foundation.radar.ProcessedRadarWaveformOutputExtension;
import agi.foundation.radar.RadarReceivingAntennaExtension;
import agi.foundation.radar.RadarTransmittingAntennaExtension;
import agi.foundation.radar.SignalToNoiseRatioScalar;
import agi.foundation.radar.TargetRadarCrossSectionExtension;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Each test runs with the radar library lookup mocked by this extension. Without it, building
 * radar objects is refused, as the license test shows.
 */
@ExtendWith(RadarLicenseExtension.class)
class SingleTargetRadarObjectConstraintTest
{
    private static final JulianDate Epoch = new JulianDate(2451545, 0.0);

    /**
     * A monostatic radar at the origin tracking a target that flies past it along x at 1 km/s, 20 km
     * off: the SNR rises while the target approaches and falls while it recedes.
     */
    private static SignalToNoiseRatioScalar snrOfPassingTarget()
    {
        PointCartesian radarPoint = new PointCartesian(Cartesian.getZero());
        // The target starts at x = 400 km moving at -1000 m/s. It crosses x = 0 at 400 s, 20 km
        // from the radar, and is back at x = -400 km at 800 s.
        PointCartesian targetPoint = new PointCartesian(Epoch, new Cartesian(400e3, 20e3, 0.0), new Cartesian(-1000.0, 0.0, 0.0));
        // The radar's axes keep pointing at the target, so its dish stays aimed along the line of
        // sight.
        Platform radar = new Platform(radarPoint, new AxesTargetingPoint(radarPoint, targetPoint));
        Platform target = new Platform(targetPoint, null);

        // Transmitting and receiving use the same dish: 3 m diameter, 0.6 efficiency and a 1e-3
        // back-lobe gain.
        radar.addExtension(new RadarTransmittingAntennaExtension(new PulsedSignalSource(3e9, 1e6, 1e-6, 1000.0, 10), new ParabolicGainPattern(3.0, 0.6, 1e-3)));
        // 290 is the receiving antenna's noise temperature in kelvin.
        RadarReceivingAntennaExtension receivingAntenna = new RadarReceivingAntennaExtension(new ParabolicGainPattern(3.0, 0.6, 1e-3), 290.0);
        radar.addExtension(receivingAntenna);
        PerfectFixedNumberOfPulsesWaveformIntegrator integrator = new PerfectFixedNumberOfPulsesWaveformIntegrator(10);
        // The integrator reads the receiving antenna's output, and the extension added next
        // exposes the integrated result.
        integrator.attachSignalProcessorAsInput(receivingAntenna.getOutputSignalProcessor());
        radar.addExtension(new ProcessedRadarWaveformOutputExtension(integrator));
        // A constant cross-section of 1 makes the target scatter the incident signal back.
        target.addExtension(new TargetRadarCrossSectionExtension(new ConstantCrossSectionScatteringCoefficient(1.0)));

        SignalPropagationGraph graph = new SignalPropagationGraph();
        // Links are added in both directions so that the graph holds the radar-to-target-to-radar
        // path.
        for (LinkSpeedOfLight link : new LinkSpeedOfLight[] { new LinkSpeedOfLight(radar, target), new LinkSpeedOfLight(target, radar) })
        {
            link.addExtension(new WirelessLinkExtension());
            graph.addLink(link);
        }
        // The radar is passed both as the transmitter and as the receiver, with the target between
        // them.
        return new SignalToNoiseRatioScalar(radar, target, radar, new IntendedSignalByTransmitter(), graph);
    }

    @Test
    void accessStartsAndEndsWhereTheSnrCrossesTheMinimum()
    {
        SignalToNoiseRatioScalar snr = snrOfPassingTarget();
        ScalarEvaluator snrEvaluator = snr.getEvaluator(new EvaluatorGroup());
        // A minimum between the SNR at the ends of the pass and at closest approach.
        double minimum = Math.sqrt(snrEvaluator.evaluate(Epoch) * snrEvaluator.evaluate(Epoch.addSeconds(400.0)));

        // The minimum lies between the end and peak SNR and the maximum is unbounded. So the ratio
        // rises above the minimum once on approach and falls below it once while receding, giving
        // one interval.
        AccessComputation computation = new AccessComputation(new SingleTargetRadarObjectConstraint(snr, minimum, Double.POSITIVE_INFINITY), null);
        // 800 s covers the whole pass, which is symmetric about the closest approach at 400 s.
        TimeIntervalCollection intervals = computation.computeIntervals(Epoch, Epoch.addSeconds(800.0));

        assertEquals(1, intervals.getCount());
        TimeInterval access = intervals.get(0);
        double tolerance = computation.getTimeTolerance().getTotalSeconds();
        // Approaching at the start, receding at the stop: one tolerance outside, the SNR is below the minimum.
        for (JulianDate[] inOut : new JulianDate[][] { { access.getStart(), access.getStart().addSeconds(-tolerance) }, { access.getStop(), access.getStop().addSeconds(tolerance) } })
        {
            // Each edge is inside, and one tolerance outside it the SNR is already below the
            // minimum, so the edge was refined to within the tolerance.
            assertTrue(snrEvaluator.evaluate(inOut[0]) >= minimum);
            assertTrue(snrEvaluator.evaluate(inOut[1]) < minimum);
        }
    }

    @Test
    void partsNotSetYetStayUnsetInACopy()
    {
        // Cloning a default-built constraint must not fail on its missing parameter; the copy's
        // parameter is null as well.
        SingleTargetRadarObjectConstraint unset = (SingleTargetRadarObjectConstraint) new SingleTargetRadarObjectConstraint().clone(new CopyContext());
        assertNull(unset.getConstraintParameter());

        // The scalar is built with a null propagation graph, which the copy below must carry over
        // as null.
        SignalToNoiseRatioScalar snr = new SignalToNoiseRatioScalar(new Platform(), new Platform(), new Platform(), new IntendedSignalByTransmitter(), null);
        SingleTargetRadarObjectConstraint copy = (SingleTargetRadarObjectConstraint) new SingleTargetRadarObjectConstraint(snr, 1.0, 2.0).clone(new CopyContext());
        assertNull(copy.getConstraintParameter().getSignalPropagationGraph());
    }

    @Test
    void maximumBelowMinimumIsRefused()
    {
        // The constructor accepts a minimum of 10 with a maximum of 5; the check only fires when
        // the computation runs.
        SingleTargetRadarObjectConstraint constraint = new SingleTargetRadarObjectConstraint(snrOfPassingTarget(), 10.0, 5.0);

        PropertyInvalidException exception = assertThrows(PropertyInvalidException.class,
                () -> new AccessComputation(constraint, null).computeIntervals(Epoch, Epoch.addSeconds(60.0)));
        // The exception names the property at fault, here the maximum.
        assertEquals("MaximumValue", exception.getPropertyName());
    }
}
