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
 Representation of the propagation loss for a signal from a radar transmitter to a (point) radar target.
*/
public class TransmitterToTargetPropagationLossScalar extends SingleTargetRadarLinkScalar {
    /** 
     Initializes a new instance of this type.
     
     @param transmitterProvider The data provider of the transmitter that generated the signal.
     @param targetProvider The data provider of the radar target that re-radiated the signal.
     @param receiverProvider The data provider of the receiver that is receiving the signal.
     @param intendedSignalStrategy Strategy for determining the intended signal from the received signals at each point along a radar link path.
     @param propagationGraph A propagation graph that defines the network from which signals are propagating.
    */
    public TransmitterToTargetPropagationLossScalar(IServiceProvider transmitterProvider, IServiceProvider targetProvider, IServiceProvider receiverProvider, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph propagationGraph) {
        // The trailing false is passed through to the base class unchanged; its meaning is defined
        // there, and both scalars in this package pass the same value.
        super(transmitterProvider, targetProvider, receiverProvider, intendedSignalStrategy, propagationGraph, false);
        // Loss is a power ratio that can span many orders of magnitude along a pass, so samples
        // are spread logarithmically rather than linearly.
        setUseLogarithmicSampling(true);
    }

    /** 
     Initializes a new instance of this type to be a copy of the specified instance.
     
     @param supportsCopyFrom Another instance from which to shallow copy the values.
    */
    public TransmitterToTargetPropagationLossScalar(@Nonnull TransmitterToTargetPropagationLossScalar supportsCopyFrom, @Nonnull CopyContext context) {
        // No fields of its own to copy; all definition state lives in the base class.
        super(supportsCopyFrom, context);
    }

    /** 
     Creates a copy of this instance.
     
     @return a clone of this instance
    */
    @Override
    public Object clone(CopyContext context) {
        return new TransmitterToTargetPropagationLossScalar(this, context);
    }

