package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.ITransmittedSignalService;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.Signal;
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
 * Gets the power of the radar-wave signal reflected ("backscattered") by a target.
 */
public class TargetScatteredPowerScalar extends agi.foundation.radar.SingleTargetRadarLinkScalar
{
    public TargetScatteredPowerScalar(agi.foundation.IServiceProvider radarProvider, agi.foundation.IServiceProvider targetProvider, agi.foundation.IServiceProvider receiverProvider, agi.foundation.communications.signalprocessing.IntendedSignalStrategy intendedSignalStrategy, agi.foundation.communications.SignalPropagationGraph signalPropagationGraph)
    {
        super(radarProvider, targetProvider, receiverProvider, intendedSignalStrategy, signalPropagationGraph, false);
        // Scattered power can span many orders of magnitude, so logarithmic sampling is enabled.
        setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new TargetScatteredPowerScalar instance from an existing one (copy constructor).
     * @param existingScalar The instance to copy.
     * @param context the copy context.
     */
    public TargetScatteredPowerScalar(@Nonnull TargetScatteredPowerScalar existingScalar, @Nonnull CopyContext context)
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
        return new TargetScatteredPowerScalar(this, copyContext);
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
        // Any other type returns false, so this type never matches a sibling scalar built on the
        // same radar and target.
        TargetScatteredPowerScalar otherScatteredPowerScalar = (other instanceof TargetScatteredPowerScalar) ? (other instanceof TargetScatteredPowerScalar ? (TargetScatteredPowerScalar)other : null) : null;
        return otherScatteredPowerScalar != null && checkForSameDefinition(otherScatteredPowerScalar);
    }

    /**
     * Validates that the definition of the object is equivalent to that of the other instance.
     * Be sure to not validate properties for which IsDirty should not be flagged.
     * @param other Instance to compare.
     * @return True if the definitions of the two objects are equivalent, or false otherwise.
     */
    protected boolean checkForSameDefinition(TargetScatteredPowerScalar other)
    {
        // An exact class match is required, so a subclass never compares equal. This type adds no
        // properties beyond the base definition.
        return other != null && other.getClass() == TargetScatteredPowerScalar.class;
    }

    /**
     * Computes the hashcode based on the current definition of the object.
     * Include only the values which participate in CheckForSameDefinition().
     * @return The computed hashcode.  Return zero if you do not wish to support hashing.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed keeps this hash apart from sibling scalars whose base definitions are
        // equal.
        return HashCode.combine(583758738, super.computeCurrentDefinitionHashCode());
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
        // The first link of the path leaves the radar and the last reaches the receiver. Only the
        // target's transmitted signal is needed, because the output is the scattered power alone.
        IServiceProvider targetToReceiverLink = radarTargetLinkPath.get(radarTargetLinkPath.getCount() - 1);

        ITransmittedSignalService targetTransmittedSignalService = ServiceHelper.getService(new TypeLiteral<ITransmittedSignalService>(){  }, targetToReceiverLink, Localization.getITransmittedSignalServiceNotAvailable());
        ISignalSource targetSignal = targetTransmittedSignalService.getTransmittedSignal();

        ILinkService radarLinkService = LinkHelper.getLinkService(transmitterToTargetLink);

        // Creating the evaluator through the group lets requests in the same group share it. The
        // target service is resolved before this, so a missing service fails here.
        return group.createEvaluator(new EvaluatorGroup.Callback3<ScalarEvaluator, ILinkService, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, ILinkService.class, ISignalSource.class, RadarSignalPropagationPath.class})
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group, ILinkService linkService, ISignalSource targetTransmittedSource, RadarSignalPropagationPath signalPath)
            {
                return TargetScatteredPowerScalar.this.createEvaluator(group, linkService, targetTransmittedSource, signalPath);
            }
        }, radarLinkService, targetSignal, radarSignalPropagationPath);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ILinkService linkService, @Nonnull ISignalSource targetTransmittedSignalSource, @Nonnull RadarSignalPropagationPath signalPath)
    {
        LinkDelayEvaluator forwardLinkDelayEvaluator = linkService.getOffsetToReceptionTimeEvaluator(group);
        agi.foundation.Evaluator<Signal> targetSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, signalPath, targetTransmittedSignalSource);
        return new Evaluator(group, forwardLinkDelayEvaluator, targetSignalEvaluator);
    }

    /**
     * Evaluates the power of the radar-wave signal reflected ("backscattered") by a target.
     */
    private static final class Evaluator extends ScalarEvaluator
    {
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull LinkDelayEvaluator forwardLinkDelayEvaluator, @Nonnull agi.foundation.Evaluator<Signal> transmittedSignalEvaluator)
        {
            super(group);

            if (forwardLinkDelayEvaluator == null)
            {
                throw new ArgumentNullException("forwardLinkDelayEvaluator");
            }

            if (transmittedSignalEvaluator == null)
            {
                throw new ArgumentNullException("transmittedSignalEvaluator");
            }

            m_forwardLinkDelayEvaluator = forwardLinkDelayEvaluator;
            m_targetSignalEvaluator = transmittedSignalEvaluator;
        }

