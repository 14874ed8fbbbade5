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
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** Calculates the effective isotropic radiated power (EIRP) of a transmitting radar or communication system for a specified modulation and transmitter.
 */
public class EffectiveIsotropicRadiatedPowerScalar extends SingleTargetRadarLinkScalar
{
    /**
	 * Initializes a new instance of the EffectiveIsotropicRadiatedPowerScalar class.
	 *
	 * @param transmitterAntennaService An object that provides access to an antenna to compute the antenna gain from the transmitter to the target.
	 * @param radarCrossSectionService An object that provides access to a radar cross section to compute the loss incurred by scattering with the target.
	 * @param receiverAntennaService An object that provides access to an antenna to compute the antenna gain from the target to the receiver.
	 * @param intendedSignalStrategy An object that will be used to calculate the intended signal.
	 * @param signalPropagationGraph A signal propagation graph built from the transmitter and receiver evaluated with this scalar.
     */
    public EffectiveIsotropicRadiatedPowerScalar(IServiceProvider transmitterAntennaService, IServiceProvider radarCrossSectionService, IServiceProvider receiverAntennaService,
                                                 IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph) {

        // Interference is always off for this scalar, because no constructor takes that flag.
        super(transmitterAntennaService, radarCrossSectionService, receiverAntennaService, intendedSignalStrategy, signalPropagationGraph, false);
        // Logarithmic sampling is switched on here. The copy constructor does not set it again.
        setUseLogarithmicSampling(true);
    }

    /**
	 * Initializes a new instance of the EffectiveIsotropicRadiatedPowerScalar class using values taken from a source instance.
	 *
	 * @param  source The source instance.
	 * @param  context The context for copying this instance.
	 * @precondition source != NULL
     */
    public EffectiveIsotropicRadiatedPowerScalar(@Nonnull EffectiveIsotropicRadiatedPowerScalar source, @Nonnull CopyContext context) {
        super(source, context);
    }

    @Override
    public Object clone(CopyContext context) {return new EffectiveIsotropicRadiatedPowerScalar(this, context);}

    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
		// Make sure that other is non-null and is same derived type.  This can occur if other is a different derivation of SingleTargetRadarLinkScalar
        EffectiveIsotropicRadiatedPowerScalar castOther = (other instanceof EffectiveIsotropicRadiatedPowerScalar) ? (EffectiveIsotropicRadiatedPowerScalar) other : null;
        // Returns false when other is a different subclass of SingleTargetRadarLinkScalar, so the
        // typed overload only sees this type.
        return castOther != null && checkForSameDefinition(castOther);
    }

    /**
     * Only an object of exactly this class matches. There are no extra fields to compare.
     */
    protected boolean checkForSameDefinition(EffectiveIsotropicRadiatedPowerScalar other) {
        // Make sure that other is non-null.
        if (other == null)
            return false;

        // Make sure that other is exactly this type and not a derived type.
        if (other.getClass() != EffectiveIsotropicRadiatedPowerScalar.class)
            return false;

        return true;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The fixed seed keeps this hash apart from sibling subclasses that have the same base
        // definition.
        return HashCode.combine(-678949389,super.computeCurrentDefinitionHashCode());
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {

        if (group == null)
            throw new ArgumentNullException("group");

        validateProperties();

        RadarSignalPropagationPath radarTargetPath = createRadarSignalPropagationPath();

        PointScattererLinkPath radarTargetLinkPath = radarTargetPath.getRadarTargetLinkPath();

        // The first link of the path is taken as the transmitting end. Throws with the localized
        // message if it has no transmitted signal service.
        ISignalSource signalSource = ServiceHelper.getService(new TypeLiteral<ITransmittedSignalService>(){}, radarTargetLinkPath.get(0), Localization.getITransmittedSignalServiceNotAvailable()).getTransmittedSignal();
        return group.createEvaluator(new EvaluatorGroup.Callback2<ScalarEvaluator, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", EvaluatorGroup.class, ISignalSource.class, RadarSignalPropagationPath.class) {
            public ScalarEvaluator invoke(EvaluatorGroup innerGroup, ISignalSource innerTransmittedSignalSource, RadarSignalPropagationPath innerRadarTargetPath) {
                return createEvaluator(innerGroup, innerTransmittedSignalSource, innerRadarTargetPath);
            }
        }, signalSource, radarTargetPath);

    }

    @Nonnull
    private final ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup,
                                                    @Nonnull ISignalSource signalSource,
                                                    RadarSignalPropagationPath radarTargetPath) {

        // The strategy chooses the intended signal along the radar path from this source. The
        // scalar reports that signal's power.
        agi.foundation.Evaluator<Signal> signalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, radarTargetPath, signalSource);
        return new Evaluator(evaluatorGroup, signalEvaluator);
    }

    /**
     * All timing, availability and threading answers are delegated to the single signal evaluator.
     */
    private static final class Evaluator extends ScalarEvaluator {
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_signalEvaluator;

        private boolean m_isDisposed;

        /**
		 * Initializes a new instance of the EffectiveIsotropicRadiatedPowerScalar.Evaluator class.
		 *
		 * @param  evaluatorGroup The evaluator collection associated with this instance.
		 * @param signalEvaluator
		 * @precondition evaluatorGroup != NULL
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull agi.foundation.Evaluator<Signal> signalEvaluator) {
            super(evaluatorGroup);
            if (signalEvaluator == null)
                throw new ArgumentNullException("signalEvaluator");
            m_signalEvaluator = signalEvaluator;
        }

        /**
		 * Initializes a new instance of the EffectiveIsotropicRadiatedPowerScalar.Evaluator class.
		 *
		 * @param  source The source instance.
		 * @param  cloneContext The context for copying this instance.
		 * @precondition source != NULL
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext cloneContext) {
            super(source, cloneContext);
            m_signalEvaluator = source.m_signalEvaluator;

            // Remaps the copied signal evaluator through the context.
            updateEvaluatorReferences(cloneContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_signalEvaluator = context.updateReference(m_signalEvaluator);
        }

        @Override
        public Object clone(CopyContext cloneContext) {return new Evaluator(this, cloneContext);}

        @Override
        protected void dispose(boolean disposing) {
            // The flag makes a repeated dispose a no-op. Closing happens only when disposing is
            // true.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_signalEvaluator.close();
            }

        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToSearch) { return m_signalEvaluator.getAvailabilityIntervals(intervalsToSearch); }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) { return m_signalEvaluator.isAvailable(date); }

        @Override
        public boolean getIsTimeVarying() {return m_signalEvaluator.getIsTimeVarying();}

        @Override
        public boolean getIsThreadSafe() {return m_signalEvaluator.getIsThreadSafe();}

        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            Signal intendedSignal = m_signalEvaluator.evaluate(date);
            // A missing intended signal gives a power of 0 rather than null.
            if (intendedSignal != null) {return intendedSignal.getPower();}
            return 0.0;
        }

        @Nonnull
        @Override
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
            // Only the value is filled in, with no derivatives, whatever order is requested.
            return new Motion1<Double>(evaluate(date));
        }

    }
}
