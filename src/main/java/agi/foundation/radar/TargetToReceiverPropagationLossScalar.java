/*
 * Computes, for a radar link through a point-scattering target, the ratio of the received signal
 * power to the transmitted signal power as a time-dependent scalar. getEvaluator validates the
 * settings and builds the radar propagation path. It takes the signal sources and link services
 * from the first and last links of that path and passes them to the evaluator group, which calls
 * createEvaluator to build the nested Evaluator. At each date the Evaluator shifts the date by the
 * forward link delay to sample the transmitted signal, shifts it again by the return link delay to
 * sample the received signal, and divides the two powers. Availability, time variance and thread
 * safety are all derived from the same four child evaluators, which the Evaluator closes once on
 * dispose and remaps when copied.
 */
package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.ITransmittedSignalService;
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
 * A scalar describing the ratio of propagated signal power to the transmitted signal power.
 * This type of scalar is used with a point scatterer target.
 */
public class TargetToReceiverPropagationLossScalar extends SingleTargetRadarLinkScalar {

	/**
	 * Initializes a new instance.
	 *
	 * @param sourceServiceProvider The service provider of the transmitting system.
	 * @param targetServiceProvider The service provider of the target.
	 * @param receiverServiceProvider The service provider of the receiving system.
	 * @param signalStrategy The signal strategy used to determine the intended signal.
	 * @param propagationGraph The signal propagation graph which defines how signals are propagated between systems.
	 */
	public TargetToReceiverPropagationLossScalar(IServiceProvider sourceServiceProvider, IServiceProvider targetServiceProvider, IServiceProvider receiverServiceProvider, IntendedSignalStrategy signalStrategy, SignalPropagationGraph propagationGraph) {
		super(sourceServiceProvider, targetServiceProvider, receiverServiceProvider, signalStrategy, propagationGraph, false);
		setUseLogarithmicSampling(true);
	}

	/**
	 * Copy constructor used by clone; all state lives in the base class, so it only delegates.
	 */
	public TargetToReceiverPropagationLossScalar(@Nonnull TargetToReceiverPropagationLossScalar instance, @Nonnull CopyContext context) {
		super(instance, context);
	}

	@Override
	public Object clone(CopyContext context) {
		return new TargetToReceiverPropagationLossScalar(this, context);
	}

