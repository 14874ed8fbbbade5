/*
 * Tests RadarFigureOfMerit, which holds a SignalToNoiseRatioScalar built against
 * CoverageData.GridPointPlaceholder and returns a scalar for a given grid point. The first test
 * compares that scalar with an SNR scalar built directly for the grid point. It then checks that
 * the stored scalar, its target and both of its graph links still refer to the placeholder. The
 * second test checks the null-argument and unset-property errors. The helpers snr and radar
 * rebuild the same monostatic setup each time, so the two scalars being compared differ only in
 * their target.
 */
package agi.foundation.coverage.figureofmerit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.access.LinkSpeedOfLight;
import agi.foundation.communications.ConstantCrossSectionScatteringCoefficient;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.WirelessLinkExtension;
import agi.foundation.communications.antennas.ParabolicGainPattern;
import agi.foundation.communications.signalprocessing.IntendedSignalByTransmitter;
import agi.foundation.communications.signalprocessing.PulsedSignalSource;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coverage.CoverageData;
import agi.foundation.geometry.AxesTargetingPoint;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.geometry.Scalar;
import agi.foundation.platforms.Platform;
import agi.foundation.radar.PerfectFixedNumberOfPulsesWaveformIntegrator;
import agi.foundation.radar.ProcessedRadarWaveformOutputExtension;
import agi.foundation.radar.RadarReceivingAntennaExtension;
import agi.foundation.radar.RadarTransmittingAntennaExtension;
import agi.foundation.radar.SignalToNoiseRatioScalar;
import agi.foundation.radar.TargetRadarCrossSectionExtension;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(RadarLicenseExtension.class)
class RadarFigureOfMeritTest
{
    /**
     * One shared evaluation instant, so the figure of merit and the hand-built reference are
     * evaluated at the same date.
     */
    private static final JulianDate Date = new JulianDate(2451545, 0.0);

    /** A monostatic radar at the origin, aimed at a fixed point, with the links to and from the target in one graph. */
    private static SignalToNoiseRatioScalar snr(Platform radar, IServiceProvider target)
    {
        // A fresh graph per call, so the stored scalar and the reference scalar never share links.
        SignalPropagationGraph graph = new SignalPropagationGraph();
        // The radar-to-target link is added first and the target-to-radar link second; the first
        // test reads them back by index 0 and 1, so this order must be kept.
        for (LinkSpeedOfLight link : new LinkSpeedOfLight[] { new LinkSpeedOfLight(radar, target), new LinkSpeedOfLight(target, radar) })
        {
            link.addExtension(new WirelessLinkExtension());
            graph.addLink(link);
        }
        // The radar is passed as both transmitter and receiver, which makes the setup monostatic.
        return new SignalToNoiseRatioScalar(radar, target, radar, new IntendedSignalByTransmitter(), graph);
    }

    private static Platform radar()
    {
        PointCartesian radarPoint = new PointCartesian(Cartesian.getZero());
        // The antenna axes track a point 50 km along +x, so a target near that line sits close to
        // boresight.
        Platform radar = new Platform(radarPoint, new AxesTargetingPoint(radarPoint, new PointCartesian(new Cartesian(50e3, 0.0, 0.0))));
        radar.addExtension(new RadarTransmittingAntennaExtension(new PulsedSignalSource(3e9, 1e6, 1e-6, 1000.0, 10), new ParabolicGainPattern(3.0, 0.6, 1e-3)));
        RadarReceivingAntennaExtension receivingAntenna = new RadarReceivingAntennaExtension(new ParabolicGainPattern(3.0, 0.6, 1e-3), 290.0);
        radar.addExtension(receivingAntenna);
        // The integrator's pulse count, 10, matches the 10 pulses given to the PulsedSignalSource.
        PerfectFixedNumberOfPulsesWaveformIntegrator integrator = new PerfectFixedNumberOfPulsesWaveformIntegrator(10);
        // The integrator takes the receiving antenna's output processor as its input, and the
        // output extension then wraps that integrator.
        integrator.attachSignalProcessorAsInput(receivingAntenna.getOutputSignalProcessor());
        radar.addExtension(new ProcessedRadarWaveformOutputExtension(integrator));
        return radar;
    }

    @Test
    void gridPointReplacesThePlaceholderAndTheStoredScalarIsUnchanged()
    {
        Platform radar = radar();
        // Slightly off the aim point, so the antenna gains matter too.
        Platform gridPoint = new Platform(new PointCartesian(new Cartesian(40e3, 1e3, 0.0)), null);
        // Without a cross-section extension the grid point could not scatter the radar signal;
        // here it gets a constant coefficient of 2.0.
        gridPoint.addExtension(new TargetRadarCrossSectionExtension(new ConstantCrossSectionScatteringCoefficient(2.0)));
        SignalToNoiseRatioScalar stored = snr(radar, CoverageData.GridPointPlaceholder);
        RadarFigureOfMerit figureOfMerit = new RadarFigureOfMerit(stored);

        // The first argument is not used in this check; only the coverage object, the grid point,
        // feeds the result.
        Scalar scalar = figureOfMerit.getScalarFigureOfMerit(null, gridPoint);

        // Reference value: the same SNR scalar built directly with the grid point as target,
        // compared under a relative tolerance of 1e-12.
        double expected = snr(radar, gridPoint).getEvaluator(new EvaluatorGroup()).evaluate(Date);
        // Guards against the comparison passing trivially on two zeros.
        assertTrue(expected > 0.0);
        assertEquals(expected, scalar.getEvaluator(new EvaluatorGroup()).evaluate(Date), 1e-12 * expected);
        // Identity checks show that substituting the grid point did not alter the stored scalar,
        // its target or either link in its graph.
        assertSame(stored, figureOfMerit.getRadarParameter());
        assertSame(CoverageData.GridPointPlaceholder, stored.getTarget());
        LinkSpeedOfLight toTarget = (LinkSpeedOfLight) stored.getSignalPropagationGraph().getLinks().get(0);
        LinkSpeedOfLight fromTarget = (LinkSpeedOfLight) stored.getSignalPropagationGraph().getLinks().get(1);
        assertSame(CoverageData.GridPointPlaceholder, toTarget.getReceiver());
        assertSame(CoverageData.GridPointPlaceholder, fromTarget.getTransmitter());
    }

    @Test
    void nullCoverageObjectAndUnsetRadarParameterAreRefused()
    {
        RadarFigureOfMerit figureOfMerit = new RadarFigureOfMerit(snr(radar(), CoverageData.GridPointPlaceholder));
        // A null coverage object is refused with an ArgumentNullException that names the parameter
        // "coverageObject".
        assertEquals("coverageObject", assertThrows(ArgumentNullException.class, () -> figureOfMerit.getScalarFigureOfMerit(null, null)).getParameterName());

        // A figure of merit built without a radar parameter fails with PropertyInvalidException
        // naming "RadarParameter", even when the platform passed in is not null.
        PropertyInvalidException exception = assertThrows(PropertyInvalidException.class, () -> new RadarFigureOfMerit().getScalarFigureOfMerit(null, new Platform()));
        assertEquals("RadarParameter", exception.getPropertyName());
    }
}
