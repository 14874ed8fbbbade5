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
 * Defines waveform integration where integration maximizes signal-to-noise ratio by integrating over a user-specified number of pulses with a particular constant efficiency factor.
 * Properties:
 * - Input waveform processor [ProcessedRadarWaveformProcessor; Non-null Copy]
 * - Pulse count [Int32; Non-null]
 * - Use waveform pulse count [Boolean; Non-null]
 * - Efficiency [Double; Non-null] - The efficiency of the post-detection integration.
 */
public class ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator extends FixedNumberOfPulsesWaveformIntegrator
{
    private double m_efficiency;

    /**
     * Creates a new instance of the ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator class.
     */
    public ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator()
    {
        // Full efficiency by default, the upper end of the range that validation accepts.
        m_efficiency = 1;
    }

    /**
     * Creates a new instance of the ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator class with the specified efficiency.
     * @param efficiency The efficiency of the post-detection integration.
     */
    public ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(double efficiency)
    {
        // Efficiency is not checked here or in the setter; values outside (0, 1] are only rejected
        // when an evaluator is requested.
        m_efficiency = efficiency;
    }

    /**
     * Creates a new instance of the ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator class with the specified number of pulses.
     * @param pulseCount The number of pulses that determines the integration time.
     */
    public ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(int pulseCount)
    {
        this(1.0, pulseCount);
    }

    /**
     * Creates a new instance of the ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator class with the specified efficiency and number of pulses.
     * @param efficiency The efficiency of the post-detection integration.
     * @param pulseCount The number of pulses that determines the integration time.
     */
    public ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(double efficiency, int pulseCount)
    {
        super(pulseCount);

        m_efficiency = efficiency;
    }

    /**
     * Clone constructor.
     */
    public ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(@Nonnull ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator copyFrom, @Nonnull CopyContext context)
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
        return new ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator(this, context);
    }

    /**
     * Checks if this object has the same definition as another object.
     * @param other Another object.
     * @return true if this object has the same definition as the other object.
     */
    @Override
    protected final boolean checkForSameDefinition(FixedNumberOfPulsesWaveformIntegrator other)
    {
        ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator typedOther = other instanceof ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator ? (ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator)other : null;
        // Matching efficiency alone is not enough; the typed overload below also requires the
        // exact class, so subclasses never compare equal to this type.
        return typedOther != null && areSameDefinition(m_efficiency, typedOther.m_efficiency) && checkForSameDefinition(typedOther);
    }

    /**
     * Checks if this object has the same definition as another object.
     * @param other Another object.
     * @return true if this object has the same definition as the other object.
     */
    protected boolean checkForSameDefinition(ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator other)
    {
        return other != null && other.getClass() == ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed keeps this type's hash apart from sibling integrators that hold the same
        // base properties.
        return HashCode.combine(-85738459, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_efficiency));
    }

    @Override
    protected void validateProperties(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
    {
        super.validateProperties(evaluatorGroup, intendedSignalStrategy, signalPropagationGraph);

        // The efficiency of the post-detection integration.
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
                    return ConstantEfficiencyFixedNumberOfPulsesWaveformIntegrator.this.createEvaluator(evaluatorGroup, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph, evaluateInterference);
                }
            }, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph, evaluateInterference);
    }

    @Nonnull
    private agi.foundation.Evaluator<ProcessedRadarWaveform> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy snapshotIntendedSignalStrategy, @Nonnull SignalPropagationGraph snapshotSignalPropagationGraph, final boolean evaluateInterference)
    {
        agi.foundation.Evaluator<ProcessedRadarWaveform> processedWaveformEvaluator = getInputWaveformProcessor().getEvaluator(evaluatorGroup, snapshotIntendedSignalStrategy, snapshotSignalPropagationGraph, evaluateInterference);

        // The property values are copied into the evaluator, so later setter calls do not change
        // an evaluator already made.
        return new Evaluator(evaluatorGroup, processedWaveformEvaluator, evaluateInterference, getEfficiency(), getPulseCount(), getUseWaveformPulseCount());
    }

    /**
     * Gets the efficiency of the post-detection integration.
     */
    public final double getEfficiency()
    {
        return m_efficiency;
    }

    /**
     * Sets the efficiency of the post-detection integration.
     */
    public final void setEfficiency(double value)
    {
        // Frozen definitions must not change after evaluators have been built from them.
        throwIfFrozen();

        m_efficiency = value;
    }

    /**
     * An evaluator that integrates the input waveform over a fixed number of pulses scaled by a constant efficiency.
     */
    private static final class Evaluator extends agi.foundation.Evaluator<ProcessedRadarWaveform>
    {
        @Nonnull
        private agi.foundation.Evaluator<ProcessedRadarWaveform> m_processedWaveformEvaluator;
        private boolean m_evaluateInterference;
        private double m_efficiency;
        private int m_pulseCount;
        private boolean m_useWaveformPulseCount;
        private boolean m_isDisposed;

        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> processedWaveformEvaluator, boolean evaluateInterference, double efficiency, int pulseCount, boolean useWaveformPulseCount)
        {
            super(evaluatorGroup);

            if (processedWaveformEvaluator == null)
                throw new ArgumentNullException("processedWaveformEvaluator"); //$NON-NLS-1$

            m_processedWaveformEvaluator = processedWaveformEvaluator;
            m_evaluateInterference = evaluateInterference;
            m_useWaveformPulseCount = useWaveformPulseCount;
            m_efficiency = efficiency;
            m_pulseCount = pulseCount;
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
            m_efficiency = copyFrom.m_efficiency;
            m_pulseCount = copyFrom.m_pulseCount;
            m_useWaveformPulseCount = copyFrom.m_useWaveformPulseCount;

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

            double pulseIntegrationTime = 0;

            int pulseCount = m_pulseCount;

            // Without pulse data the configured count is used as is and the integration time stays
            // zero.
            PulsedSignalData pulsedSignalData = waveform.getReceivedSignal().getDataByType(new TypeLiteral<PulsedSignalData>(){});
            if (pulsedSignalData != null)
            {
                // The waveform's own pulse count replaces the configured one when requested,
                // before the cap below.
                if (m_useWaveformPulseCount)
                    pulseCount = pulsedSignalData.getPulseCount();

                // Never integrate over more pulses than the waveform has.
                if (pulseCount > pulsedSignalData.getPulseCount())
                    pulseCount = pulsedSignalData.getPulseCount();

                // The span from the first to the last pulse plus one pulse width; for 10 pulses at
                // 1000 Hz with a 1e-6 s width: 9/1000 + 1e-6 = 0.009001 s. A count of 0 would give
                // a negative span.
                pulseIntegrationTime = ((pulseCount - 1) / pulsedSignalData.getPulseRepetitionFrequency()) + pulsedSignalData.getPulseWidth();
            }

            // Rounded up, so any nonzero efficiency keeps at least one effective pulse; 10 pulses
            // at 0.85 efficiency gives ceil(8.5) = 9.
            double effectivePulseCount = Math.ceil(pulseCount * m_efficiency);

            // The received signal, interference and data pass through unchanged; only the pulse
            // fields are replaced.
            return new ProcessedRadarWaveform(effectivePulseCount, pulseIntegrationTime, pulseCount, waveform.getReceivedSignal(), waveform.getInterferenceSignals(), waveform.getData());
        }
    }
}
