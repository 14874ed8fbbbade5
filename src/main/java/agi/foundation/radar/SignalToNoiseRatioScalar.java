package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Describes the signal to noise ratio for a single pulse or the Signal to Noise Ratio upon a coherent integration of the entire pulsetrain.
 * 
 */
public class SignalToNoiseRatioScalar extends SingleTargetRadarLinkScalar
{
    /**
     * Initializes a new instance of the {@link SignalToNoiseRatioScalar} class.
     * 
     * @param transmitter     
             - The object where the transmitter for the link is found.
      * @param target      
             - The target object used to scatter the signal.
      * @param receiver      
            - The object where the receiver for the link is found.               
     * @param intendedSignalStrategy 
            - Strategy to use for finding the intended signal.
     * @param graph 
            - The SignalPropagationGraph used for finding the two-hop link among the specified transmitter, target, and receiver.
     * @see SingleTargetRadarLinkScalar#getIntendedSignalStrategy
     * @see SingleTargetRadarLinkScalar#getRadarTransmitter
     * @see SingleTargetRadarLinkScalar#getRadarReceiver
     * @see SingleTargetRadarLinkScalar#getSignalPropagationGraph
     * @see SingleTargetRadarLinkScalar#getTarget
    */
    public SignalToNoiseRatioScalar(IServiceProvider transmitter, IServiceProvider target, IServiceProvider receiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph graph)
    {   
        // The three-argument overloads all funnel into the full constructor, so defaults live in
        // one place: here interference is off and the mode comes from the next overload.
        this(transmitter, target, receiver, intendedSignalStrategy, graph, false);        
    }

    /**
     * Initializes a new instance of the {@link SignalToNoiseRatioScalar} class.
     * 
     * @param transmitter     
             - The object where the transmitter for the link is found.
      * @param target      
             - The target object used to scatter the signal.
      * @param receiver      
            - The object where the receiver for the link is found.               
     * @param intendedSignalStrategy 
            - Strategy to use for finding the intended signal.
     * @param graph 
            - The SignalPropagationGraph used for finding the two-hop link among the specified transmitter, target, and receiver.
     * @param evaluateInterference 
            - whether to evaluate interference. True to compute the intersection of all paths in the radar link (Transmitter -> Target -> Receiver) with other 3 hop communications links between the radar transmit time and the signal reception time at the receiver.  The interfering  transmitter for each communications link is applied as an interference source to the signal arriving at the radar receiver.
    */
    public SignalToNoiseRatioScalar(IServiceProvider transmitter, IServiceProvider target, IServiceProvider receiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph graph, boolean evaluateInterference)
    {
        // Single pulse is the mode chosen when none is given, independent of the enum default used
        // for the field initializer.
        this(transmitter, target, receiver, intendedSignalStrategy, graph, evaluateInterference, SignalToNoiseRatioComputeMode.SINGLE_PULSE);
    }
    
    /**
     * Initializes a new instance of the {@link SignalToNoiseRatioScalar} class.
     * 
     * @param transmitter     
             - The object where the transmitter for the link is found.
      * @param target      
             - The target object used to scatter the signal.
      * @param receiver      
            - The object where the receiver for the link is found.               
     * @param intendedSignalStrategy 
            - Strategy to use for finding the intended signal.
     * @param graph 
            - The SignalPropagationGraph used for finding the two-hop link among the specified transmitter, target, and receiver.
     * @param computeMode 
             - whether evaluation is for the single pulse, or integrated pulsetrain SNR.
    */
    public SignalToNoiseRatioScalar(IServiceProvider transmitter, IServiceProvider target, IServiceProvider receiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph graph, @Nonnull SignalToNoiseRatioComputeMode computeMode)
    {
        // Interference evaluation stays off unless a caller passes true explicitly.
        this(transmitter, target, receiver, intendedSignalStrategy, graph, false, computeMode);
    }

