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
 Representation of the isotropic power for a signal from a radar transmitter to a (point) radar target.
*/
public class TransmitterToTargetReceivedIsotropicPowerScalar extends SingleTargetRadarLinkScalar {
    /** 
     Initializes a new instance of this type.
     
     @param transmitterProvider The data provider of the transmitter.
     @param targetProvider The data provider of the radar target.
     @param receiverProvider The data provider of the receiver.
     @param intendedSignalStrategy Strategy for determining the intended signal from the received signals at each point along a radar link path.
     @param propagationGraph A propagation graph that defines the network from which signals are propagating.
    */
    public TransmitterToTargetReceivedIsotropicPowerScalar(IServiceProvider transmitterProvider, IServiceProvider targetProvider, IServiceProvider receiverProvider, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph propagationGraph) {
        // The trailing false matches the loss scalar; its meaning is defined by the base class.
        super(transmitterProvider, targetProvider, receiverProvider, intendedSignalStrategy, propagationGraph, false);
        // Received power varies over many orders of magnitude, so samples are spread
        // logarithmically.
        setUseLogarithmicSampling(true);
    }

    /** 
     Initializes a new instance of this type to be a copy of the specified instance.
     
     @param supportsCopyFrom Another instance from which to shallow copy the values.
    */
    public TransmitterToTargetReceivedIsotropicPowerScalar(@Nonnull TransmitterToTargetReceivedIsotropicPowerScalar supportsCopyFrom, @Nonnull CopyContext context) {
        super(supportsCopyFrom, context);
    }

    /** 
     Creates a copy of this instance.
     
     @return a clone of this instance
    */
    @Override
    public Object clone(CopyContext context) {
        return new TransmitterToTargetReceivedIsotropicPowerScalar(this, context);
    }

