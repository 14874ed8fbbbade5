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
 <summary>
 An evaluator that returns the Doppler shift of the signal from the target to the receiver, accounting for it's relative motion and other effects in the signal propagation path, such as atmospheric effects, Doppler frequency shift, etc. This excludes downconverter frequencies, noise figure, etc.
 </summary>
 <remarks>
 <para>Due Doppler shift, the received frequency is not the same as the original transmitter. We first transmit our signal from platform to target, then the signal is reradiated from and received at antenna receiver. This class assumes that the target/rcs system is reradiating the original intended signal frequency and determines the received relative doppler shift.</para>
 </remarks>
 <seealso cref="TargetToRadarDopplerShiftScalar"/>
 */
public class TargetToReceiverDopplerShiftScalar extends SingleTargetRadarLinkScalar
{
    /** 
     <summary>
     Initializes a new instance of the <see cref="TargetToReceiverDopplerShiftScalar"/> class for a specific target/radar 
     configuration.
     </summary>
     <param name="platformProvider">
     A service provider that provides an <see cref="IPropagatedSignalService"/> and an 
     <see cref="IAntennaPatternService"/>.
     </param>
     <param name="targetProvider">
     A service provider that provides an <see cref="IPropagatedSignalService"/> and an
     <see cref="ISignalRadiationRadarCrossSectionService"/>.
     </param>
     <param name="receiverProvider">
     The service provider that provides both an <see cref="IPropagatedSignalService"/> and a <see cref="IReceiverService"/>.
     </param>
     <param name="signalStrategy">
     The means by which the radar signal is defined for the intended signal.
     </param>
     <param name="signalPropagationGraph">
     The signal propagation graph over which the signal travels from target to receiver.
     </param>
     */
    public TargetToReceiverDopplerShiftScalar(final IServiceProvider platformProvider, final IServiceProvider targetProvider, final IServiceProvider receiverProvider, final IntendedSignalStrategy signalStrategy, final SignalPropagationGraph signalPropagationGraph)
    {
        // The final false argument is passed to the base radar link configuration, as in the
        // frequency scalar.
        super(platformProvider, targetProvider, receiverProvider, signalStrategy, signalPropagationGraph, false);
    }

    /**
     <summary>
     Initializes a new instance that is a deep copy of another instance.
     </summary>
     <param name="factory">The instance to clone.</param>
     <param name="context">
     Contains any data that needs to be shared over the course of an object graph copy operation 
     and provides methods for reference fix-up after copy operations have completed.
     </param>
     */
    public TargetToReceiverDopplerShiftScalar(@Nonnull final TargetToReceiverDopplerShiftScalar factory, @Nonnull final CopyContext context)
    {
        super(factory, context);
    }

    /**
     <summary>
     Creates a deep copy of this instance.
     </summary>
     <param name="context">
     Contains any data that needs to be shared over the course of an object graph copy operation 
     and provides methods for reference fix-up after copy operations have completed.
     </param>
     <returns>A new instance that is a deep copy of this instance.</returns>
     */
    @Override
    public Object clone(final CopyContext context)
    {
        return new TargetToReceiverDopplerShiftScalar(this, context);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    protected final boolean checkForSameDefinition(final SingleTargetRadarLinkScalar factory)
    {
        // Factories of any other type, including the frequency scalar, compare as different.
        final TargetToReceiverDopplerShiftScalar other = factory instanceof TargetToReceiverDopplerShiftScalar ? (TargetToReceiverDopplerShiftScalar)factory : null;
        return other != null && checkForSameDefinition(other);
    }

    /**
     <summary>
     Checks to see if the properties of this instance are equal to an instance of the same type.
     </summary>
     <param name="factory">The instance to compare this instance to.</param>
     <returns><c>true</c> if the instances are equal; otherwise, <c>false</c>.</returns>
     */
    @SuppressWarnings("UnusedParameters")
    protected boolean checkForSameDefinition(final TargetToReceiverDopplerShiftScalar factory)
    {
        // The exact class check makes subclasses compare unequal even with matching properties.
        return factory != null && factory.getClass() == TargetToReceiverDopplerShiftScalar.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant seeds the hash apart from sibling scalars on the same base, including the
        // frequency scalar.
        return HashCode.combine(-458383822, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets a ScalarEvaluator that evaluates this property.
     *
     * @param group The EvaluatorGroup this Evaluator belongs to.
     * @return The ScalarEvaluator that evaluates this property.
     */
    @Override
    public ScalarEvaluator getEvaluator(final EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        validateProperties();

        final RadarSignalPropagationPath propagationPath = createRadarSignalPropagationPath();
        final PointScattererLinkPath targetPath = propagationPath.getRadarTargetLinkPath();
        // The target is the last provider on the radar-to-target link path; an empty path would
        // index at -1.
        final IServiceProvider targetProvider = targetPath.get(targetPath.getCount() - 1);

        // The target's propagated signal is the source followed to the receiver; a missing
        // IPropagatedSignalService fails with the localized unavailable-service message.
        final ISignalSource targetRadiatedSignal = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, targetProvider, Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();

        // Creation goes through the group keyed on the signal source and path, so equal arguments
        // within one group can share an evaluator.
        return group.createEvaluator(new EvaluatorGroup.Callback2<ScalarEvaluator, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, ISignalSource.class, RadarSignalPropagationPath.class })
        {
            public ScalarEvaluator invoke(final EvaluatorGroup arg1, final ISignalSource arg2, final RadarSignalPropagationPath arg3)
            {
                return createEvaluator(arg1, arg2, arg3);
            }
        }, targetRadiatedSignal, propagationPath);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull final EvaluatorGroup group, @Nonnull final ISignalSource targetRadiatedSignal, @Nonnull final RadarSignalPropagationPath propagationPath)
    {
        // The radar-to-target link delay is used by evaluate to shift the requested time before
        // sampling the signal.
        final LinkDelayEvaluator propagationDelayEvaluator = propagationPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(group);
        // The strategy selects the intended signal arriving over the path from the target's
        // radiated source.
        final agi.foundation.Evaluator<Signal> propagatedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, propagationPath, targetRadiatedSignal);
        return new Evaluator(group, propagationDelayEvaluator, propagatedSignalEvaluator);
    }