    /** 
     Returns a value indicating whether this instance has the same definition as another instance.
     
     @param other The instance to check against.
     @return True if the instances have the same definition; otherwise false.
    */
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
        // Anything that is not this type, including null, is a different definition; the typed
        // overload below then decides.
        TransmitterToTargetPropagationLossScalar otherScalar = other instanceof TransmitterToTargetPropagationLossScalar ? (TransmitterToTargetPropagationLossScalar) other : null;
        return otherScalar != null && this.checkForSameDefinition(otherScalar);
    }

    /** 
     Returns a value indicating whether this instance has the same definition as another instance.
     
     @param other The instance to check against.
     @return True if the instances have the same definition; otherwise false.
    */
    protected boolean checkForSameDefinition(TransmitterToTargetPropagationLossScalar other) {
        if (other == null) {
            return false;
        }

        // An exact class match is required, so a subclass never compares equal to this type even
        // with the same base definition.
        return other.getClass() == TransmitterToTargetPropagationLossScalar.class;
    }

    /** 
     Computes the hash code for the current object reference definition of this instance.
     
     @return A hash code.
    */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The constant salts the base hash so this scalar and a sibling scalar with identical
        // links and providers hash apart.
        return HashCode.combine(-683779374, super.computeCurrentDefinitionHashCode());
    }

    /** 
     Gets the evaluator for the link scalar.
    */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // Validation comes first so a missing provider or strategy fails here instead of inside
        // the evaluator group's deferred callback.
        validateProperties();

        RadarSignalPropagationPath radarSignalPropagationPath = createRadarSignalPropagationPath();

        // Get the transmitter-to-target link (the first item in the path).
        IServiceProvider transmitterToTargetLink = radarSignalPropagationPath.getRadarTargetLinkPath().get(0);

        // Get the transmitted signal from the transmitter.
        ISignalSource transmittedSignalSource = ServiceHelper.getService(new TypeLiteral<ITransmittedSignalService>() {}, transmitterToTargetLink, Localization.getITransmittedSignalServiceNotAvailable()).getTransmittedSignal();

        // Get the propagated signal.
        ISignalSource propagationSignalSource = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, transmitterToTargetLink, Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();

        // The forward link belongs to the transmitter, the first element of the path, so its delay
        // maps transmit time to arrival at the target.
        ILinkService forwardLinkService = LinkHelper.getLinkService(transmitterToTargetLink);

        // Creation goes through the group so evaluators with equal inputs are shared and cached;
        // the method name and parameter types identify the callback, and all four arguments are
        // resolved before the call.
        return group.createEvaluator(new EvaluatorGroup.Callback4<ScalarEvaluator, ILinkService, ISignalSource, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", new Class[] {EvaluatorGroup.class, ILinkService.class, ISignalSource.class, ISignalSource.class, RadarSignalPropagationPath.class}) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup resolve0, ILinkService resolve1, ISignalSource resolve2, ISignalSource resolve3, RadarSignalPropagationPath resolve4) {return TransmitterToTargetPropagationLossScalar.this.createEvaluator(resolve0, resolve1, resolve2, resolve3, resolve4);}}, forwardLinkService, transmittedSignalSource, propagationSignalSource, radarSignalPropagationPath);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ILinkService linkService, @Nonnull ISignalSource transmittedSignalSource, @Nonnull ISignalSource propagationSignalSource, @Nonnull RadarSignalPropagationPath signalPropagationPath) {
        // The delay evaluator turns a transmit time into the time the signal arrives at the far
        // end of the forward link.
        LinkDelayEvaluator forwardLinkDelayEvaluator = linkService.getOffsetToReceptionTimeEvaluator(evaluatorGroup);
        // Get the transmitted signal.
        agi.foundation.Evaluator<Signal> transmittedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, signalPropagationPath, transmittedSignalSource);

        // Both signals use the same intended-signal strategy and path, so they describe the same
        // signal at its two ends.
        agi.foundation.Evaluator<Signal> propagatedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, signalPropagationPath, propagationSignalSource);

        // The constructor rejects any null evaluator, so the group cannot cache a half-built
        // instance.
        return new Evaluator(evaluatorGroup, forwardLinkDelayEvaluator, transmittedSignalEvaluator, propagatedSignalEvaluator);
    }

    //region Evaluator

    private static final class Evaluator extends ScalarEvaluator {
        // Used to compute transmitted signal power.
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_transmittedSignalEvaluator;

        // Used to compute propagation signal power. (Computed at the reception time).
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_propagatedSignalEvaluator;

        // Used to compute the forward link delay.
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;

        /**
         * Guards against closing the child evaluators twice when dispose runs more than once.
         */
        private boolean m_isDisposed;

        //#region Constructor
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull LinkDelayEvaluator linkDelayEvaluator, @Nonnull agi.foundation.Evaluator<Signal> transmittedSignalEvaluator, @Nonnull agi.foundation.Evaluator<Signal> propagatedSignalEvaluator)
        {
            super(evaluatorGroup);

            if (linkDelayEvaluator == null) {
                throw new ArgumentNullException("linkDelayEvaluator");
            }

            if (transmittedSignalEvaluator == null) {
                throw new ArgumentNullException("transmittedSignalEvaluator");
            }

            if (propagatedSignalEvaluator == null) {
                throw new ArgumentNullException("propagatedSignalEvaluator");
            }

            m_linkDelayEvaluator = linkDelayEvaluator;
            m_transmittedSignalEvaluator = transmittedSignalEvaluator;
            m_propagatedSignalEvaluator = propagatedSignalEvaluator;
        }

        /**
         * Fields are first copied as-is and then remapped, so a clone within a copy context points
         * to the cloned children, not the originals.
         */
        private Evaluator(@Nonnull Evaluator supportsCloneFrom, @Nonnull CopyContext context) {
            super(supportsCloneFrom, context);

            // Use the default copy constructor for the managed memory references and then update them **MANUALLY** below.
            m_transmittedSignalEvaluator = supportsCloneFrom.m_transmittedSignalEvaluator;
            m_propagatedSignalEvaluator = supportsCloneFrom.m_propagatedSignalEvaluator;
            m_linkDelayEvaluator = supportsCloneFrom.m_linkDelayEvaluator;

            updateEvaluatorReferences(context);
        }
        //#endregion

        /** 
         Updates any evaluator references for this object using the mapping in the <paramref name="context"/>.
         @param context The copy context that contains the relevant evaluator reference mappings.
        */
        public void updateEvaluatorReferences(CopyContext context) {
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_transmittedSignalEvaluator = context.updateReference(m_transmittedSignalEvaluator);
            m_propagatedSignalEvaluator = context.updateReference(m_propagatedSignalEvaluator);
        }

        /** 
         Creates a new instance as a copy of the current instance.
        
         @return A new instance as a copy of the current instance.
        */
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        /**
         * Children are closed only on an explicit dispose; the flag makes repeated calls harmless.
         */
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                // The two signal evaluators and the delay evaluator are all closed; each must be
                // closed exactly once, which the flag ensures.
                m_transmittedSignalEvaluator.close();
                m_propagatedSignalEvaluator.close();

                m_linkDelayEvaluator.close();
            }
        }

        /** 
         Returns a collection of time intervals representing when this evaluator is available using
         the input <paramref name="wantedTimes"/>.
         
         @param wantedTimes The requested time extents of the evaluator availability.
         @return a collection of <see cref="TimeInterval"/> objects covering the times of availability.
        */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection wantedTimes) {
            // Transmitted signal evaluator availability.
            TimeIntervalCollection transmittedSignalEvaluatorAvailabilityIntervals = EvaluatorHelper.getAvailabilityIntervals(wantedTimes, m_transmittedSignalEvaluator);

            // Propagated signal evaluator availability.
            TimeIntervalCollection propagatedSignalEvaluatorAvailabilityIntervals = m_linkDelayEvaluator.getAvailability(transmittedSignalEvaluatorAvailabilityIntervals, m_propagatedSignalEvaluator.getAvailabilityIntervals());

            // Return the intersection of both.
            return transmittedSignalEvaluatorAvailabilityIntervals.intersect(propagatedSignalEvaluatorAvailabilityIntervals);
        }

        /** 
         Returns a value indicating whether this evaluator is available at the specified date.
         @param date The date in question.
         
         @return <see langword="true"/> if the evaluator is available; otherwise, <see langword="false"/>.
        */
        public boolean isAvailable(@Nonnull JulianDate date) {
            // Available only if the transmitted signal is available at the given time and
            // the propagated signal is available at the reception time.
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_transmittedSignalEvaluator, m_linkDelayEvaluator) && EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_propagatedSignalEvaluator);
        }

        /** 
         Gets a value indicating whether this evaluator's output will change with time.
         
         @return <see langword="true"/> if time varying; otherwise, <see langword="false"/>.
        */
        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_transmittedSignalEvaluator, m_linkDelayEvaluator, m_propagatedSignalEvaluator);
        }

        /** 
         Gets a value indicating whether this evaluator is thread safe and can be accessed by multiple threads.
         
         @return <see langword="true"/> if thread safe; otherwise, <see langword="false"/>.
        */
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_transmittedSignalEvaluator, m_linkDelayEvaluator, m_propagatedSignalEvaluator);
        }

        /** 
         Gets the value of the property at the specified time.
         
         @param date The date for which to retrieve the value.
         @return The value of the property at the specified date.
        */
        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            // Get the transmitted signal.
            Signal transmittedSignal = m_transmittedSignalEvaluator.evaluate(date);

            // Get the reception time.
            JulianDate receptionDate = m_linkDelayEvaluator.adjustDate(date, false);

            // Get the propagated signal.
            Signal propagatedSignal = m_propagatedSignalEvaluator.evaluate(receptionDate);

            // Zero is returned when either signal is missing or the transmitted power is not
            // positive, so division by zero or a negative ratio never occurs.
            double propagationLoss = 0.0;
            if (transmittedSignal != null && propagatedSignal != null && transmittedSignal.getPower() > 0) {
                // Loss is a linear ratio of received to transmitted power, e.g. 1e-9 W arriving
                // from 1e3 W gives 1e-12; 1 means no loss.
                propagationLoss = propagatedSignal.getPower() / transmittedSignal.getPower();
            }

            // No conversion to decibels is applied; the value stays linear.
            return propagationLoss;
        }

        /** 
         Gets the value of the property and its derivatives at the specified time.
         
         @param date The date for which to retrieve the value.
         @param numberOfDerivatives The number of time derivatives to calculate.
         @return The motion of the property at the specified date.
        */
        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int numberOfDerivatives) {
            // Only the value is produced; numberOfDerivatives is ignored, so no derivatives are
            // returned even when requested.
            return new Motion1<Double>(evaluate(date));
        }
    }

    //#endregion
}
