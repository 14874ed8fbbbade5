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
import agi.foundation.communications.SignalDopplerShiftData;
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
 * Outputs a scalar that is the Doppler shift of the signal transmitted by a radar transmitter to a target as it is perceived at the
 * target.
 * 
 * Unlike {@link TransmitterToTargetDopplerFrequencyScalar}, which outputs the Doppler-shifted frequency,
 * this scalar outputs just the Doppler shift.
 * It returns the last value of {@link SignalDopplerShiftData} on the propagated signal, or zero if there is none.
 * 
 * Units: Hz, type: Double
 * Output : Motion1 of Double
 * 
 */
public class TransmitterToTargetDopplerShiftScalar extends SingleTargetRadarLinkScalar {
        /**
     * Creates a transmitter-to-target Doppler shift scalar.
     * @param radarTransmitterProvider The service provider for the site that will transmit the signal in the ideal radar link.
     *                                 Typically, this could be the provider for the signal radar transmitter.
     * @param targetProvider The service provider for the site that will serve as the target of the link.
     * @param receiverProvider The service provider for the site that will do the signal processing at the end of the radar link.
     * @param intendedSignalStrategy The strategy for identifying the intended signal.
     * @param graph The signal propagation computation.
     *               The same signal propagation graph must be given to all objects involved in the computation of the signal that will finally
     *               reach a receiver.
     */
    public TransmitterToTargetDopplerShiftScalar(
            IServiceProvider radarTransmitterProvider,
            IServiceProvider targetProvider,
            IServiceProvider receiverProvider,
            IntendedSignalStrategy intendedSignalStrategy,
            SignalPropagationGraph graph) {
                // The final false is passed on to the base class unchanged; its meaning is set
                // there.
                super(radarTransmitterProvider,
                        targetProvider,
                        receiverProvider,
                        intendedSignalStrategy,
                        graph,
                        false);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param source Instance to clone
     * @param context Context for new instance
     */
    public TransmitterToTargetDopplerShiftScalar(@Nonnull TransmitterToTargetDopplerShiftScalar source, @Nonnull CopyContext context) {
        super(source, context);
    }

    /**
     * Creates a new instance of this type that is a deep copy of this instance.
     * @param context Information about the in-progress copy operation
     * @return The new cloned instance.
     */
    @Override
    public Object clone(CopyContext context) {
        return new TransmitterToTargetDopplerShiftScalar(this, context);
    }

    /**
     * A method that is called by checkForSameDefinition() (which is in the base class) to determine if {@code definition} is for the
     * same type.
     * In the base class's checkForSameDefinition() it ensures that {@code definition} is the same type.
     * This method is intended to be overridden to ensure that the type-specific portion (which is not covered in the base class's
     * checkForSameDefinition()) is the same type as well.
     * @param definition The definition to compare.
     * @return {@code true} if {@code definition} is of the same type; {@code false} otherwise.
     */
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar definition) {
        // A definition of another type, or null, yields null here and so compares as different.
        TransmitterToTargetDopplerShiftScalar scalarDefinition = definition instanceof TransmitterToTargetDopplerShiftScalar ? (TransmitterToTargetDopplerShiftScalar)definition : null;
        return scalarDefinition != null && checkForSameDefinition(scalarDefinition);
    }

    /**
     * A method that is called by checkForSameDefinition(SingleTargetRadarLinkScalar) to determine if {@code definition} is for the
     * same type.
     * The default implementation verifies that {@code definition} is exactly the same type.
     * If it isn't, it returns {@code false}.
     * Derived classes can override this method to allow for derived types.
     * If so, they should call super.checkForSameDefinition(definition) first, unless it is correct to bypass
     * the normal type checking.
     * @param definition The definition to compare.
     * @return {@code true} if both definitions are of the same type; {@code false} otherwise.
     */
    protected boolean checkForSameDefinition(TransmitterToTargetDopplerShiftScalar definition) {
        // An exact class match rules out subclasses unless they override this method.
        return definition != null && definition.getClass() == TransmitterToTargetDopplerShiftScalar.class;
    }

