package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.Signal;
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
 * A scalar describing the power of the signal received at an isotropic
 * (constant-gain, 0 dBi) antenna. This type of scalar is used with a
 * point scatterer target.
 */
public class TargetToReceiverReceivedIsotropicPowerScalar extends SingleTargetRadarLinkScalar {

	/**
	 * Initializes a new instance.
	 *
	 * @param sourceServiceProvider The service provider of the transmitting system.
	 * @param targetServiceProvider The service provider of the target.
	 * @param receiverServiceProvider The service provider of the receiving system.
	 * @param signalStrategy The signal strategy used to determine the intended signal.
	 * @param propagationGraph The signal propagation graph which defines how signals are propagated between systems.
	 */
	public TargetToReceiverReceivedIsotropicPowerScalar(IServiceProvider sourceServiceProvider, IServiceProvider targetServiceProvider, IServiceProvider receiverServiceProvider, IntendedSignalStrategy signalStrategy, SignalPropagationGraph propagationGraph) {
		// The final constructor argument is passed as false; the base class gives it meaning.
		super(sourceServiceProvider, targetServiceProvider, receiverServiceProvider, signalStrategy, propagationGraph, false);
		// Logarithmic sampling suits a received power that can vary over many orders of magnitude.
		setUseLogarithmicSampling(true);
	}

	public TargetToReceiverReceivedIsotropicPowerScalar(@Nonnull TargetToReceiverReceivedIsotropicPowerScalar instance, @Nonnull CopyContext context) {
		super(instance, context);
	}

    @Override
	public Object clone(CopyContext context) {
		return new TargetToReceiverReceivedIsotropicPowerScalar(this, context);
	}

