package agi.foundation.radar;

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
import agi.foundation.geometry.Scalar;
import agi.foundation.platforms.Platform;
import agi.foundation.time.JulianDate;

/**
 * Test helper: the radar scenario a user builds. The radar sits at the origin, the target on the +x axis moving
 * along it (so every antenna looks along its boresight), and the receiver is the transmitter (monostatic) or a
 * second platform at the origin. Expected values are worked out from the constants here.
 */
final class RadarScenario
{
    static final double C = 299792458.0;
    static final double K = 1.380649e-23;
    static final JulianDate EPOCH = new JulianDate(2451545, 0.0);
    static final double FREQUENCY = 3e9;
    static final double POWER = 1e6;
    static final double PULSE_WIDTH = 1e-6;
    static final double PRF = 1000.0;
    static final int PULSE_COUNT = 20;
    static final double DIAMETER = 3.0;
    static final double APERTURE_EFFICIENCY = 0.6;
    static final double CROSS_SECTION = 10.0;
    static final double NOISE_TEMPERATURE = 290.0;

    final double targetRange;
    final double targetSpeed;
    final PointCartesian radarPoint = new PointCartesian(Cartesian.getZero());
    final PointCartesian targetPoint;
    final Platform transmitter;
    final Platform target;
    final Platform receiver;
    final ConstantCrossSectionScatteringCoefficient coefficient = new ConstantCrossSectionScatteringCoefficient(CROSS_SECTION);
    final RadarReceivingAntennaExtension receivingAntenna;
    final LinkSpeedOfLight forwardLink;
    final LinkSpeedOfLight returnLink;
    final SignalPropagationGraph graph = new SignalPropagationGraph();
    final IntendedSignalByTransmitter strategy = new IntendedSignalByTransmitter();

    /**
     * @param targetRange The target's distance from the radar at {@link #EPOCH}, in m.
     * @param targetSpeed The target's speed away from the radar, in m/s (negative when closing).
     * @param monostatic Whether the receiver is the transmitter itself.
     * @param scatteringData Data attached to the target's scattering coefficient, such as a Swerling model.
     */
    RadarScenario(double targetRange, double targetSpeed, boolean monostatic, Object... scatteringData)
    {
        this.targetRange = targetRange;
        this.targetSpeed = targetSpeed;
        targetPoint = new PointCartesian(EPOCH, new Cartesian(targetRange, 0.0, 0.0), new Cartesian(targetSpeed, 0.0, 0.0));
        // A fixed aim point far out on +x turns both antennas' boresight along +x, toward the
        // target.
        PointCartesian aim = new PointCartesian(new Cartesian(1.0e9, 0.0, 0.0));
        transmitter = new Platform(radarPoint, new AxesTargetingPoint(radarPoint, aim));
        transmitter.addExtension(new RadarTransmittingAntennaExtension(
                new PulsedSignalSource(FREQUENCY, POWER, PULSE_WIDTH, PRF, PULSE_COUNT), dish()));
        // Each datum goes on the scattering coefficient, which puts it on the scattered signal;
        // the Swerling model reaches the Pd evaluator this way.
        for (Object datum : scatteringData)
            coefficient.addData(datum);
        target = new Platform(targetPoint, null);
        target.addExtension(new TargetRadarCrossSectionExtension(coefficient));
        // When monostatic, the receiving antenna is added to the same platform that carries the
        // transmitting antenna.
        receiver = monostatic ? transmitter : new Platform(radarPoint, new AxesTargetingPoint(radarPoint, aim));
        receivingAntenna = new RadarReceivingAntennaExtension(dish(), NOISE_TEMPERATURE);
        receiver.addExtension(receivingAntenna);
        // The forward then return link form the transmitter, target, receiver path that the radar
        // scalars look up in the graph.
        forwardLink = link(transmitter, target);
        returnLink = link(target, receiver);
    }

    static ParabolicGainPattern dish()
    {
        return new ParabolicGainPattern(DIAMETER, APERTURE_EFFICIENCY, 1e-3);
    }

    LinkSpeedOfLight link(Platform from, Platform to)
    {
        LinkSpeedOfLight link = new LinkSpeedOfLight(from, to);
        link.addExtension(new WirelessLinkExtension());
        graph.addLink(link);
        return link;
    }

    /** Puts a waveform integrator behind the receiving antenna, as the receiver's processed waveform output. */
    RadarScenario integrate(RadarWaveformProcessor integrator)
    {
        // The integrator takes the antenna's output as input; without the extension on the next
        // line the scalars refuse to build evaluators.
        integrator.attachSignalProcessorAsInput(receivingAntenna.getOutputSignalProcessor());
        receiver.addExtension(new ProcessedRadarWaveformOutputExtension(integrator));
        return this;
    }

    static double evaluate(Scalar scalar, JulianDate date)
    {
        return scalar.getEvaluator(new EvaluatorGroup()).evaluate(date);
    }

    static double wavelength()
    {
        return C / FREQUENCY;
    }

    /** The boresight gain of the dish, eta (pi D / lambda)^2. */
    static double boresightGain()
    {
        // lambda = C / 3e9, about 0.0999 m, so x is about 94.3 and the gain is about 5337 (37.3
        // dB).
        double x = Math.PI * DIAMETER / wavelength();
        return APERTURE_EFFICIENCY * x * x;
    }

    /** The distance the pulse sent at <tt>date</tt> travels to reach the target. */
    double forwardRange(JulianDate date)
    {
        // The pulse must catch a target moving at v, so it travels range / (1 - v/C); a closing
        // target (v < 0) shortens the distance.
        double range = targetRange + targetSpeed * date.subtract(EPOCH).getTotalSeconds();
        return range / (1.0 - targetSpeed / C);
    }

    /** The distance the echo of the pulse sent at <tt>date</tt> travels back to the radar. */
    double returnRange(JulianDate date)
    {
        // The echo travels back from the point where the pulse met the target, and the receiver is
        // at the origin in both layouts, so the return distance equals the forward one.
        return forwardRange(date);
    }

    /** The power at the receiving antenna's output from the radar equation. */
    double receivedPower(JulianDate date)
    {
        double r1 = forwardRange(date);
        double r2 = returnRange(date);
        double g = boresightGain();
        double lambda = wavelength();
        // The same boresight gain serves both antennas because both use the same dish.
        return POWER * g * g * lambda * lambda * CROSS_SECTION / (Math.pow(4.0 * Math.PI, 3) * r1 * r1 * r2 * r2);
    }

    static double noisePower()
    {
        // Bandwidth is 1/tau: 1.380649e-23 * 290 / 1e-6 is about 4.0e-15 W.
        return K * NOISE_TEMPERATURE / PULSE_WIDTH;
    }
}
