package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Collections;

/**
 * A signal processor that always produces one pulsed signal of fixed frequency and power, with bandwidth
 * {@code 1/pulseWidth} and a {@link PulsedSignalData} attached.
 */
public final class PulsedSignalSource extends SignalProcessor
{
    /**
     * Not final, because the setters change these until the object is frozen.
     */
    private double m_frequency;
    private double m_power;
    private double m_pulseWidth;
    private double m_pulseRepetitionFrequency;
    private int m_pulseCount;

    /**
     * Initializes a new instance.
     * @param frequency The carrier frequency, in Hz.
     * @param power The power, in W.
     * @param pulseWidth The pulse width, in s.
     * @param pulseRepetitionFrequency The pulse repetition frequency, in Hz.
     * @param pulseCount The number of pulses per coherent processing interval.
     */
    public PulsedSignalSource(double frequency, double power, double pulseWidth, double pulseRepetitionFrequency, int pulseCount)
    {
        m_frequency = frequency;
        m_power = power;
        m_pulseWidth = pulseWidth;
        m_pulseRepetitionFrequency = pulseRepetitionFrequency;
        m_pulseCount = pulseCount;
    }

    private PulsedSignalSource(PulsedSignalSource existing, CopyContext context)
    {
        super(existing, context);
        m_frequency = existing.m_frequency;
        m_power = existing.m_power;
        m_pulseWidth = existing.m_pulseWidth;
        m_pulseRepetitionFrequency = existing.m_pulseRepetitionFrequency;
        m_pulseCount = existing.m_pulseCount;
    }

    /**
     * Creates a copy of this source.
     * @param context The context of the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new PulsedSignalSource(this, context);
    }

    /**
     * Checks whether another processor is a pulsed source with the same five values.
     * @param other The other processor.
     * @return True when the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(SignalProcessor other)
    {
        // The exact class is required, and null is rejected before the cast.
        if (other == null || other.getClass() != PulsedSignalSource.class)
        {
            return false;
        }
        PulsedSignalSource o = (PulsedSignalSource) other;
        // Every field read here must also feed computeCurrentDefinitionHashCode, or equal
        // definitions could hash differently.
        return areSameDefinition(m_frequency, o.m_frequency)
                && areSameDefinition(m_power, o.m_power)
                && areSameDefinition(m_pulseWidth, o.m_pulseWidth)
                && areSameDefinition(m_pulseRepetitionFrequency, o.m_pulseRepetitionFrequency)
                && areSameDefinition(m_pulseCount, o.m_pulseCount);
    }

    /**
     * Computes a hash over the same values as the definition check.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant seed keeps this type's hash apart from other types built on the same
        // values. The base class hash is folded in as well.
        return HashCode.combine(1553761097, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_frequency), getDefinitionHashCode(m_power), getDefinitionHashCode(m_pulseWidth),
                getDefinitionHashCode(m_pulseRepetitionFrequency), getDefinitionHashCode(m_pulseCount));
    }

    /**
     * Gets the carrier frequency, in Hz.
     * @return The frequency.
     */
    public double getFrequency()
    {
        return m_frequency;
    }

    /**
     * Sets the carrier frequency, in Hz.
     * @param value The frequency.
     */
    public void setFrequency(double value)
    {
        // The frozen check comes before the assignment, so a frozen source is never changed. The
        // other setters follow the same order.
        throwIfFrozen();
        m_frequency = value;
    }

    /**
     * Gets the power, in W.
     * @return The power.
     */
    public double getPower()
    {
        return m_power;
    }

    /**
     * Sets the power, in W.
     * @param value The power.
     */
    public void setPower(double value)
    {
        throwIfFrozen();
        m_power = value;
    }

    /**
     * Gets the pulse width, in s.
     * @return The pulse width.
     */
    public double getPulseWidth()
    {
        return m_pulseWidth;
    }

    /**
     * Sets the pulse width, in s.
     * @param value The pulse width.
     */
    public void setPulseWidth(double value)
    {
        throwIfFrozen();
        m_pulseWidth = value;
    }

    /**
     * Gets the pulse repetition frequency, in Hz.
     * @return The pulse repetition frequency.
     */
    public double getPulseRepetitionFrequency()
    {
        return m_pulseRepetitionFrequency;
    }

    /**
     * Sets the pulse repetition frequency, in Hz.
     * @param value The pulse repetition frequency.
     */
    public void setPulseRepetitionFrequency(double value)
    {
        throwIfFrozen();
        m_pulseRepetitionFrequency = value;
    }

    /**
     * Gets the number of pulses per coherent processing interval.
     * @return The pulse count.
     */
    public int getPulseCount()
    {
        return m_pulseCount;
    }

    /**
     * Sets the number of pulses per coherent processing interval.
     * @param value The pulse count.
     */
    public void setPulseCount(int value)
    {
        throwIfFrozen();
        m_pulseCount = value;
    }

    /**
     * Gets an evaluator that always returns the one pulsed signal defined by the current values.
     * @param group The group in which to create the evaluator.
     * @param graph The graph along which the signal travels (unused).
     * @return The evaluator.
     */
    @Override
    public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph)
    {
        // Values are read when the evaluator is created. Setter calls made afterwards do not
        // affect evaluators that already exist.
        PulsedSignalData data = new PulsedSignalData(m_pulseRepetitionFrequency, m_pulseWidth, m_pulseCount);
        // Bandwidth is the reciprocal of pulse width: 1e-6 s gives 1e6 Hz. A width of zero gives
        // an infinite bandwidth under double division. Noise power starts at zero.
        Signal signal = new Signal(m_frequency, m_power, 1.0 / m_pulseWidth, 0.0, Collections.<Object>singletonList(data));
        return new Evaluator(group, signal);
    }

    /**
     * Returns the same signal at every date.
     */
    private static final class Evaluator extends SignalEvaluator
    {
        private final Signal m_signal;

        public Evaluator(EvaluatorGroup group, Signal signal)
        {
            super(group);
            m_signal = signal;
        }

        private Evaluator(Evaluator existing, CopyContext context)
        {
            super(existing, context);
            // The copy shares the same Signal instance.
            m_signal = existing.m_signal;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            // A new collection is built on every call, but every collection holds the same Signal
            // instance.
            SignalCollection result = new SignalCollection();
            result.add(m_signal);
            return result;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // Available over all of the considered intervals, matching isAvailable always
            // returning true.
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // The output does not depend on the date.
            return false;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // The evaluator only reads a final field and builds a local collection, so concurrent
            // calls share no mutable state.
            return true;
        }
    }
}
