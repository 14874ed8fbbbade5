package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.antennas.ISignalReceivedByAntennaService;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.SignalProcessor;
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
 * {@link IScalarEvaluable} implementation used to evaluate the amount of power received by a radar receive antenna 
 * from all interfering signals. It requires the location of the radar as well as a collection of objects which can transmit
 * signals, such as a radar transmission model and/or a jammer and/or another radar. The process of determining the 
 * interference power takes into account the signal propagation loss and receiver gain.
 */
public class ReceiveAntennaOutputInterferencePowerScalar extends SingleTargetRadarLinkScalar
{
    /**
     * Initializes a new instance of the ReceiveAntennaOutputInterferencePowerScalar class.
     *
     * @param radarTransmitter The radar which is transmitting the signal.
     * @param target The target object used to scatter the signal.
     * @param radarReceiver The radar which is receiving the signal.
     * @param intendedSignalStrategy The strategy used to separate intended and unintended signals.
     * @param signalPropagationGraph The signal propagation graph capable of tracing the results of signal transmissions between objects.
     */
    public ReceiveAntennaOutputInterferencePowerScalar(
        IServiceProvider radarTransmitter,
        IServiceProvider target,
        IServiceProvider radarReceiver,
        IntendedSignalStrategy intendedSignalStrategy,
        SignalPropagationGraph signalPropagationGraph)
    {
        // The trailing true asks the base class to evaluate interference from other
        // transmitters, not only the intended transmitter; the sibling output power scalar
        // passes false.
        super(radarTransmitter, target, radarReceiver, intendedSignalStrategy, signalPropagationGraph, true);

        // Received power spans many orders of magnitude over a link, so sampling is done on a
        // logarithmic scale.
        this.setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new instance of the ReceiveAntennaOutputInterferencePowerScalar class.
     *     
     * @param copyFrom Instance that is being copied.
     * @param context The copy context
     */
    public ReceiveAntennaOutputInterferencePowerScalar(@Nonnull ReceiveAntennaOutputInterferencePowerScalar copyFrom, @Nonnull CopyContext context)
    {
        super(copyFrom, context);    
    }
    
    /**
     * Creates a copy of this instance.
     * @param context The copy context
     * @return A copy of this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new ReceiveAntennaOutputInterferencePowerScalar(this, context);
    }
    
    /**
     * Checks for the same definition.
     *
     * @param other The other instance.
     * @return Whether the other instance represents the same definition.
     */
    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other)
    {
        // Instances of other SingleTargetRadarLinkScalar subclasses never compare equal; they fall
        // through to false here.
        ReceiveAntennaOutputInterferencePowerScalar castOther = other instanceof ReceiveAntennaOutputInterferencePowerScalar ? (ReceiveAntennaOutputInterferencePowerScalar)other : null;
        return castOther != null && checkForSameDefinition(castOther);
    }
    
    /**
     * Checks for the same definition.
     *
     * @param other The other instance.
     * @return Whether the other instance represents the same definition.
     */
    protected boolean checkForSameDefinition(ReceiveAntennaOutputInterferencePowerScalar other)
    {
        // The exact class check keeps a subclass from matching unless it overrides this overload;
        // this type adds no fields of its own, so the type alone defines equality.
        return other != null && other.getClass() == ReceiveAntennaOutputInterferencePowerScalar.class;
    }

    /**
     * Computes the hash code of the data that defines the current instance.
     *
     * @return A hash code that defines the instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The seed separates this type's hash from sibling scalars whose base definition is
        // identical.
        int hash = 383475847;

        hash = HashCode.combine(hash, super.computeCurrentDefinitionHashCode());

        return hash;
    }

    /**
     * Gets an evaluator that can be used to evaluate the value of this object at a given
     * set of {@link JulianDate} instances. This method is recommended over individual calls to 
     * evaluate(JulianDate) since it is more efficient and can take advantage of multiple processors.
     * @param group The evaluator group in which to create the evaluator.
     * @return An evaluator for the evaluation.
     */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        if(group == null)
            throw new ArgumentNullException("group");
        
        // Properties are validated before any service lookup, so a misconfigured instance fails
        // here rather than when the evaluator first runs.
        validateProperties();

        // The receiver must provide ISignalReceivedByAntennaService; otherwise ServiceHelper
        // throws with the localized "service unavailable" message.
        ISignalReceivedByAntennaService service = ServiceHelper.getService(new TypeLiteral<ISignalReceivedByAntennaService>() {}, getRadarReceiver(), Localization.getISignalReceivedByAntennaServiceUnavailable());
        SignalProcessor outputSignalProcessor = service.getOutputSignalProcessor();