    /**
     * Initializes a new instance of the {@link SignalToNoiseRatioScalar} class.
     * 
     * @param transmitter     
             - The object where the transmitter for the link is found.
      * @param target      
             - The target object used to scatter the signal.
      * @param receiver      
            - The object where the receiver for the link is found.               
     * @param intendedSignalStrategy 
            - Strategy to use for finding the intended signal.
     * @param graph 
            - The SignalPropagationGraph used for finding the two-hop link among the specified transmitter, target, and receiver.
     * @param evaluateInterference 
            - whether to evaluate interference. True to compute the intersection of all paths in the radar link (Transmitter -> Target -> Receiver) with other 3 hop communications links between the radar transmit time and the signal reception time at the receiver.  The interfering  transmitter for each communications link is applied as an interference source to the signal arriving at the radar receiver.
     * @param computeMode 
             - whether evaluation is for the single pulse, or integrated pulsetrain SNR.
    */
    public SignalToNoiseRatioScalar(IServiceProvider transmitter, IServiceProvider target, IServiceProvider receiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph graph, boolean evaluateInterference, @Nonnull SignalToNoiseRatioComputeMode computeMode)
    {
        // The base constructor validates the radar license first, so an unlicensed caller fails
        // before any field here is set.
        super(transmitter, target, receiver, intendedSignalStrategy, graph, evaluateInterference);

        m_computeMode = computeMode;
        // SNR values are sampled on a logarithmic spread, which requires the sampled extrema to be
        // greater than zero; this is set while the object is still unfrozen, since the setter
        // throws once frozen.
        setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new instance of the {@link SignalToNoiseRatioScalar} class as a clone of an existing instance.
     * @param right
             - A second instance which is to be duplicated.
     * @param context
             - A {@link CopyContext} object to control the copying.
    */
    public SignalToNoiseRatioScalar(@Nonnull SignalToNoiseRatioScalar right, @Nonnull CopyContext context)
    {
        // The base copy maps the endpoints and strategy through the context and clones the graph;
        // only the compute mode is added here.
        super(right, context);

        // The compute mode is an enum value, so it is shared rather than copied.
        m_computeMode = right.m_computeMode;
    }

    /**
     * Returns a deep copy of the {@link SignalToNoiseRatioScalar}.
     * 
     * @param context  A {@link CopyContext} which maps any objects referenced by the {@link SignalToNoiseRatioScalar} onto the objects to be used in the returned object.
     * @return A copy of the {@link SignalToNoiseRatioScalar}.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new SignalToNoiseRatioScalar(this, context);
    }
    
    /**
     * Determines whether this segment is equivalent to another object.
     * @param other The segment to compare with this instance.
     * @return {@code true} if this object and {@code other} are equal; otherwise, {@code false}.
     */
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other)
    {
        // Anything that is not a SignalToNoiseRatioScalar, including null, yields null here and so
        // compares as different.
        SignalToNoiseRatioScalar snr = other instanceof SignalToNoiseRatioScalar ? (SignalToNoiseRatioScalar)other : null;
            
        // The compute mode is compared before the subclass hook, so two scalars that differ only
        // in mode are never treated as the same definition.
        return snr != null &&
            areSameDefinition(m_computeMode, snr.m_computeMode) &&
            checkForSameDefinition(snr);
    }

    /**
     * Determines whether this segment is equivalent to another object.
     * @param other The segment to compare with this instance.
     * @return {@code true} if this object and {@code other} are equal; otherwise, {@code false}.
     */
    protected boolean checkForSameDefinition(SignalToNoiseRatioScalar other)
    {
        // Exact class match keeps a subclass from comparing equal to a plain instance; subclasses
        // that add state must override this.
        return other != null && other.getClass() == SignalToNoiseRatioScalar.class;
    }

    /**
     * Returns a hash code for this instance.
     * @return A hash code for the current {@link SignalToNoiseRatioScalar}
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The compute mode takes part in the hash so it stays consistent with the definition
        // check, where mode is compared.
        return HashCode.combine(
            -583858734, 
            super.computeCurrentDefinitionHashCode(), 
            DefinitionalObject.getDefinitionHashCode(m_computeMode));
    }

    /**
     * Gets the whether the evaluation is for a single pulse, or integrated pulsetrain.
     * @return Whether the evaluation is for the single pulse, or integrated pulsetrain SNR.
    */
    @Nonnull
    public final SignalToNoiseRatioComputeMode getComputeMode()
    {
        return m_computeMode;
    }
    /**
     * Sets the whether the evaluation is for a single pulse, or integrated pulsetrain.
    */
    public final void setComputeMode(@Nonnull SignalToNoiseRatioComputeMode value)
    {
        // Once frozen, the definition and its hash must not change, so changing the mode throws.
        throwIfFrozen();

        m_computeMode = value;
    }

    /**
     * Gets an evaluator that can be used to find the value of this scalar at a given date.
     * @param group    The collection to which the evaluator belongs.
     * @return A scalar evaluator which can be used to evaluate this object at a time relevant to the collection.
    */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        // Validation happens here, at evaluator creation, rather than at construction, so
        // properties may be null until then.
        if (group == null) { throw new ArgumentNullException("group"); }
        
