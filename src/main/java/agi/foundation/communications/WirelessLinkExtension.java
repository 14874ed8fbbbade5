package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.antennas.ISignalTransmissionService;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * An extension of a link that carries signals through free space: it gives the signal leaving
 * the link's transmitter and the signal arriving at its receiver after free-space loss, light
 * time and Doppler shift.
 */
public class WirelessLinkExtension extends ObjectExtension implements ITransmittedSignalService, IPropagatedSignalService
{
    /**
     * Initializes a new instance.
     */
    public WirelessLinkExtension()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     * @param existing The extension to copy.
     * @param context The context controlling the copy.
     */
    protected WirelessLinkExtension(WirelessLinkExtension existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Creates a copy of this extension.
     * @param context The copy context.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new WirelessLinkExtension(this, context);
    }

    /**
     * Gets the source of the signal the link's transmitter sends along the link, indexed by
     * transmit time.
     * @return The transmitted signal source.
     */
    @Override
    public ISignalSource getTransmittedSignal()
    {
        // Each call returns a new source. The owner and transmitter are looked up only when
        // getSignalEvaluator runs, not when the source is obtained.
        return new ISignalSource()
        {
            @Override
            public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph)
            {
                return createTransmittedSignalEvaluator(group, graph);
            }
        };
    }

    /**
     * Gets the source of the signal arriving at the link's receiver, as an isotropic antenna would
     * receive it, indexed by reception time. Each signal's power is multiplied by
     * (lambda / (4 pi R))^2, its frequency is shifted by -f (dR/dt) / c, and the shift is appended
     * to its {@link SignalDopplerShiftData}.
     * @return The propagated signal source.
     */
    @Override
    public ISignalSource getPropagatedSignal()
    {
        return new ISignalSource()
        {
            @Override
            public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph)
            {
                // The owner must already be a link when the evaluator is created. The message is
                // used when it has no link service.
                ILinkService link = LinkHelper.getLinkService(getOwner(), Localization.getLinkNotALink());
                return new PropagatedSignalEvaluator(group,
                        link.getOffsetToReceptionTimeEvaluator(group),
                        createTransmittedSignalEvaluator(group, graph),
                        link.getReceiverDisplacementRelativeToTransmitter().getEvaluator(group));
            }
        };
    }

    private SignalEvaluator createTransmittedSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph)
    {
        ILinkService link = LinkHelper.getLinkService(getOwner(), Localization.getLinkNotALink());
        // The transmitter of the link must offer ISignalTransmissionService. The anonymous
        // TypeLiteral subclass captures the generic type.
        ISignalTransmissionService transmitter = ServiceHelper.getService(new TypeLiteral<ISignalTransmissionService>(){},
                link.getTransmitter(), Localization.getITransmittedSignalServiceNotAvailable());
        // The owning link is passed in so the transmitter produces the signal meant for this
        // particular link.
        return transmitter.getTransmittedSignalEvaluator(group, getOwner(), graph);
    }

    /**
     * Checks that another extension is of this exact class; the extension has no fields.
     * @param other The other extension.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(ObjectExtension other)
    {
        // The extension has no fields, so its exact class is its whole definition. A subclass
        // instance never equals this class.
        return other != null && other.getClass() == WirelessLinkExtension.class;
    }

    /**
     * Computes a hash code for this extension.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(-1432717549, super.computeCurrentDefinitionHashCode());
    }

    /**
     * The signals arriving at the receiver, evaluated at reception time.
     */
    private static final class PropagatedSignalEvaluator extends SignalEvaluator
    {
        PropagatedSignalEvaluator(EvaluatorGroup group, LinkDelayEvaluator delay, SignalEvaluator transmitted, VectorEvaluator displacement)
        {
            super(group);
            m_delay = delay;
            m_transmitted = transmitted;
            m_displacement = displacement;
        }

        private PropagatedSignalEvaluator(PropagatedSignalEvaluator existing, CopyContext context)
        {
            super(existing, context);
            m_delay = existing.m_delay;
            m_transmitted = existing.m_transmitted;
            m_displacement = existing.m_displacement;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_delay = context.updateReference(m_delay);
            m_transmitted = context.updateReference(m_transmitted);
            m_displacement = context.updateReference(m_displacement);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new PropagatedSignalEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag stops the three children from being closed a second time.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_delay.close();
                m_transmitted.close();
                m_displacement.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // The transmit-side availability is mapped forward to reception time.
            TimeIntervalCollection transmitSide = EvaluatorHelper.getAvailabilityIntervals(TimeIntervalCollection.getInfinite(), m_transmitted, m_displacement);
            // The transmitter and the displacement are indexed by transmit time, so their
            // availability is found over all time before it is shifted. Cutting it to the
            // considered intervals first could drop transmit times whose reception falls inside
            // those intervals.
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_delay).intersect(m_delay.adjustIntervals(transmitSide, false));
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            // The delay is checked first. adjustDate is then reached only at reception times where
            // the delay is available.
            return m_delay.isAvailable(date)
                    && EvaluatorHelper.allEvaluatorsAreAvailable(m_delay.adjustDate(date, true), m_transmitted, m_displacement);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_delay, m_transmitted, m_displacement);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_delay, m_transmitted, m_displacement);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            // The date is a reception time. With true, adjustDate maps it back to the transmit
            // time.
            JulianDate transmitTime = m_delay.adjustDate(date, true);
            SignalCollection signals = m_transmitted.evaluate(transmitTime);
            if (signals == null)
            {
                // A null result from the transmitter becomes an empty collection, so callers never
                // get null.
                return new SignalCollection();
            }

            // The displacement is receiver at reception minus transmitter at transmission, indexed
            // by transmit time; its derivative gives the range rate.
            Motion1<Cartesian> displacement = m_displacement.evaluate(transmitTime, 1);
            // The range rate is r·ṙ/|r|. For example, r = (3000, 4000, 0) m and ṙ = (3, 4, 0) m/s
            // give range 5000 m and range rate 25000/5000 = 5 m/s. With zero range or no
            // derivative, the range rate is 0.
            double range = displacement.getValue().getMagnitude();
            double rangeRate = displacement.getOrder() >= 1 && range > 0.0
                    ? displacement.getValue().dot(displacement.getFirstDerivative()) / range
                    : 0.0;

            SignalCollection result = new SignalCollection();
            for (Signal signal : signals)
            {
                double frequency = signal.getFrequency();
                // This is lambda/(4 pi R) with lambda = c/f. For example, f = 1 GHz and R = 1000
                // km give about 2.386e-8, which squares to about 5.69e-16 (about -152.4 dB). A
                // range or frequency of zero gives an infinite factor.
                double lossFactor = SpeedOfLight / (frequency * 4.0 * Math.PI * range);
                // A positive range rate means the ends are receding, so the frequency drops. For
                // example, f = 1 GHz at 5 m/s gives about -16.68 Hz.
                double shift = -frequency * rangeRate / SpeedOfLight;
                SignalDopplerShiftData doppler = signal.getDataByType(new TypeLiteral<SignalDopplerShiftData>(){});
                // On the first hop there is no record yet, so the shift starts a new one.
                if (doppler == null)
                {
                    doppler = new SignalDopplerShiftData();
                }
                // The loss uses the frequency before the shift. The new record replaces the old
                // one, with this hop's shift appended last.
                result.add(signal.withPower(signal.getPower() * lossFactor * lossFactor)
                        .withFrequency(frequency + shift)
                        .replaceData(doppler.addShift(shift)));
            }
            return result;
        }

        /**
         * This is the defined speed of light in m/s, so ranges are in metres and frequencies in
         * Hz.
         */
        private static final double SpeedOfLight = 299792458.0;

        private LinkDelayEvaluator m_delay;
        private SignalEvaluator m_transmitted;
        private VectorEvaluator m_displacement;
        private boolean m_isDisposed;
    }
}
