package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkGraphDirection;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.antennas.ISignalTransmissionService;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension that makes its owner a point scatterer: it re-radiates the signals arriving at
 * the owner according to a {@link ScatteringCoefficient}.
 */
public abstract class PointScattererExtension extends ObjectExtension implements IPointScattererService, ISignalTransmissionService
{
    /**
     * Initializes a new instance.
     * @param scatteringCoefficient The coefficient describing how signals are scattered.
     */
    public PointScattererExtension(ScatteringCoefficient scatteringCoefficient)
    {
        m_scatteringCoefficient = scatteringCoefficient;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     * @param existing The extension to copy.
     * @param context The context controlling the copy.
     */
    protected PointScattererExtension(PointScattererExtension existing, CopyContext context)
    {
        super(existing, context);
        // The coefficient is remapped through the context, so the context decides whether a copy
        // shares it.
        m_scatteringCoefficient = context.updateReference(existing.m_scatteringCoefficient);
    }

    /**
     * Gets the coefficient describing how signals are scattered.
     * @return The scattering coefficient.
     */
    @Override
    public final ScatteringCoefficient getScatteringCoefficient()
    {
        return m_scatteringCoefficient;
    }

    /**
     * Sets the coefficient describing how signals are scattered.
     * @param value The scattering coefficient.
     */
    public final void setScatteringCoefficient(ScatteringCoefficient value)
    {
        throwIfFrozen();
        m_scatteringCoefficient = value;
    }

    /**
     * Gets an evaluator of the signals re-radiated by the owner at the time they arrive there. Only
     * links whose transmitter is not itself a point scatterer are followed (single bounce). Each
     * signal's power is multiplied by 4 pi sigma / lambda^2, with lambda taken at the frequency
     * emitted on the incoming hop, and the scatter event is appended to its
     * {@link PointScattererInformationCollection}.
     * @param group The group in which to create the evaluator.
     * @param link The outgoing link.
     * @param graph The graph of links.
     * @return The evaluator of the scattered signals.
     */
    @Override
    public SignalEvaluator getTransmittedSignalEvaluator(EvaluatorGroup group, IServiceProvider link, SignalPropagationGraph graph)
    {
        IServiceProvider owner = getOwner();
        List<SignalEvaluator> incoming = new ArrayList<SignalEvaluator>();
        // Every link that ends at the owner is considered; their order sets the order of the
        // scattered signals.
        for (IServiceProvider incomingLink : graph.getLinkGraph().findAllLinksAtNode(owner, LinkGraphDirection.RECEIVE))
        {
            ILinkService linkService = LinkHelper.getLinkService(incomingLink, Localization.getLinkNotALink());
            // A non-null service means the incoming transmitter is itself a point scatterer; those
            // links are skipped so a signal is scattered at most once here.
            if (ServiceHelper.getService(new TypeLiteral<IPointScattererService>(){}, linkService.getTransmitter(), false) != null)
            {
                continue;
            }
            // The propagated signal is indexed by arrival time at the owner, which is the time
            // index of the scattered evaluator, so no time shift is applied.
            IPropagatedSignalService propagated = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>(){}, incomingLink, Localization.getMissingWirelessLinkExtension());
            incoming.add(propagated.getPropagatedSignal().getSignalEvaluator(group, graph));
        }
        // With no qualifying links the evaluator has no inputs and returns an empty collection at
        // every date.
        return new ScatteredSignalEvaluator(group, incoming, m_scatteringCoefficient, owner);
    }