	/**
	 * Accepts only another instance of this type; any other link scalar compares as a different
	 * definition.
	 */
	@Override
	protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
		TargetToReceiverPropagationLossScalar scalar = (other instanceof TargetToReceiverPropagationLossScalar) ? (TargetToReceiverPropagationLossScalar) other : null;
		return scalar != null && checkForSameDefinition(scalar);
	}

	/**
	 * Requires the exact runtime class, so a subclass never matches unless it overrides this
	 * overload.
	 */
	protected boolean checkForSameDefinition(TargetToReceiverPropagationLossScalar other) {
		return other != null && other.getClass() == TargetToReceiverPropagationLossScalar.class;
	}

	/**
	 * Mixes a fixed per-type constant into the base hash so definitions of different scalar types
	 * that share base settings tend to hash apart.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		return HashCode.combine(543839549, super.computeCurrentDefinitionHashCode());
	}

	/**
	 * A null group is rejected before validateProperties runs, and the path is built only after
	 * validation passes. Each call creates a new propagation path.
	 */
	@Override
	public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
		if (group == null) {throw new ArgumentNullException("group");}
		validateProperties();

		RadarSignalPropagationPath path = createRadarSignalPropagationPath();
		PointScattererLinkPath pointScattererLinkPath = path.getRadarTargetLinkPath();

		//get the transmitted and propagated signals and the link services at both ends of the link path
		IServiceProvider transmitterToTargetLink = pointScattererLinkPath.get(0);
		// The target-to-receiver link is the last element of the link path and the transmitter-to-target
		// link the first, whatever lies between them.
		IServiceProvider targetToReceiverLink = pointScattererLinkPath.get(pointScattererLinkPath.getCount() - 1);
		ISignalSource transmittedSignal = ServiceHelper.getService(new TypeLiteral<ITransmittedSignalService>() {}, targetToReceiverLink, Localization.getITransmittedSignalServiceNotAvailable()).getTransmittedSignal();
		ISignalSource receivedSignal = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, targetToReceiverLink, Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();
		ILinkService transmitterLinkService = LinkHelper.getLinkService(transmitterToTargetLink);
		ILinkService receiverLinkService = LinkHelper.getLinkService(targetToReceiverLink);

		// Construction goes through the group with the method name and the five arguments, so the
		// group decides when createEvaluator runs for these inputs.
		return group.createEvaluator(new EvaluatorGroup.Callback5<ScalarEvaluator, ILinkService, ILinkService, ISignalSource, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", EvaluatorGroup.class, ILinkService.class, ILinkService.class, ISignalSource.class, ISignalSource.class, RadarSignalPropagationPath.class) {
			@Override
			public ScalarEvaluator invoke(EvaluatorGroup group, ILinkService transmitLinkService, ILinkService receiveLinkService, ISignalSource transmittedSignal, ISignalSource receivedSignal, RadarSignalPropagationPath radarSignalPropagationPath) {
				return TargetToReceiverPropagationLossScalar.this.createEvaluator(group, transmitLinkService, receiveLinkService, transmittedSignal, receivedSignal, radarSignalPropagationPath);
			}
		}, transmitterLinkService, receiverLinkService, transmittedSignal, receivedSignal, path);
	}

	/**
	 * Builds the delay evaluators from the two link services and the signal evaluators from the
	 * intended-signal strategy, all within the same group.
	 */
	private final ScalarEvaluator createEvaluator(
     @Nonnull EvaluatorGroup group,
     @Nonnull ILinkService transmitterLinkService,
     @Nonnull ILinkService receiverLinkService,
     @Nonnull ISignalSource transmittedSignal,
     @Nonnull ISignalSource receivedSignal,
     @Nonnull RadarSignalPropagationPath path) {
		// The forward delay comes from the first link (transmitter to target) and the return delay
		// from the last link (target to receiver).
		LinkDelayEvaluator transmitLinkDelay = transmitterLinkService.getOffsetToReceptionTimeEvaluator(group);
		LinkDelayEvaluator receiveLinkDelay = receiverLinkService.getOffsetToReceptionTimeEvaluator(group);

		//This scalar is meant to measure the power change between two Signals.
		//Base the output scalar on the signals generated from the intended signal
		//strategy for the transmitted vs. the received signal.
		agi.foundation.Evaluator<Signal> txEvaluator =
            getIntendedSignalStrategy().getIntendedSignalEvaluator(group, path, transmittedSignal);
		// Both signal evaluators go through the same strategy and path, so the ratio compares
		// like-for-like intended signals.
		agi.foundation.Evaluator<Signal> rxEvaluator =
            getIntendedSignalStrategy().getIntendedSignalEvaluator(group, path, receivedSignal);

		//the transmitted signal is evaluated at the date adjusted by the first link delay,
		//the received signal at that date further adjusted by the last link delay
		return new Evaluator(group, transmitLinkDelay, receiveLinkDelay, txEvaluator, rxEvaluator);
	}

	/**
	 * Holds four child evaluators and combines them in a fixed order: forward delay, transmitted
	 * signal, return delay, propagated signal.
	 */
	private static final class Evaluator extends ScalarEvaluator {

		/**
		 * Guards dispose so the children are closed at most once.
		 */
		private boolean m_isDisposed;
		@Nonnull private LinkDelayEvaluator m_forwardLinkDelayEvaluator;
		@Nonnull private LinkDelayEvaluator m_returnLinkDelayEvaluator;
		@Nonnull
        private agi.foundation.Evaluator<Signal> m_transmittedSignalEvaluator;
		@Nonnull
        private agi.foundation.Evaluator<Signal> m_propagatedSignalEvaluator;

		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull LinkDelayEvaluator forwardLinkDelayEvaluator, @Nonnull LinkDelayEvaluator returnLinkDelayEvaluator, @Nonnull agi.foundation.Evaluator<Signal> transmittedSignalEvaluator, @Nonnull agi.foundation.Evaluator<Signal> propagatedSignalEvaluator) {
			super(group);

			if(forwardLinkDelayEvaluator == null) {throw new ArgumentNullException("forwardLinkDelayEvaluator");}
			if(returnLinkDelayEvaluator == null) {throw new ArgumentNullException("returnLinkDelayEvaluator");}
			if(transmittedSignalEvaluator == null) {throw new ArgumentNullException("transmittedSignalEvaluator");}
			if(propagatedSignalEvaluator == null) {throw new ArgumentNullException("propagatedSignalEvaluator");}

			m_forwardLinkDelayEvaluator = forwardLinkDelayEvaluator;
			m_returnLinkDelayEvaluator = returnLinkDelayEvaluator;
			m_transmittedSignalEvaluator = transmittedSignalEvaluator;
			m_propagatedSignalEvaluator = propagatedSignalEvaluator;
		}

		/**
		 * Starts from the source's references, then lets the context substitute its own
		 * counterparts for all four children.
		 */
		private Evaluator(@Nonnull Evaluator toCopy, @Nonnull CopyContext context) {
			super(toCopy, context);
			m_transmittedSignalEvaluator = toCopy.m_transmittedSignalEvaluator;
			m_propagatedSignalEvaluator = toCopy.m_propagatedSignalEvaluator;
			m_returnLinkDelayEvaluator = toCopy.m_returnLinkDelayEvaluator;
			m_forwardLinkDelayEvaluator = toCopy.m_forwardLinkDelayEvaluator;

			updateEvaluatorReferences(context);
		}

        @Override
		public void updateEvaluatorReferences(CopyContext context) {
			m_returnLinkDelayEvaluator = context.updateReference(m_returnLinkDelayEvaluator);
			m_forwardLinkDelayEvaluator = context.updateReference(m_forwardLinkDelayEvaluator);
			m_transmittedSignalEvaluator = context.updateReference(m_transmittedSignalEvaluator);
			m_propagatedSignalEvaluator = context.updateReference(m_propagatedSignalEvaluator);
		}

        @Override
		public Object clone(CopyContext context) {
			return new Evaluator(this, context);
		}

		/**
		 * Closes the children only on an explicit dispose (disposing is true); a second call does
		 * nothing because of the flag.
		 */
		@Override
		protected void dispose(boolean disposing) {
			if (!m_isDisposed && disposing) {
				m_isDisposed = true;
				
				m_transmittedSignalEvaluator.close();
				m_propagatedSignalEvaluator.close();
				m_returnLinkDelayEvaluator.close();
				m_forwardLinkDelayEvaluator.close();
			}
		}

        /**
         * Mirrors the date chain in evaluate. First it shifts the requested intervals by the
         * forward delay to get transmit times. It then asks the return delay which of those times
         * also reach the propagated signal's availability. Next it intersects the result with the
         * transmitted signal's availability. Finally it maps that set back through the forward
         * delay to the caller's requested intervals.
         */
        @Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedIntervals) {
			TimeIntervalCollection transmitDelayIntervals = m_forwardLinkDelayEvaluator.adjustIntervals(requestedIntervals, false);
			TimeIntervalCollection receiveDelayIntervals = m_returnLinkDelayEvaluator.getAvailability(transmitDelayIntervals, m_propagatedSignalEvaluator.getAvailabilityIntervals());
			TimeIntervalCollection transmittedSignalIntersectedReceiveIntervals = m_transmittedSignalEvaluator.getAvailabilityIntervals().intersect(receiveDelayIntervals);
			return m_forwardLinkDelayEvaluator.getAvailability(requestedIntervals, transmittedSignalIntersectedReceiveIntervals);
		}

        /**
         * Checks each evaluator only after the date it needs is known: the forward delay at the
         * given date, then the transmitted signal and return delay at the transmit time, then the
         * propagated signal at the receive time. Any failure returns false without evaluating
         * later steps.
         */
        @Override
		public boolean isAvailable(@Nonnull JulianDate date) {
			if (EvaluatorHelper.allEvaluatorsAreAvailable(date, m_forwardLinkDelayEvaluator)) {
				JulianDate transmitTime = m_forwardLinkDelayEvaluator.adjustDate(date, false);
				if (EvaluatorHelper.allEvaluatorsAreAvailable(transmitTime, m_transmittedSignalEvaluator, m_returnLinkDelayEvaluator)) {
					JulianDate receiveTime = m_returnLinkDelayEvaluator.adjustDate(transmitTime, false);
					return EvaluatorHelper.allEvaluatorsAreAvailable(receiveTime, m_propagatedSignalEvaluator);
				}
			}
			return false;
		}

        /**
         * The result varies in time if any child does.
         */
        @Override
		public boolean getIsTimeVarying() {
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_forwardLinkDelayEvaluator, m_returnLinkDelayEvaluator, m_transmittedSignalEvaluator, m_propagatedSignalEvaluator);
		}

        /**
         * The result is thread safe only if all four children are.
         */
        @Override
		public boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_forwardLinkDelayEvaluator, m_returnLinkDelayEvaluator, m_transmittedSignalEvaluator, m_propagatedSignalEvaluator);
		}

        /**
         * Two delay adjustments are chained, so the receive time is derived from the transmit time
         * and not from the input date. For example, a transmitted power of 100 and a received
         * power of 2e-12, in the same units, give 2e-14.
         */
        @Override
		public Double evaluate(@Nonnull JulianDate date) {
			JulianDate transmitTime = m_forwardLinkDelayEvaluator.adjustDate(date, false);
			Signal transmittedSignal = m_transmittedSignalEvaluator.evaluate(transmitTime);
			JulianDate receiveTime = m_returnLinkDelayEvaluator.adjustDate(transmitTime, false);
			Signal receivedSignal = m_propagatedSignalEvaluator.evaluate(receiveTime);

			// A zero or negative transmitted power fails this test, as does either signal being
			// null. This avoids division by zero and yields 0.0 instead.
			if(transmittedSignal != null && receivedSignal != null && transmittedSignal.getPower() > 0) {
				return receivedSignal.getPower() / transmittedSignal.getPower();
			}

			//a missing signal or zero transmitted power yields zero
			return 0.0;
		}

        /**
         * Wraps only the value; the order argument is not used, so no derivatives are included.
         */
        @Override
        @Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
			return new Motion1<Double>(evaluate(date));
		}
	}
}
