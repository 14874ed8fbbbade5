package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/** Scalar that computes the total time the receiver integrates the reflected signal over for fixed capability radars. 
 */   
 public  class PulseIntegrationTimeScalar extends SingleTargetRadarLinkScalar
{
	/**
	 Initializes a new instance of the @PulseIntegrationTimeScalar class.
	 This overload will set @EvaluateInterference to false.
	*/
	public PulseIntegrationTimeScalar(IServiceProvider transmitter, IServiceProvider radarTarget, IServiceProvider receiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
	{
		// Interference is off by default: this overload passes false for evaluateInterference.
		this(transmitter, radarTarget, receiver, intendedSignalStrategy, signalPropagationGraph, false);
	}

	/**
	 Initializes a new instance of the @PulseIntegrationTimeScalar class.	 
	 @param transmitter An object representing the desired transmitter.
	 @param radarTarget An object representing the desired radar target.
	 @param receiver	 An object representing the desired receiver.
	 @param intendedSignalStrategy The strategy to determine intended signal.
	 @param signalPropagationGraph The signal propagation graph.
	 @param evaluateInterference A value indicating if interference should be evaluated or not.
	*/
	public PulseIntegrationTimeScalar(IServiceProvider transmitter, IServiceProvider radarTarget, IServiceProvider receiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph, boolean evaluateInterference)
		
	{
		super(transmitter, radarTarget, receiver, intendedSignalStrategy, signalPropagationGraph, evaluateInterference);
	}

	/**
	 Initializes a new instance of the @PulseIntegrationTimeScalar class.
	 @param pulseIntegrationTimeScalar The instance of @PulseIntegrationTimeScalar to clone.
	 @param context The context for the clone.
	 @see Agi.Foundation.Infrastructure.Copyable
	*/
	public PulseIntegrationTimeScalar(@Nonnull PulseIntegrationTimeScalar pulseIntegrationTimeScalar, @Nonnull CopyContext context)
	{
		super(pulseIntegrationTimeScalar, context);
	}

	/**
	 Creates a copy of the current instance.
	 @param context The context for the copy.
	 @return A cloned instance of the @PulseIntegrationTimeScalar.
	*/
	@Override
	public Object clone(CopyContext context)
	{
		return new PulseIntegrationTimeScalar(this, context);
	}


	/**
	 Checks whether or not the definition of this @PulseIntegrationTimeScalar is the same as another @SingleTargetRadarLinkScalar.
	 @param singleTargetRadarLinkScalar The other @SingleTargetRadarLinkScalar to compare this definition against.
	 @return True if this definition is the same; false otherwise.
	*/
	@Override
	protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar singleTargetRadarLinkScalar)
	{
		// Any argument that is not a PulseIntegrationTimeScalar, including null, yields false
		// before the typed overload runs.
		final PulseIntegrationTimeScalar other = singleTargetRadarLinkScalar instanceof PulseIntegrationTimeScalar ? (PulseIntegrationTimeScalar)singleTargetRadarLinkScalar : null;
		return other != null && checkForSameDefinition(other);
	}

	/**
	 Checks whether or not the definition of this @PulseIntegrationTimeScalar is the same as another @PulseIntegrationTimeScalar.
	 @param singleTargetRadarLinkScalar The other @PulseIntegrationTimeScalar to compare this definition against.
	 @return True if this definition is the same; false otherwise.
	*/
	protected boolean checkForSameDefinition(PulseIntegrationTimeScalar singleTargetRadarLinkScalar)
	{
		// The class must match exactly, so a subclass instance never matches. No fields are
		// compared because this class adds none.
		return singleTargetRadarLinkScalar != null && singleTargetRadarLinkScalar.getClass()==PulseIntegrationTimeScalar.class;
	}

