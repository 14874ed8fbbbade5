package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalDopplerShiftData;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.ISignalOutputService;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.PulsedSignalData;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Represents a monostatic velocity measurement of targets with velocity ambiguity.
 */
public class MonostaticAmbiguousTargetVelocityScalar extends SingleTargetRadarLinkScalar {
    /**
     * Initializes a new instance of the {@link MonostaticAmbiguousTargetVelocityScalar} class.
     *
     * @param transmitterProvider  An object that is bound to the location of the radar's transmitter.
     * @param targetProvider       An object that is bound to the location of the target that the radar is tracking.
     * @param receiverProvider     An object that is bound to the location of the radar's receiver.
     * @param intendedSignalStrategy  An object that determines the radar's intended signal.
     * @param signalPropagationGraph An object that determines which radar signal propagation paths that the radar
     *                               should consider.
     */
    public MonostaticAmbiguousTargetVelocityScalar(
        IServiceProvider transmitterProvider,
        IServiceProvider targetProvider,
        IServiceProvider receiverProvider,
        IntendedSignalStrategy intendedSignalStrategy,
        SignalPropagationGraph signalPropagationGraph) {
        // Both ambiguous-measurement scalars pass false as the last base-class argument.
        super(transmitterProvider, targetProvider, receiverProvider, intendedSignalStrategy, signalPropagationGraph, false);
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="MonostaticAmbiguousTargetVelocityScalar"/> class.
    /// </summary>
    /// <param name="other">The other instance.</param>
    /// <param name="copyContext">The copy context.</param>
    protected MonostaticAmbiguousTargetVelocityScalar(@Nonnull MonostaticAmbiguousTargetVelocityScalar other, @Nonnull CopyContext copyContext)
        {
        super(other, copyContext);
    }

    /// <summary>
    /// Creates a copy of this instance.
    /// </summary>
    /// <param name="copyContext">The object that keeps track of copied instances, in order to
    /// assure that shared references are copied correctly and that infinite loops
    /// are avoided when cycles exist between instances.</param>
    /// <returns>
    /// A copy of this instance.
    /// </returns>
    @Override
    public Object clone(CopyContext copyContext) {
        return new MonostaticAmbiguousTargetVelocityScalar(this, copyContext);
    }

    /// <summary>
    /// Checks if the given object has an equivalent definition to the current object, ignoring any differences due to the object's state.
    /// If this function returns true, the value of the two objects will be the same for all JulianDates that they return valid values.
    /// </summary>
    /// <param name="other">The object to compare this instance to.</param>
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
        // Any other type gives false here without reaching the typed overload.
        MonostaticAmbiguousTargetVelocityScalar other2 = other instanceof MonostaticAmbiguousTargetVelocityScalar ? (MonostaticAmbiguousTargetVelocityScalar) other : null;

        return other2 != null && checkForSameDefinition(other2);
    }

    /// <summary>
    /// Checks if the given object has an equivalent definition to the current object, ignoring any differences due to the object's state.
    /// If this function returns true, the value of the two objects will be the same for all JulianDates that they return valid values.
    /// </summary>
    /// <param name="other">The object to compare this instance to.</param>
    protected boolean checkForSameDefinition(MonostaticAmbiguousTargetVelocityScalar other) {
        // This needs an exact class match, so a subclass never counts as the same definition
        // unless it overrides this overload.
        return other != null &&
            other.getClass() == MonostaticAmbiguousTargetVelocityScalar.class;
    }