        validateProperties();

        // The receiver must provide the processed waveform output service; if it is missing, the
        // call fails with the localized message passed here.
        IProcessedRadarWaveformOutputService processedRadarWaveformOutputService = ServiceHelper.getService(new TypeLiteral<IProcessedRadarWaveformOutputService>(){}, getRadarReceiver(),
            Localization.getRadarReceiverNoProcessedRadarWaveformOutputService());
        RadarWaveformProcessor waveformProcessor = processedRadarWaveformOutputService.getProcessedRadarWaveformOutput();
        // A service that exists but has no processor is a configuration error as well, reported
        // before any evaluator is built.
        if (waveformProcessor == null)
            { throw new IllegalStateException(Localization.getOutputWaveformProcessorNull()); }
        
        // The processor is passed as the group's central value, so the group can reuse one
        // evaluator for callers sharing the same definition and processor.
        return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, RadarWaveformProcessor>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, RadarWaveformProcessor.class}) //$NON-NLS-1$
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group, RadarWaveformProcessor centralValue)
            {
                return SignalToNoiseRatioScalar.this.createEvaluator(group, centralValue);
            }
        }, waveformProcessor);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull RadarWaveformProcessor waveformProcessor)
    {
        // This throws when the graph holds no two-hop transmitter-target-receiver path, so that
        // failure also surfaces at evaluator creation.
        RadarSignalPropagationPath radarPath = createRadarSignalPropagationPath();

        // The link delay evaluator turns a requested time into the time the signal data is taken
        // from.
        LinkDelayEvaluator radarLinkDelaySignalEvaluator = radarPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(group);
        agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator = waveformProcessor.getEvaluator(group,
            getIntendedSignalStrategy(), radarPath, getEvaluateInterference());

        return new Evaluator(group, radarLinkDelaySignalEvaluator, waveformProcessorEvaluator, getComputeMode());
    }

    @Nonnull
    private SignalToNoiseRatioComputeMode m_computeMode = SignalToNoiseRatioComputeMode.getDefault();

    /**
     * Evaluates SNR at a given time by shifting that time along the radar link delay and reading
     * the processed waveform there.
     */
    private static final class Evaluator extends ScalarEvaluator
    {
        /**
         * Initializes a new instance of the {@link Evaluator} class.
         * @param collection  The collection to which the evaluator belongs.
         * @param linkDelayEvaluator A {@link LinkDelayEvaluator} which allows the beginning and the end of the pulse to be defined in relation to the signal data.
         * @param waveformProcessorEvaluator The response of the processed radar signal.
         * @param computeMode The compute mode for the evaluator.
         */
        public Evaluator(@Nonnull EvaluatorGroup collection, @Nonnull LinkDelayEvaluator linkDelayEvaluator, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> waveformProcessorEvaluator, @Nonnull SignalToNoiseRatioComputeMode computeMode)
        {
            super(collection);
            
            // The null messages name the constructor parameters.
            if (linkDelayEvaluator == null) { throw new ArgumentNullException("linkDelayEvaluator"); }
            if (waveformProcessorEvaluator == null) { throw new ArgumentNullException("waveformProcessorEvaluator"); }

            m_linkDelayEvaluator = linkDelayEvaluator;
            m_waveformProcessorEvaluator = waveformProcessorEvaluator;
            m_computeMode = computeMode;
        }

        /**
         * Initializes a new instance of the {@link Evaluator} class as a clone of an existing  {@link Evaluator}.
         * @param right  
            -   A second instance which is to be duplicated.
         * @param context 
             -   A {@link CopyContext} object to control the copying.
        */
        private Evaluator(@Nonnull Evaluator right, @Nonnull CopyContext context)
        {
            super(right, context);

            // The fields are copied first and then remapped through the context, so a copy refers
            // to the context's copies of the nested evaluators when it has any.
            m_waveformProcessorEvaluator = right.m_waveformProcessorEvaluator;
            m_linkDelayEvaluator = right.m_linkDelayEvaluator;
            m_computeMode = right.m_computeMode;

            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_waveformProcessorEvaluator = context.updateReference(m_waveformProcessorEvaluator);            
        }

        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Disposal runs once; the flag is set only on an explicit dispose, so a
            // finalizer-style call releases nothing.
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    m_isDisposed = true;

                    m_waveformProcessorEvaluator.close();
                    m_linkDelayEvaluator.close();
                }
            }
        }

        /**
         * Gets the availability intervals where this evaluator can successfully evaluate.
         * @param interval A time interval to consider.
         * @return A collection of time intervals representing when the evaluator is available when cropped to the specified interval.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval)
        {
            // Availability is the link delay availability combined with the processor's
            // availability, so both must cover a time.
            return m_linkDelayEvaluator.getAvailability(interval, m_waveformProcessorEvaluator.getAvailabilityIntervals());
        }
        
        /**
         * Determines whether this evaluator can give a reasonable value for a particular date.
         * <p>
            An evaluator is considered available if it can give a reasonable value. 
            Most evaluators are always available but some are only available during a range of times.
         * </p>
         * <p>
            For example, when using ephemeris data an evaluator is only available within the bounds of the provided data.
            Or when using one object to point at or aim at another an evaluator is only available when the objects are adequately close to each other.
         * </p>
         * <p>
            When an evaluator is not available the calling code is expected to leave the output state variable unchanged. 
            For unavailable evaluators the output state variable is not mutated thus maintaining the previous appearance of the object in the modeling engine view.
         * </p>
         * @param date Date to check for availability.
         * @return {@code true} if this evaluator can give a reasonable value for the specified date; {@code false} if the evaluator cannot give a reasonable value and Evaluate* methods will return a sensible default value.
         */
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // The processor is checked at the delay-adjusted time, matching the time evaluate
            // actually uses, not the requested one.
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator) && EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_waveformProcessorEvaluator);
        }

        /**
         * Determines if this evaluator has a non-constant value over time.
         * <p>
            Value is not expected to vary across different calls to {@link Evaluator#evaluate(JulianDate)}.
            If the evaluator may be time-varying then the implementation should also ensure that it is not available for 
            all dates, or that the {@link Evaluator#getAvailabilityIntervals} method returns a valid {@link TimeIntervalCollection}.
         * </p>
         * @return {@code true} if the value returned by this evaluator may change over time; otherwise, {@code false}.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
        }

        /**
         * Determines if this evaluator's evaluate methods are safe to be called from any thread.
         * @return true if the methods if this evaluator are safe for multi-threaded use; otherwise, false.
         */
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_waveformProcessorEvaluator);
        }
        
        /**
         * Evaluates this evaluator at a particular date.
         * @param date A {@link JulianDate} at which to evaluate this evaluator.
         * @return The signal to noise ratio at the given time, or zero when no processed waveform is available.
         */
        @Override
        public Double evaluate(@Nonnull JulianDate date)
        {
            // The false flag is the same one used in isAvailable, so availability and evaluation
            // shift the date the same way.
            JulianDate timeOfSignalData = m_linkDelayEvaluator.adjustDate(date, false);

            // Determine the signal data at the pulse offset.
            ProcessedRadarWaveform processedWaveform = m_waveformProcessorEvaluator.evaluate(timeOfSignalData);
            // A missing waveform yields 0.0 rather than an exception, so callers cannot tell it
            // apart from a true zero ratio.
            if (processedWaveform == null)
                { return 0.0; }

            // Any mode other than single pulse falls through to the integrated pulse-train ratio.
            if (m_computeMode == SignalToNoiseRatioComputeMode.SINGLE_PULSE)
            {
                return processedWaveform.getSinglePulseSignalToNoisePlusInterferenceRatio();
            }
            return processedWaveform.getIntegratedSignalToNoisePlusInterferenceRatio();            
        }

        /**
         * Evaluates this evaluator and computes the interpolation coefficients.
         * @param date The date to evaluate this evaluator and compute the interpolation coefficients.
         * @param degree The degree of interpolation to perform. (order = degree + 1).
         * @return Evaluates this evaluator and computes the interpolation coefficients at the specified date and number of order
         */
        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int degree)
        {
            // For Motion1, we simply return the value as the only sample
            return new Motion1<Double>(evaluate(date));
        }

        ///////////////////////////////////////////////////////////////////////
        //Local Members
        ///////////////////////////////////////////////////////////////////////
        private boolean m_isDisposed;
        /**
         * This default is always overwritten by the constructors.
         */
        @Nonnull
        private SignalToNoiseRatioComputeMode m_computeMode = SignalToNoiseRatioComputeMode.getDefault();

        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<ProcessedRadarWaveform> m_waveformProcessorEvaluator;
        ///////////////////////////////////////////////////////////////////////
    }
}
