/*
 * Tests the power and frequency of signals carried over wireless speed-of-light links. A fixed
 * transmitter emits one pulsed signal to a point receding at V, which is exactly R away at the
 * epoch. The first test checks free-space loss and a Doppler shift, which shows both in the
 * frequency and as attached data. The second adds a target with a constant radar cross-section and
 * checks the signal it re-radiates onto an onward link, including the power gain and a record
 * naming the target as scatterer.
 */
package agi.foundation.communications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.TypeLiteral;
import agi.foundation.access.LinkSpeedOfLight;
import agi.foundation.communications.antennas.ISignalTransmissionService;
import agi.foundation.communications.signalprocessing.PulsedSignalSource;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.PointCartesian;
import agi.foundation.platforms.Platform;
import agi.foundation.radar.TargetRadarCrossSectionExtension;
import agi.foundation.time.JulianDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(RadarLicenseExtension.class)
class SignalPropagationTest
{
    private static final double C = 299792458.0;
    private static final JulianDate EPOCH = new JulianDate(2451545, 0.0);
    private static final double F = 3.0e9;
    private static final double P = 1000.0;
    /**
     * R is in metres and V in m/s; with F = 3e9 Hz the wavelength is about 0.1 m.
     */
    private static final double R = 1.0e5;
    private static final double V = 300.0;

    // A fixed transmitter at the origin sending one signal of frequency F and power P on every link.
    private static IServiceProvider transmitter()
    {
        Platform location = new Platform(new PointCartesian(Cartesian.getZero()), null);
        // The antenna ignores the link and graph it is given and returns a pulsed source's signal
        // evaluator for any request.
        ISignalTransmissionService antenna = (group, link, graph) -> new PulsedSignalSource(F, P, 1e-6, 1000.0, 1).getSignalEvaluator(group, graph);
        // Asked for a type the antenna implements, the provider returns the antenna; for any other
        // type it asks the fixed platform.
        return type -> type.isInstance(antenna) ? antenna : location.getService(type);
    }

    // At EPOCH, a point receding at V along +x is exactly R from the transmitter.
    private static Platform recedingAtRangeR()
    {
        return new Platform(new PointCartesian(EPOCH, new Cartesian(R, 0, 0), new Cartesian(V, 0, 0)), null);
    }

    @Test
    void propagatedSignalHasFreeSpaceLossAndDopplerShift()
    {
        Platform receiver = recedingAtRangeR();
        LinkSpeedOfLight link = new LinkSpeedOfLight(transmitter(), receiver);
        WirelessLinkExtension wireless = new WirelessLinkExtension();
        link.addExtension(wireless);
        SignalPropagationGraph graph = new SignalPropagationGraph();
        graph.addLink(link);

        // The signal is evaluated at EPOCH, when the receiver is exactly R away.
        SignalCollection received = wireless.getPropagatedSignal().getSignalEvaluator(new EvaluatorGroup(), graph).evaluate(EPOCH);

        double lambda = C / F;
        // Free-space loss with unit gains is (lambda / 4 pi R)^2, about 6.3e-15 at 100 km, so
        // about 6.3e-12 W for P = 1000.
        double expectedPower = P * Math.pow(lambda / (4.0 * Math.PI * R), 2);
        // Receding lowers the frequency by F*V/C: 3e9 * 300 / 299792458 is about 3002 Hz.
        double expectedShift = -F * V / C;
        assertEquals(1, received.getCount());
        Signal signal = received.get(0);
        assertEquals(expectedPower, signal.getPower(), expectedPower * 1e-9);
        assertEquals(F + expectedShift, signal.getFrequency(), 1e-6);
        SignalDopplerShiftData doppler = signal.getDataByType(new TypeLiteral<SignalDopplerShiftData>(){});
        assertEquals(1, doppler.getCount());
        // The same shift is also attached to the signal as a single Doppler data entry.
        assertEquals(expectedShift, doppler.get(0), 1e-6);
    }

    @Test
    void targetReradiatesIncidentPowerTimesFourPiSigmaOverLambdaSquared()
    {
        double sigma = 5.0;
        Platform target = recedingAtRangeR();
        target.addExtension(new TargetRadarCrossSectionExtension(new ConstantCrossSectionScatteringCoefficient(sigma)));
        LinkSpeedOfLight toTarget = new LinkSpeedOfLight(transmitter(), target);
        toTarget.addExtension(new WirelessLinkExtension());
        // The onward link ends at a bare platform, because only the signal the target transmits
        // onto it is examined.
        LinkSpeedOfLight fromTarget = new LinkSpeedOfLight(target, new Platform());
        WirelessLinkExtension returnLink = new WirelessLinkExtension();
        fromTarget.addExtension(returnLink);
        SignalPropagationGraph graph = new SignalPropagationGraph();
        graph.addLink(toTarget);
        graph.addLink(fromTarget);

        Signal scattered = returnLink.getTransmittedSignal().getSignalEvaluator(new EvaluatorGroup(), graph).evaluate(EPOCH).get(0);

        // The wavelength is the one emitted on the incoming hop, not the Doppler-shifted one.
        double lambda = C / F;
        double incidentPower = P * Math.pow(lambda / (4.0 * Math.PI * R), 2);
        // The target multiplies the incident power by 4 pi sigma / lambda^2, which is about 6.29e3
        // for sigma = 5 and lambda of about 0.1 m.
        double expectedPower = incidentPower * 4.0 * Math.PI * sigma / (lambda * lambda);
        assertEquals(expectedPower, scattered.getPower(), expectedPower * 1e-9);
        // The re-radiated signal keeps the Doppler-shifted frequency it arrived with.
        assertEquals(F - F * V / C, scattered.getFrequency(), 1e-6);
        PointScattererInformationCollection events = scattered.getDataByType(new TypeLiteral<PointScattererInformationCollection>(){});
        assertEquals(1, events.size());
        // Exactly one scattering record is attached, and it names the target platform itself.
        assertSame(target, events.get(0).getScatterer());
    }
}
