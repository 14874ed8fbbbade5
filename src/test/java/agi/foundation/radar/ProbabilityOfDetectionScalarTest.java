package agi.foundation.radar;

import static agi.foundation.radar.RadarScenario.EPOCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.RadarLicenseExtension;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The Mitchell-Walker probability of detection on a steady and a Swerling I target.
 */
@ExtendWith(RadarLicenseExtension.class)
class ProbabilityOfDetectionScalarTest
{
    /**
     * The false-alarm probability shared by every evaluator and the expected formulas; 1e-6 here.
     */
    private static final double PFA = 1.0e-6;
    private static final int PULSES = 10;
    private static final int CELLS = 10;

    /** Albersheim's single-pulse SNR for Pd 0.5 at Pfa 1e-6: (6.2 + 4.54/sqrt(1.44)) log10(ln(0.62/Pfa)) dB, about 11.2 dB. */
    private static final double ALBERSHEIM_SNR = Math.pow(10.0, (6.2 + 4.54 / Math.sqrt(1.44)) * Math.log10(Math.log(0.62 / PFA)) / 10.0);

    /** A monostatic radar and a still target placed where the single-pulse SNR is <tt>snr</tt>. */
    private static RadarScenario scenario(double snr, Object... scatteringData)
    {
        double g = RadarScenario.boresightGain();
        double lambda = RadarScenario.wavelength();
        double range = Math.pow(RadarScenario.POWER * g * g * lambda * lambda * RadarScenario.CROSS_SECTION
                / (Math.pow(4.0 * Math.PI, 3) * RadarScenario.noisePower() * snr), 0.25);
        // Speed 0 and a monostatic radar keep the range, and so the SNR, the same at every date.
        return new RadarScenario(range, 0.0, true, scatteringData).integrate(new PerfectFixedNumberOfPulsesWaveformIntegrator(PULSES));
    }

    private static MitchellWalkerProbabilityOfDetectionScalar scalar(RadarScenario s, boolean cfar, SignalToNoiseRatioComputeMode mode)
    {
        return new MitchellWalkerProbabilityOfDetectionScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph, false, PFA, cfar, CELLS, mode);
    }

    private static double singlePulse(RadarScenario s, boolean cfar)
    {
        return RadarScenario.evaluate(scalar(s, cfar, SignalToNoiseRatioComputeMode.SINGLE_PULSE), EPOCH);
    }

    private static void assertProbability(double pd)
    {
        assertTrue(pd > 0.0 && pd < 1.0, "Pd = " + pd);
    }

    @Test
    void singlePulseOnSteadyAndSwerlingTargets()
    {
        double snr = ALBERSHEIM_SNR;
        RadarScenario steady = scenario(snr);
        RadarScenario swerling = scenario(snr, new SignalSwerlingTargetModel(SwerlingTargetModel.I));
        // Confirms the placement before any Pd is compared; the tolerance is relative, 1e-9 of
        // snr.
        assertEquals(snr, steady.receivedPower(EPOCH) / RadarScenario.noisePower(), 1e-9 * snr);

        // Steady target: Albersheim's point (the approximation is within about 0.1 dB, 0.02 in Pd, here).
        double pdSteady = singlePulse(steady, false);
        assertEquals(0.5, pdSteady, 0.02);

        // Swerling I, one pulse: Pd = Pfa^(1/(1+S)); with CFAR over M cells, Pd = (1 + d/(1+S))^-M, d = Pfa^(-1/M) - 1.
        double pdSwerling = singlePulse(swerling, false);
        // The 2e-3 tolerance is the margin allowed between the evaluator and the closed form.
        assertEquals(Math.pow(PFA, 1.0 / (1.0 + snr)), pdSwerling, 2e-3);
        // With Pfa 1e-6 and 10 cells, d = 10^0.6 - 1, about 2.98.
        double d = Math.pow(PFA, -1.0 / CELLS) - 1.0;
        double pdSwerlingCfar = singlePulse(swerling, true);
        assertEquals(Math.pow(1.0 + d / (1.0 + snr), -CELLS), pdSwerlingCfar, 2e-3);

        // CFAR costs detection on the steady target too.
        double pdSteadyCfar = singlePulse(steady, true);
        assertProbability(pdSteadyCfar);
        assertTrue(pdSteadyCfar < pdSteady);

        // A closer target (twice the SNR) is detected more often, and fluctuation costs detection at that SNR.
        double pdSteadyCloser = singlePulse(scenario(2.0 * snr), false);
        double pdSwerlingCloser = singlePulse(scenario(2.0 * snr, new SignalSwerlingTargetModel(SwerlingTargetModel.I)), false);
        assertProbability(pdSteadyCloser);
        assertTrue(pdSteadyCloser > pdSteady);
        assertTrue(pdSwerlingCloser > pdSwerling);
        assertTrue(pdSwerlingCloser < pdSteadyCloser);
    }

    @Test
    void integratingPulsesRaisesDetection()
    {
        // An SNR of 2 (3 dB) keeps the single-pulse Pd well below 0.1, so a tenfold rise stays a
        // probability.
        RadarScenario s = scenario(2.0);
        double single = singlePulse(s, false);
        double integrated = RadarScenario.evaluate(scalar(s, false, SignalToNoiseRatioComputeMode.INTEGRATED), EPOCH);
        assertProbability(single);
        assertProbability(integrated);
        // This needs single below 0.1, because integrated is below 1.
        assertTrue(integrated > 10.0 * single, single + " vs " + integrated);
        // The integrated evaluator caches its threshold as it evaluates, so it is not to be shared between threads.
        assertTrue(scalar(s, false, SignalToNoiseRatioComputeMode.SINGLE_PULSE).getEvaluator(new EvaluatorGroup()).getIsThreadSafe());
        assertFalse(scalar(s, false, SignalToNoiseRatioComputeMode.INTEGRATED).getEvaluator(new EvaluatorGroup()).getIsThreadSafe());
    }

    @Test
    void invalidProbabilityOfFalseAlarmIsRefused()
    {
        MitchellWalkerProbabilityOfDetectionScalar scalar = scalar(scenario(ALBERSHEIM_SNR), false, SignalToNoiseRatioComputeMode.SINGLE_PULSE);
        // The setter accepts 1.0; the range check only runs when an evaluator is requested.
        scalar.setProbabilityOfFalseAlarm(1.0);
        assertThrows(PropertyInvalidException.class, () -> scalar.getEvaluator(new EvaluatorGroup()));
    }
}
