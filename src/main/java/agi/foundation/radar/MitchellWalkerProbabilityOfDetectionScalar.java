package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * This scalar evaluates the probability of detection using the Mitchell-Walker approximation to Swerling models.
 */
public class MitchellWalkerProbabilityOfDetectionScalar extends SingleTargetRadarLinkScalar
{
	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph)
	{
		this(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, false);
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 * @param evaluateInterference If true, system interference will be evaluated.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph, final boolean evaluateInterference)
	{
		// The default compute mode is single pulse.
		this(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, evaluateInterference, SignalToNoiseRatioComputeMode.SINGLE_PULSE);
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 * @param computeMode A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph, final SignalToNoiseRatioComputeMode computeMode)
	{
		this(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, false, computeMode);
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 * @param evaluateInterference If true, system interference will be evaluated.
	 * @param computeMode A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph, final boolean evaluateInterference, final SignalToNoiseRatioComputeMode computeMode)
	{
		// The default probability of false alarm is 1e-6.
		this(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, evaluateInterference, 1.0e-6, computeMode);
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 * @param probabilityOfFalseAlarm The probability of false alarm.
	 * @param computeMode A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph, final double probabilityOfFalseAlarm, final SignalToNoiseRatioComputeMode computeMode)
	{
		this(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, false, probabilityOfFalseAlarm, computeMode);
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 * @param evaluateInterference If true, system interference will be evaluated.
	 * @param probabilityOfFalseAlarm The probability of false alarm.
	 * @param computeMode A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph, final boolean evaluateInterference, final double probabilityOfFalseAlarm, final SignalToNoiseRatioComputeMode computeMode)
	{
		// CFAR is disabled by default, with one reference cell.
		this(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, evaluateInterference, probabilityOfFalseAlarm, false, 1, computeMode);
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param radarTransmitter The object where the transmitter for the link is found.
	 * @param target The target object used to scatter the signal.
	 * @param radarReceiver The object where the receiver for the link is found.
	 * @param intendedSignalStrategy The computation strategy for the received signal.
	 * @param propagationGraph The propagation graph.
	 * @param evaluateInterference If true, system interference will be evaluated.
	 * @param probabilityOfFalseAlarm The probability of false alarm.
	 * @param enableConstantFalseAlarmRate If true, a constant false alarm rate will be enabled.
	 * @param constantFalseAlarmRateReferenceCellCount The constant false alarm rate reference cell count.
	 * @param computeMode A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final IServiceProvider radarTransmitter, final IServiceProvider target, final IServiceProvider radarReceiver, final IntendedSignalStrategy intendedSignalStrategy, final SignalPropagationGraph propagationGraph, final boolean evaluateInterference, final double probabilityOfFalseAlarm, final boolean enableConstantFalseAlarmRate, final int constantFalseAlarmRateReferenceCellCount, final SignalToNoiseRatioComputeMode computeMode)
	{
		super(radarTransmitter, target, radarReceiver, intendedSignalStrategy, propagationGraph, evaluateInterference);

		m_probabilityOfFalseAlarm = probabilityOfFalseAlarm;
		m_computeMode = computeMode;
		m_enableConstantFalseAlarmRate = enableConstantFalseAlarmRate;
		m_constantFalseAlarmRateReferenceCellCount = constantFalseAlarmRateReferenceCellCount;
	}

	/**
	 * Initializes a new instance of the {@link MitchellWalkerProbabilityOfDetectionScalar} class.
	 * @param scalar The {@link MitchellWalkerProbabilityOfDetectionScalar} to copy.
	 * @param cloneContext The context for cloning.
	 */
	public MitchellWalkerProbabilityOfDetectionScalar(final MitchellWalkerProbabilityOfDetectionScalar scalar, final CopyContext cloneContext)
	{
		super(scalar, cloneContext);

		m_probabilityOfFalseAlarm = scalar.m_probabilityOfFalseAlarm;
		m_computeMode = scalar.m_computeMode;
		m_enableConstantFalseAlarmRate = scalar.m_enableConstantFalseAlarmRate;
		m_constantFalseAlarmRateReferenceCellCount = scalar.m_constantFalseAlarmRateReferenceCellCount;
	}

	/**
	 * Returns a new object that is a clone (deep copy) of this instance.
	 * @param cloneContext The {@link CopyContext} to use to handle recursive references.
	 * @return object A clone (deep copy) of this instance.
	 */
	@Override
	public Object clone(final CopyContext cloneContext)
	{
		return new MitchellWalkerProbabilityOfDetectionScalar(this, cloneContext);
	}

	@Override
	protected final boolean checkForSameDefinition(final SingleTargetRadarLinkScalar target)
	{
		final MitchellWalkerProbabilityOfDetectionScalar other = target instanceof MitchellWalkerProbabilityOfDetectionScalar ? (MitchellWalkerProbabilityOfDetectionScalar)target : null;

		// This calls the protected overload for this exact type. That overload accepts only this
		// exact class, so subclasses must override it to compare as equal.
		return other != null && MitchellWalkerProbabilityOfDetectionScalar.areSameDefinition(m_probabilityOfFalseAlarm, other.m_probabilityOfFalseAlarm) && MitchellWalkerProbabilityOfDetectionScalar.areSameDefinition(m_computeMode, other.m_computeMode) && MitchellWalkerProbabilityOfDetectionScalar.areSameDefinition(m_enableConstantFalseAlarmRate, other.m_enableConstantFalseAlarmRate) && MitchellWalkerProbabilityOfDetectionScalar.areSameDefinition(m_constantFalseAlarmRateReferenceCellCount, other.m_constantFalseAlarmRateReferenceCellCount) && checkForSameDefinition(other);
	}

	/**
	 * Indicates the definition of this instance is the same as another {@link MitchellWalkerProbabilityOfDetectionScalar}, excluding the
	 * properties in the base class.
	 *
	 * @param target The instance to compare with this instance.
	 * @return true if the property values describe the same definition; otherwise, false.
	 */
	protected boolean checkForSameDefinition(final MitchellWalkerProbabilityOfDetectionScalar target)
	{
		// This is an exact class match, so an instance of a subclass never has the same definition
		// as an instance of this class.
		return target != null && target.getClass() == MitchellWalkerProbabilityOfDetectionScalar.class;
	}

	/**
	 * Computes a numeric value, suitable for use in a hash tables for searching, sorting, or other purposes.
	 * The hash code is computed from the property values of this object, so two objects will have the same hash code if they are of the same type
	 * and the {@link DefinitionalObject#hasSameDefinition(Object)} method indicates that they contain the same definition.
	 * @return A hash code for the properties of this object.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The hash mixes the same four fields that checkForSameDefinition compares, keeping the
		// hash consistent with definitional equality.
		return HashCode.combine(878488339, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_probabilityOfFalseAlarm), DefinitionalObject.getDefinitionHashCode(m_computeMode), DefinitionalObject.getDefinitionHashCode(m_enableConstantFalseAlarmRate), DefinitionalObject.getDefinitionHashCode(m_constantFalseAlarmRateReferenceCellCount));
	}

	/**
	 * Gets the probability of false alarm of the system.
	 */
	public final double getProbabilityOfFalseAlarm()
	{
		return m_probabilityOfFalseAlarm;
	}

	/**
	 * Sets the probability of false alarm of the system.
	 */
	public final void setProbabilityOfFalseAlarm(final double value)
	{
		throwIfFrozen();
		m_probabilityOfFalseAlarm = value;
	}

	/**
	 * A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public final SignalToNoiseRatioComputeMode getComputeMode()
	{
		return m_computeMode;
	}

	/**
	 * A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	public final void setComputeMode(final SignalToNoiseRatioComputeMode value)
	{
		throwIfFrozen();
		m_computeMode = value;
	}

	/**
	 * value indicating if constant false alarm rate is applied to the probability of detection.
	 */
	public final boolean getEnableConstantFalseAlarmRate()
	{
		return m_enableConstantFalseAlarmRate;
	}

	/**
	 * value indicating if constant false alarm rate is applied to the probability of detection.
	 */
	public final void setEnableConstantFalseAlarmRate(final boolean value)
	{
		throwIfFrozen();
		m_enableConstantFalseAlarmRate = value;
	}

	/**
	 * The number of reference cells in the constant false alarm rate calculation.
	 */
	public final int getConstantFalseAlarmRateReferenceCellCount()
	{
		return m_constantFalseAlarmRateReferenceCellCount;
	}

	/**
	 * The number of reference cells in the constant false alarm rate calculation.
	 */
	public final void setConstantFalseAlarmRateReferenceCellCount(final int value)
	{
		throwIfFrozen();
		m_constantFalseAlarmRateReferenceCellCount = value;
	}

	/**
	 * Validates all properties to verify that all properties are valid.
	 * If any property is invalid, throws {@link PropertyInvalidException} describing the problem.
	 */
	@Override
	protected void validateProperties()
	{
		super.validateProperties();

		// The probability of false alarm must lie in [1e-11, 1). The lower bound keeps -ln(Pfa)
		// and the bisection tolerance Pfa/100 in a usable range.
		if ((m_probabilityOfFalseAlarm < 1.0e-11) || (m_probabilityOfFalseAlarm >= 1.0))
		{
			throw new PropertyInvalidException("ProbabilityOfFalseAlarm", Localization.getInvalidProbabilityOfFalseAlarm());
		}

		if (m_enableConstantFalseAlarmRate)
		{
			// The reference cell count is checked only when CFAR is enabled, because it is ignored
			// otherwise.
			if (m_constantFalseAlarmRateReferenceCellCount < 1)
			{
				throw new PropertyInvalidException("ConstantFalseAlarmRateReferenceCellCount", PropertyInvalidException.PropertyCannotBeLessThanOne);
			}
		}
	}

	/**
	 * Gets an evaluator that returns a value of the {@link ScalarEvaluator} property for the object.
	 * @param group The group whose IEvaluator it is requesting.
	 * @return An evaluator of the {@link ScalarEvaluator} property.
	 */
	@Override
	public ScalarEvaluator getEvaluator(final EvaluatorGroup group)
	{
		if (group == null)
		{
			throw new ArgumentNullException("group");
		}

		// Properties are validated before any evaluator is built, so an evaluator never sees an
		// out-of-range Pfa.
		validateProperties();

		final IProcessedRadarWaveformOutputService pws = ServiceHelper.<IProcessedRadarWaveformOutputService> getService(new TypeLiteral<IProcessedRadarWaveformOutputService>(){
		}, getRadarReceiver(), Localization.getRadarReceiverNoProcessedRadarWaveformOutputService());

		final RadarWaveformProcessor outputWaveformProcessor = pws.getProcessedRadarWaveformOutput();
		// The evaluator needs a processed waveform source, so a missing one fails here rather than
		// at evaluation time.
		if (outputWaveformProcessor == null)
		{
			throw new IllegalStateException(Localization.getOutputWaveformProcessorNull());
		}

		// Creation goes through the group, keyed on this scalar and the waveform processor, so
		// that the group can share evaluators.
		return group.<ScalarEvaluator, RadarWaveformProcessor> createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, RadarWaveformProcessor>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, RadarWaveformProcessor.class})
		{
			@Override
			public ScalarEvaluator invoke(final EvaluatorGroup evaluatorGroup, final RadarWaveformProcessor outputWaveformProcessor)
			{
				return MitchellWalkerProbabilityOfDetectionScalar.this.createEvaluator(evaluatorGroup, outputWaveformProcessor);
			}
		}, outputWaveformProcessor);
	}

	/**
	 * Creates a new evaluator.
	 * @param group The group whose IEvaluator it is requesting.
	 * @param outputWaveformProcessor The output waveform processor.
	 * @return A new scalar evaluator.
	 */
	@Nonnull
	private ScalarEvaluator createEvaluator(@Nonnull final EvaluatorGroup group, @Nonnull final RadarWaveformProcessor outputWaveformProcessor)
	{
		final RadarSignalPropagationPath radarSignalPath = createRadarSignalPropagationPath();
		final LinkDelayEvaluator linkDelayEvaluator = radarSignalPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(group);
		final agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator = outputWaveformProcessor.getEvaluator(group, getIntendedSignalStrategy(), radarSignalPath, getEvaluateInterference());
		return new Evaluator(group, linkDelayEvaluator, waveformProcessorEvaluator, m_probabilityOfFalseAlarm, m_enableConstantFalseAlarmRate, m_constantFalseAlarmRateReferenceCellCount, getComputeMode());
	}

	/**
	 * The probability of false alarm.
	 */
	private double m_probabilityOfFalseAlarm;

	/**
	 * A value indicating how the signal to noise ratio (SNR) of the system will be computed.
	 */
	@Nonnull
	private SignalToNoiseRatioComputeMode m_computeMode = SignalToNoiseRatioComputeMode.getDefault();

	/**
	 * When true, the CFAR threshold and detection formulas replace the fixed-threshold ones.
	 */
	private boolean m_enableConstantFalseAlarmRate;

	/**
	 * This count must be at least 1 when CFAR is enabled, as enforced in validateProperties.
	 */
	private int m_constantFalseAlarmRateReferenceCellCount;

	/**
	 * Evaluates the {@link ScalarEvaluator} property for a given object.
	 */
	private final static class Evaluator extends ScalarEvaluator
	{
		/**
		 * Maximum number of iteration for the detection threshold computation.
		 */
		private static final int ProbabilityOfDetectionMaxIteration = 5000;

		/**
		 * Value used to control the accuracy of the evaluator.
		 */
		private static final double ProbabilityOfDetectionTolerance = 1.0e-3;

		/**
		 * Initializes a new instance of the {@link Evaluator} class.
		 * @param group The group whose IEvaluator it is requesting.
		 * @param linkDelayEvaluator The evaluator used to adjust dates for the link delay.
		 * @param waveformProcessorEvaluator The evaluator of the processed radar waveform.
		 * @param probabilityOfFalseAlarm The desired probability of false alarm (Pfa) of the system.
		 * @param enableConstantFalseAlarmRate Enable the constant false alarm rate (CFAR) calculation.
		 * @param constantFalseAlarmRateReferenceCellCount The number of reference cells in the CFAR calculation.
		 * @param computeMode A value indicating how the signal to noise ratio (SNR) of the system will be computed.
		 */
		public Evaluator(@Nonnull final EvaluatorGroup group, @Nonnull final LinkDelayEvaluator linkDelayEvaluator, @Nonnull final agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator, final double probabilityOfFalseAlarm, final boolean enableConstantFalseAlarmRate, final int constantFalseAlarmRateReferenceCellCount, @Nonnull final SignalToNoiseRatioComputeMode computeMode)
		{
			super(group);

			if (linkDelayEvaluator == null)
			{
				throw new ArgumentNullException("linkDelayEvaluator");
			}
			if (waveformProcessorEvaluator == null)
			{
				throw new ArgumentNullException("waveformProcessorEvaluator");
			}

			m_linkDelayEvaluator = linkDelayEvaluator;
			m_waveformProcessorEvaluator = waveformProcessorEvaluator;
			m_probabilityOfFalseAlarm = probabilityOfFalseAlarm;
			m_computeMode = computeMode;
			m_enableConstantFalseAlarmRate = enableConstantFalseAlarmRate;
			m_constantFalseAlarmRateReferenceCellCount = constantFalseAlarmRateReferenceCellCount;
			m_lastNumberOfPulsesIntegrated = 0;
			m_lastDetectionThreshold = Double.NEGATIVE_INFINITY;

			// In single-pulse mode the pulse count is fixed at 1, so the threshold is computed
			// once here. In integrated mode the count starts at 0 and the threshold at negative
			// infinity, which forces a recomputation on the first evaluate call that reports a
			// nonzero pulse count.
			if (m_computeMode == SignalToNoiseRatioComputeMode.SINGLE_PULSE)
			{
				m_lastNumberOfPulsesIntegrated = 1;
				if (m_enableConstantFalseAlarmRate)
				{
					final double[] candidateThreshold = new double[]{0.0};
					computeProbabilityOfFalseAlarmThresholdCfar(m_lastNumberOfPulsesIntegrated, m_constantFalseAlarmRateReferenceCellCount, m_probabilityOfFalseAlarm, candidateThreshold);
					m_lastDetectionThreshold = candidateThreshold[0];
				}
				else
				{
					final double[] candidateThreshold = new double[]{0.0};
					computeProbabilityOfFalseAlarmThreshold(m_lastNumberOfPulsesIntegrated, m_probabilityOfFalseAlarm, candidateThreshold);
					m_lastDetectionThreshold = candidateThreshold[0];
				}
			}
		}

		/**
		 * Initializes a new instance of the {@link Evaluator} class.
		 * @param evaluator The {@link Evaluator} to copy.
		 * @param cloneContext The context for cloning.
		 */
		private Evaluator(@Nonnull final Evaluator evaluator, @Nonnull final CopyContext cloneContext)
		{
			super(evaluator, cloneContext);

			m_waveformProcessorEvaluator = evaluator.m_waveformProcessorEvaluator;
			m_linkDelayEvaluator = evaluator.m_linkDelayEvaluator;
			m_probabilityOfFalseAlarm = evaluator.m_probabilityOfFalseAlarm;
			m_enableConstantFalseAlarmRate = evaluator.m_enableConstantFalseAlarmRate;
			m_constantFalseAlarmRateReferenceCellCount = evaluator.m_constantFalseAlarmRateReferenceCellCount;
			m_lastNumberOfPulsesIntegrated = evaluator.m_lastNumberOfPulsesIntegrated;
			m_lastDetectionThreshold = evaluator.m_lastDetectionThreshold;
			m_computeMode = evaluator.m_computeMode;

			// References to the child evaluators are remapped through the copy context so that the
			// copy shares or clones them consistently with the rest of the copied graph.
			updateEvaluatorReferences(cloneContext);
		}

		@Override
		public void updateEvaluatorReferences(final CopyContext copyContext)
		{
			m_linkDelayEvaluator = copyContext.<LinkDelayEvaluator> updateReference(m_linkDelayEvaluator);
			m_waveformProcessorEvaluator = copyContext.<agi.foundation.Evaluator<ProcessedRadarWaveform>> updateReference(m_waveformProcessorEvaluator);
		}

		/**
		 * Returns a new object that is a clone (deep copy) of this instance.
		 * @param cloneContext The {@link CopyContext} to use to handle recursive references.
		 * @return A clone (deep copy) of this instance.
		 */
		@Override
		public Object clone(final CopyContext cloneContext)
		{
			return new Evaluator(this, cloneContext);
		}

		/**
		 * Releases the unmanaged resources used by the Evaluator and optionally releases the managed resources.
		 * @param disposing {@code true} to release both managed and unmanaged resources; {@code false} to release only unmanaged resources.
		 */
		@Override
		protected void dispose(final boolean disposing)
		{
			// The m_isDisposed flag ensures the child evaluators are closed only once.
			if (!m_isDisposed && disposing)
			{
				m_isDisposed = true;
				m_waveformProcessorEvaluator.close();
				m_linkDelayEvaluator.close();
			}
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection overallAvailability)
		{
			// Availability combines the link delay with the waveform evaluator's own intervals.
			return m_linkDelayEvaluator.getAvailability(overallAvailability, m_waveformProcessorEvaluator.getAvailabilityIntervals());
		}

		/**
		 * Checks if the evaluator can evaluate on the specified date and time.
		 * @param date The date and time to evaluate.
		 * @return true if the date specified is within the availability of the evaluator; otherwise false.
		 */
		@Override
		public boolean isAvailable(@Nonnull final JulianDate date)
		{
			// The waveform evaluator is checked at the delay-adjusted date, matching the date used
			// in evaluate.
			return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator) && EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_waveformProcessorEvaluator);
		}

		/**
		 * Indicates if this evaluator evaluates to a constant value depending on the date, or if it changes depending on the date.
		 * @return {@code true} if the value of the evaluator can change depending on the date; {@code false} if it always evaluates
		 * to the same value.
		 */
		@Override
		public boolean getIsTimeVarying()
		{
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
		}

		@Override
		public boolean getIsThreadSafe()
		{
			// In integrated mode evaluate rewrites the cached threshold and pulse count, so one
			// instance must not be shared between threads.
			return m_computeMode != SignalToNoiseRatioComputeMode.INTEGRATED && EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
		}

		/**
		 * Gets the value of the evaluator for a specific date.
		 * @param date The date to evaluate.
		 * @return The evaluated value {@link ScalarEvaluator} property for the object.
		 */
		@Override
		public Double evaluate(@Nonnull final JulianDate date)
		{
			// The waveform is sampled at the date shifted by the link delay, not at the requested
			// date.
			final JulianDate adjustedDate = m_linkDelayEvaluator.adjustDate(date, false);
			final ProcessedRadarWaveform waveform = m_waveformProcessorEvaluator.evaluate(adjustedDate);

			// With no processed waveform at the adjusted time, the detection probability is
			// reported as 0.
			if (waveform == null)
			{
				return 0.0;
			}

			final double signalToNoiseRatio;
			if (m_computeMode == SignalToNoiseRatioComputeMode.INTEGRATED)
			{
				// The threshold is cached per pulse count, because the bisection can take up to
				// 5000 passes. It is recomputed only when the waveform reports a different number
				// of integrated pulses.
				if (waveform.getNumberOfPulsesIntegrated() != m_lastNumberOfPulsesIntegrated)
				{
					if (m_enableConstantFalseAlarmRate)
					{
						final double[] candidateThreshold = new double[]{0.0};
						computeProbabilityOfFalseAlarmThresholdCfar(waveform.getNumberOfPulsesIntegrated(), m_constantFalseAlarmRateReferenceCellCount, m_probabilityOfFalseAlarm, candidateThreshold);
						m_lastDetectionThreshold = candidateThreshold[0];
					}
					else
					{
						final double[] candidateThreshold = new double[]{0.0};
						computeProbabilityOfFalseAlarmThreshold(waveform.getNumberOfPulsesIntegrated(), m_probabilityOfFalseAlarm, candidateThreshold);
						m_lastDetectionThreshold = candidateThreshold[0];
					}

					// The count is stored only after the threshold is recomputed, so the cached
					// pair always belongs together.
					m_lastNumberOfPulsesIntegrated = waveform.getNumberOfPulsesIntegrated();
				}

				signalToNoiseRatio = waveform.getIntegratedSignalToNoisePlusInterferenceRatio();
			}
			else
			{
				signalToNoiseRatio = waveform.getSinglePulseSignalToNoisePlusInterferenceRatio();
			}

			final double probabilityOfDetection;
			if (m_enableConstantFalseAlarmRate)
			{
				final double[] candidateProbabilityOfDetection = new double[]{0.0};
				// The Swerling case is taken from each received signal, so it can differ from one
				// date to the next while the threshold cache stays keyed only on the pulse count.
				computeFluctuatingProbabilityOfDetectionCfar(signalToNoiseRatio, m_lastNumberOfPulsesIntegrated, m_constantFalseAlarmRateReferenceCellCount, RadarUtilities.getSwerlingCaseFromSignal(waveform.getReceivedSignal()), m_lastDetectionThreshold, ProbabilityOfDetectionTolerance, candidateProbabilityOfDetection);
				probabilityOfDetection = candidateProbabilityOfDetection[0];
			}
			else
			{
				final double[] candidateProbabilityOfDetection = new double[]{0.0};
				computeFluctuatingProbabilityOfDetection(signalToNoiseRatio, m_lastNumberOfPulsesIntegrated, RadarUtilities.getSwerlingCaseFromSignal(waveform.getReceivedSignal()), m_lastDetectionThreshold, ProbabilityOfDetectionTolerance, candidateProbabilityOfDetection);
				probabilityOfDetection = candidateProbabilityOfDetection[0];
			}

			return probabilityOfDetection;
		}

		@Nonnull
		@Override
		public Motion1<Double> evaluate(@Nonnull final JulianDate date, final int order)
		{
			return new Motion1<Double>(evaluate(date));
		}

		/**
		 * Computes the delta factor of the Swerling target model.
		 * @param swerlingTargetModel The swerling target model.
		 * @param numberOfPulses The number of pulses.
		 * @param avg The delta factor.
		 */
		private static void computeSwerlingValue(@Nonnull final SwerlingTargetModel swerlingTargetModel, final int numberOfPulses, @Nonnull final double[] avg)
		{
			avg[0] = 0.0;

			switch (swerlingTargetModel)
			{
			// δ is 1 for case I, N for case II, 2 for case III and 2N for case IV. Any other case
			// leaves δ at 0.
			case I:
				avg[0] = 1.0;
				break;

			case II:
				avg[0] = numberOfPulses;
				break;

			case III:
				avg[0] = 2.0;
				break;

			case IV:
				avg[0] = 2.0 * numberOfPulses;
				break;

			default:
				break;
			}
		}

		/**
		 * Computes the maximum threshold for a given false alarm probability.
		 * @param numberOfPulses The number of pulses.
		 * @param falseAlarmProbability The false alarm probability.
		 * @param result The detection threshold
		 */
		private static void computeProbabilityOfFalseAlarmThreshold(final int numberOfPulses, final double falseAlarmProbability, @Nonnull final double[] result)
		{
			// Default value
			result[0] = 0.0;

			if (numberOfPulses > 0)
			{
				double a = -Math.log(falseAlarmProbability);

				if (numberOfPulses == 1)
				{
					// For a single pulse the threshold has the closed form -ln(Pfa). For example,
					// Pfa = 1e-6 gives a threshold of about 13.8155.
					result[0] = a;
				}
				else
				{
					// The search is bracketed between the single-pulse threshold a and N·a. With N
					// = 4 and Pfa = 1e-6, that bracket is about [13.82, 55.26].
					double b = numberOfPulses * a;

					// Simple bisection code that walks the bracketed results and finds a result that satisfies the conditions.
					int iter;
					final int maxIteration = ProbabilityOfDetectionMaxIteration;
					final double tolerance = falseAlarmProbability / 100;
					double x;

					double sum;
					double expSum;
					double threshold;
					double trialFA;
					double y;

					iter = 0;
					y = 0.0;
					x = 1.0;

					// The loop stops once the sums at the two bracket ends differ by less than
					// Pfa/100. x and y start as 1 and 0 so that the first pass always runs.
					while ((iter < maxIteration) && (Math.abs(y - x) > tolerance))
					{
						// calculate new trial expSumThreshold
						threshold = (a + b) / 2.0;
						final double d = Math.log(threshold);
						final double c = -threshold;

						sum = 0.0;
						expSum = c;

						// recursively calculate summation until sumCount is where we want it.
						for (int sumCount = 0; sumCount < numberOfPulses; ++sumCount)
						{
							// Exponents at or below -700 are treated as zero so Math.exp is never
							// asked for values that underflow toward the smallest doubles.
							sum += (expSum > -700.0) ? Math.exp(expSum) : 0.0;
							// The recurrence builds each term in log form as -T + k·ln T - ln k!,
							// so the sum is the Poisson cumulative e^-T·Σ T^k/k! without
							// overflowing factorials or powers of T.
							expSum = expSum + d - Math.log((double)(sumCount + 1));
						}

						trialFA = sum;

						// swap threshold from a and b, as we converge on the correct limit.
						if (trialFA < falseAlarmProbability)
						{
							b = threshold;
							y = trialFA;
						}
						else
						{
							a = threshold;
							x = trialFA;
						}

						iter++;

						// We are outside the limits of Swerling.
						if (iter == maxIteration)
						{
							result[0] = 0.0;
							return;
						}
					}

					result[0] = (a + b) / 2.0;
				}
			}
		}

		/**
		 * Computes the maximum threshold for a given false alarm probability.
		 * @param numberOfPulses The number of pulses.
		 * @param cellCount The reference cell count.
		 * @param falseAlarmProbability The false alarm probability.
		 * @param result The detection threshold.
		 */
		private static void computeProbabilityOfFalseAlarmThresholdCfar(final int numberOfPulses, final int cellCount, final double falseAlarmProbability, @Nonnull final double[] result)
		{
			// Default value
			result[0] = 0.0;

			if (numberOfPulses > 0)
			{
				final double b = cellCount * numberOfPulses;
				// For CFAR with a single pulse the threshold is Pfa^(-1/M) - 1, where M = cells ×
				// pulses. For example, M = 10 and Pfa = 1e-6 give exp(1.3816) - 1, which is about
				// 2.981.
				final double a = -Math.log(falseAlarmProbability) / b;
				final double c = (a > -700.0) ? Math.exp(a) : 0.0;
				double d = c - 1.0;

				if (numberOfPulses == 1)
				{
					result[0] = d;
				}
				else
				{
					// The CFAR bracket runs from the single-pulse value d up to M·d.
					double e = b * d;

					// Simple bisection code that walks the bracketed results and finds a result that satisfies the conditions.
					int iter;
					final int maxIteration = ProbabilityOfDetectionMaxIteration;
					double x, y;
					double sum;
					double exponent, factor3;
					final double tolerance = falseAlarmProbability / 100;

					iter = 0;
					y = 0.0;
					x = 1.0;

					while ((iter < maxIteration) && (Math.abs(y - x) > tolerance))
					{
						// calculate new trial expSumThreshold
						result[0] = (d + e) / 2.0;

						sum = 0.0;
						// exponent and factor3 depend on the trial threshold, so they must be
						// rebuilt on every bisection pass before the inner sum is taken.
						exponent = Math.log(result[0] / (result[0] + 1.0));
						factor3 = -b * Math.log(result[0] + 1.0);

						// recursively calculate summation until sumCount is where we want it.
						for (int index = 0; index < numberOfPulses; ++index)
						{
							sum += (factor3 > -700.0) ? Math.exp(factor3) : 0.0;

							// Each step multiplies the term by (T/(T+1))·(index+M)/(index+1), kept
							// in log form. This adds the next binomial-series term of the CFAR
							// false alarm probability.
							factor3 = factor3 + exponent + Math.log(index + b) - Math.log((double)(index + 1));
						}

						// swap threshold from a and b, as we converge on the correct limit.
						if (sum < falseAlarmProbability)
						{
							e = result[0];
							y = sum;
						}
						else
						{
							d = result[0];
							x = sum;
						}

						iter++;

						// We are outside the limits of Swerling.
						if (iter == maxIteration)
						{
							result[0] = 0.0;
							return;
						}
					}

					result[0] = (d + e) / 2.0;
				}
			}
		}

		/**
		 * Computes the probability of detection for a given SNR (safe version).
		 * @param signalToNoise The SNR.
		 * @param numberOfPulses The number of pulses.
		 * @param cellCount The cells count.
		 * @param threshold The detection threshold.
		 * @param tolerance The tolerance for the computation.
		 * @param result The probability of detection.
		 */
		private static void computeProbabilityOfDetectionCfar(final double signalToNoise, final int numberOfPulses, final int cellCount, final double threshold, final double tolerance, @Nonnull final double[] result)
		{
			result[0] = 0.0;
			if ((signalToNoise > 0.0) && (numberOfPulses > 0) && (threshold > 0.0))
			{
				final double modelThreshold = 1.0 - tolerance;
				final double kThreshold = 0.999999999;
				final double mThreshold = cellCount * numberOfPulses;

				// Calculate the denominator for the normalized summation.
				// algorithm repeats in following sections.
				int i = 0;
				double expSum = 0.0;
				final double a = Math.log(threshold / (threshold + 1.0));
				double m2 = -mThreshold * Math.log(threshold + 1.0);

				//recursively calculate summation.
				for (i = 0; i < numberOfPulses; ++i)
				{
					expSum += (m2 > -700.0) ? Math.exp(m2) : 0.0;
					// This continues the same binomial recurrence used for the CFAR threshold,
					// with the current i as the series index.
					m2 = m2 + a + Math.log(mThreshold + (i + 1) - 1.0) - Math.log((double)(i + 1));
				}

				double rationSum;

				double onePlusK;
				double expValue;
				double pow_snr;
				final double ln_snr = Math.log(signalToNoise);
				// The -100 offset and ln(expSum) are subtracted here and added back through
				// sumArg. As a result, m1 + sumArg is exactly the Poisson term -S + k·ln S - ln k!
				// of the SNR.
				double m1 = -100.0 - Math.log(expSum);
				final double sumArg = -signalToNoise - m1;
				int k = 0;

				final int maxIter = ProbabilityOfDetectionMaxIteration;
				int iter = 0;
				pow_snr = -signalToNoise > -700.0 ? Math.exp(-signalToNoise) : 0.0;
				onePlusK = pow_snr;
				rationSum = onePlusK * expSum;

				// The loop runs until the accumulated SNR series covers 1 - tolerance of its mass,
				// or until the iteration cap is reached.
				j : while ((iter < maxIter) && (onePlusK < modelThreshold))
				{
					++i;
					// Once the threshold sum is within 1e-9 of 1, the remaining SNR tail (1 -
					// onePlusK) is added in one step instead of iterating further.
					if (expSum > kThreshold)
					{
						rationSum += (1.0 - onePlusK);
						break j;
					}

					// Calculate the summation to divide by.
					m1 = m1 + ln_snr - Math.log((double)(k + 1));
					++k;

					expValue = m1 + sumArg;
					onePlusK += (expValue > -700.0) ? Math.exp(expValue) : 0.0;

					expSum += (m2 > -700.0) ? Math.exp(m2) : 0.0;
					m2 = m2 + a + Math.log(mThreshold + i - 1.0) - Math.log((double)i);

					//We have normalized values (divided by ExpSum earlier).
					expValue = Math.log(expSum) + m1;
					expValue += sumArg;
					rationSum += (expValue > -700.0) ? Math.exp(expValue) : 0.0;

					// The loop stops early once the detection probability is within the tolerance
					// of 1.
					if (rationSum > 1.0 - tolerance)
					{
						break j;
					}

					iter++;

					// Running out of iterations reports 0 rather than a partial sum.
					if (iter == maxIter)
					{
						rationSum = 0.0;
						break j;
					}
				}

				result[0] = rationSum;
			}
		}

		/**
		 * Computes the probability of detection for a given SNR (safe version).
		 * @param signalToNoise The SNR.
		 * @param numberOfPulses The number of pulses.
		 * @param cellCount The cells count.
		 * @param swerlingTargetModel The swerling target model.
		 * @param threshold The detection threshold.
		 * @param tolerance The tolerance for the computation.
		 * @param result The probability of detection.
		 */
		private static void computeFluctuatingProbabilityOfDetectionCfar(final double signalToNoise, final int numberOfPulses, final int cellCount, @Nonnull final SwerlingTargetModel swerlingTargetModel, final double threshold, final double tolerance, @Nonnull final double[] result)
		{
			// Default value
			result[0] = 0.0;

			if (swerlingTargetModel == SwerlingTargetModel.NONE)
			{
				computeProbabilityOfDetectionCfar(signalToNoise, numberOfPulses, cellCount, threshold, tolerance, result);
			}
			else
			{
				double delta = 0.0;

				final double[] avg = new double[]{0.0};
				computeSwerlingValue(swerlingTargetModel, numberOfPulses, avg);

				delta = avg[0];

				if ((signalToNoise > 0.0) && (numberOfPulses > 0) && (threshold > 0.0))
				{
					final double kThreshold = 0.999999999;
					final double mThreshold = cellCount * numberOfPulses;

					// Calculate the denominator for the normalized summation.
					// algorithm repeats in following sections.
					int i = 0;
					double expSum = 0.0;
					final double a = Math.log(threshold / (threshold + 1.0));
					double m2 = -mThreshold * Math.log(threshold + 1.0);

					//recursively calculate summation.
					for (i = 0; i < numberOfPulses; ++i)
					{
						expSum += (m2 > -700.0) ? Math.exp(m2) : 0.0;
						m2 = m2 + a + Math.log(mThreshold + (i + 1) - 1.0) - Math.log((double)(i + 1));
					}

					double rationSum;

					double onePlusK;
					// For a fluctuating target, the first SNR term is (1 + S/δ)^-δ, where δ comes
					// from computeSwerlingValue. For example, case I (δ = 1) with S = 10 gives
					// 1/11.
					double pow_snr = Math.pow(1.0 + signalToNoise / delta, -delta);
					final double ln_snr = Math.log(1.0 + signalToNoise / delta);
					final double ln_snr0 = Math.log(signalToNoise);
					onePlusK = pow_snr;
					double m1 = -delta * ln_snr;
					int k = 0;

					final int maxIter = ProbabilityOfDetectionMaxIteration;
					int iter = 0;
					final double deltaFactor = delta;
					final double bond = 1.0 - tolerance;
					rationSum = onePlusK * expSum;

					j : while ((iter < maxIter) && (onePlusK < bond))
					{
						++i;
						if (expSum > kThreshold)
						{
							rationSum += (1.0 - onePlusK);
							break j;
						}

						// Calculate the summation to divide by.
						m1 = m1 + ln_snr0 + Math.log(1.0 + k / deltaFactor) - ln_snr - Math.log((double)(k + 1));
						++k;

						onePlusK += (m1 > -700.0) ? Math.exp(m1) : 0.0;

						expSum += (m2 > -700.0) ? Math.exp(m2) : 0.0;
						m2 = m2 + a + Math.log(mThreshold + i - 1.0) - Math.log((double)i);

						//We have normalized values (divided by ExpSum earlier).
						rationSum += (Math.log(expSum) + m1 > -700.0) ? Math.exp(Math.log(expSum) + m1) : 0.0;

						if (rationSum > 1.0 - tolerance)
						{
							break j;
						}

						iter++;

						if (iter == maxIter)
						{
							rationSum = 0.0;
							break j;
						}
					}

					result[0] = rationSum;
				}
			}
		}

		/**
		 * Computes probability of detection for a given SNR (safe version).
		 * @param signalToNoise The SNR.
		 * @param numberOfPulses The number of pulses.
		 * @param threshold The detection threshold.
		 * @param tolerance The tolerance for the computation.
		 * @param result The probability of detection.
		 */
		private static void computeProbabilityOfDetection(final double signalToNoise, final int numberOfPulses, final double threshold, final double tolerance, @Nonnull final double[] result)
		{
			// Default value
			result[0] = 0.0;

			if ((signalToNoise > 0.0) && (numberOfPulses > 0) && (threshold > 0.0))
			{
				final double modelThreshold = 1.0 - tolerance;
				final double kThreshold = 0.999999999;

				// Calculate the denominator for the normalized summation.
				// algorithm repeats in following sections.
				double Ak = 0.0;
				double expFactor = -threshold;
				double u = Math.log(threshold);
				int i = 0;
				double m1, m2;
				double onePlusK;
				double rationSum;
				double sumArg;
				double expValue;
				double pow_snr;
				double ln_snr;

				//recursively calculate summation.
				for (i = 0; i < numberOfPulses; ++i)
				{
					// Ak accumulates the Poisson cumulative of the threshold, the same sum that
					// the threshold search solved for.
					Ak += (expFactor > -700.0) ? Math.exp(expFactor) : 0.0;
					expFactor = expFactor + u - Math.log((double)(i + 1));
				}

				// Calculate the first term
				m2 = -100.0 - Math.log(Ak);
				sumArg = -signalToNoise - m2;
				m1 = m2;

				ln_snr = Math.log(signalToNoise);
				int k = 0;

				final int maxIter = ProbabilityOfDetectionMaxIteration;
				int iter = 0;
				pow_snr = -signalToNoise > -700.0 ? Math.exp(-signalToNoise) : 0.0;
				onePlusK = pow_snr;
				rationSum = onePlusK * Ak;

				j : while ((iter < maxIter) && (onePlusK < modelThreshold))
				{
					++i;
					++k;
					if (Ak > kThreshold)
					{
						rationSum += (1.0 - onePlusK);
						break j;
					}

					// Calculate the summation to divide by.
					m1 = (m1 + ln_snr - Math.log((double)k));

					expValue = (m1 + sumArg);
					onePlusK += (expValue > -700.0) ? Math.exp(expValue) : 0.0;

					Ak += (expFactor > -700.0) ? Math.exp(expFactor) : 0.0;
					expFactor = expFactor + u - Math.log((double)i);

					//We have normalized values (divided by ExpSum earlier).
					expValue = (Math.log(Ak) + m1);

					expValue = expValue + sumArg;
					rationSum += (expValue > -700.0) ? Math.exp(expValue) : 0.0;

					if (rationSum > 1.0 - tolerance)
					{
						break j;
					}

					iter++;

					if (iter == maxIter)
					{
						rationSum = 0.0;
						break j;
					}
				}

				result[0] = rationSum;
			}
		}

		/**
		 * Computes probability of detection for a given SNR (safe version).
		 * @param signalToNoise The SNR.
		 * @param numberOfPulses The number of pulses.
		 * @param swerlingTargetModel The swerling target model.
		 * @param threshold The detection threshold.
		 * @param tolerance The tolerance for the computation.
		 * @param result The probability of detection.
		 */
		private static void computeFluctuatingProbabilityOfDetection(final double signalToNoise, final int numberOfPulses, @Nonnull final SwerlingTargetModel swerlingTargetModel, final double threshold, final double tolerance, @Nonnull final double[] result)
		{
			// Default value
			result[0] = 0.0;

			if (swerlingTargetModel == SwerlingTargetModel.NONE)
			{
				computeProbabilityOfDetection(signalToNoise, numberOfPulses, threshold, tolerance, result);
			}
			else
			{
				final double delta;

				final double[] avg = new double[]{0.0};
				computeSwerlingValue(swerlingTargetModel, numberOfPulses, avg);

				delta = avg[0];

				if ((signalToNoise > 0.0) && (numberOfPulses > 0) && (threshold > 0.0))
				{
					final double kThreshold = 0.999999999;

					// Calculate the denominator for the normalized summation.
					// algorithm repeats in following sections.
					double Ak = 0.0;
					double expFactor = -threshold;
					double u = Math.log(threshold);
					int i = 0;
					double m1;
					double onePlusK;
					double rationSum;
					double expValue;
					double pow_snr;
					double ln_snr, ln_snr0;

					//recursively calculate summation.
					for (i = 0; i < numberOfPulses; ++i)
					{
						Ak += (expFactor > -700.0) ? Math.exp(expFactor) : 0.0;
						expFactor = expFactor + u - Math.log((double)(i + 1));
					}

					// Calculate the first term
					pow_snr = Math.pow(1.0 + signalToNoise / delta, -delta);
					ln_snr = Math.log(1.0 + signalToNoise / delta);
					ln_snr0 = Math.log(signalToNoise);

					onePlusK = pow_snr;
					int k = 0;
					m1 = -delta * ln_snr;
					double deltaFactor = delta;
					final double bond = 1.0 - tolerance;

					final int maxIter = ProbabilityOfDetectionMaxIteration;
					int iter = 0;
					rationSum = onePlusK * Ak;

					j : while ((iter < maxIter) && (onePlusK < bond))
					{
						++i;
						if (Ak > kThreshold)
						{
							rationSum += (1.0 - onePlusK);
							break j;
						}

						// Calculate the summation to divide by.
						m1 = m1 + ln_snr0 + Math.log(1.0 + (k / deltaFactor)) - ln_snr - Math.log((double)(k + 1));
						++k;
						onePlusK += (m1 > -700.0) ? Math.exp(m1) : 0.0;

						Ak += (expFactor > -700.0) ? Math.exp(expFactor) : 0.0;
						// The denominator series keeps extending with i so that each added SNR
						// term is weighted by the matching threshold sum.
						expFactor = expFactor + u - Math.log((double)i);

						//We have normalized values (divided by ExpSum earlier).
						expValue = (Math.log(Ak) + m1);

						rationSum += (expValue > -700.0) ? Math.exp(expValue) : 0.0;
						if (rationSum > 1.0 - tolerance)
						{
							break j;
						}

						iter++;

						if (iter == maxIter)
						{
							rationSum = 0.0;
							break j;
						}
					}

					result[0] = rationSum;
				}
			}
		}

		/**
		 * The waveform processor evaluator.
		 */
		@Nonnull
		private agi.foundation.Evaluator<ProcessedRadarWaveform> m_waveformProcessorEvaluator;

		/**
		 * The probability of false alarm.
		 */
		private double m_probabilityOfFalseAlarm;

		/**
		 * The linkDelay evaluator.
		 */
		@Nonnull
		private LinkDelayEvaluator m_linkDelayEvaluator;

		/**
		 * A value indicating how the signal to noise ratio (SNR) of the system will be computed.
		 */
		@Nonnull
		private SignalToNoiseRatioComputeMode m_computeMode = SignalToNoiseRatioComputeMode.getDefault();

		/**
		 * A value indicating if the constant false alarm rate calculation is enabled.
		 */
		private boolean m_enableConstantFalseAlarmRate;

		/**
		 * This count is used only when CFAR is enabled.
		 */
		private int m_constantFalseAlarmRateReferenceCellCount;

		/**
		 * In integrated mode, this holds the pulse count for which m_lastDetectionThreshold was
		 * computed.
		 */
		private int m_lastNumberOfPulsesIntegrated;

		/**
		 * A value of negative infinity means no threshold has been computed yet. It fails the
		 * threshold > 0 test, so detection is 0.
		 */
		private double m_lastDetectionThreshold;

		/**
		 * This flag guards dispose against closing the child evaluators twice.
		 */
		private boolean m_isDisposed;
	}
}
