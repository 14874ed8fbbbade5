package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.PulsedSignalData;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Defines waveform integration where integration maximizes signal-to-noise ratio at a user-specified goal signal-to-noise ratio (SNR) with a user-specified constant efficiency factor.
 * Properties:
 * - Input waveform processor [ProcessedRadarWaveformProcessor; Non-null Copy]
 * - Goal signal-to-noise ratio (SNR) [Double; Non-null]
 * - Efficiency [Double; Non-null] - The efficiency factor of the post-detection integration.
 */
public class ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator extends GoalSignalToNoiseRatioWaveformIntegrator
{
    private double m_efficiency;

    /**
     * Creates a new instance of the ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator class.
     */
    public ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator()
    {
        // Full efficiency by default, the upper end of the range that validation accepts.
        m_efficiency = 1;
    }

    /**
     * Creates a new instance of the ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator class with the specified goal signal-to-noise ratio and efficiency.
     * @param goalSignalToNoiseRatio The goal signal-to-noise ratio.
     * @param efficiency The efficiency of the post-detection integration.
     */
    public ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(double goalSignalToNoiseRatio, double efficiency)
    {
        super(goalSignalToNoiseRatio);

        // Efficiency is not checked here or in the setter; values outside (0, 1] are only rejected
        // when an evaluator is requested.
        m_efficiency = efficiency;
    }

    /**
     * Clone constructor.
     */
    public ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(@Nonnull ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator copyFrom, @Nonnull CopyContext context)
    {
        super(copyFrom, context);

        m_efficiency = copyFrom.m_efficiency;
    }

    /**
     * Create a copy of this object.
     * @param context Context for copying object. May be null.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator(this, context);
    }

    /**
     * Checks if this object has the same definition as another object.
     * @param other Another object.
     * @return true if this object has the same definition as the other object.
     */
    @Override
    protected final boolean checkForSameDefinition(GoalSignalToNoiseRatioWaveformIntegrator other)
    {
        ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator typedOther = other instanceof ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator ? (ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator)other : null;
        // Matching efficiency alone is not enough; the typed overload below also requires the
        // exact class, so subclasses never compare equal to this type.
        return typedOther != null && areSameDefinition(m_efficiency, typedOther.m_efficiency) && checkForSameDefinition(typedOther);
    }

