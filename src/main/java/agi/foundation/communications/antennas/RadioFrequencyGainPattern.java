package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * The gain of an antenna as a function of frequency and direction. Boresight is +Z of the antenna axes.
 */
public abstract class RadioFrequencyGainPattern extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected RadioFrequencyGainPattern()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     * @param existing The instance to copy.
     * @param context The context of the copy.
     */
    protected RadioFrequencyGainPattern(RadioFrequencyGainPattern existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Gets the linear gain at a frequency in a direction.
     * @param frequency The frequency, in Hz.
     * @param directionInAntennaAxes The direction, expressed in the antenna axes (need not be a unit vector).
     * @return The linear gain.
     */
    public abstract double getGain(double frequency, Cartesian directionInAntennaAxes);

    /**
     * Gets an evaluator that multiplies the power of each signal of {@code input} by the gain of this
     * pattern toward {@code linkDirection}, expressed in {@code antennaAxes}. The pattern is copied, so later
     * changes to it do not affect the evaluator.
     * @param group The group in which to create the evaluator.
     * @param linkDirection The direction from the antenna along the link, in the inertial frame.
     * @param antennaAxes The axes of the antenna.
     * @param input The source of the signals to which the gain is applied.
     * @param graph The graph along which the signals travel.
     * @return The evaluator of the signals after gain.
     */
    public SignalEvaluator getApplyAntennaGainEvaluator(EvaluatorGroup group, Vector linkDirection, Axes antennaAxes, ISignalSource input, SignalPropagationGraph graph)
    {
        // The evaluator holds its own clone of the pattern, so setters called on this pattern
        // later leave it unchanged. All three input evaluators are created in the same group.
        return new ApplyGainEvaluator(group, (RadioFrequencyGainPattern) clone(new CopyContext()),
                input.getSignalEvaluator(group, graph), linkDirection.getEvaluator(group), antennaAxes.getEvaluator(group));
    }

    /**
     * Checks that the other object is a {@link RadioFrequencyGainPattern} with the same definition.
     * @param other The other object.
     * @return True when the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Anything that is not a gain pattern compares unequal. Otherwise the comparison moves to
        // the typed overload, which subclasses implement.
        return other instanceof RadioFrequencyGainPattern && checkForSameDefinition((RadioFrequencyGainPattern) other);
    }

    /**
     * Checks whether another pattern has the same definition as this one.
     * @param other The other pattern.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(RadioFrequencyGainPattern other);

    private static final class ApplyGainEvaluator extends SignalEvaluator
    {
        private final RadioFrequencyGainPattern m_pattern;
        private SignalEvaluator m_input;
        private VectorEvaluator m_direction;
        private agi.foundation.Evaluator<Matrix3By3> m_axes;
        private boolean m_isDisposed;

        public ApplyGainEvaluator(EvaluatorGroup group, RadioFrequencyGainPattern pattern, SignalEvaluator input,
                                  VectorEvaluator direction, agi.foundation.Evaluator<Matrix3By3> axes)
        {
            super(group);
            m_pattern = pattern;
            m_input = input;
            m_direction = direction;
            m_axes = axes;
        }

        private ApplyGainEvaluator(ApplyGainEvaluator existing, CopyContext context)
        {
            super(existing, context);
            // The cloned pattern is never modified by the evaluator, so copies of the evaluator
            // share it.
            m_pattern = existing.m_pattern;
            m_input = existing.m_input;
            m_direction = existing.m_direction;
            m_axes = existing.m_axes;
            // The fields are set to the original's evaluators first so the context can map each
            // one to its copy.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_input = context.updateReference(m_input);
            m_direction = context.updateReference(m_direction);
            m_axes = context.updateReference(m_axes);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ApplyGainEvaluator(this, context);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            SignalCollection signals = m_input.evaluate(date);
            if (signals == null)
            {
                // A null input is passed on as null, not as an empty collection.
                return null;
            }
            // The axes matrix rotates the inertial link direction into the antenna axes that
            // getGain expects. It is computed once per date and used for every signal.
            Cartesian direction = m_axes.evaluate(date).multiply(m_direction.evaluate(date));
            SignalCollection result = new SignalCollection();
            for (Signal signal : signals)
            {
                // The linear gain scales the power, using each signal's own frequency, so signals
                // at different frequencies get different gains. Input order is kept.
                result.add(signal.withPower(signal.getPower() * m_pattern.getGain(signal.getFrequency(), direction)));
            }
            return result;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // The result is available only where all three inputs are.
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_input, m_direction, m_axes);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_input, m_direction, m_axes);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_input, m_direction, m_axes);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_input, m_direction, m_axes);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The guard makes disposal run once. It closes the three evaluators this evaluator
            // holds.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_input.close();
                m_direction.close();
                m_axes.close();
            }
        }
    }
}
