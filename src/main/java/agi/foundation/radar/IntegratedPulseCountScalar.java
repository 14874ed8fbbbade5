package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Creates a time-varying {@link ScalarEvaluator} that supplies the number of pulses accumulated by a radar receiver at a time given as input.
 */
public class IntegratedPulseCountScalar extends SingleTargetRadarLinkScalar
{
					
	/**
	 * Initializes a new instance of the {@link IntegratedPulseCountScalar} class.
	 * @param radarTransmitter The object to use as the source of radar transmission emitted from a {@link RadarTransmitter}; 
	 * this value is typically a {@link RadarTarget} or {@link RadarReceiver}.
	 * @param radarSignalDestination The object to use as the destination of radar transmission received at a {@link RadarReceiver};
	 * this value is typically a {@link RadarTarget} or {@link RadarReceiver}.
	 * @param radarReceiver The radar receiver, which must provide an {@link IProcessedRadarWaveformOutputService}.
	 * @param intendedSignalStrategy The strategy for choosing the intended signal.
	 * @param signalPropagationGraph The signal propagation graph used when evaluating the signals.
	 */
	public IntegratedPulseCountScalar(IServiceProvider radarTransmitter, IServiceProvider radarSignalDestination, IServiceProvider radarReceiver, 
			IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
	{
		// Interference is not evaluated unless the six-argument constructor is used.
		this(radarTransmitter, radarSignalDestination, radarReceiver, intendedSignalStrategy, signalPropagationGraph, false);
	}
	
	/**
	 * Initializes a new instance of the {@link IntegratedPulseCountScalar} class.
	 * @param radarTransmitter The object to use as the source of radar transmission emitted from a {@link RadarTransmitter}; 
	 * this value is typically a {@link RadarTarget} or {@link RadarReceiver}.
	 * @param radarSignalDestination The object to use as the destination of radar transmission received at a {@link RadarReceiver};
	 * this value is typically a {@link RadarTarget} or {@link RadarReceiver}.
	 * @param radarReceiver The radar receiver, which must provide an {@link IProcessedRadarWaveformOutputService}.
	 * @param intendedSignalStrategy The strategy for choosing the intended signal.
	 * @param signalPropagationGraph The signal propagation graph used when evaluating the signals.
	 * @param evaluateInterference Determines if interference should be evaluated.
	 */
	public IntegratedPulseCountScalar(IServiceProvider radarTransmitter, IServiceProvider radarSignalDestination, IServiceProvider radarReceiver, 
			IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph, boolean evaluateInterference)
	{
		super(radarTransmitter, radarSignalDestination, radarReceiver, intendedSignalStrategy, signalPropagationGraph, evaluateInterference);
	}
	
	/**
	 * Initializes a new instance of the {@link IntegratedPulseCountScalar} class as a clone of a given instance using the given context.
	 * @param integratedPulseCountScalar The instance to clone.
	 * @param copyContext The context of the clone.
	 */
	protected IntegratedPulseCountScalar(@Nonnull IntegratedPulseCountScalar integratedPulseCountScalar, @Nonnull CopyContext copyContext) {
		super(integratedPulseCountScalar, copyContext);
	}
	
	@Override
	public Object clone(CopyContext copyContext) {
		return new IntegratedPulseCountScalar(this, copyContext);
	}
	
	@Override
	protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
		IntegratedPulseCountScalar otherScalar = other instanceof IntegratedPulseCountScalar
				? (IntegratedPulseCountScalar) other : null;
		// A scalar of another type never matches; the overload below then checks the exact class.
		return otherScalar != null && checkForSameDefinition(otherScalar);
	}
	
