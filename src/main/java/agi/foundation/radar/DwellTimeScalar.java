/*
 * Computes a radar's dwell time as the processed waveform's integration time plus the light travel
 * time along the transmitter-to-target and target-to-receiver links. getEvaluator validates the
 * definition and builds a radar signal propagation path. It takes the link services of links 0 and
 * 1 of that path and the waveform processor offered by the radar receiver. It hands these through
 * the evaluator group to createEvaluator, which wraps the delay, displacement and waveform
 * evaluators in the nested Evaluator. That Evaluator runs each date first through the transmitter
 * link delay and then through the receiver link delay, and evaluates the waveform at the resulting
 * date; its availability checks follow the same chain.
 */
package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**  Calculates the true time on target a radar collected for the specified transmitter, receiver and target parameters.<br/>
* A DwellTimeScalar is time varying if any of the links within the radar link path are also time varying.
*/
public class DwellTimeScalar extends SingleTargetRadarLinkScalar
{
    /**
     * Leaves interference out by passing false for evaluateInterference to the six-argument
     * constructor.
     */
    public DwellTimeScalar(IServiceProvider transmitterAntennaService, IServiceProvider radarCrossSectionService, IServiceProvider receiverAntennaService,
                    IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
    {this(transmitterAntennaService, radarCrossSectionService, receiverAntennaService, intendedSignalStrategy, signalPropagationGraph, false);}

    /**
     * All state lives in the base class, so this constructor only forwards its arguments.
     */
    public DwellTimeScalar(IServiceProvider transmitterAntennaService, IServiceProvider radarCrossSectionService, IServiceProvider receiverAntennaService,
                    IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph, boolean evaluateInterference)
    {super(transmitterAntennaService, radarCrossSectionService, receiverAntennaService, intendedSignalStrategy, signalPropagationGraph, evaluateInterference);}

    /**
	 * Initializes a new instance of the DwellTimeScalar class using values taken from a source instance.
	 *
	 * @param  source The source instance.
	 * @param  context The context for copying this instance.
	 * @precondition source != NULL
     */
    public DwellTimeScalar(@Nonnull DwellTimeScalar source, @Nonnull CopyContext context) {
        // The class declares no fields of its own, so the base copy constructor copies all of its
        // state.
        super(source, context);
    }

    @Override
    public Object clone(CopyContext context) {
        // Copies go through the copy constructor, so the CopyContext reaches the base class.
        return new DwellTimeScalar(this,context);
    }

    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other)
    {
		// Make sure that other is non-NULL, this can occur if other is different derivation of SingleTargetRadarLinkScalar
		DwellTimeScalar castOther = other instanceof DwellTimeScalar ? (DwellTimeScalar)other : null;
		// Any other subclass of SingleTargetRadarLinkScalar fails the instanceof test, becomes
		// null and gives false without reaching the typed overload.
		return castOther != null && checkForSameDefinition(castOther);
    }

