package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.DerivedSignalEvaluator;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Adds thermal noise {@code k·T·B} to the noise power of each signal of an input evaluator, where B is
 * the signal's bandwidth. Power, frequency and data are left unchanged.
 */
public final class NoisySignalEvaluator extends DerivedSignalEvaluator
{
    /** Boltzmann's constant, in J/K. */
    private static final double BoltzmannConstant = 1.380649e-23;

    /**
     * Kept in K. Any value of zero or less makes evaluate return the input collection as it is.
     */
    private final double m_noiseTemperature;

    /**
     * Initializes a new instance.
     * @param group The group that contains this evaluator.
     * @param input The evaluator of the signals to which noise is added.
     * @param noiseTemperature The noise temperature, in K. A value of zero or less adds no noise.
     */
    public NoisySignalEvaluator(EvaluatorGroup group, SignalEvaluator input, double noiseTemperature)
    {
        super(group, input);
        // Java requires the super call first, so the base constructor receives the input before
        // this null check runs.
        if (input == null)
        {
            throw new ArgumentNullException("input");
        }
        m_noiseTemperature = noiseTemperature;
    }

    private NoisySignalEvaluator(NoisySignalEvaluator existing, CopyContext context)
    {
        super(existing, context);
        m_noiseTemperature = existing.m_noiseTemperature;
    }

    /**
     * Creates a copy of this evaluator.
     * @param context The context of the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new NoisySignalEvaluator(this, context);
    }

    /**
     * Evaluates the input signals and adds the thermal noise to each.
     * @param date The date of evaluation.
     * @return The noisy signals, or null when the input gives null.
     */
    @Override
    public SignalCollection evaluate(JulianDate date)
    {
        SignalCollection signals = getInput().evaluate(date);
        // A null input collection passes through. A temperature of zero or less returns the same
        // collection, so no signal is copied.
        if (signals == null || m_noiseTemperature <= 0.0)
        {
            return signals;
        }
        return signals.modifySignalsWithoutRemoval(new SignalModificationMethod()
        {
            @Override
            public Signal invoke(Signal signal)
            {
                // Thermal noise k·T·B. For example, T = 290 K and B = 1 MHz give 1.380649e-23 ×
                // 290 × 1e6 ≈ 4.0e-15 W.
                double noise = BoltzmannConstant * m_noiseTemperature * signal.getBandwidth();
                // The noise is added to the existing noise power rather than replacing it.
                // Chaining two of these evaluators therefore adds noise twice.
                return signal.withNoisePower(signal.getNoisePower() + noise);
            }
        });
    }
}