	protected boolean checkForSameDefinition(IntegratedPulseCountScalar other) {
		// Requires the exact class, so a subclass with equal base fields is never the same
		// definition as this class.
		return other != null && other.getClass() == IntegratedPulseCountScalar.class;
	}
	
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The constant keeps this hash apart from sibling link scalars that share the base fields.
		return HashCode.combine(-485783857, super.computeCurrentDefinitionHashCode());
	}
	
	/**
	 * Creates a time-varying {@link ScalarEvaluator}
	 * that supplies the number of pulses accumulated by a radar receiver at a time given as input.
	 * @param group The {@link EvaluatorGroup}
	 * used to create the evaluator.
	 * @return The newly created evaluator instance. If the evaluator is time-varying, its {@link ScalarEvaluator#evaluate(JulianDate) 
	 * evaluate} method will return the number of pulses
	 * integrated by the receiver at the time that its given {@link JulianDate} input represents at the radar receiver location.
	 */
	@Override
	public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}
		// Validation runs before the receiver service lookup, so bad properties are reported
		// first.
		validateProperties();
		// Throws with the localized message when the receiver offers no processed waveform output
		// service.
		IProcessedRadarWaveformOutputService outputService = ServiceHelper.getService(new TypeLiteral<IProcessedRadarWaveformOutputService>(){}, getRadarReceiver(), Localization.getRadarReceiverNoProcessedRadarWaveformOutputService());
		RadarWaveformProcessor outputWaveformProcessor = outputService.getProcessedRadarWaveformOutput();
		// Checked here, before the group is asked to create the evaluator, so the callback never
		// gets a null processor.
		if ( outputWaveformProcessor == null ) {
			throw new IllegalStateException(Localization.getOutputWaveformProcessorNull());
		}
		// The group can cache by callback and argument, so scalars sharing a processor can reuse
		// one evaluator.
		return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, RadarWaveformProcessor>(this, "createEvaluator", //$NON-NLS-1$
				new Class[] { EvaluatorGroup.class, RadarWaveformProcessor.class }) {
			@Override
			public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup, RadarWaveformProcessor waveformProcessor) {
				return IntegratedPulseCountScalar.this.createEvaluator(evaluatorGroup, waveformProcessor);
			}
		}, outputWaveformProcessor);
	}

	@Nonnull
	private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull RadarWaveformProcessor waveformProcessor) {
		// The path is built anew per evaluator; the target link delay maps receiver time to the
		// time used by the processor.
		RadarSignalPropagationPath radarSignalPropagationPath = createRadarSignalPropagationPath();
		LinkDelayEvaluator linkDelayEvaluator = radarSignalPropagationPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(evaluatorGroup);
		agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator = waveformProcessor.getEvaluator(evaluatorGroup, getIntendedSignalStrategy(), 
			radarSignalPropagationPath, getEvaluateInterference());
		
		return new Evaluator(evaluatorGroup, linkDelayEvaluator, waveformProcessorEvaluator);
	}	
	
	/**
	 * Reports the pulse count at the receiver by evaluating the processor at the delay-adjusted
	 * date.
	 */
	private static final class Evaluator extends ScalarEvaluator {
		private boolean m_isDisposed;
		@Nonnull
		private LinkDelayEvaluator m_linkDelayEvaluator;
		@Nonnull
		private agi.foundation.Evaluator<ProcessedRadarWaveform> m_waveformProcessorEvaluator;
		
		public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull LinkDelayEvaluator linkDelayEvaluator, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator) {
			super(evaluatorGroup);
			if (linkDelayEvaluator == null) {
				throw new ArgumentNullException("linkDelayEvaluator");
			}
			if (waveformProcessorEvaluator == null) {
				throw new ArgumentNullException("waveformProcessorEvaluator");
			}
			m_linkDelayEvaluator = linkDelayEvaluator;
			m_waveformProcessorEvaluator = waveformProcessorEvaluator;
		}
		
		/**
		 * References are shared first, then remapped through the context so a copy can point at
		 * copied evaluators.
		 */
		private Evaluator(@Nonnull Evaluator copy, @Nonnull CopyContext copyContext) {
			super(copy, copyContext);
			m_waveformProcessorEvaluator = copy.m_waveformProcessorEvaluator;
			m_linkDelayEvaluator = copy.m_linkDelayEvaluator;
			updateEvaluatorReferences(copyContext);
		}		
		
		@Override
		public void updateEvaluatorReferences(CopyContext copyContext) {

			m_linkDelayEvaluator  = copyContext.updateReference(m_linkDelayEvaluator );
			m_waveformProcessorEvaluator  = copyContext.updateReference(m_waveformProcessorEvaluator );
		}		

		@Override
		public Object clone(CopyContext copyContext) {
			return new Evaluator(this, copyContext);
		}			
		@Override
		protected void dispose(boolean disposing) {
			// Guarded so a second dispose, or a finalizer pass with disposing false, never closes
			// the inner evaluators again.
			if (!m_isDisposed) {
				if (disposing) {
					m_isDisposed = true;

					m_waveformProcessorEvaluator.close();
					m_linkDelayEvaluator.close();
				}
			}
		}
		
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals) {
			// Availability is the processor's intervals mapped through the link delay and limited
			// by the given intervals.
			return m_linkDelayEvaluator.getAvailability(intervals, m_waveformProcessorEvaluator.getAvailabilityIntervals());
		}
		
		@Override
		public boolean isAvailable(@Nonnull JulianDate date) {
			// The link delay must be available at the date itself, and the processor only at the
			// adjusted date, as in evaluate.
			return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator)
				&& EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_waveformProcessorEvaluator);
		}
		
		@Override
		public boolean getIsTimeVarying() {
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
		}
		
		@Override
		public boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
		}

		@Override
		public Double evaluate(@Nonnull JulianDate date) {
			// The date is adjusted with the same flag as in isAvailable, so both look at the same
			// processor time.
			ProcessedRadarWaveform output = m_waveformProcessorEvaluator.evaluate(m_linkDelayEvaluator.adjustDate(date, false));
			// No processed waveform counts as zero pulses rather than an error.
			if ( output == null ) {
				return 0.0;
			} else {
				return (double)output.getNumberOfPulsesIntegrated();
			}
		}
		@Override
		@Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
			// Only the value is supplied; no derivatives are given, whatever order asks
			// for.
			return new Motion1<Double>(evaluate(date));
		}
	}	
}
