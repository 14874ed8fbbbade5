package agi.foundation.radar;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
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
 * {@link IScalarEvaluable} implementation used to evaluate the number of watts produced by a receiving antenna.
 * The result is computed by accurately propagating an intended signal between the transmitter and 
 * the receiver antenna as specified by the SignalPropagationPath.
 */
public class ReceiveAntennaOutputPowerScalar extends SingleTargetRadarLinkScalar
{
    /**
     * The trailing false turns interference evaluation off, so only the intended signal
     * transmission is evaluated.
     */
    public ReceiveAntennaOutputPowerScalar(IServiceProvider radarTransmitter, IServiceProvider target, IServiceProvider radarReceiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
    {
        super(radarTransmitter, target, radarReceiver, intendedSignalStrategy, signalPropagationGraph, false);

        // Output power varies over many orders of magnitude, so sampling is done on a logarithmic
        // scale.
        setUseLogarithmicSampling(true);
    }
    
    public ReceiveAntennaOutputPowerScalar(@Nonnull ReceiveAntennaOutputPowerScalar copyFrom, @Nonnull CopyContext context)
    {
        super(copyFrom, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ReceiveAntennaOutputPowerScalar(this, context);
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
        // Scalars of other subclass types are never equal to this one.
        ReceiveAntennaOutputPowerScalar castOther = other instanceof ReceiveAntennaOutputPowerScalar ? (ReceiveAntennaOutputPowerScalar)other : null;
        return castOther != null && checkForSameDefinition(castOther);
    }
    
    /**
     * Checks for the same definition.
     *
     * @param other The other instance.
     * @return Whether the other instance represents the same definition.
     */
    protected boolean checkForSameDefinition(ReceiveAntennaOutputPowerScalar other)
    {
        // Equality depends only on the exact runtime class; all of the defining data is compared
        // by the base class.
        return other != null && other.getClass() == ReceiveAntennaOutputPowerScalar.class;
    }

    /**
     * Computes the hash code of the data that defines the current instance.
     *
     * @return A hash code that defines the instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This seed differs from the interference scalar's, so two instances with an identical
        // base definition still hash differently.
        int hash = 784375684;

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
        
        validateProperties();

        // The lookup throws a localized error if the receiver does not supply the antenna service.
        ISignalReceivedByAntennaService service = ServiceHelper.getService(new TypeLiteral<ISignalReceivedByAntennaService>() {}, getRadarReceiver(), Localization.getISignalReceivedByAntennaServiceUnavailable());
        SignalProcessor receiveAntennaOutputSignalProcessor = service.getOutputSignalProcessor();

        // The output signal processor is the key, so requests that use the same processor share
        // one evaluator in the group.
        return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, ISignalSource>(this, "createEvaluator", EvaluatorGroup.class, ISignalSource.class)
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup, ISignalSource inputSignalSource)
            {
                return ReceiveAntennaOutputPowerScalar.this.createEvaluator(evaluatorGroup, inputSignalSource);
            }
        }, receiveAntennaOutputSignalProcessor);
	}

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ISignalSource inputSignalSource)
	{
		RadarSignalPropagationPath signalPropagationPath = createRadarSignalPropagationPath();

		LinkDelayEvaluator linkDelayEvaluator = signalPropagationPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(evaluatorGroup);
        // Only the intended signal is selected, whereas the interference scalar sums the
        // unintended signals instead.
        Evaluator<Signal> intendedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, signalPropagationPath, inputSignalSource);

        return new OutputPowerEvaluator(evaluatorGroup,
            linkDelayEvaluator,
            intendedSignalEvaluator);
	}
    
    /**
     * Returns the power of the intended signal at the antenna output at the delay-adjusted time,
     * or 0 when no such signal exists.
     */
    private static final class OutputPowerEvaluator extends ScalarEvaluator
    {
        public OutputPowerEvaluator(@Nonnull EvaluatorGroup group,
            @Nonnull LinkDelayEvaluator linkDelayEvaluator,
            @Nonnull Evaluator<Signal> outputSignalEvaluator)
        {
            super(group);
        
            if(linkDelayEvaluator == null)
                throw new ArgumentNullException("linkDelayEvaluator");
            if(outputSignalEvaluator == null)
                throw new ArgumentNullException("outputSignalEvaluator");

            m_linkDelayEvaluator = linkDelayEvaluator;
            m_outputSignalEvaluator = outputSignalEvaluator;
        }
    
        private OutputPowerEvaluator(@Nonnull OutputPowerEvaluator copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
        
            m_outputSignalEvaluator = copyFrom.m_outputSignalEvaluator;
            m_linkDelayEvaluator = copyFrom.m_linkDelayEvaluator;
            // Remapping after the copy makes the clone use any child evaluator copies the context
            // has already made.
            updateEvaluatorReferences(context);
        }
        
        public void updateEvaluatorReferences(CopyContext context) 
		{
			m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
			m_outputSignalEvaluator = context.updateReference(m_outputSignalEvaluator);
		}
	
        public Object clone(CopyContext context)
        {
            return new OutputPowerEvaluator(this, context);
        }
        
        @Override
        protected void dispose(boolean disposing)
        {
            // Repeated dispose calls are no-ops after the first one.
            if(!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                
                m_outputSignalEvaluator.close();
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
            // The signal availability refers to the delay-adjusted time and is mapped back through
            // the link delay before intersecting.
            return m_linkDelayEvaluator.getAvailability(intersectWith, m_outputSignalEvaluator.getAvailabilityIntervals());
        }
        
        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // The delay evaluator must be available before its adjustDate can be used.
            if (!EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator))
                return false;
                
            JulianDate adjustedDate = m_linkDelayEvaluator.adjustDate(date, false);

            return EvaluatorHelper.allEvaluatorsAreAvailable(adjustedDate, m_outputSignalEvaluator);
        }
        
        /**
         * Gets a value indicating whether not all sub-evaluators are independent of time.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_outputSignalEvaluator);
        }

        /**
         * Gets a value indicating whether this evaluator supports concurrent calls to the
         * evaluate(JulianDate) method and other instance methods and properties.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_outputSignalEvaluator);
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
            Signal outputSignal = m_outputSignalEvaluator.evaluate(adjustedDate);

            // A missing intended signal is reported as 0 W instead of null.
            if (outputSignal != null)
            {
                return outputSignal.getPower();
            }
            else
            {
                return 0.0;
            }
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
            // Every order returns only the value, with no derivative terms.
            return new Motion1<Double>(evaluate(date));
        }
        
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;
        @Nonnull
        private Evaluator<Signal> m_outputSignalEvaluator;
        
        private boolean m_isDisposed;
    }
}