	/**
	 Computes the hash code for the current definition.
	 @return The hash code of the current definition.
	*/
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// A fixed per-class constant is mixed into the base hash, so equal base definitions in
		// different subclasses hash differently.
		return HashCode.combine(632568848, super.computeCurrentDefinitionHashCode());
	}

	/**
	 Gets an evaluator for the integration time of the processed radar waveform produced by the radar receiver.
	 Evaluating it returns zero when no processed waveform is available.
	*/
	@Override
	public ScalarEvaluator getEvaluator(agi.foundation.EvaluatorGroup group)
	{
		if (group==null)
		{
			throw new ArgumentNullException("group");
		}

		// Properties are validated before the receiver is queried for its processed waveform
		// service.
		validateProperties();

		// The localized message is used when the receiver does not provide
		// IProcessedRadarWaveformOutputService.
		final IProcessedRadarWaveformOutputService service = agi.foundation.infrastructure.ServiceHelper.<IProcessedRadarWaveformOutputService>getService(new TypeLiteral<IProcessedRadarWaveformOutputService>(){}, getRadarReceiver(), Localization.getRadarReceiverNoProcessedRadarWaveformOutputService());
		RadarWaveformProcessor outputWaveformProcessor = service.getProcessedRadarWaveformOutput();

		// A missing processor is rejected here, when the evaluator is requested, rather than later
		// at evaluation time.
		if (outputWaveformProcessor==null)
		{
			throw new IllegalStateException(Localization.getOutputWaveformProcessorNull());
		}

		// Creation goes through the group, with the processor as the callback argument, so the
		// group decides when createEvaluator actually runs.
		return group.createEvaluator(new agi.foundation.EvaluatorGroup.Callback1<ScalarEvaluator, RadarWaveformProcessor>(this,"createEvaluator",EvaluatorGroup.class,RadarWaveformProcessor.class){ @Override
		public ScalarEvaluator invoke(agi.foundation.EvaluatorGroup group, RadarWaveformProcessor outputWaveformProcessor)
		{  return PulseIntegrationTimeScalar.this.createEvaluator(group, outputWaveformProcessor);}},outputWaveformProcessor);
	}
	

	@Nonnull
	private final ScalarEvaluator createEvaluator(@Nonnull agi.foundation.EvaluatorGroup group, @Nonnull RadarWaveformProcessor outputWaveformProcessor)
	{
		// One path is built per evaluator and shared by the delay and waveform evaluators, so both
		// describe the same transmitter-target-receiver links.
		RadarSignalPropagationPath radarSignalPropagationPath = createRadarSignalPropagationPath();
		agi.foundation.geometry.LinkDelayEvaluator linkDelayEvaluator = radarSignalPropagationPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(group);
		agi.foundation.Evaluator<ProcessedRadarWaveform> processedOutputWaveformEvaluator = outputWaveformProcessor.getEvaluator(group, getIntendedSignalStrategy(), radarSignalPropagationPath, getEvaluateInterference());

		return new Evaluator(group, linkDelayEvaluator, processedOutputWaveformEvaluator);
	}

	/**
	 * Reports the processed waveform's integration time at the date shifted by the target link
	 * delay.
	 */
	private static final class Evaluator extends agi.foundation.geometry.ScalarEvaluator
	{
		@Nonnull
		private  agi.foundation.geometry.LinkDelayEvaluator m_linkDelayEvaluator;

		@Nonnull
		private  agi.foundation.Evaluator<ProcessedRadarWaveform> m_waveformProcessorEvaluator;

		private boolean m_isDisposed;

		
		public Evaluator(@Nonnull agi.foundation.EvaluatorGroup group, @Nonnull agi.foundation.geometry.LinkDelayEvaluator linkDelayEvaluator, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator)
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
		}

		
		/**
		 * References are copied first and then remapped through the context, so the clone points
		 * at copies of the nested evaluators when the context has them.
		 */
		private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context)
		{
			super(evaluator, context);

			m_waveformProcessorEvaluator = evaluator.m_waveformProcessorEvaluator;
			m_linkDelayEvaluator = evaluator.m_linkDelayEvaluator;

			updateEvaluatorReferences(context);
		}

		
		public void updateEvaluatorReferences(CopyContext context)
		{
			m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
			m_waveformProcessorEvaluator = context.updateReference(m_waveformProcessorEvaluator);
		}

		
		public Object clone(CopyContext context)
		{
			return new Evaluator(this, context);
		}

		/**
		 * This runs once: the flag guards against repeated disposal, and both nested evaluators
		 * are closed together.
		 */
		protected void dispose(boolean disposing)
		{
			if (!m_isDisposed && disposing)
			{
				m_isDisposed = true;

					m_waveformProcessorEvaluator.close();
					m_linkDelayEvaluator.close();
			}
		}

		
		public agi.foundation.time.TimeIntervalCollection getAvailabilityIntervals(agi.foundation.time.TimeIntervalCollection scope)
		{
			// Availability is the link delay's availability constrained by the waveform
			// evaluator's intervals, so both must cover a time.
			return m_linkDelayEvaluator.getAvailability(scope, m_waveformProcessorEvaluator.getAvailabilityIntervals());
		}

		
		public boolean isAvailable(@Nonnull agi.foundation.time.JulianDate date)
		{
			// The delay evaluator is checked at the given date, but the waveform evaluator is
			// checked at the adjusted date, matching what evaluate queries.
			return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator)
				&& agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_waveformProcessorEvaluator);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return agi.foundation.infrastructure.EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
		}

		
		/**
		 * The result is thread safe only when both nested evaluators are.
		 */
		public boolean getIsThreadSafe()
		{
			return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
		}

		@Override
		public Double evaluate(@Nonnull agi.foundation.time.JulianDate date)
		{
			// This uses the same adjustDate(date, false) as isAvailable; if they diverge,
			// availability no longer describes the date that is actually evaluated.
			final ProcessedRadarWaveform waveform = m_waveformProcessorEvaluator.evaluate(m_linkDelayEvaluator.adjustDate(date, false));
			// A null waveform yields 0 instead of an exception, so "no waveform" and a zero
			// integration time look the same.
			if (waveform==null)
			{
				return 0d;
			}

			return waveform.getIntegrationTime();
		}

		@Nonnull
		@Override
		public agi.foundation.Motion1<Double> evaluate(@Nonnull agi.foundation.time.JulianDate date, int order)
		{
			// The order is ignored: only the value is returned, with no derivatives, whatever
			// order is requested.
			return new agi.foundation.Motion1<Double>(evaluate(date));
		}
	}
}