    /**
     * Accepts only an object whose runtime class is exactly DwellTimeScalar, so an instance of a
     * subclass never matches, even when its base properties agree.
     */
    protected boolean checkForSameDefinition(DwellTimeScalar other)
    {
		// Make sure that other is non-null.
		if(other == null)
			return false;

		// Make sure that other is exactly this type and not a derived type.
		if (other.getClass() != DwellTimeScalar.class)
			return false;

		return true;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Folds a fixed constant for this type into the base hash, so the type as well as the base
        // properties feeds the definition hash.
        return HashCode.combine(-683985873,super.computeCurrentDefinitionHashCode());
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {

        // Rejects a null group before any validation or path building takes place.
        if (group == null)
            throw new ArgumentNullException("group");

        // Properties are validated before the path is built, so a bad definition fails here and
        // not later while evaluating.
        validateProperties();

        RadarSignalPropagationPath radarTargetPath = createRadarSignalPropagationPath();

        // The link path is indexed by position: get(0) supplies the transmitter link service and
        // get(1) the receiver link service used below.
        PointScattererLinkPath radarTargetLinkPath = radarTargetPath.getRadarTargetLinkPath();
        ILinkService transmitterLinkService = LinkHelper.getLinkService(radarTargetLinkPath.get(0));
        ILinkService receiverLinkService = LinkHelper.getLinkService(radarTargetLinkPath.get(1));
        // The localized message is supplied for the case where the radar receiver does not provide
        // an IProcessedRadarWaveformOutputService.
        IProcessedRadarWaveformOutputService processedRadarWaveformOutputService = ServiceHelper
                .getService(new TypeLiteral<IProcessedRadarWaveformOutputService>(){}, getRadarReceiver(), Localization.getRadarReceiverNoProcessedRadarWaveformOutputService());
        RadarWaveformProcessor waveformProcessor = processedRadarWaveformOutputService.getProcessedRadarWaveformOutput();
        // The service can exist but hold no processor, and evaluation needs one, so that case
        // fails with an IllegalStateException.
        if (waveformProcessor == null)
            throw new IllegalStateException(Localization.getOutputWaveformProcessorNull());

        // The callback declares createEvaluator and its parameter types, and invoke forwards the
        // four values passed after it, together with the group it receives, to that method.
        return group.createEvaluator(new EvaluatorGroup.Callback4<ScalarEvaluator, ILinkService, ILinkService,RadarWaveformProcessor, RadarSignalPropagationPath>(this, "createEvaluator", EvaluatorGroup.class, ILinkService.class, ILinkService.class, RadarWaveformProcessor.class,RadarSignalPropagationPath.class) {
            public ScalarEvaluator invoke(EvaluatorGroup innerGroup, ILinkService innerTransmitterLinkService, ILinkService innerReceiverLinkService, RadarWaveformProcessor innerOutputWaveformProcessor, RadarSignalPropagationPath innerPath) {
                return createEvaluator(innerGroup, innerTransmitterLinkService, innerReceiverLinkService, innerOutputWaveformProcessor, innerPath);
            }
        }, transmitterLinkService, receiverLinkService, waveformProcessor, radarTargetPath);
    }
    @Nonnull
    private final ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup,
                                                        @Nonnull ILinkService transmitterLinkService,
                                                        @Nonnull ILinkService receiverLinkService,
                                                        @Nonnull RadarWaveformProcessor outputWaveformProcessor,
                                                        @Nonnull RadarSignalPropagationPath radarTargetPropagationPath) {
        // Both delay evaluators come from the same group, so nested evaluators are built in the
        // group of the evaluator that owns them.
        LinkDelayEvaluator transmitterLinkDelayEvaluator = transmitterLinkService.getOffsetToReceptionTimeEvaluator(evaluatorGroup);
        LinkDelayEvaluator receiverLinkDelayEvaluator = receiverLinkService.getOffsetToReceptionTimeEvaluator(evaluatorGroup);

        // These displacement vectors are used only through their magnitudes, which evaluate
        // divides by the speed of light.
        VectorEvaluator transmitterLinkVectorEvaluator = transmitterLinkService.getReceiverDisplacementRelativeToTransmitter().getEvaluator(evaluatorGroup);
        VectorEvaluator receiverLinkVectorEvaluator = receiverLinkService.getReceiverDisplacementRelativeToTransmitter().getEvaluator(evaluatorGroup);

        // The waveform evaluator receives this scalar's intended signal strategy and interference
        // flag together with the same propagation path, so it works on the same path as the link
        // evaluators.
        agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator = outputWaveformProcessor.getEvaluator(evaluatorGroup, getIntendedSignalStrategy(), radarTargetPropagationPath, getEvaluateInterference());

        return new Evaluator(evaluatorGroup, transmitterLinkDelayEvaluator, receiverLinkDelayEvaluator, transmitterLinkVectorEvaluator, receiverLinkVectorEvaluator, waveformProcessorEvaluator);
    }

    /**
     * Holds five nested evaluators and combines them; it stores no result between calls.
     */
    private static final class Evaluator extends ScalarEvaluator {

        @Nonnull
        private LinkDelayEvaluator m_transmitterLinkDelayEvaluator;
        @Nonnull
        private LinkDelayEvaluator m_receiverLinkDelayEvaluator;
        @Nonnull
        private VectorEvaluator m_transmitterLinkEvaluator;
        @Nonnull
        private VectorEvaluator m_receiverLinkEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<ProcessedRadarWaveform> m_waveformProcessorEvaluator;