    /**
     * Computes a hash code of the definition for current values.
     * @return The computed hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The constant separates this type's hash from the frequency scalar, which shares the same
        // base-class state.
        return HashCode.combine(
                -285879544,
                super.computeCurrentDefinitionHashCode());
    }

    /**
     * Creates an evaluator that outputs the Doppler shift of the signal from the radar transmitter as it is received at the target.
     * @param group The group with which the evaluator should be associated.
     * @throws agi.foundation.compatibility.ArgumentNullException group is {@code null}.
     * @return An evaluator for the Doppler shift at the target.
     */
    @Override
    public ScalarEvaluator getEvaluator(
            EvaluatorGroup group) {
         if (group == null) {
            throw new ArgumentNullException("group");
        }
        this.validateProperties();

        RadarSignalPropagationPath propagationPath = this.createRadarSignalPropagationPath();

        // Index 0 of the target link path supplies both the propagated signal and the link service
        // used for the delay.
        IServiceProvider transmitterToTargetLink = propagationPath.getRadarTargetLinkPath().get(0);
        ISignalSource signalAtTargetSource = ServiceHelper.getService(
                new TypeLiteral<IPropagatedSignalService>(){},
                transmitterToTargetLink,
                Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();

        // The link service supplies the delay that maps a transmit time to the reception time.
        ILinkService linkService = LinkHelper.getLinkService(transmitterToTargetLink);

        return group.createEvaluator(
                new EvaluatorGroup.Callback3<ScalarEvaluator, ILinkService, ISignalSource, RadarSignalPropagationPath>(
                        this,
                        "createEvaluator",
                        new Class[]{EvaluatorGroup.class, ILinkService.class, ISignalSource.class, RadarSignalPropagationPath.class}) {

                            @Override
                            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup,
                                                          ILinkService linkService,
                                                          ISignalSource signalAtTarget,
                                                          RadarSignalPropagationPath propagationPath) {
                                return createEvaluator(evaluatorGroup,
                                        linkService,
                                        signalAtTarget,
                                        propagationPath);
                            }
        }, linkService, signalAtTargetSource, propagationPath);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(
            @Nonnull EvaluatorGroup evaluatorGroup,
            @Nonnull ILinkService linkService,
            @Nonnull ISignalSource signalAtTarget,
            @Nonnull RadarSignalPropagationPath propagationPath) {
        // The offset-to-reception-time evaluator shifts a transmit date forward by the link delay.
        LinkDelayEvaluator radarTransmitterToTargetDelayEvaluator = linkService.getOffsetToReceptionTimeEvaluator(evaluatorGroup);
        agi.foundation.Evaluator<Signal> intendedSignalAtTarget  = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup,
                propagationPath, signalAtTarget);

        return new Evaluator(evaluatorGroup, radarTransmitterToTargetDelayEvaluator, intendedSignalAtTarget);
    }
    
    /**
     * Reports the last Doppler shift recorded on the intended signal at the reception time, not
     * the shifted frequency itself.
     */
    private static final class Evaluator extends ScalarEvaluator {
        public Evaluator(
            @Nonnull EvaluatorGroup group,
            @Nonnull LinkDelayEvaluator linkDelayEvaluator,
            @Nonnull agi.foundation.Evaluator<Signal> propagatedSignalEvaluator) {
            super(group);
            if (linkDelayEvaluator == null) {throw new ArgumentNullException("linkDelayEvaluator");}
            if (propagatedSignalEvaluator == null) {throw new ArgumentNullException("propagatedSignalEvaluator");}
            m_linkDelayEvaluator = linkDelayEvaluator;
            m_propagatedSignalEvaluator = propagatedSignalEvaluator;
        }

        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
            super(source, context);
            m_propagatedSignalEvaluator = source.m_propagatedSignalEvaluator;
            m_linkDelayEvaluator = source.m_linkDelayEvaluator;
            // References to the child evaluators are remapped after copying, so the copy points at
            // the context's copies.
            this.updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_propagatedSignalEvaluator = context.updateReference(m_propagatedSignalEvaluator);
        }

        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag makes dispose idempotent; a second call does not close the child evaluators
            // again.
            if (m_isDisposed || !disposing) {return;} // Already disposed, or not disposing.
            m_isDisposed = true;
            m_propagatedSignalEvaluator.close();
            m_linkDelayEvaluator.close();
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeSpan) {
            // Signal availability is stated at reception times, so the delay evaluator maps it
            // back onto the requested span.
            return m_linkDelayEvaluator.getAvailability(timeSpan, m_propagatedSignalEvaluator.getAvailabilityIntervals());
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            // The signal is checked at the delayed date because it is sampled at the reception
            // time.
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator)
                && EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_propagatedSignalEvaluator);
        }
        
        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(
                    m_linkDelayEvaluator,
                    m_propagatedSignalEvaluator);
        }
        
        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(
                    m_linkDelayEvaluator,
                    m_propagatedSignalEvaluator);
        }
        
        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            // The signal is sampled at the reception time, not the transmit date, to account for
            // the link delay.
            JulianDate receptionTime = m_linkDelayEvaluator.adjustDate(date, false);
            Signal signalAtTarget = m_propagatedSignalEvaluator.evaluate(receptionTime);

            // The result is 0.0 Hz when there is no signal, no Doppler data, or an empty Doppler
            // list.
            double dopplerShift = 0.0;
            if(signalAtTarget != null) {
                // getDataByType returns null when the signal carries no Doppler data of this type;
                // the check below covers that case.
                SignalDopplerShiftData dopplerData = signalAtTarget.getDataByType(new TypeLiteral<SignalDopplerShiftData>(){});
                if(dopplerData != null) {
                    if(dopplerData.getCount() > 0) {
                        // Only the last entry is used, for example entries of 120 Hz then -40 Hz
                        // give -40 Hz.
                        dopplerShift = dopplerData.get(dopplerData.getCount() - 1);
                    }
                }
            }

            return dopplerShift;
        }

        @Override
        @Nonnull
        public Motion1<Double> evaluate(
                @Nonnull JulianDate date,
                int numberOfDerivatives) {
            // Only the value is computed; no derivatives are provided.
            return new Motion1<Double>(evaluate(date));
        }
        
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_propagatedSignalEvaluator;
        private boolean m_isDisposed;
    }
}
