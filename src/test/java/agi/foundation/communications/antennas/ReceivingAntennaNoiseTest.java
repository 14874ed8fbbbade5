/*
 * Tests the thermal noise that a radar receiving antenna adds to its output signal. A nested
 * propagation graph also serves as a one-link path service, so the antenna's signal processor can
 * be evaluated directly. It returns the single link for any receiver and names a fixed
 * transmitter. The test expects noise power k*T*B, with bandwidth equal to the reciprocal of the
 * pulse width, and no noise once the temperature is set to zero, while the signal power stays the
 * same.
 */
package agi.foundation.communications.antennas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.access.LinkSpeedOfLight;
import agi.foundation.communications.ISignalPropagationPathService;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.WirelessLinkExtension;
import agi.foundation.communications.signalprocessing.PulsedSignalSource;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.AxesTargetingPoint;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.platforms.Platform;
import agi.foundation.radar.RadarReceivingAntennaExtension;
import agi.foundation.radar.RadarTransmittingAntennaExtension;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(RadarLicenseExtension.class)
class ReceivingAntennaNoiseTest
{
    /** A one-link path whose intended signal comes from {@code transmitter}. */
    private static final class DirectPath extends SignalPropagationGraph implements ISignalPropagationPathService
    {
        private final IServiceProvider m_link;
        private final IServiceProvider m_transmitter;

        DirectPath(IServiceProvider link, IServiceProvider transmitter)
        {
            m_link = link;
            m_transmitter = transmitter;
            // The link is also added to the graph this class extends.
            addLink(link);
        }

        @Override
        public boolean getEvaluateInterferenceSources()
        {
            // Interference sources are not evaluated, so only the intended signal reaches the
            // antenna.
            return false;
        }

        @Override
        public IServiceProvider findLinkForReceiver(IServiceProvider receiver)
        {
            // The one link is returned whichever receiver is asked about.
            return m_link;
        }

        @Override
        public IServiceProvider getTransmitter()
        {
            return m_transmitter;
        }
    }

    @Test
    void receivingAntennaAddsKTBNoiseAndNoneAtZeroKelvin()
    {
        double pulseWidth = 1e-6;
        double noiseTemperature = 290.0;
        PointCartesian txPoint = new PointCartesian(new Cartesian(0.0, 0.0, 0.0));
        PointCartesian rxPoint = new PointCartesian(new Cartesian(10000.0, 0.0, 0.0));
        // Each platform's axes point at the other one, so the two dishes face each other along 10
        // km of the x-axis.
        Platform transmitter = new Platform(txPoint, new AxesTargetingPoint(txPoint, rxPoint));
        Platform receiver = new Platform(rxPoint, new AxesTargetingPoint(rxPoint, txPoint));
        transmitter.addExtension(new RadarTransmittingAntennaExtension(
                new PulsedSignalSource(3e9, 1000.0, pulseWidth, 1000.0, 10), new ParabolicGainPattern()));
        RadarReceivingAntennaExtension antenna = new RadarReceivingAntennaExtension(new ParabolicGainPattern(), noiseTemperature);
        receiver.addExtension(antenna);
        LinkSpeedOfLight link = new LinkSpeedOfLight(transmitter, receiver);
        link.addExtension(new WirelessLinkExtension());
        DirectPath path = new DirectPath(link, transmitter);
        JulianDate date = new JulianDate(2451545, 0.0);

        SignalCollection noisy = antenna.getOutputSignalProcessor().getSignalEvaluator(new EvaluatorGroup(), path).evaluate(date);
        // A 1e-6 s pulse gives a bandwidth of 1e6 Hz.
        double bandwidth = 1.0 / pulseWidth;
        // 1.380649e-23 J/K * 290 K * 1e6 Hz is about 4.0e-15 W.
        double expectedNoise = 1.380649e-23 * noiseTemperature * bandwidth;
        assertEquals(1, noisy.getCount());
        assertEquals(expectedNoise, noisy.get(0).getNoisePower(), expectedNoise * 1e-12);

        // The new temperature takes effect in the evaluator obtained on the next line.
        antenna.setAntennaNoiseTemperature(0.0);
        SignalCollection quiet = antenna.getOutputSignalProcessor().getSignalEvaluator(new EvaluatorGroup(), path).evaluate(date);
        assertEquals(0.0, quiet.get(0).getNoisePower(), 0.0);
        // The signal power is unchanged, so only the noise term depends on the temperature.
        assertEquals(noisy.get(0).getPower(), quiet.get(0).getPower(), 0.0);
    }
}