        /**
         * Fields are copied first and then remapped through the copy context, so the copy can
         * refer to copied nested evaluators.
         */
        private Evaluator(@Nonnull Evaluator existingEvaluator, @Nonnull CopyContext context)
        {
            super(existingEvaluator, context);

            m_targetSignalEvaluator = existingEvaluator.m_targetSignalEvaluator;
            m_forwardLinkDelayEvaluator = existingEvaluator.m_forwardLinkDelayEvaluator;

            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_forwardLinkDelayEvaluator = copyContext.<LinkDelayEvaluator>updateReference(m_forwardLinkDelayEvaluator);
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
            // The flag makes disposal run only once. A call with disposing false does nothing.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_targetSignalEvaluator.close();
                m_forwardLinkDelayEvaluator.close();
                return;
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeConstraint)
        {
            // Values exist only where the target signal does. Its intervals are mapped through the
            // link delay to the requested time frame.
            return m_forwardLinkDelayEvaluator.getAvailability(timeConstraint, m_targetSignalEvaluator.getAvailabilityIntervals());
        }

        public boolean isAvailable(@Nonnull JulianDate time)
        {
            if (!agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(time, m_forwardLinkDelayEvaluator))
            {
                return false;
            }

            // The target signal is checked at the shifted reception time that evaluate uses. The
            // link must be available first, or the shift cannot be computed.
            JulianDate receptionTime = m_forwardLinkDelayEvaluator.adjustDate(time, false);
            return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(receptionTime, m_targetSignalEvaluator);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return agi.foundation.infrastructure.EvaluatorHelper.anyEvaluatorIsTimeVarying(m_forwardLinkDelayEvaluator, m_targetSignalEvaluator);
        }

        public boolean getIsThreadSafe()
        {
            return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreThreadSafe(m_forwardLinkDelayEvaluator, m_targetSignalEvaluator);
        }


        @Override
        public Double evaluate(@Nonnull JulianDate time)
        {
            // The target signal is sampled at the reception time on the radar's link, not at the
            // requested time.
            JulianDate receptionTime = m_forwardLinkDelayEvaluator.adjustDate(time, false);
            Signal targetSignal = m_targetSignalEvaluator.evaluate(receptionTime);

            // When there is no target signal at the reception time, the power reported is zero.
            if (targetSignal != null)
            {
                return targetSignal.getPower();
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
            // Only the value itself is returned. No derivatives are computed, whatever count is
            // requested.
            return new Motion1<Double>(evaluate(time));
        }

        private boolean m_isDisposed;
        @Nonnull
        private LinkDelayEvaluator m_forwardLinkDelayEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_targetSignalEvaluator;
    }
}