        /**
         * Set on the first disposing call so that later calls do not close the nested evaluators a
         * second time.
         */
        private boolean m_isDisposed;

        /**
         * Initializes a new instance of the DwellTimeScalar.Evaluator class.
		 *
		 * @param  evaluatorGroup The evaluator collection associated with this instance.
		 * @param transmitterLinkDelayEvaluator
		 * @param receiverLinkDelayEvaluator
		 * @param transmitterLinkEvaluator
		 * @param receiverLinkEvaluator
		 * @param waveformProcessorEvaluator
		 * @precondition evaluatorGroup != NULL
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup,
            @Nonnull LinkDelayEvaluator transmitterLinkDelayEvaluator,
            @Nonnull LinkDelayEvaluator receiverLinkDelayEvaluator,
            @Nonnull VectorEvaluator transmitterLinkEvaluator,
            @Nonnull VectorEvaluator receiverLinkEvaluator,
            @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator) {
            // The base constructor gets the group first, and each nested evaluator is then checked
            // for null in turn, so the first missing one is named in the exception.
            super(evaluatorGroup);
            if (transmitterLinkDelayEvaluator == null)
                throw new ArgumentNullException("transmitterLinkDelayEvaluator");
            if (receiverLinkDelayEvaluator == null)
                throw new ArgumentNullException("receiverLinkDelayEvaluator");
            if (transmitterLinkEvaluator == null)
                throw new ArgumentNullException("transmitterLinkEvaluator");
            if (receiverLinkEvaluator == null)
                throw new ArgumentNullException("receiverLinkEvaluator");
            if (waveformProcessorEvaluator == null)
                throw new ArgumentNullException("waveformProcessorEvaluator");

            m_transmitterLinkDelayEvaluator = transmitterLinkDelayEvaluator;
            m_receiverLinkDelayEvaluator = receiverLinkDelayEvaluator;
            m_transmitterLinkEvaluator = transmitterLinkEvaluator;
            m_receiverLinkEvaluator = receiverLinkEvaluator;
            m_waveformProcessorEvaluator = waveformProcessorEvaluator;
        }

        /**
         * Initializes a new instance of the DwellTimeScalar.Evaluator class.
         *
         * @param source The source instance.
         * @param context The context for copying this instance.
         * @precondition source != NULL
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
            // The references are first copied as they are, and then updateEvaluatorReferences
            // swaps each one for whatever the copy context maps it to.
            super(source, context);
            m_transmitterLinkDelayEvaluator = source.m_transmitterLinkDelayEvaluator;
            m_receiverLinkDelayEvaluator = source.m_receiverLinkDelayEvaluator;
            m_transmitterLinkEvaluator = source.m_transmitterLinkEvaluator;
            m_receiverLinkEvaluator = source.m_receiverLinkEvaluator;
            m_waveformProcessorEvaluator = source.m_waveformProcessorEvaluator;

            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            // Every one of the five fields must be listed here; a field left out would still point
            // at the source evaluator's nested evaluator after cloning.
            m_transmitterLinkDelayEvaluator = context.updateReference(m_transmitterLinkDelayEvaluator);
            m_receiverLinkDelayEvaluator = context.updateReference(m_receiverLinkDelayEvaluator);
            m_transmitterLinkEvaluator = context.updateReference(m_transmitterLinkEvaluator);
            m_receiverLinkEvaluator = context.updateReference(m_receiverLinkEvaluator);
            m_waveformProcessorEvaluator = context.updateReference(m_waveformProcessorEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {return new Evaluator(this, context);}

        @Override
        protected void dispose(boolean disposing) {
            // Does nothing when disposing is false or when already disposed; otherwise it closes
            // all five nested evaluators once.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_waveformProcessorEvaluator.close();
                m_transmitterLinkDelayEvaluator.close();
                m_receiverLinkDelayEvaluator.close();
                m_transmitterLinkEvaluator.close();
                m_receiverLinkEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToSearch) {
            // The search intervals are adjusted by the transmitter link delay, matching the first
            // date step in evaluate.
            TimeIntervalCollection availabilityTransmitterAdjusted = m_transmitterLinkDelayEvaluator.adjustIntervals(intervalsToSearch, false);

            // The receiver delay evaluator limits the transmitter-adjusted intervals to the times
            // at which the waveform processor is available.
            TimeIntervalCollection availabilityReceiverAdjusted = m_receiverLinkDelayEvaluator.getAvailability(availabilityTransmitterAdjusted, m_waveformProcessorEvaluator.getAvailabilityIntervals());

            // Transmitter displacement availability is taken on the unadjusted intervals, because
            // evaluate reads that vector at the original date.
            TimeIntervalCollection resultIntervals = m_transmitterLinkEvaluator.getAvailabilityIntervals(intervalsToSearch);

            // The receiver displacement is read at the transmitter-adjusted date in evaluate, so
            // its availability is intersected with the delay-adjusted intervals.
            TimeIntervalCollection sharedAvailableTimes = m_receiverLinkEvaluator.getAvailabilityIntervals().intersect(availabilityReceiverAdjusted);
            // The shared times are mapped back to the requested time frame through the transmitter
            // delay and then intersected with the transmitter displacement availability.
            return resultIntervals.intersect(m_transmitterLinkDelayEvaluator.getAvailability(intervalsToSearch, sharedAvailableTimes));
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {

            // Uses the same dates as evaluate: the transmitter evaluators at the given date, the
            // receiver evaluators at the transmitter-adjusted date, and the waveform at the date
            // after both delays.
            if(!EvaluatorHelper.allEvaluatorsAreAvailable(date, m_transmitterLinkDelayEvaluator, m_transmitterLinkEvaluator))
                return false;
            JulianDate transmitterAdjustedDate = m_transmitterLinkDelayEvaluator.adjustDate(date, false);

            if(!EvaluatorHelper.allEvaluatorsAreAvailable(transmitterAdjustedDate, m_receiverLinkDelayEvaluator, m_receiverLinkEvaluator))
                return false;
            JulianDate receiverAdjustedDate = m_receiverLinkDelayEvaluator.adjustDate(transmitterAdjustedDate, false);

            return EvaluatorHelper.allEvaluatorsAreAvailable(receiverAdjustedDate, m_waveformProcessorEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            // True when at least one of the five nested evaluators varies with time.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_transmitterLinkDelayEvaluator, m_transmitterLinkEvaluator, m_receiverLinkDelayEvaluator, m_receiverLinkEvaluator, m_waveformProcessorEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            // Thread safety requires that all five nested evaluators are thread safe.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_transmitterLinkDelayEvaluator, m_transmitterLinkEvaluator, m_receiverLinkDelayEvaluator, m_receiverLinkEvaluator, m_waveformProcessorEvaluator);
        }

        @Override
        public Double evaluate(@Nonnull JulianDate date) {
            // Each adjusted date feeds the next: the receiver delay is applied to the already
            // transmitter-adjusted date.
            JulianDate transmitterAdjustedDate = m_transmitterLinkDelayEvaluator.adjustDate(date, false);
            JulianDate receiverAdjustedDate = m_receiverLinkDelayEvaluator.adjustDate(transmitterAdjustedDate, false);

            ProcessedRadarWaveform output = m_waveformProcessorEvaluator.evaluate(receiverAdjustedDate);
            // A null processed waveform gives 0.0 and not just the travel time. Otherwise, for
            // example, an integration time of 0.01 s with 150 km on each link gives 0.01 + 2 ×
            // 150000 / 2.99792458E08 ≈ 0.011 s.
            if(output==null)
              return 0.0;
            // Integration time plus the light travel time along both links.
            return output.getIntegrationTime() + m_transmitterLinkEvaluator.evaluate(date).getMagnitude()/ 2.99792458E08 + m_receiverLinkEvaluator.evaluate(transmitterAdjustedDate).getMagnitude()/ 2.99792458E08;
        }

        @Nonnull
        @Override
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
            // Only the value is filled in, with no derivatives, whatever order is requested.
            return new Motion1<Double>(evaluate(date));
        }
    }
}