    private static final class Evaluator extends ScalarEvaluator
    {
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;

        @Nonnull
        private agi.foundation.Evaluator<Signal> m_propagatedSignalEvaluator;

        private boolean m_isDisposed;

        public Evaluator(@Nonnull final EvaluatorGroup group, @Nonnull final LinkDelayEvaluator linkDelayEvaluator, @Nonnull final agi.foundation.Evaluator<Signal> propagatedSignalEvaluator)
        {
            super(group);
            if (linkDelayEvaluator == null)
            {
                throw new ArgumentNullException("linkDelayEvaluator");
            }
            if (propagatedSignalEvaluator == null)
            {
                throw new ArgumentNullException("propagatedSignalEvaluator");
            }

            m_linkDelayEvaluator = linkDelayEvaluator;
            m_propagatedSignalEvaluator = propagatedSignalEvaluator;
        }

        @SuppressWarnings("CopyConstructorMissesField")
        private Evaluator(@Nonnull final Evaluator source, @Nonnull final CopyContext context)
        {
            super(source, context);
            // Fields are copied and then remapped through the context so a group copy refers to
            // the copied inner evaluators.
            m_propagatedSignalEvaluator = source.m_propagatedSignalEvaluator;
            m_linkDelayEvaluator = source.m_linkDelayEvaluator;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(final CopyContext context)
        {
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_propagatedSignalEvaluator = context.updateReference(m_propagatedSignalEvaluator);
        }

        @Override
        public Object clone(final CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(final boolean disposing)
        {
            // The flag stops repeated dispose calls from closing the inner evaluators twice; with
            // disposing false nothing is closed.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_propagatedSignalEvaluator.close();
                m_linkDelayEvaluator.close();
            }
        }

        /**
         * Gets the availability intervals evaluated by this Evaluator.
         *
         * @param timeFrame The default availability.
         * @return The availability intervals evaluated by this Evaluator.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection timeFrame)
        {
            // Signal intervals are mapped through the link delay rather than intersected directly
            // with the time frame.
            return m_linkDelayEvaluator.getAvailability(timeFrame, m_propagatedSignalEvaluator.getAvailabilityIntervals());
        }

        /**
         * Gets a value indicating whether this Evaluator can evaluate a value for the specified date.
         *
         * @param date The date to determine availability for.
         * @return <code>true</code> if this Evaluator can return a valid value; otherwise, <code>false</code>;.
         */
        @Override
        public boolean isAvailable(@Nonnull final JulianDate date)
        {
            // The signal evaluator is checked at the delay-adjusted date, the same time evaluate
            // samples it at.
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator) &&
                         EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_propagatedSignalEvaluator);
        }

        /**
         * Gets a value indicating whether this Evaluator returns different results for different times.
         *
         * @return <code>true</code> if this Evaluator returns different results for different times; otherwise, <code>false</code>;.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_propagatedSignalEvaluator);
        }

        /**
         * Gets a value that indicates whether multiple threads can call the {@link #evaluate} method at the same time.
         *
         * @return <code>true if </code> multiple threads can call the {@link #evaluate(JulianDate)} method at the same time; <code>false</code> to return only on the calling thread.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_propagatedSignalEvaluator);
        }

        /**
         * Returns the internal value of this property for the given {@link JulianDate}.
         *
         * @param date The date to evaluate this property for.
         * @return The value of this property for the given date.
         */
        @Override
        public Double evaluate(@Nonnull final JulianDate date)
        {
            // The signal is read at the date adjusted by the radar-to-target link delay.
            final JulianDate targetRxSignalTime = m_linkDelayEvaluator.adjustDate(date, false);
            final Signal propagatedSignal = m_propagatedSignalEvaluator.evaluate(targetRxSignalTime);
            // The result stays 0.0 when there is no signal or no Doppler data, so zero shift and
            // missing data look the same.
            double result = 0.0;

            if (propagatedSignal != null)
            {
                // Doppler shift is looked up as data attached to the signal; a signal path that
                // never attached it yields 0.0 here.
                final SignalDopplerShiftData dopplerData = propagatedSignal.getDataByType(new TypeLiteral<SignalDopplerShiftData>() {});

                if (dopplerData != null)
                {
                    // The total shift is returned, as accumulated in the signal's Doppler data
                    // along the path.
                    result = dopplerData.getTotalDopplerShift();
                }
            }

            return result;
        }

        /**
         * Gets the composite Motion for this Property, evaluated relative to another entity.
         *
         * @param time             The date to get the time for.
         * @param order            The order of derivatives to evaluate.
         * @return The composite Motion for this Property, evaluated relative to another entity.
         */
        @Nonnull
        @Override
        public Motion1<Double> evaluate(@Nonnull final JulianDate time, final int order)
        {
            // Only the value is returned with no derivatives, and order is ignored.
            return new Motion1<Double>(evaluate(time));
        }
    }
}