        // The output signal processor is passed as the state and key, so the group can share one
        // evaluator among requests that use the same processor.
        return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, ISignalSource>(this, "createEvaluator", EvaluatorGroup.class, ISignalSource.class)
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup, ISignalSource inputSignalSource)
            {
                return ReceiveAntennaOutputInterferencePowerScalar.this.createEvaluator(evaluatorGroup, inputSignalSource);
            }
        }, outputSignalProcessor);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ISignalSource inputSignalSource)
    {
        // A fresh propagation path is built for each evaluator, so the link delay and signal
        // evaluators below are tied to the same path.
        RadarSignalPropagationPath signalPropagationPath = createRadarSignalPropagationPath();

        LinkDelayEvaluator linkDelayEvaluator = signalPropagationPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(evaluatorGroup);
        // The unintended signals at the antenna output are treated as interference; the intended
        // signal is left out of the sum.
        SignalEvaluator interferenceSignalEvaluator = getIntendedSignalStrategy().getUnintendedSignalEvaluator(evaluatorGroup, signalPropagationPath, inputSignalSource);

        return new Evaluator(evaluatorGroup,
            linkDelayEvaluator,
            interferenceSignalEvaluator);
    }
    
    /**
     * Sums the power of all unintended signals at the receive antenna output, evaluated at the
     * delay-adjusted time.
     */
    private static final class Evaluator extends ScalarEvaluator
    {
        public Evaluator(@Nonnull EvaluatorGroup group,
            @Nonnull LinkDelayEvaluator linkDelayEvaluator,
            @Nonnull SignalEvaluator interferenceEvaluator)
        {
            super(group);
        
            if(linkDelayEvaluator == null)
                throw new ArgumentNullException("linkDelayEvaluator");
            if(interferenceEvaluator == null)
                throw new ArgumentNullException("interferenceEvaluator");
            
            m_linkDelayEvaluator = linkDelayEvaluator;
            m_interferenceEvaluator = interferenceEvaluator;
        }
	            
        private Evaluator(@Nonnull Evaluator copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
            
            m_interferenceEvaluator = copyFrom.m_interferenceEvaluator;
            m_linkDelayEvaluator = copyFrom.m_linkDelayEvaluator;
            // The fields hold the source's references first and are then remapped, so the copy
            // points to any evaluator copies the context has already made.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) 
		{
			m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
			m_interferenceEvaluator = context.updateReference(m_interferenceEvaluator);
		}
	
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }
        
        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes dispose idempotent: a second call will not close the child evaluators
            // again.
            if(!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                
                m_interferenceEvaluator.close();
                m_linkDelayEvaluator.close();
            }
        }

        /**
         * Intersects the specified time intervals with the intervals this instance is defined for at the {@link JulianDate} instances described by a {@link Evaluator}.
         * 
         * @param intersectWith The time interval collection to intersect this instance with.
         * @return The time interval collection produced by the intersection of the input interval collection and the definition intervals of this instance.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intersectWith)
        {
            // The interference availability is defined at the delay-adjusted time; the link delay
            // evaluator maps it back onto the requested time axis before intersecting.
            return m_linkDelayEvaluator.getAvailability(intersectWith, m_interferenceEvaluator.getAvailabilityIntervals());
        }
        
        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // The delay must be available before adjustDate can be called, so this check has to
            // come first.
            if (!EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator))
                return false;
                
            // The false argument gives the same adjustment as evaluate uses, so availability and
            // values refer to the same instant.
            JulianDate adjustedDate = m_linkDelayEvaluator.adjustDate(date, false);

            return EvaluatorHelper.allEvaluatorsAreAvailable(adjustedDate, m_interferenceEvaluator);
        }
        
        /**
         * Gets a value indicating whether not all sub-evaluators are independent of time.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_interferenceEvaluator);
        }

        /**
         * Gets a value indicating whether this evaluator supports concurrent calls to the
         * evaluate(JulianDate) method and other instance methods and properties.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_interferenceEvaluator);
        }

        /**
         * Evaluates the value of this object at the specified {@link JulianDate} instance.
         * @param date The date at which to evaluate this object.
         * @return the value at the specified {@link JulianDate} instance.
         */
        @Override
        public Double evaluate(@Nonnull JulianDate date)
		{
            JulianDate adjustedDate = m_linkDelayEvaluator.adjustDate(date, false);
			SignalCollection interferenceSignalCollection = m_interferenceEvaluator.evaluate(adjustedDate);

			double totalInterferencePower = 0;

			// A null collection counts as no interference and yields 0 rather than failing.
			if (interferenceSignalCollection != null)
			{
				for (Signal signal : interferenceSignalCollection)
				{
					// Powers add linearly in watts; for example, signals of 2e-12 W and 3e-12 W
					// give 5e-12 W. This must not be done on decibel values.
					totalInterferencePower += signal.getPower();
				}
			}

			return totalInterferencePower;
		}

        /**
         * Evaluates the derivative of the value of this object at the specified {@link JulianDate} instance.
         * @param date The date at which to evaluate the derivative.
         * @param order The order of the derivative to evaluate. non-zero values greater than the order to which the value was 
         * defined may cause an exception to be thrown. getDataDerivativeOrder() returns the lowest order of derivative that should throw an exception,
         * while higher order derivatives may return zero values.
         * @return The value of the derivative at the specified date.
         */
		@Override
		@Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate date, int order)
		{
            // Only the value is returned whatever the order; no derivatives are computed.
            return new Motion1<Double>(evaluate(date));
		}
        
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;
        @Nonnull
        private SignalEvaluator m_interferenceEvaluator;

        private boolean m_isDisposed;
    }
}
