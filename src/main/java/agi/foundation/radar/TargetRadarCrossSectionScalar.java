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
import agi.foundation.communications.SignalDopplerShiftData;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Gets the strength of the total radar-wave echo energy reflected ("backscattered") by a target in relationship to the amount of radar-wave energy the target gathers unto itself.
 */
public class TargetRadarCrossSectionScalar extends agi.foundation.radar.SingleTargetRadarLinkScalar
{
    public TargetRadarCrossSectionScalar(agi.foundation.IServiceProvider radarProvider, agi.foundation.IServiceProvider targetProvider, agi.foundation.IServiceProvider receiverProvider, agi.foundation.communications.signalprocessing.IntendedSignalStrategy intendedSignalStrategy, agi.foundation.communications.SignalPropagationGraph signalPropagationGraph)
    {
        super(radarProvider, targetProvider, receiverProvider, intendedSignalStrategy, signalPropagationGraph, false);
        // Cross-section values can span many orders of magnitude, so logarithmic sampling is
        // enabled.
        setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new TargetRadarCrossSectionScalar instance from an existing one (copy constructor).
     * @param existingScalar The instance to copy.
     * @param context the copy context.
     */
    public TargetRadarCrossSectionScalar(@Nonnull TargetRadarCrossSectionScalar existingScalar, @Nonnull CopyContext context)
    {
        super(existingScalar, context);
    }

    /**
     * Creates a copy of this instance.
     * @param copyContext Copy context.
     * @return A copy of this instance.
     */
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new TargetRadarCrossSectionScalar(this, copyContext);
    }

