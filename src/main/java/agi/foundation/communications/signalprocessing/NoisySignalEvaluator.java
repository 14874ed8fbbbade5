package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Adds thermal noise {@code k·T·B} to the noise power of each signal of an input evaluator, where B is
 * the signal's bandwidth. Power, frequency and data are left unchanged.
 */
public final class NoisySignalEvaluator extends SignalEvaluator
{
    /** Boltzmann's constant, in J/K. */
    private static final double BoltzmannConstant = 1.380649e-23;

    private SignalEvaluator m_input;
    private final double m_noiseTemperature;
    private boolean m_isDisposed;

    /**
     * Initializes a new instance.
     * @param group The group that contains this evaluator.
     * @param input The evaluator of the signals to which noise is added.
     * @param noiseTemperature The noise temperature, in K. A value of zero or less adds no noise.
     */
    public NoisySignalEvaluator(EvaluatorGroup group, SignalEvaluator input, double noiseTemperature)
    {
        super(group);
        if (input == null)
        {
            throw new ArgumentNullException("input");
        }
        m_input = input;
        m_noiseTemperature = noiseTemperature;
    }

    private NoisySignalEvaluator(NoisySignalEvaluator existing, CopyContext context)
    {
        super(existing, context);
        m_input = existing.m_input;
        m_noiseTemperature = existing.m_noiseTemperature;
        updateEvaluatorReferences(context);
    }

    /**
     * Remaps the input evaluator through the copy context.
     * @param context The context of the copy.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_input = context.updateReference(m_input);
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
        SignalCollection signals = m_input.evaluate(date);
        if (signals == null || m_noiseTemperature <= 0.0)
        {
            return signals;
        }
        SignalCollection result = new SignalCollection();
        for (Signal signal : signals)
        {
            double noise = BoltzmannConstant * m_noiseTemperature * signal.getBandwidth();
            result.add(signal.withNoisePower(signal.getNoisePower() + noise));
        }
        return result;
    }

    /**
     * Gets the availability of the input evaluator.
     * @param consideredIntervals The intervals to consider.
     * @return The intervals where the input is available.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return m_input.getAvailabilityIntervals(consideredIntervals);
    }

    /**
     * Gets whether the input evaluator is available at a date.
     * @param date The date.
     * @return True when available.
     */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return m_input.isAvailable(date);
    }

    /**
     * Gets whether the input evaluator varies with time.
     * @return True when it does.
     */
    @Override
    public boolean getIsTimeVarying()
    {
        return m_input.getIsTimeVarying();
    }

    /**
     * Gets whether the input evaluator is thread safe.
     * @return True when it is.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return m_input.getIsThreadSafe();
    }

    /**
     * Closes the input evaluator once.
     * @param disposing True when called from {@code close()}.
     */
    @Override
    protected void dispose(boolean disposing)
    {
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            m_input.close();
        }
    }
}