	@Override
	protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
		// Filters out other scalar kinds; the exact-type test is in the typed overload.
		TargetToReceiverReceivedIsotropicPowerScalar scalar = (other instanceof TargetToReceiverReceivedIsotropicPowerScalar) ? (TargetToReceiverReceivedIsotropicPowerScalar) other : null;
		return scalar != null && checkForSameDefinition(scalar);
	}

	protected boolean checkForSameDefinition(TargetToReceiverReceivedIsotropicPowerScalar other) {
		// Exact class comparison, so subclasses are never equal unless they override this method.
		return other != null && other.getClass() == TargetToReceiverReceivedIsotropicPowerScalar.class;
	}

	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The fixed seed separates this scalar's hash from sibling scalars with the same base
		// definition.
		return HashCode.combine(358377744, super.computeCurrentDefinitionHashCode());
	}

	@Override
	public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
		if (group == null) {throw new ArgumentNullException("group");}
		validateProperties();

		RadarSignalPropagationPath path = createRadarSignalPropagationPath();
		PointScattererLinkPath pointScattererLinkPath = path.getRadarTargetLinkPath();

		//get the propagated signal at the last element of the link path
		IServiceProvider targetToReceiverLink = pointScattererLinkPath.get(pointScattererLinkPath.getCount() - 1);
		// Only the target-to-receiver link, the last element of the path, is needed, because this scalar
		// reports received power and not a ratio.
		ISignalSource propagatedSignal = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, targetToReceiverLink, Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();

		// Inputs are passed through the callback so the group can share one evaluator for
		// identical arguments.
		return group.createEvaluator(new EvaluatorGroup.Callback2<ScalarEvaluator, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", EvaluatorGroup.class, ISignalSource.class, RadarSignalPropagationPath.class) {
			@Override
			public ScalarEvaluator invoke(EvaluatorGroup group, ISignalSource propagatedSignal, RadarSignalPropagationPath radarSignalPropagationPath) {
				return TargetToReceiverReceivedIsotropicPowerScalar.this.createEvaluator(group, propagatedSignal, radarSignalPropagationPath);
			}
		}, propagatedSignal, path);
	}

	@Nonnull
	private final ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ISignalSource propagatedSignal, @Nonnull RadarSignalPropagationPath path) {
		// Unlike the loss scalar, a single delay for the whole link path is used, not one delay
		// per end.
		LinkDelayEvaluator receiveLinkDelay = path.getRadarTargetLinkPath().getLinkPathDelayEvaluator(group);

		//This scalar is meant to measure the power of a Signal.
		//Base the output scalar on the signals generated from the intended signal
		//strategy for the received signal.
		agi.foundation.Evaluator<Signal> receivedSignalEvaluator =
            getIntendedSignalStrategy().getIntendedSignalEvaluator(group, path, propagatedSignal);

		//the received signal is evaluated at the date adjusted by the link path delay
		return new Evaluator(group, receiveLinkDelay, receivedSignalEvaluator);
	}

	/**
	 * Returns the intended signal's power at the receiver, evaluated at the date shifted by the
	 * link path delay.
	 */
	private static final class Evaluator extends ScalarEvaluator {

		/**
		 * Guards dispose so the wrapped evaluators are closed at most once.
		 */
		private boolean m_isDisposed;
		@Nonnull private LinkDelayEvaluator m_linkDelayEvaluator;
		@Nonnull
        private agi.foundation.Evaluator<Signal> m_signalEvaluator;

		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull LinkDelayEvaluator linkDelayEvaluator, @Nonnull agi.foundation.Evaluator<Signal> signalEvaluator) {
			super(group);

			if(linkDelayEvaluator == null) {throw new ArgumentNullException("linkDelayEvaluator");}
			if(signalEvaluator == null) {throw new ArgumentNullException("signalEvaluator");}

			m_linkDelayEvaluator = linkDelayEvaluator;
			m_signalEvaluator = signalEvaluator;
		}

		/**
		 * References are copied and then remapped through the context, so the clone follows the
		 * context's rule for shared evaluators.
		 */
		private Evaluator(@Nonnull Evaluator toCopy, @Nonnull CopyContext context) {
			super(toCopy, context);

			m_signalEvaluator = toCopy.m_signalEvaluator;
			m_linkDelayEvaluator = toCopy.m_linkDelayEvaluator;

			updateEvaluatorReferences(context);
		}

        @Override
		public void updateEvaluatorReferences(CopyContext context) {
			// Both fields must be remapped; a field left out would still refer to the original's
			// evaluator after a copy.
			m_signalEvaluator = context.updateReference(m_signalEvaluator);
			m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
		}

        @Override
		public Object clone(CopyContext context) {
			return new Evaluator(this, context);
		}

		@Override
		protected void dispose(boolean disposing) {
			if (!m_isDisposed && disposing) {
				m_isDisposed = true;
				
				m_signalEvaluator.close();
				m_linkDelayEvaluator.close();
			}
		}

        @Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedIntervals) {
			// The delay evaluator maps the signal's availability back onto the requested times, so
			// the result needs no further intersection.
			return m_linkDelayEvaluator.getAvailability(requestedIntervals, m_signalEvaluator.getAvailabilityIntervals());
		}

        @Override
		public boolean isAvailable(@Nonnull JulianDate date) {
			// The delay must be available before it can shift the date; the signal is then checked
			// at the shifted time, not the requested one.
			if (EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator)) {
				JulianDate adjustedDate = m_linkDelayEvaluator.adjustDate(date, false);
				return EvaluatorHelper.allEvaluatorsAreAvailable(adjustedDate, m_signalEvaluator);
			} else {
				return false;
			}
		}

        @Override
		public boolean getIsTimeVarying() {
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_signalEvaluator);
		}

        @Override
		public boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_signalEvaluator);
		}

        @Override
		public Double evaluate(@Nonnull JulianDate date) {
			JulianDate time = m_linkDelayEvaluator.adjustDate(date, false);
			Signal receivedSignal = m_signalEvaluator.evaluate(time);

			// A null signal gives 0.0 instead of throwing, so unavailable reception reads as zero
			// power.
			if(receivedSignal != null) {
				return receivedSignal.getPower();
			}

			//no received signal yields zero power
			return 0.0;
		}

        @Override
        @Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
			// Only the value is returned; the requested order is ignored and no derivatives are
			// supplied.
			return new Motion1<Double>(evaluate(date));
		}
	}
}