    /** 
     Returns a value indicating whether this instance has the same definition as another instance.
     
     @param other The instance to check against.
     @return True if the instances have the same definition; otherwise false.
    */
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
        // A non-matching type, including null, never shares a definition; the typed overload
        // decides the rest.
        TransmitterToTargetReceivedIsotropicPowerScalar otherScalar = other instanceof TransmitterToTargetReceivedIsotropicPowerScalar ? (TransmitterToTargetReceivedIsotropicPowerScalar) other : null;
        return otherScalar != null && this.checkForSameDefinition(otherScalar);
    }

    /** 
     Returns a value indicating whether this instance has the same definition as another instance.
     
     @param other The instance to check against.
     @return True if the instances have the same definition; otherwise false.
    */
    protected boolean checkForSameDefinition(TransmitterToTargetReceivedIsotropicPowerScalar other) {
        if (other == null) {
            return false;
        }

        // An exact class match is required, so subclasses are never equal to this type.
        return other.getClass() == TransmitterToTargetReceivedIsotropicPowerScalar.class;
    }

    /** 
     Computes the hash code for the current object reference definition of this instance.
     
     @return A hash code.
    */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The constant differs from the loss scalar's so the two scalars with the same providers
        // hash apart.
        return HashCode.combine(-684857483, super.computeCurrentDefinitionHashCode());
    }

    /** 
     Gets the evaluator for the link scalar.
    */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // Validate all required properties.
        validateProperties();

        // The path's first element is the transmitter; the target follows along the radar target
        // link path.
        RadarSignalPropagationPath radarSignalPropagationPath = createRadarSignalPropagationPath();

        // Get the transmitter-to-target link (the first item in the path).
        IServiceProvider transmitterToTargetLink = radarSignalPropagationPath.getRadarTargetLinkPath().get(0);

        // Get the propagated signal source from the transmitter.
        ISignalSource propagatedSignalSource = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, transmitterToTargetLink, Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();

        // The transmitter's link service gives the delay from transmission to arrival at the
        // target.
        ILinkService forwardLinkService = LinkHelper.getLinkService(transmitterToTargetLink);

        // The group caches the evaluator under this method name and signature, so the name string
        // must match the method below.
        return group.createEvaluator(new EvaluatorGroup.Callback3<ScalarEvaluator, ILinkService, ISignalSource, RadarSignalPropagationPath>(this, "createTransmitEvaluator", new Class[] {EvaluatorGroup.class, ILinkService.class, ISignalSource.class, RadarSignalPropagationPath.class}) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup resolve0, ILinkService resolve1, ISignalSource resolve2, RadarSignalPropagationPath resolve3) {return TransmitterToTargetReceivedIsotropicPowerScalar.this.createTransmitEvaluator(resolve0, resolve1, resolve2, resolve3);}}, forwardLinkService, propagatedSignalSource, radarSignalPropagationPath);
    }

    @Nonnull
    private ScalarEvaluator createTransmitEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ILinkService forwardLinkService, @Nonnull ISignalSource propagationSignalSource, @Nonnull RadarSignalPropagationPath signalPropagationPath) {
        // Unlike the loss scalar, no transmitted-signal evaluator is made; only the signal
        // arriving at the target is needed.
        LinkDelayEvaluator forwardLinkDelayEvaluator = forwardLinkService.getOffsetToReceptionTimeEvaluator(evaluatorGroup);

        agi.foundation.Evaluator<Signal> propagatedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, signalPropagationPath, propagationSignalSource);

        // The constructor rejects a null delay or signal evaluator.
        return new Evaluator(evaluatorGroup, forwardLinkDelayEvaluator, propagatedSignalEvaluator);
    }

    //region Evaluator

    private static final class Evaluator extends ScalarEvaluator {
        // Used to compute the isotropic power of propagated signal.
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_signalEvaluator;

        // Used to compute the forward link delay.
        @Nonnull
        private LinkDelayEvaluator m_forwardLinkDelayEvaluator;

        /**
         * Keeps dispose idempotent so each child is closed once.
         */
        private boolean m_isDisposed;

        //#region Constructor
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull LinkDelayEvaluator forwardLinkDelayEvaluator, @Nonnull agi.foundation.Evaluator<Signal> signalEvaluator) {
            super(evaluatorGroup);

            if (forwardLinkDelayEvaluator == null) {
                throw new ArgumentNullException("forwardLinkDelayEvaluator");
            }

            if (signalEvaluator == null) {
                throw new ArgumentNullException("signalEvaluator");
            }

            m_forwardLinkDelayEvaluator = forwardLinkDelayEvaluator;
            m_signalEvaluator = signalEvaluator;
        }

        /**
         * Fields are copied and then remapped through the context so a clone refers to the cloned
         * children.
         */
        private Evaluator(@Nonnull Evaluator supportsCloneFrom, @Nonnull CopyContext context) {
            super(supportsCloneFrom, context);

            // Use the default copy constructor for the managed memory references and then update them **MANUALLY** below.
            m_signalEvaluator = supportsCloneFrom.m_signalEvaluator;
            m_forwardLinkDelayEvaluator = supportsCloneFrom.m_forwardLinkDelayEvaluator;

            updateEvaluatorReferences(context);
        }
        //#endregion

        /** 
         Updates any evaluator references for this object using the mapping in the <paramref name="context"/>.
         @param context The copy context that contains the relevant evaluator reference mappings.
        */
        public void updateEvaluatorReferences(CopyContext context) {
            m_signalEvaluator = context.updateReference(m_signalEvaluator);
            m_forwardLinkDelayEvaluator = context.updateReference(m_forwardLinkDelayEvaluator);
        }

        /** 
         Creates a new instance as a copy of the current instance.
        
         @return A new instance as a copy of the current instance.
        */
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        /**
         * Children are closed only on an explicit dispose and only the first time.
         */
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_signalEvaluator.close();
                m_forwardLinkDelayEvaluator.close();
            }
        }

        /** 
         Returns a collection of time intervals representing when this evaluator is available using
         the input <paramref name="wantedTimes"/>.
         
         @param wantedTimes The requested time extents of the evaluator availability.
         @return a collection of <see cref="TimeInterval"/> objects covering the times of availability.
        */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection wantedTimes) {
            // Return the extents where the input times and all evaluators are available.
            return m_forwardLinkDelayEvaluator.getAvailability(wantedTimes, m_signalEvaluator.getAvailabilityIntervals());
        }

        /** 
         Returns a value indicating whether this evaluator is available at the specified date.
         @param date The date in question.
         
         @return <see langword="true"/> if the evaluator is available; otherwise, <see langword="false"/>.
        */
        public boolean isAvailable(@Nonnull JulianDate date) {
            // The delay must be available at the transmit time, while the signal is checked at the
            // shifted reception time.
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_forwardLinkDelayEvaluator) && EvaluatorHelper.allEvaluatorsAreAvailable(m_forwardLinkDelayEvaluator.adjustDate(date, false), m_signalEvaluator);
        }

        /** 
         Gets a value indicating whether this evaluator's output will change with time.
         
         @return <see langword="true"/> if time varying; otherwise, <see langword="false"/>.
        */
        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_forwardLinkDelayEvaluator, m_signalEvaluator);
        }

        /** 
         Gets a value indicating whether this evaluator is thread safe and can be accessed by multiple threads.
         
         @return <see langword="true"/> if thread safe; otherwise, <see langword="false"/>.
        */
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_forwardLinkDelayEvaluator, m_signalEvaluator);
        }

        /** 
         Gets the value of the property at the specified time.
         
         @param date The date for which to retrieve the value.
         @return The value of the property at the specified date.
        */
        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            // Get the signal reception time.
            JulianDate receptionDate = m_forwardLinkDelayEvaluator.adjustDate(date, false);

            // Get the signal power at the time of reception, using the selection strategy to choose the intended signal.
            Signal signal = m_signalEvaluator.evaluate(receptionDate);

            // A missing intended signal yields zero power rather than an error.
            double isotropicPower = 0.0;
            if (signal != null) {
                // Power is the signal's own value at reception, unscaled by any antenna gain.
                isotropicPower = signal.getPower();
            }

            return isotropicPower;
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
            // Derivatives are never computed; only the value is returned whatever
            // numberOfDerivatives asks for.
            return new Motion1<Double>(evaluate(date));
        }
    }

    //#endregion
}
