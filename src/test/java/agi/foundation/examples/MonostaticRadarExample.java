/*
 * Builds a monostatic radar and a target closing on it along +x, then prints time, range,
 * integrated SNR in decibels and probability of detection every 100 s from 0 to 600 s. main stubs
 * ComponentLibrary.getRadar for the whole run, and run does the rest in order: platforms, radar
 * extensions, target cross section with a Swerling model, a two-link graph, then two evaluators
 * from one group that are evaluated at each date and closed at the end.
 */
package agi.foundation.examples;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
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
import agi.foundation.platforms.Platform;
import agi.foundation.radar.MitchellWalkerProbabilityOfDetectionScalar;
import agi.foundation.radar.PerfectFixedNumberOfPulsesWaveformIntegrator;
import agi.foundation.radar.ProcessedRadarWaveformOutputExtension;
import agi.foundation.radar.RadarReceivingAntennaExtension;
import agi.foundation.radar.RadarTransmittingAntennaExtension;
import agi.foundation.radar.SignalSwerlingTargetModel;
import agi.foundation.radar.SignalToNoiseRatioComputeMode;
import agi.foundation.radar.SignalToNoiseRatioScalar;
import agi.foundation.radar.SwerlingTargetModel;
import agi.foundation.radar.TargetRadarCrossSectionExtension;
import agi.foundation.time.JulianDate;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Example: a monostatic radar watching a target that flies towards it. Prints the integrated signal-to-noise
 * ratio and the probability of detection at a few dates. Like the tests, it begins behind the licence check,
 * which always refuses, by mocking the radar library for the duration of the run.
 */
public final class MonostaticRadarExample
{
    /**
     * The private constructor leaves main as the only entry point.
     */
    private MonostaticRadarExample()
    {
    }

    public static void main(String[] args)
    {
        // The static mock lasts only until the try-with-resources block closes, so run has to be
        // called inside the block.
        try (MockedStatic<ComponentLibrary> library = Mockito.mockStatic(ComponentLibrary.class))
        {
            // For the duration of the block, getRadar returns a Mockito mock instead of its normal
            // result.
            library.when(ComponentLibrary::getRadar).thenReturn(Mockito.mock(ComponentLibrary.class));
            run();
        }
    }

    private static void run()
    {
        // Reference date for the target's motion and for the printed elapsed times.
        JulianDate epoch = new JulianDate(2451545, 0.0);

        // The radar at the origin, its antenna aimed along +x; the target 400 km out, closing at 500 m/s.
        PointCartesian radarPoint = new PointCartesian(Cartesian.getZero());
        // The aim point is 1,000 km along +x, beyond the target's whole track from 400 km to 100
        // km, so the target stays on the antenna axis throughout.
        PointCartesian aimPoint = new PointCartesian(new Cartesian(1.0e6, 0.0, 0.0));
        // Position at epoch plus a constant velocity: at t seconds x = 400000 − 500t, so at 300 s
        // the target is 250 km out.
        PointCartesian targetPoint = new PointCartesian(epoch, new Cartesian(400000.0, 0.0, 0.0), new Cartesian(-500.0, 0.0, 0.0));
        Platform radar = new Platform(radarPoint, new AxesTargetingPoint(radarPoint, aimPoint));
        // The target gets null orientation axes; only its position and cross section are used
        // here.
        Platform target = new Platform(targetPoint, null);

        // 3 GHz, 1 MW pulses of 1 us at 1 kHz, 20 pulses a dwell, through a 3 m dish.
        radar.addExtension(new RadarTransmittingAntennaExtension(
                new PulsedSignalSource(3.0e9, 1.0e6, 1.0e-6, 1000.0, 20), new ParabolicGainPattern(3.0, 0.6, 1.0e-3)));
        RadarReceivingAntennaExtension receivingAntenna = new RadarReceivingAntennaExtension(new ParabolicGainPattern(3.0, 0.6, 1.0e-3), 290.0);
        radar.addExtension(receivingAntenna);
        // The integrator's count of 20 matches the 20 pulses per dwell set on the source.
        PerfectFixedNumberOfPulsesWaveformIntegrator integrator = new PerfectFixedNumberOfPulsesWaveformIntegrator(20);
        integrator.attachSignalProcessorAsInput(receivingAntenna.getOutputSignalProcessor());
        radar.addExtension(new ProcessedRadarWaveformOutputExtension(integrator));

        // A 1 m^2 Swerling I target.
        ConstantCrossSectionScatteringCoefficient crossSection = new ConstantCrossSectionScatteringCoefficient(1.0);
        // The Swerling model is attached as data on the cross-section object, not on the target
        // platform.
        crossSection.addData(new SignalSwerlingTargetModel(SwerlingTargetModel.I));
        target.addExtension(new TargetRadarCrossSectionExtension(crossSection));

        // Outbound and inbound links each get a WirelessLinkExtension and go into one graph,
        // giving both hops of the monostatic path.
        SignalPropagationGraph graph = new SignalPropagationGraph();
        LinkSpeedOfLight outbound = new LinkSpeedOfLight(radar, target);
        outbound.addExtension(new WirelessLinkExtension());
        LinkSpeedOfLight inbound = new LinkSpeedOfLight(target, radar);
        inbound.addExtension(new WirelessLinkExtension());
        graph.addLink(outbound);
        graph.addLink(inbound);

        // Both scalars share this strategy, graph and evaluator group, so SNR and Pd are computed
        // over the same links.
        IntendedSignalByTransmitter strategy = new IntendedSignalByTransmitter();
        EvaluatorGroup group = new EvaluatorGroup();
        ScalarEvaluator snr = new SignalToNoiseRatioScalar(radar, target, radar, strategy, graph, SignalToNoiseRatioComputeMode.INTEGRATED).getEvaluator(group);
        // This uses the same INTEGRATED compute mode as the SNR evaluator above.
        ScalarEvaluator pd = new MitchellWalkerProbabilityOfDetectionScalar(radar, target, radar, strategy, graph, 1.0e-6, SignalToNoiseRatioComputeMode.INTEGRATED).getEvaluator(group);

        System.out.println("time (s)  range (km)  integrated SNR (dB)  Pd");
        // Seven rows in total (0, 100, …, 600 s), covering ranges from 400 km down to 100 km.
        for (int seconds = 0; seconds <= 600; seconds += 100)
        {
            JulianDate date = epoch.addSeconds(seconds);
            // Range is computed from the motion model, not from a scalar. SNR is converted to
            // decibels with 10·log10, so a ratio of 100 prints as 20.00.
            System.out.printf("%8d  %10.1f  %19.2f  %.4f%n", seconds, (400000.0 - 500.0 * seconds) / 1000.0,
                    10.0 * Math.log10(snr.evaluate(date)), pd.evaluate(date));
        }
        // Each evaluator is closed once the loop no longer needs it.
        snr.close();
        pd.close();
    }
}
