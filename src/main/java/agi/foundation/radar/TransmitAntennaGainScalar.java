package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.ITransmittedSignalService;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.antennas.ISignalToTransmitService;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Outputs a scalar that is the gain of the transmission antenna for a given radar link,
 * computed as the ratio of the transmitted signal power to the input signal power.
 * 
 * Units: dimensionless, type: Double
 * 
 * Output : Motion1 of Double
 * 
 */
public class TransmitAntennaGainScalar extends SingleTargetRadarLinkScalar {
    /**
     * Creates a transmit antenna gain scalar.
     * @param radarTransmitterProvider The service provider for the site that will transmit the signal in the ideal radar 
     *                         link.  Typically, this could be the provider for the signal radar transmitter.                        
     * @param targetProvider The service provider for the site that will serve as the target of the link.
     * @param receiverProvider The service provider for the site that will do the signal processing at the end of the radar link.
     *                         Typically, this could be the provider for the radar receiver.
     * @param intendedSignalStrategy The strategy for identifying the intended signal.
     * @param graph The signal propagation computation.  The same signal propagation graph
     *               must be given to all objects involved in the computation of the signal that will finally
     *               reach a receiver.
     */
    public TransmitAntennaGainScalar(
            IServiceProvider radarTransmitterProvider,
            IServiceProvider targetProvider,
            IServiceProvider receiverProvider,
            IntendedSignalStrategy intendedSignalStrategy,
            SignalPropagationGraph graph) {
        // The final false is passed on to the base class unchanged; its meaning is set there, and
        // all three scalars in this package pass the same value.
        super(
                radarTransmitterProvider,
                targetProvider,
                receiverProvider,
                intendedSignalStrategy,
                graph,
                false);
        // Gain is a power ratio, so samples are taken on a logarithmic scale; removing this
        // changes how the base class samples the scalar, not the value returned at a date.
        setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param source Instance to clone
     * @param context Context for new instance
     */
    public TransmitAntennaGainScalar(@Nonnull TransmitAntennaGainScalar source, @Nonnull CopyContext context) {
        super(source, context);
    }

    /**
     * Creates a new instance of this type that is a deep copy of this instance.
     * @param context Information about the in-progress copy operation
     * @return The new cloned instance.
     */
    @Override
    public Object clone(CopyContext context) {
        return new TransmitAntennaGainScalar(this, context);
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
        // A definition of another type, or null, yields null here and so compares as different,
        // without reaching the type-specific check below.
        TransmitAntennaGainScalar scalarDefinition = definition instanceof TransmitAntennaGainScalar ? (TransmitAntennaGainScalar)definition : null;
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
    protected boolean checkForSameDefinition(TransmitAntennaGainScalar definition) {
        // An exact class match rules out subclasses: a subclass of this scalar never counts as the
        // same definition unless it overrides this method.
        return definition != null && definition.getClass() == TransmitAntennaGainScalar.class;
    }

    /**
     * Computes a hash code of the definition for current values.
     * @return The computed hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The constant makes this type's hash differ from sibling scalars that share the same
        // base-class state; changing it alters every stored definition hash for this type.
        return HashCode.combine(
                723337684,
                super.computeCurrentDefinitionHashCode());
    }

    /**
     * Creates an evaluator for transmission antenna gain.
     * @param group The group with which the evaluator should be associated.
     * @throws agi.foundation.compatibility.ArgumentNullException group is {@code null}.
     * @return An evaluator for the transmission antenna gain.
     */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        // Validation runs before the propagation path is built, so a missing provider fails here
        // rather than inside the service lookups below.
        validateProperties();

        RadarSignalPropagationPath propagationPath = createRadarSignalPropagationPath();
        // Index 0 of the target link path is the node whose transmitted signal gives the numerator
        // of the gain ratio.
        PointScattererLinkPath radarTargetLinkPath = propagationPath.getRadarTargetLinkPath();
        // The input signal comes from the radar transmitter's signal-to-transmit service; if that
        // service is absent, getService throws with the localized message.
        SignalProcessor inputSignalProcessor = ServiceHelper.getService(
                new TypeLiteral<ISignalToTransmitService>() {},
                getRadarTransmitter(),
                Localization.getISignalToTransmitServiceNotAvailable()).getInputSignalProcessor();

        // The transmitted signal is read from the first node of the target link path, not from the
        // radar transmitter provider, so both ends of the ratio come from separate lookups.
        ISignalSource transmittedSignal = ServiceHelper.getService(
                new TypeLiteral<ITransmittedSignalService>() {},
                radarTargetLinkPath.get(0),
                Localization.getITransmittedSignalServiceNotAvailable()).getTransmittedSignal();

        // The group caches the evaluator keyed on this definition and the three arguments, so
        // equal definitions with equal arguments share one evaluator.
        return group.createEvaluator(
                new EvaluatorGroup.Callback3<ScalarEvaluator, ISignalSource, ISignalSource, RadarSignalPropagationPath>(
                        this,
                        "createTransmitEvaluator",
                        new Class[]{EvaluatorGroup.class, ISignalSource.class, ISignalSource.class, RadarSignalPropagationPath.class}) {

                            @Override
                            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup,
                                                          ISignalSource inputSignal,
                                                          ISignalSource transmittedSignal,
                                                          RadarSignalPropagationPath propagationPath) {
                                return createTransmitEvaluator(evaluatorGroup,
                                        inputSignal,
                                        transmittedSignal,
                                        propagationPath);
                            }
                },
                inputSignalProcessor,
                transmittedSignal,
                propagationPath);
    }

