package agi.foundation.radar;

import static agi.foundation.radar.RadarScenario.evaluate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.geometry.Scalar;
import agi.foundation.time.JulianDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The single and integrated SNR, the integrated pulse count, the integration time and the dwell time, with each
 * waveform integrator behind the receiver. Expected values follow from the radar equation, k T B and the
 * integrators' rules.
 */
@ExtendWith(RadarLicenseExtension.class)
class SignalToNoiseRatioScalarsTest
{
    private static final double RANGE = 50000.0;
    /**
     * One second past the epoch; speed 0 keeps the range at RANGE.
     */
    private static final JulianDate DATE = RadarScenario.EPOCH.addSeconds(1.0);
    private static final int N = RadarScenario.PULSE_COUNT;

    /** SNR single pulse, SNR integrated, integrated pulse count, pulse integration time, dwell time. */
    private static Scalar[] scalars(RadarScenario s)
    {
        return new Scalar[] {
            new SignalToNoiseRatioScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph, SignalToNoiseRatioComputeMode.SINGLE_PULSE),
            new SignalToNoiseRatioScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph, SignalToNoiseRatioComputeMode.INTEGRATED),
            new IntegratedPulseCountScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph),
            new PulseIntegrationTimeScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph),
            new DwellTimeScalar(s.transmitter, s.target, s.receiver, s.strategy, s.graph),
        };
    }

    /** The single pulse SNR of the scenario: P_r / (k T B) with B = 1/tau. */
    private static double singlePulseSnr()
    {
        return new RadarScenario(RANGE, 0.0, true).receivedPower(DATE) / RadarScenario.noisePower();
    }

    /** Puts the integrator behind the receiver and checks every SNR and pulse-timing scalar against its gain and pulse count. */
    private static void assertIntegration(RadarWaveformProcessor integrator, double gain, int pulses)
    {
        Scalar[] scalars = scalars(new RadarScenario(RANGE, 0.0, true).integrate(integrator));
        double single = singlePulseSnr();
        // From the first pulse's start to the last pulse's end: for 10 pulses, 9 ms + 1 us = 9.001
        // ms.
        double time = (pulses - 1) / RadarScenario.PRF + RadarScenario.PULSE_WIDTH;
        // Dwell time adds the round trip 2R/C, about 333.6 us at 50 km.
        double[] expected = { single, single * gain, pulses, time, time + 2.0 * RANGE / RadarScenario.C };
        for (int i = 0; i < scalars.length; i++)
        {
            // The tolerance is relative, 1e-9 of each expected value.
            assertEquals(expected[i], evaluate(scalars[i], DATE), expected[i] * 1e-9,
                    integrator.getClass().getSimpleName() + " gain " + gain + ": " + scalars[i].getClass().getSimpleName());
        }
    }

    @Test
    void fixedCountIntegratorsGainTheirPulseCountTimesTheEfficiencyRoundedUp()
    {
        assertIntegration(new PerfectFixedNumberOfPulsesWaveformIntegrator(10), 10.0, 10);
        // More pulses than the waveform has: capped at its N.
        assertIntegration(new PerfectFixedNumberOfPulsesWaveformIntegrator(N + 10), N, N);
        // The gain is ceil(10 * 0.85) = 9 while 10 pulses are counted.
        assertIntegration(new ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(0.85, 10), Math.ceil(10 * 0.85), 10);
        // No count given: the waveform's own N is used.
        assertIntegration(new ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(0.5), Math.ceil(N * 0.5), N);
    }

    @Test
    void goalIntegratorsStopAtTheGoalOrAtTheWaveformsPulseCount()
    {
        double snr = singlePulseSnr();
        double eta = 0.8;
        // Goal below one pulse's SNR: one pulse, no gain.
        assertIntegration(new PerfectGoalSignalToNoiseRatioWaveformIntegrator(0.5 * snr), 1.0, 1);
        assertIntegration(new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(0.5 * snr, eta), 1.0, 1);
        // Reachable goal: ceil(goal / (SNR eta)) pulses.
        assertIntegration(new PerfectGoalSignalToNoiseRatioWaveformIntegrator(5.5 * snr), 6.0, 6);
        assertIntegration(new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(5.5 * snr, eta), 7 * eta, 7);
        // Goal beyond N pulses: capped at N, the goal is missed.
        assertIntegration(new PerfectGoalSignalToNoiseRatioWaveformIntegrator(100.0 * N * snr), N, N);
        assertIntegration(new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(100.0 * N * snr, eta), N * eta, N);
    }

    @Test
    void constantEfficiencyGoalIntegratorKeepsItsEfficiencyWhenNoPulseSnrIsUsable()
    {
        // At 1e9 m one pulse's SNR is below 1e-12: every pulse is integrated, still at efficiency eta.
        Scalar[] scalars = scalars(new RadarScenario(1.0e9, 0.0, true).integrate(new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(10.0, 0.8)));
        double single = evaluate(scalars[0], DATE);
        assertTrue(single > 0.0 && single < 1e-12);
        // The gain is N eta = 16 even though the goal of 10 is never reached.
        assertEquals(single * N * 0.8, evaluate(scalars[1], DATE), single * 1e-9);
        assertEquals(N, evaluate(scalars[2], DATE));
    }

    @Test
    void missingWaveformOutputAndInvalidIntegratorSettingsAreRefusedAtGetEvaluator()
    {
        // No integrator is attached, so no processed waveform output exists; every scalar refuses
        // with the same localized message.
        for (Scalar scalar : scalars(new RadarScenario(RANGE, 0.0, true)))
        {
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> scalar.getEvaluator(new EvaluatorGroup()));
            assertEquals(Localization.getRadarReceiverNoProcessedRadarWaveformOutputService(), e.getMessage());
        }

        RadarWaveformProcessor[] invalid = {
            new PerfectFixedNumberOfPulsesWaveformIntegrator(0),
            new ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(0.0, 10),
            new ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(1.5, 10),
            new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(10.0, 0.0),
            new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(10.0, 1.5),
            new PerfectGoalSignalToNoiseRatioWaveformIntegrator(-1.0),
        };
        // This matches the invalid array by position: a pulse count of 0, efficiencies of 0 and
        // 1.5, and a negative goal are each reported under their own property name.
        String[] property = { "PulseCount", "Efficiency", "Efficiency", "Efficiency", "Efficiency", "GoalSignalToNoiseRatio" };
        for (int i = 0; i < invalid.length; i++)
        {
            // Building the integrator is allowed; asking for an evaluator is not.
            Scalar snr = scalars(new RadarScenario(RANGE, 0.0, true).integrate(invalid[i]))[0];
            PropertyInvalidException e = assertThrows(PropertyInvalidException.class, () -> snr.getEvaluator(new EvaluatorGroup()));
            assertEquals(property[i], e.getPropertyName());
        }
    }
}