    /**
     * Checks if this object has the same definition as another object.
     * @param other Another object.
     * @return true if this object has the same definition as the other object.
     */
    protected boolean checkForSameDefinition(ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator other)
    {
        return other != null && other.getClass() == ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed keeps this type's hash apart from sibling integrators that hold the same
        // base properties.
        return HashCode.combine(-584763856, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_efficiency));
    }

    /**
     * Gets the efficiency factor of the post-detection integration.
     */
    public final double getEfficiency()
    {
        return m_efficiency;
    }

    /**
     * Sets the efficiency factor of the post-detection integration.
     */
    public final void setEfficiency(double value)
    {
        // Frozen definitions must not change after evaluators have been built from them.
        throwIfFrozen();

        m_efficiency = value;
    }

    @Override
    protected void validateProperties(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
    {
        super.validateProperties(evaluatorGroup, intendedSignalStrategy, signalPropagationGraph);

        // The efficiency factor of the post-detection integration.
        if (getEfficiency() <= 0 || getEfficiency() > 1)
        {
            throw new PropertyInvalidException("Efficiency", Localization.getEfficiencyMustBeGreaterThanZeroAndLessThanEqualToOne()); //$NON-NLS-1$
        }
    }

    /**
     * Gets an object that computes the representation of a ProcessedRadarWaveform processed with this waveform integrator.
     * @param evaluatorGroup The evaluator group which will contain the evaluator.
     * @param snapshotIntendedSignalStrategy A snapshot of the intended signal strategy to use with the returned evaluator.
     * @param snapshotSignalPropagationGraph A snapshot of the signal propagation graph.
     * @param evaluateInterference True if evaluation includes interference.
     * @return An object that computes the representation of a ProcessedRadarWaveform processed with this waveform integrator.
     */
    @Override
    public agi.foundation.Evaluator<ProcessedRadarWaveform> getEvaluator(final EvaluatorGroup evaluatorGroup, final IntendedSignalStrategy snapshotIntendedSignalStrategy, final SignalPropagationGraph snapshotSignalPropagationGraph, final boolean evaluateInterference)
    {
        // Validation runs before the evaluator is created, so a bad efficiency fails here and not
        // during evaluation.
        validateProperties(evaluatorGroup, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph);
        return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback3<agi.foundation.Evaluator<ProcessedRadarWaveform>, IntendedSignalStrategy, SignalPropagationGraph, Boolean>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IntendedSignalStrategy.class, SignalPropagationGraph.class, boolean.class}) //$NON-NLS-1$
            {
                @Override
                public agi.foundation.Evaluator<ProcessedRadarWaveform> invoke(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy snapshotIntendedSignalStrategy, SignalPropagationGraph snapshotSignalPropagationGraph, Boolean evaluateInterference)
                {
                    return ConstantEfficiencyGoalSignalToNoiseRatioWaveformIntegrator.this.createEvaluator(evaluatorGroup, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph, evaluateInterference);
                }
            }, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph, evaluateInterference);
    }

    @Nonnull
    private agi.foundation.Evaluator<ProcessedRadarWaveform> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy snapshotIntendedSignalStrategy, @Nonnull SignalPropagationGraph snapshotSignalPropagationGraph, final boolean evaluateInterference)
    {
        agi.foundation.Evaluator<ProcessedRadarWaveform> processedWaveformEvaluator = getInputWaveformProcessor().getEvaluator(evaluatorGroup, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph, evaluateInterference);

        // The goal and efficiency are copied into the evaluator, so later setter calls do not
        // change an evaluator already made.
        return new Evaluator(evaluatorGroup, processedWaveformEvaluator, evaluateInterference, getGoalSignalToNoiseRatio(), getEfficiency());
    }

    /**
     * An evaluator that integrates the input waveform over the number of pulses needed to reach the goal signal-to-noise ratio, scaled by a constant efficiency.
     */
    private static final class Evaluator extends agi.foundation.Evaluator<ProcessedRadarWaveform>
    {
        @Nonnull
        private agi.foundation.Evaluator<ProcessedRadarWaveform> m_processedWaveformEvaluator;
        private boolean m_evaluateInterference;
        private double m_goalSignalToNoiseRatio;
        private double m_efficiency;
        private boolean m_isDisposed;

        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> processedWaveformEvaluator, boolean evaluateInterference, double goalSignalToNoiseRatio, double efficiency)
        {
            super(evaluatorGroup);

            if (processedWaveformEvaluator == null)
                throw new ArgumentNullException("processedWaveformEvaluator"); //$NON-NLS-1$

            m_processedWaveformEvaluator = processedWaveformEvaluator;
            m_evaluateInterference = evaluateInterference;
            m_goalSignalToNoiseRatio = goalSignalToNoiseRatio;
            m_efficiency = efficiency;
        }

        /**
         * Clone constructor.
         */
        private Evaluator(@Nonnull Evaluator copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);

            // The input evaluator is shared first and then remapped through the copy context in
            // updateEvaluatorReferences.
            m_processedWaveformEvaluator = copyFrom.m_processedWaveformEvaluator;
            m_evaluateInterference = copyFrom.m_evaluateInterference;
            m_goalSignalToNoiseRatio = copyFrom.m_goalSignalToNoiseRatio;
            m_efficiency = copyFrom.m_efficiency;

            updateEvaluatorReferences(context);
        }
    
        /**
         * Reassigns references when cloning an object.
         * @param context The context for copying object.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_processedWaveformEvaluator = context.updateReference(m_processedWaveformEvaluator);
        }

        /**
         * Create a copy of this object.
         * @param context Context for copying object. May be null.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * Releases unmanaged resources and performs other cleanup operations before the Evaluator is reclaimed by garbage collection.
         * @param disposing true to release both managed and unmanaged resources; false to release only unmanaged resources.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes repeated dispose calls close the input evaluator only once; a
            // finalizer call (disposing false) does nothing.
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    m_isDisposed = true;
                    m_processedWaveformEvaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection overlapInterval)
        {
            return m_processedWaveformEvaluator.getAvailabilityIntervals(overlapInterval);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_processedWaveformEvaluator.isAvailable(time);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_processedWaveformEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_processedWaveformEvaluator.getIsThreadSafe();
        }

        @Override
        public ProcessedRadarWaveform evaluate(@Nonnull JulianDate time)
        {
            ProcessedRadarWaveform waveform = m_processedWaveformEvaluator.evaluate(time);
            if (waveform == null)
                return null;

            double interferencePower = 0;
            // Interference lowers the single-pulse SNR only when requested, which raises the pulse
            // count needed to reach the goal.
            if (m_evaluateInterference)
                interferencePower = waveform.getInterferencePower();

            // Defaults used without pulse data: one pulse, one effective pulse, zero integration
            // time.
            int pulseCount = 1;
            double effectivePulseCount = 1;
            double pulseIntegrationTime = 0;
            PulsedSignalData pulseData = waveform.getReceivedSignal().getDataByType(new TypeLiteral<PulsedSignalData>(){});
            if (pulseData != null)
            {
                double snr = waveform.getReceivedSignal().getPower() / (waveform.getReceivedSignal().getNoisePower() + interferencePower);
                // Tiny or zero SNR would make the division below huge or infinite, so it takes the
                // all-pulses branch instead.
                if (snr > 1E-12) 
                {
                    // A single pulse that already beats the goal keeps effective count 1 with no
                    // efficiency applied.
                    if (snr > m_goalSignalToNoiseRatio)
                    {
                        // Goal SNR is already met, so use just a single pulse's width.
                        pulseIntegrationTime = pulseData.getPulseWidth();
                        pulseCount = 1;
                    }
                    else
                    {
                        // Pulses needed so that count times SNR times efficiency reaches the goal;
                        // goal 10, SNR 2, efficiency 0.8 gives ceil(6.25) = 7.
                        pulseCount = (int)Math.ceil(m_goalSignalToNoiseRatio / (snr * m_efficiency));

                        // Capped at the pulses the waveform has, so the goal may be missed.
                        if (pulseCount > pulseData.getPulseCount())
                            pulseCount = pulseData.getPulseCount();

                        // Not rounded here, unlike the fixed-count integrator: 7 pulses at 0.8
                        // gives 5.6.
                        effectivePulseCount = pulseCount * m_efficiency;
                        pulseIntegrationTime = RadarUtilities.computePulseIntegrationTime(pulseData.getPulseRepetitionFrequency(), pulseData.getPulseWidth(), pulseCount);
                    }
                }
                else
                {
                    // The incoming waveform has no usable signal-to-noise ratio, so integrate over all of its pulses.
                    pulseCount = pulseData.getPulseCount();
                    // The efficiency applies here as in the capped branch above.
                    effectivePulseCount = pulseData.getPulseCount() * m_efficiency;
                    pulseIntegrationTime = RadarUtilities.computePulseIntegrationTime(pulseData.getPulseRepetitionFrequency(), pulseData.getPulseWidth(), pulseCount);
                }
            }

            // The received signal, interference and data pass through unchanged; only the pulse
            // fields are replaced.
            return new ProcessedRadarWaveform(effectivePulseCount, pulseIntegrationTime, pulseCount, waveform.getReceivedSignal(), waveform.getInterferenceSignals(), waveform.getData());
        }
    }
}