    @Nonnull
    private ScalarEvaluator createTransmitEvaluator(
            @Nonnull EvaluatorGroup evaluatorGroup,
            @Nonnull ISignalSource inputSignal,
            @Nonnull ISignalSource transmittedSignal,
            @Nonnull RadarSignalPropagationPath propagationPath) {
        // Both signals are narrowed by the same intended-signal strategy over the same path, so
        // the numerator and denominator refer to the same intended signal.
        agi.foundation.Evaluator<Signal> intendedInputSignal  = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup,
                propagationPath, inputSignal);
        agi.foundation.Evaluator<Signal> intendedTransmittedSignal  = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup,
                propagationPath, transmittedSignal);

        return new Evaluator(evaluatorGroup, intendedInputSignal, intendedTransmittedSignal);
    }

    /**
     * Computes transmitted power divided by input power at each date; the value is dimensionless,
     * for example 500 W out over 10 W in gives 50.
     */
    private static final class Evaluator extends ScalarEvaluator {
        public Evaluator(
                @Nonnull EvaluatorGroup group,
                @Nonnull agi.foundation.Evaluator<Signal> inputSignalEvaluator,
                @Nonnull agi.foundation.Evaluator<Signal> transmittedSignalEvaluator) {
            super(group);
            if (inputSignalEvaluator == null) {throw new ArgumentNullException("inputSignalEvaluator");}
            if (transmittedSignalEvaluator == null) {throw new ArgumentNullException("transmittedSignalEvaluator");}
            m_inputSignalEvaluator = inputSignalEvaluator;
            m_transmittedSignalEvaluator = transmittedSignalEvaluator;
        }

        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
            super(source, context);
            m_inputSignalEvaluator = source.m_inputSignalEvaluator;
            m_transmittedSignalEvaluator = source.m_transmittedSignalEvaluator;
            // References to the child evaluators are remapped after the fields are copied, so a
            // copy made within a context points at that context's copies.
            this.updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            m_inputSignalEvaluator = context.updateReference(m_inputSignalEvaluator);
            m_transmittedSignalEvaluator = context.updateReference(m_transmittedSignalEvaluator);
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
            m_inputSignalEvaluator.close();
            m_transmittedSignalEvaluator.close();
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeSpan) {
            // The result is available only where both signal evaluators are available.
            return EvaluatorHelper.getAvailabilityIntervals(timeSpan,
                m_inputSignalEvaluator, 
                m_transmittedSignalEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_inputSignalEvaluator, m_transmittedSignalEvaluator);
        }
        
        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(
                    m_inputSignalEvaluator,
                    m_transmittedSignalEvaluator);
        }
        
        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(
                    m_inputSignalEvaluator,
                    m_transmittedSignalEvaluator);
        }

        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            Signal inputSignal = m_inputSignalEvaluator.evaluate(date);
            Signal transmittedSignal = m_transmittedSignalEvaluator.evaluate(date);
            // The gain stays 0.0 when either signal is missing or the input power is not positive,
            // so a zero never means a real ratio of zero without those checks.
            double transmittedAntennaGain = 0.0;
            if(inputSignal != null && transmittedSignal != null) {
                // Zero or negative input power is skipped to avoid a division by zero or a
                // negative gain; such dates return 0.0.
                if(inputSignal.getPower() > 0.0) {
                    transmittedAntennaGain = transmittedSignal.getPower()/inputSignal.getPower();
                }
            }
            return Double.valueOf(transmittedAntennaGain);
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
        private agi.foundation.Evaluator<Signal> m_inputSignalEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_transmittedSignalEvaluator;
        private boolean m_isDisposed;

    }
}