    /// <summary>
    /// Computes the current definition hash code of this instance.
    /// </summary>
    /// <returns>The hash code.</returns>
    /// <remarks>
    /// <para>
    /// This override provides a simple implementation that produces a unique hash code for this particular derived class.
    /// You should override this method again if you are creating a non-singleton class with data members that
    /// make up the definition of the instance.  If you do so, you should start your override by calling the
    /// base class version of this method and use the &quot;<see cref="HashCode.combine(int,int)"/>&quot; utility method to produce the final hash code.
    /// </para>
    /// </remarks>
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // This is a fixed seed for this class, mixed with the base definition hash. The class adds
        // no state of its own, so nothing else is combined.
        int hashCode = -458863883;
        hashCode = HashCode.combine(hashCode, super.computeCurrentDefinitionHashCode());
        // There's nothing special in this class, all the work is in the base classes.
        return hashCode;
    }

    /// <summary>
    /// Creates an evaluator that is up-to-date with all changes to the current instance.
    /// </summary>
    /// <param name="group">The EvaluatorGroup with which to associate the new Evaluator.</param>
    /// <returns>An Evaluator that is up-to-date with all Changed events from the current instance.</returns>
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // Properties are checked before the path is built, so an incomplete definition fails here
        // rather than partway through the lookups below.
        validateProperties();

        // Get the first two links of the radar-target link path.
        RadarSignalPropagationPath path = createRadarSignalPropagationPath();
        // The path must have at least two links. The first link's receiver displacement becomes
        // the transmitter-to-target vector. The second link's transmitter displacement becomes the
        // receiver-to-target vector.
        PointScattererLinkPath radarTargetLinkPath = path.getRadarTargetLinkPath();
        ILinkService transmitterToTargetLink = LinkHelper.getLinkService(radarTargetLinkPath.get(0));
        ILinkService targetToReceiverLink = LinkHelper.getLinkService(radarTargetLinkPath.get(1));

        // Get the signal output of the radar receiver.
        ISignalSource inputSignalSource = ServiceHelper.getService(new TypeLiteral<ISignalOutputService>() {}, getRadarReceiver(), Localization.getRadarReceiverNoSignalOutputService()).getSignalOutput();

        // The method name and parameter types given here must stay in step with the private
        // createEvaluator below. The links, signal source and path are resolved once above and
        // handed through unchanged.
        return group.<ScalarEvaluator, ILinkService, ILinkService, ISignalSource, RadarSignalPropagationPath>createEvaluator(
            new EvaluatorGroup.Callback4<ScalarEvaluator, ILinkService, ILinkService, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, ILinkService.class, ILinkService.class, ISignalSource.class, RadarSignalPropagationPath.class}) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group, ILinkService transmitterToTargetLink, ILinkService targetToReceiverLink, ISignalSource inputSignalSource, RadarSignalPropagationPath path) {
                return createEvaluator(group, transmitterToTargetLink, targetToReceiverLink, inputSignalSource, path);
            }
        }, transmitterToTargetLink, targetToReceiverLink, inputSignalSource, path);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ILinkService transmitterToTargetLink, @Nonnull ILinkService targetToReceiverLink, @Nonnull ISignalSource inputSignalSource, @Nonnull RadarSignalPropagationPath path) {
        // Every sub-evaluator is built in the same group that will hold this evaluator.
        LinkDelayEvaluator linkDelay = path.getRadarTargetLinkPath().getLinkPathDelayEvaluator(group);

        VectorEvaluator transmitterToTarget = transmitterToTargetLink.getReceiverDisplacementRelativeToTransmitter().getEvaluator(group);
        VectorEvaluator receiverToTarget = targetToReceiverLink.getTransmitterDisplacementRelativeToReceiver().getEvaluator(group);

        // The strategy picks the intended signal from the receiver's output along this path.
        agi.foundation.Evaluator<Signal> intendedSignal = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, path, inputSignalSource);

        return new MonostaticAmbiguousTargetVelocityScalar.Evaluator(group, linkDelay, transmitterToTarget, receiverToTarget, intendedSignal);
    }

    /**
     * Represents a monostatic velocity measurement of targets with velocity ambiguity.
     */
    private static final class Evaluator extends ScalarEvaluator {
        /**
         * This flag guards dispose so the sub-evaluators are closed at most once.
         */
        private boolean m_isDisposed;
        @Nonnull
        private LinkDelayEvaluator linkDelayEvaluator;
        @Nonnull
        private VectorEvaluator receiverToTargetVector;
        @Nonnull
        private VectorEvaluator transmitterToTargetVector;
        @Nonnull
        private agi.foundation.Evaluator<Signal> inputSignalEvaluator;

        /**
         * Initializes a new instance of the class.
         *
         * @param group                   The EvaluatorGroup with which to associate this instance.
         * @param linkDelayEvaluator      An object that evaluates to the signal's link path's delay.
         * @param inputSignalEvaluator    An object that evaluates to the intended signal's value.
         * @param receiverToTargetVector  An object that evaluates to the vector from the receiver to the target.
         * @param transmitterToTargetVector  An object that evaluates to the vector from the transmitter to the target.
         */
        public Evaluator(
            @Nonnull EvaluatorGroup group,
            @Nonnull LinkDelayEvaluator linkDelayEvaluator,
            @Nonnull VectorEvaluator transmitterToTargetVector,
            @Nonnull VectorEvaluator receiverToTargetVector,
            @Nonnull agi.foundation.Evaluator<Signal> inputSignalEvaluator) {
            super(group);
            // Each argument is checked even though it is marked @Nonnull, because the annotation
            // alone rejects nothing at run time.
            if (linkDelayEvaluator == null) {
                throw new ArgumentNullException("linkDelayEvaluator");
            }
            if (transmitterToTargetVector == null) {
                throw new ArgumentNullException("transmitterToTargetVector");
            }
            if (receiverToTargetVector == null) {
                throw new ArgumentNullException("receiverToTargetVector");
            }
            if (inputSignalEvaluator == null) {
                throw new ArgumentNullException("inputSignalEvaluator");
            }

            this.linkDelayEvaluator = linkDelayEvaluator;
            this.inputSignalEvaluator = inputSignalEvaluator;
            this.receiverToTargetVector = receiverToTargetVector;
            this.transmitterToTargetVector = transmitterToTargetVector;
        }

        /**
         * Initializes a new instance of the class.
         *
         * @param other The other instance.
         * @param copyContext The copy context.
         */
        private Evaluator(@Nonnull MonostaticAmbiguousTargetVelocityScalar.Evaluator other, @Nonnull CopyContext copyContext)
            {
            super(other, copyContext);
            this.inputSignalEvaluator = other.inputSignalEvaluator;
            this.linkDelayEvaluator = other.linkDelayEvaluator;
            this.receiverToTargetVector = other.receiverToTargetVector;
            this.transmitterToTargetVector = other.transmitterToTargetVector;

            // Each copied reference is replaced by the one the copy context maps it to. That
            // decides whether the copy shares or duplicates each sub-evaluator.
            updateEvaluatorReferences(copyContext);
        }

        /**
         * Updates all evaluator references after creating a copy of this instance through the CopyContext.
         *
         * @param copyContext The object used to keep track of already-copied nodes.
         */
        public void updateEvaluatorReferences(CopyContext copyContext) {
            this.linkDelayEvaluator = copyContext.updateReference(this.linkDelayEvaluator);
            this.inputSignalEvaluator = copyContext.updateReference(this.inputSignalEvaluator);
            this.receiverToTargetVector = copyContext.updateReference(this.receiverToTargetVector);
            this.transmitterToTargetVector = copyContext.updateReference(this.transmitterToTargetVector);
        }

        /**
         * Creates a copy of this instance.
         *
         * @param copyContext The object that keeps track of copied instances, in order to
         *                    assure that shared references are copied correctly and that infinite loops
         *                    are avoided when cycles exist between instances.
         * @return A copy of this instance.
         */
        public Object clone(CopyContext copyContext) {
            return new MonostaticAmbiguousTargetVelocityScalar.Evaluator(this, copyContext);
        }

        /**
         * Disposes of data that is used in the operation of the element.
         *
         * @param disposing true if called from the Dispose method; false if called from the finalizer.
         */
        protected void dispose(boolean disposing) {
            // Only the explicit path closes sub-evaluators; when disposing is false nothing is
            // released. The flag is set before closing, so a second call does nothing.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                inputSignalEvaluator.close();
                linkDelayEvaluator.close();
                transmitterToTargetVector.close();
                receiverToTargetVector.close();
            }
        }

        /**
         * Gets the intervals when this {@link ScalarEvaluator} can return values.
         *
         * @param searchTimeInterval      A {@link TimeIntervalCollection} representing what range should be searched to determine the availability intervals.
         * @return The intervals for which this Evaluator has valid values.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection searchTimeInterval) {
            TimeIntervalCollection transmitterToTargetIntervals =
                EvaluatorHelper.getAvailabilityIntervals(searchTimeInterval, transmitterToTargetVector);
            // The receive side is searched over the receive vector's own availability rather than
            // searchTimeInterval. Its dates are shifted by the link delay and can lie outside the
            // search interval.
            TimeIntervalCollection receiverToTargetAndInputIntervals =
                this.linkDelayEvaluator.getAvailability(
                    transmitterToTargetIntervals, EvaluatorHelper.getAvailabilityIntervals(receiverToTargetVector.getAvailabilityIntervals(), inputSignalEvaluator));
            // Intersecting with the transmit-side intervals keeps the result inside both the
            // search interval and the transmit leg's availability.
            return transmitterToTargetIntervals.intersect(receiverToTargetAndInputIntervals);
        }

        /**
         * Checks if this instance is available at the specified {@link JulianDate}.
         *
         * @param date The date the evaluator will be evaluated at.
         * @return True if this instance is available at the specified date, and all data and sub-evaluators are available.
         */
        public boolean isAvailable(@Nonnull JulianDate date) {
            // This mirrors evaluate. The transmit leg and the delay are checked at the given date.
            // The receive leg and input signal are checked at the delay-shifted date.
            return
                EvaluatorHelper.allEvaluatorsAreAvailable(date, transmitterToTargetVector, linkDelayEvaluator) &&
                    EvaluatorHelper.allEvaluatorsAreAvailable(
                        linkDelayEvaluator.adjustDate(date, false),
                        receiverToTargetVector,
                        inputSignalEvaluator);
        }

        /**
         * Gets a value indicating whether the value of this {@link ScalarEvaluator} changes with time.
         *
         * @return true if at least one of the subevaluators is time-varying; false otherwise.
         */
        @Override
        public boolean getIsTimeVarying() {
            // The result is time-varying if any one of the four sub-evaluators is.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(new IIsTimeVarying[]{
                inputSignalEvaluator,
                linkDelayEvaluator,
                transmitterToTargetVector,
                receiverToTargetVector});
        }

        /**
         * Gets a value indicating whether this {@link ScalarEvaluator} is thread safe.
         *
         * @return true if all of the subevaluators are thread safe; false otherwise.
         */
        public boolean getIsThreadSafe() {
            // The result is thread safe only if all four sub-evaluators are.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[]{
                inputSignalEvaluator,
                linkDelayEvaluator,
                transmitterToTargetVector,
                receiverToTargetVector});
        }

        /**
         * Computes the ambiguous velocity; derivatives are not computed.
         *
         * @param date  The date on which to evaluate the instance.
         * @param order The requested order; only the value is returned.
         * @return The computed ambiguous velocity.
         */
        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
            // The order argument is ignored. The result always holds just the value, so callers
            // asking for derivatives get none.
            return new Motion1<Double>(this.evaluate(date));
        }

        /**
         * Computes the ambiguous velocity from the signal's frequency without its Doppler shift, the pulse
         * repetition frequency, and the transmitter-to-target and receiver-to-target motion.
         *
         * @param date The date on which to evaluate the instance.
         * @return The computed ambiguous velocity, or 0 if there is no input signal.
         */
        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            // The receive leg and the input signal are sampled at this delay-shifted date, while
            // the transmit leg uses the requested date. isAvailable and getAvailabilityIntervals
            // split their checks the same way, so all three must change together.
            JulianDate receiverDate = linkDelayEvaluator.adjustDate(date, false);

            Signal inputSignal = inputSignalEvaluator.evaluate(receiverDate);
            // A missing intended signal yields 0.0 rather than an exception, so this result cannot
            // be told apart from a genuine zero velocity.
            if (inputSignal == null) {
                return 0.0;
            }

            // This starts as the received frequency. If Doppler data is present, it ends as that
            // frequency minus the total shift. For example, 1,000,100 Hz received with a 100 Hz
            // total shift leaves 1,000,000 Hz.
            double radarWaveformFrequency = inputSignal.getFrequency();

            // Without SignalDopplerShiftData, the received frequency is used unchanged.
            SignalDopplerShiftData dopplerShiftData = inputSignal.getDataByType(new TypeLiteral<SignalDopplerShiftData>() {});
            if (dopplerShiftData != null) {
                radarWaveformFrequency -= dopplerShiftData.getTotalDopplerShift();
            }

            // This stays 0.0 when the signal carries no PulsedSignalData, and is passed to
            // computeAmbiguousVelocity as is.
            double pulseRepetitionFrequency = 0.0;
            PulsedSignalData pulsedSignalData = inputSignal.getDataByType(new TypeLiteral<PulsedSignalData>() {});
            if (pulsedSignalData != null) {
                pulseRepetitionFrequency = pulsedSignalData.getPulseRepetitionFrequency();
            }

            // Order 1 makes each motion carry its first derivative along with the vector. Both
            // motions are handed over whole, not just their values.
            Motion1<Cartesian> transmitterToTargetVectorMotion = transmitterToTargetVector.evaluate(date, 1);
            // This is taken at the delay-shifted date, so the two legs describe different
            // instants.
            Motion1<Cartesian> receiverToTargetVectorMotion = receiverToTargetVector.evaluate(receiverDate, 1);
            return RadarUtilities.computeAmbiguousVelocity(radarWaveformFrequency, pulseRepetitionFrequency, transmitterToTargetVectorMotion, receiverToTargetVectorMotion);
        }
    }
}