    /**
     * Validates that the definition of the object is equivalent to that of the other instance.
     * Be sure to not validate properties for which IsDirty should not be flagged.
     * @param other Instance to compare.
     * @return True if the definitions of the two objects are equivalent, or false otherwise.
     */
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other)
    {
        // Any other type returns false, including a subclass of the base scalar that is not this
        // type.
        TargetRadarCrossSectionScalar otherRadarCrossSectionScalar = (other instanceof TargetRadarCrossSectionScalar) ? (other instanceof TargetRadarCrossSectionScalar ? (TargetRadarCrossSectionScalar)other : null) : null;
        return otherRadarCrossSectionScalar != null && checkForSameDefinition(otherRadarCrossSectionScalar);
    }

    /**
     * Validates that the definition of the object is equivalent to that of the other instance.
     * Be sure to not validate properties for which IsDirty should not be flagged.
     * @param other Instance to compare.
     * @return True if the definitions of the two objects are equivalent, or false otherwise.
     */
    protected boolean checkForSameDefinition(TargetRadarCrossSectionScalar other)
    {
        // An exact class match is required, so a subclass instance never compares equal to this
        // type. There are no extra properties to compare beyond the base definition.
        return other != null && other.getClass() == TargetRadarCrossSectionScalar.class;
    }

    /**
     * Computes the hashcode based on the current definition of the object.
     * Include only the values which participate in CheckForSameDefinition().
     * @return The computed hashcode.  Return zero if you do not wish to support hashing.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed keeps this type's hash apart from sibling scalars whose base definitions
        // are equal.
        return HashCode.combine(928443889, super.computeCurrentDefinitionHashCode());
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        validateProperties();

        RadarSignalPropagationPath radarSignalPropagationPath = createRadarSignalPropagationPath();

        PointScattererLinkPath radarTargetLinkPath = radarSignalPropagationPath.getRadarTargetLinkPath();
        IServiceProvider transmitterToTargetLink = radarTargetLinkPath.get(0);
        // The first link of the path leaves the radar and the last leaves the target, so this holds
        // however many links lie between them.
        IServiceProvider targetToReceiverLink = radarTargetLinkPath.get(radarTargetLinkPath.getCount() - 1);

        // The power arriving at the target comes from the radar's propagated signal. The target's
        // transmitted signal gives the scattered power; the ratio of the two drives the cross
        // section.
        IPropagatedSignalService propagatedSignalService = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>(){  }, transmitterToTargetLink, Localization.getIPropagatedSignalServiceUnavailable());
        ISignalSource propagatedSignal = propagatedSignalService.getPropagatedSignal();

        ITransmittedSignalService targetTransmittedSignalService = ServiceHelper.getService(new TypeLiteral<ITransmittedSignalService>(){  }, targetToReceiverLink, Localization.getITransmittedSignalServiceNotAvailable());
        ISignalSource targetSignal = targetTransmittedSignalService.getTransmittedSignal();

        ILinkService radarLinkService = LinkHelper.getLinkService(transmitterToTargetLink);

        // The evaluator is built through the group, so a definition already requested in the same
        // group can be shared rather than rebuilt. All services are resolved before this call, so
        // a missing service fails here instead of at evaluation time.
        return group.createEvaluator(new EvaluatorGroup.Callback4<ScalarEvaluator, ILinkService, ISignalSource, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, ILinkService.class, ISignalSource.class, ISignalSource.class, RadarSignalPropagationPath.class})
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group, ILinkService linkService, ISignalSource propagatedSignalSource, ISignalSource targetTransmittedSignalSource, RadarSignalPropagationPath signalPath)
            {
                return TargetRadarCrossSectionScalar.this.createEvaluator(group, linkService, propagatedSignalSource, targetTransmittedSignalSource, signalPath);
            }
        }, radarLinkService, propagatedSignal, targetSignal, radarSignalPropagationPath);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ILinkService linkService, @Nonnull ISignalSource propagatedSignalSource, @Nonnull ISignalSource targetTransmittedSignalSource, @Nonnull RadarSignalPropagationPath signalPath)
    {
        LinkDelayEvaluator forwardLinkDelayEvaluator = linkService.getOffsetToReceptionTimeEvaluator(group);
        // Both signals are chosen by the same intended-signal strategy on the same path, so the
        // two powers in the ratio describe the same link.
        agi.foundation.Evaluator<Signal> propagatedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, signalPath, propagatedSignalSource);
        agi.foundation.Evaluator<Signal> targetSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, signalPath, targetTransmittedSignalSource);
        return new Evaluator(group, forwardLinkDelayEvaluator, propagatedSignalEvaluator, targetSignalEvaluator);
    }

    /**
     * Evaluates the strength of the total radar-wave echo energy reflected ("backscattered") by a target in relationship to the amount of radar-wave energy the target gathers unto itself.
     */
    private static final class Evaluator extends ScalarEvaluator
    {
        /**
         * Construction fails fast on any null nested evaluator, since every method below uses them
         * without checks.
         */
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull LinkDelayEvaluator forwardLinkDelayEvaluator, @Nonnull agi.foundation.Evaluator<Signal> propagatedSignalEvaluator, @Nonnull agi.foundation.Evaluator<Signal> transmittedSignalEvaluator)
        {
            super(group);

            if (forwardLinkDelayEvaluator == null)
            {
                throw new ArgumentNullException("forwardLinkDelayEvaluator");
            }

            if (propagatedSignalEvaluator == null)
            {
                throw new ArgumentNullException("propagatedSignalEvaluator");
            }

            if (transmittedSignalEvaluator == null)
            {
                throw new ArgumentNullException("transmittedSignalEvaluator");
            }

            m_forwardLinkDelayEvaluator = forwardLinkDelayEvaluator;
            m_propagatedSignalEvaluator = propagatedSignalEvaluator;
            m_targetSignalEvaluator = transmittedSignalEvaluator;
        }

        /**
         * Fields are first taken from the source evaluator, then remapped through the copy
         * context, so a copy can refer to copied nested evaluators.
         */
        private Evaluator(@Nonnull Evaluator existingEvaluator, @Nonnull CopyContext context)
        {
            super(existingEvaluator, context);

            m_propagatedSignalEvaluator = existingEvaluator.m_propagatedSignalEvaluator;
            m_targetSignalEvaluator = existingEvaluator.m_targetSignalEvaluator;
            m_forwardLinkDelayEvaluator = existingEvaluator.m_forwardLinkDelayEvaluator;

            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_forwardLinkDelayEvaluator = copyContext.<LinkDelayEvaluator>updateReference(m_forwardLinkDelayEvaluator);
            m_propagatedSignalEvaluator = copyContext.<agi.foundation.Evaluator<Signal>>updateReference(m_propagatedSignalEvaluator);
            m_targetSignalEvaluator = copyContext.<agi.foundation.Evaluator<Signal>>updateReference(m_targetSignalEvaluator);
        }

        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        /**
         * Closes the nested evaluators the first time this is called with disposing set.
         * @param disposing true if the nested evaluators should be closed.
         */
        protected void dispose(boolean disposing)
        {
            // The flag makes disposal run only once, so nested evaluators are not closed twice. A
            // call with disposing false changes nothing.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                m_propagatedSignalEvaluator.close();
                m_targetSignalEvaluator.close();
                m_forwardLinkDelayEvaluator.close();
                return;
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeConstraint)
        {
            // Both signals must exist for a value. Their intervals are intersected and then passed
            // through the link delay, so the result covers requested times whose reception time
            // falls inside both.
            TimeIntervalCollection signalAvailability = m_propagatedSignalEvaluator.getAvailabilityIntervals().intersect(m_targetSignalEvaluator.getAvailabilityIntervals());
            return m_forwardLinkDelayEvaluator.getAvailability(timeConstraint, signalAvailability);
        }

        public boolean isAvailable(@Nonnull JulianDate time)
        {
            if (!agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(time, m_forwardLinkDelayEvaluator))
            {
                return false;
            }

            // Availability of the two signals is checked at the shifted reception time, matching
            // the time evaluate samples them at. The link must be available first, or this shift
            // cannot be computed.
            JulianDate receptionTime = m_forwardLinkDelayEvaluator.adjustDate(time, false);
            return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(receptionTime, m_propagatedSignalEvaluator, m_targetSignalEvaluator);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // The result varies with time if any one of the three nested evaluators does.
            return agi.foundation.infrastructure.EvaluatorHelper.anyEvaluatorIsTimeVarying(m_forwardLinkDelayEvaluator, m_propagatedSignalEvaluator, m_targetSignalEvaluator);
        }

        public boolean getIsThreadSafe()
        {
            // It is thread safe only when all three nested evaluators are.
            return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreThreadSafe(m_forwardLinkDelayEvaluator, m_propagatedSignalEvaluator, m_targetSignalEvaluator);
        }


        @Override
        public Double evaluate(@Nonnull JulianDate time)
        {
            // Both signals are sampled at the reception time this evaluator's own time maps to on
            // the radar's link, not at the requested time itself.
            JulianDate receptionTime = m_forwardLinkDelayEvaluator.adjustDate(time, false);

            Signal propagatedSignal = m_propagatedSignalEvaluator.evaluate(receptionTime);
            Signal targetSignal = m_targetSignalEvaluator.evaluate(receptionTime);

            // If either signal is absent at the reception time, the cross section is reported as
            // zero rather than as an error.
            if (propagatedSignal == null || targetSignal == null)
            {
                return 0.0;
            }

            // A non-positive arriving power returns 0.0 before the division, so a zero denominator
            // never reaches the formula.
            if (propagatedSignal.getPower() > 0)
            {
                double wavelength;
                double targetSignalPower = targetSignal.getPower();
                double targetSignalFrequency = targetSignal.getFrequency();
                SignalDopplerShiftData targetOffsetsForDifferentFrequencies = targetSignal.getDataByType(new TypeLiteral<SignalDopplerShiftData>(){ });
                if (targetOffsetsForDifferentFrequencies != null && targetOffsetsForDifferentFrequencies.getCount() > 0)
                {
                    // Remove the last Doppler shift from the frequency before computing the wavelength.
                    targetSignalFrequency -= targetOffsetsForDifferentFrequencies.get(targetOffsetsForDifferentFrequencies.getCount() - 1);
                    // The constant is the speed of light in metres per second, so the wavelength
                    // is in metres. A Doppler offset equal to the whole frequency would leave zero
                    // here and make the wavelength infinite.
                    wavelength = 2.99792458E08 / targetSignalFrequency;
                }
                else
                {
                    // Without Doppler shift data, use the signal's frequency as it is.
                    wavelength = 2.99792458E08 / targetSignalFrequency;
                }

                // Radar cross section in square metres: the target's scattered power times the
                // aperture term wavelength squared over 4 pi, divided by the power arriving at the
                // target. At 1 GHz the wavelength is about 0.2998 m and the aperture term is about
                // 0.00715 m²; with 1e-3 W scattered and 1e-4 W arriving, the result is 10 ×
                // 0.00715 ≈ 0.0715 m².
                return targetSignalPower * (wavelength * wavelength / (4 * Math.PI)) / propagatedSignal.getPower();
            }
            else
            {
                return 0.0;
            }
        }

        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int numberOfDerivatives)
        {
            // Only the value itself is returned. No derivatives are computed, whatever
            // numberOfDerivatives asks for.
            return new Motion1<Double>(evaluate(time));
        }

        private boolean m_isDisposed;
        @Nonnull
        private LinkDelayEvaluator m_forwardLinkDelayEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_propagatedSignalEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_targetSignalEvaluator;
    }
}