    /**
     * Checks that the other extension is a {@link PointScattererExtension} with the same
     * coefficient and the same definition.
     * @param other The other extension.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(ObjectExtension other)
    {
        // The coefficient is compared here so subclasses compare only their own state.
        return other instanceof PointScattererExtension
                && areSameDefinition(m_scatteringCoefficient, ((PointScattererExtension) other).m_scatteringCoefficient)
                && checkForSameDefinition((PointScattererExtension) other);
    }

    /**
     * Checks that another point scatterer extension has the same definition as this one.
     * @param other The other extension.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(PointScattererExtension other);

    /**
     * Computes a hash code that includes the coefficient.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_scatteringCoefficient));
    }

    /**
     * Enumerates the dependencies of this object, including the coefficient.
     * @param enumerator The enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The coefficient is enumerated as a dependency of this extension.
        enumerator.enumerate(m_scatteringCoefficient);
    }

    private ScatteringCoefficient m_scatteringCoefficient;

    /**
     * Scatters every signal of the incoming links, indexed by the time of arrival at the scatterer.
     */
    private static final class ScatteredSignalEvaluator extends SignalEvaluator
    {
        ScatteredSignalEvaluator(EvaluatorGroup group, List<SignalEvaluator> incoming, ScatteringCoefficient coefficient, IServiceProvider scatterer)
        {
            super(group);
            // Copied into an array so later changes to the caller's list do not alter the inputs.
            m_incoming = incoming.toArray(new SignalEvaluator[0]);
            m_coefficient = coefficient;
            m_scatterer = scatterer;
        }

        private ScatteredSignalEvaluator(ScatteredSignalEvaluator existing, CopyContext context)
        {
            super(existing, context);
            // The array is cloned before remapping so the original evaluator's inputs stay
            // untouched.
            m_incoming = existing.m_incoming.clone();
            // The coefficient and scatterer are shared with the original, not remapped.
            m_coefficient = existing.m_coefficient;
            m_scatterer = existing.m_scatterer;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            for (int i = 0; i < m_incoming.length; i++)
            {
                m_incoming[i] = context.updateReference(m_incoming[i]);
            }
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ScatteredSignalEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Closes each input once; later calls do nothing.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                for (SignalEvaluator evaluator : m_incoming)
                {
                    evaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_incoming);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_incoming);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_incoming);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_incoming);
        }

        @Override
        public SignalCollection evaluate(JulianDate date)
        {
            SignalCollection result = new SignalCollection();
            for (SignalEvaluator evaluator : m_incoming)
            {
                SignalCollection signals = evaluator.evaluate(date);
                // An input returning null is treated as having no signals.
                if (signals == null)
                {
                    continue;
                }
                // Each incoming signal yields exactly one scattered signal; none are dropped or
                // merged.
                for (Signal signal : signals)
                {
                    result.add(scatter(signal));
                }
            }
            return result;
        }

        private Signal scatter(Signal signal)
        {
            // The wavelength is taken at the frequency emitted on the incoming hop, so the last
            // hop's Doppler shift is removed first.
            SignalDopplerShiftData doppler = signal.getDataByType(new TypeLiteral<SignalDopplerShiftData>(){});
            // The last entry is the most recent hop's shift; with no Doppler data, or an empty
            // list, nothing is removed.
            double lastShift = doppler != null && doppler.getCount() > 0 ? doppler.get(doppler.getCount() - 1) : 0.0;
            // Example: 10 GHz received with a last shift of +1 kHz gives lambda = c / (1e10 - 1e3)
            // ≈ 0.02998 m.
            double wavelength = SpeedOfLight / (signal.getFrequency() - lastShift);
            double crossSection = m_coefficient.getCrossSection(signal.getFrequency());
            // Gain is 4 pi sigma / lambda^2; with sigma = 1 m^2 and lambda ≈ 0.02998 m that is
            // about 13,981, so 1 W in gives about 13.98 kW out.
            double power = signal.getPower() * 4.0 * Math.PI * crossSection / (wavelength * wavelength);

            PointScattererInformationCollection previous = signal.getDataByType(new TypeLiteral<PointScattererInformationCollection>(){});
            // A new collection copying the previous events, so the incoming signal's record is not
            // mutated.
            PointScattererInformationCollection events = previous == null
                    ? new PointScattererInformationCollection()
                    : new PointScattererInformationCollection(previous);
            // The coefficient's data are copied into the event as they stand at this moment.
            events.add(new PointScattererInformation(m_scatterer, m_coefficient.getData()));
            // replaceData matches by exact class, so the extended collection replaces the old one
            // rather than adding a second.
            return signal.withPower(power).replaceData(events);
        }

        private static final double SpeedOfLight = 299792458.0;

        private final SignalEvaluator[] m_incoming;
        private final ScatteringCoefficient m_coefficient;
        private final IServiceProvider m_scatterer;
        private boolean m_isDisposed;
    }
}
