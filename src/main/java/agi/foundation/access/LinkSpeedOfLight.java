package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.ExtensibleObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A link from a transmitter to a receiver along which signals travel in a straight line at the
 * speed of light. The endpoints must provide {@link ILocationPointService}.
 */
public class LinkSpeedOfLight extends ExtensibleObject implements ILinkService, IAccessConstraintsService
{
    /**
     * Initializes a link.
     * @param transmitter The object at the transmitting end.
     * @param receiver The object at the receiving end.
     */
    public LinkSpeedOfLight(IServiceProvider transmitter, IServiceProvider receiver)
    {
        // The endpoints are stored as given; they are not checked for ILocationPointService until
        // an evaluator is requested.
        m_transmitter = transmitter;
        m_receiver = receiver;
        // The list starts empty and is handed out live by getConstraints, so callers add and
        // remove constraints on it directly.
        m_constraints = new ArrayList<AccessConstraint>();
    }

    /**
     * Initializes a new instance as a copy of an existing instance. The endpoints and the
     * constraints go through {@link CopyContext#updateReference}.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected LinkSpeedOfLight(LinkSpeedOfLight existing, CopyContext context)
    {
        super(existing, context);
        // Endpoints and constraints go through the copy context so a deep copy can substitute
        // copied objects while a shallow one keeps the originals.
        m_transmitter = context.updateReference(existing.m_transmitter);
        m_receiver = context.updateReference(existing.m_receiver);
        m_constraints = new ArrayList<AccessConstraint>();
        for (AccessConstraint constraint : existing.m_constraints)
        {
            m_constraints.add(context.updateReference(constraint));
        }
    }

    /**
     * Creates a copy of this link.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new LinkSpeedOfLight(this, context);
    }

    /**
     * Gets the object at the transmitting end of the link.
     * @return The transmitter.
     */
    @Override
    public final IServiceProvider getTransmitter()
    {
        return m_transmitter;
    }

    /**
     * Sets the object at the transmitting end of the link.
     * @param value The transmitter.
     */
    public final void setTransmitter(IServiceProvider value)
    {
        throwIfFrozen();
        m_transmitter = value;
    }

    /**
     * Gets the object at the receiving end of the link.
     * @return The receiver.
     */
    @Override
    public final IServiceProvider getReceiver()
    {
        return m_receiver;
    }

    /**
     * Sets the object at the receiving end of the link.
     * @param value The receiver.
     */
    public final void setReceiver(IServiceProvider value)
    {
        throwIfFrozen();
        m_receiver = value;
    }

    /**
     * Gets the live list of access constraints of this link; empty by default.
     * @return The constraints.
     */
    @Override
    public final List<AccessConstraint> getConstraints()
    {
        return m_constraints;
    }

    /**
     * Gets the receiver's position at reception time minus the transmitter's position at
     * transmission time, indexed by transmission time. Its first derivative is the relative velocity.
     * @return The displacement vector.
     */
    @Override
    public final Vector getReceiverDisplacementRelativeToTransmitter()
    {
        return new Displacement(this, true);
    }

    /**
     * Gets the transmitter's position at transmission time minus the receiver's position at
     * reception time, indexed by reception time. Its first derivative is the relative velocity.
     * @return The displacement vector.
     */
    @Override
    public final Vector getTransmitterDisplacementRelativeToReceiver()
    {
        return new Displacement(this, false);
    }

    /**
     * Gets an evaluator of the light time along this link, indexed by transmission time.
     * @param group The group in which to create the evaluator.
     * @return The delay evaluator.
     */
    @Override
    public final LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group)
    {
        // Every call asks both endpoints for fresh point evaluators in the given group, so
        // endpoints changed later affect only evaluators created afterwards.
        return new DelayEvaluator(group, getPointEvaluator(m_transmitter, "transmitter", group), getPointEvaluator(m_receiver, "receiver", group));
    }

    /**
     * Checks that the other object is a {@link LinkSpeedOfLight} with the same endpoints and constraints.
     * @param other The object to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(ExtensibleObject other)
    {
        LinkSpeedOfLight o = other instanceof LinkSpeedOfLight ? (LinkSpeedOfLight) other : null;
        // The exact class check keeps a subclass from ever matching a plain link, even with equal
        // fields.
        if (o == null || o.getClass() != LinkSpeedOfLight.class ||
            !areSameDefinition(m_transmitter, o.m_transmitter) ||
            !areSameDefinition(m_receiver, o.m_receiver) ||
            m_constraints.size() != o.m_constraints.size())
        {
            return false;
        }
        // Constraints are compared position by position, so the same constraints in a different
        // order are a different definition.
        for (int i = 0; i < m_constraints.size(); i++)
        {
            if (!areSameDefinition(m_constraints.get(i), o.m_constraints.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes a hash code over the endpoints and constraints.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash follows the same order as the equality check: transmitter, receiver, then
        // constraints in list order.
        int result = HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_transmitter), getDefinitionHashCode(m_receiver));
        for (AccessConstraint constraint : m_constraints)
        {
            result = HashCode.combine(result, getDefinitionHashCode(constraint));
        }
        return result;
    }

    /**
     * Enumerates the endpoints and the constraints.
     * @param enumerator The enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObject(m_transmitter);
        enumerator.enumerateAnyObject(m_receiver);
        for (AccessConstraint constraint : m_constraints)
        {
            enumerator.enumerate(constraint);
        }
    }

    private static PointEvaluator getPointEvaluator(IServiceProvider endpoint, String endpointName, EvaluatorGroup group)
    {
        // The message names which end lacks a location, since both ends go through the same
        // lookup.
        String message = "The " + endpointName + " of the link has no location: it does not provide ILocationPointService.";
        return ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){}, endpoint, message).getLocationPoint().getEvaluator(group);
    }

    /**
     * Solves for the light time of a signal: sent at {@code date} when {@code reverse} is false,
     * received at {@code date} when it is true. The end whose time is known stays fixed, and the
     * other end is sampled at the shifted time until the delay settles.
     */
    private static double solveLightTime(PointEvaluator transmitter, PointEvaluator receiver, JulianDate date, boolean reverse)
    {
        // The end whose time is known is evaluated once; only the other end moves as the delay
        // estimate changes.
        Cartesian knownPosition = (reverse ? receiver : transmitter).evaluate(date);
        PointEvaluator shifted = reverse ? transmitter : receiver;
        // Starting from zero makes the first estimate the straight-line distance at a single
        // instant.
        double delay = 0.0;
        for (int i = 0; i < MaximumIterations; i++)
        {
            // A signal received at date left earlier, so reverse samples the transmitter at date
            // minus delay. The quotient is in seconds only if positions are in meters; for
            // example, 599584916 m gives a 2 s estimate.
            double next = shifted.evaluate(date.addSeconds(reverse ? -delay : delay)).subtract(knownPosition).getMagnitude() / SpeedOfLight;
            // Convergence is tested before delay is overwritten, so the value returned is always
            // the newest estimate.
            boolean converged = Math.abs(next - delay) < ConvergenceTolerance;
            delay = next;
            if (converged)
            {
                break;
            }
        }
        // After MaximumIterations passes the last estimate is returned whether or not it settled;
        // no error is raised.
        return delay;
    }

    private static boolean isSentinel(JulianDate date)
    {
        // Only the minimum and maximum dates are exempt from shifting in adjustDate; all other
        // dates get the solved delay.
        return date.equals(JulianDate.getMinimumValue()) || date.equals(JulianDate.getMaximumValue());
    }

    /**
     * Meters per second; the delay it yields feeds JulianDate.addSeconds.
     */
    private static final double SpeedOfLight = 299792458.0;
    /**
     * In seconds, compared with the change in delay between two passes.
     */
    private static final double ConvergenceTolerance = 1e-12;
    private static final int MaximumIterations = 10;

    private IServiceProvider m_transmitter;
    private IServiceProvider m_receiver;
    private final List<AccessConstraint> m_constraints;

    /**
     * One of the two displacement vectors of a link.
     */
    private static final class Displacement extends Vector
    {
        Displacement(LinkSpeedOfLight link, boolean receiverRelativeToTransmitter)
        {
            m_link = link;
            m_receiverRelativeToTransmitter = receiverRelativeToTransmitter;
        }

        private Displacement(Displacement existing, CopyContext context)
        {
            super(existing, context);
            m_link = context.updateReference(existing.m_link);
            m_receiverRelativeToTransmitter = existing.m_receiverRelativeToTransmitter;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Displacement(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(Vector other)
        {
            Displacement o = other instanceof Displacement ? (Displacement) other : null;
            // The direction flag is part of the definition, so the two vectors of one link are
            // never the same definition.
            return o != null && o.getClass() == getClass() &&
                areSameDefinition(m_link, o.m_link) &&
                areSameDefinition(m_receiverRelativeToTransmitter, o.m_receiverRelativeToTransmitter);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_link), getDefinitionHashCode(m_receiverRelativeToTransmitter));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            // Enumerating the link reaches the endpoints and constraints through the link's own
            // enumerateDependencies.
            enumerator.enumerate(m_link);
        }

        @Override
        public VectorEvaluator getEvaluator(EvaluatorGroup group)
        {
            // Endpoints are read from the link each time an evaluator is made, not when this
            // vector was made.
            return new DisplacementEvaluator(group,
                getPointEvaluator(m_link.m_transmitter, "transmitter", group),
                getPointEvaluator(m_link.m_receiver, "receiver", group),
                m_receiverRelativeToTransmitter);
        }

        private final LinkSpeedOfLight m_link;
        private final boolean m_receiverRelativeToTransmitter;
    }

    /**
     * Evaluates a displacement vector, indexed by transmission time when it is the receiver
     * relative to the transmitter, and by reception time otherwise.
     */
    private static final class DisplacementEvaluator extends VectorEvaluator
    {
        DisplacementEvaluator(EvaluatorGroup group, PointEvaluator transmitter, PointEvaluator receiver, boolean receiverRelativeToTransmitter)
        {
            super(group);
            m_transmitter = transmitter;
            m_receiver = receiver;
            m_receiverRelativeToTransmitter = receiverRelativeToTransmitter;
        }

        private DisplacementEvaluator(DisplacementEvaluator existing, CopyContext context)
        {
            super(existing, context);
            m_transmitter = existing.m_transmitter;
            m_receiver = existing.m_receiver;
            m_receiverRelativeToTransmitter = existing.m_receiverRelativeToTransmitter;
            // The plain fields are copied first so updateEvaluatorReferences has something to
            // remap.
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new DisplacementEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_transmitter = context.updateReference(m_transmitter);
            m_receiver = context.updateReference(m_receiver);
        }

        @Override
        public Cartesian evaluate(JulianDate date)
        {
            return evaluate(date, 0).getValue();
        }

        @Override
        public Motion1<Cartesian> evaluate(JulianDate date, int order)
        {
            // A negative order is treated as order zero.
            int requested = Math.max(order, 0);
            // The receiver-relative vector is indexed by transmission time, so reverse is used
            // only for the transmitter-relative one, which is indexed by reception time.
            double delay = solveLightTime(m_transmitter, m_receiver, date, !m_receiverRelativeToTransmitter);
            // The unknown end is later than date when indexed by transmission time and earlier
            // when indexed by reception time.
            JulianDate otherEnd = date.addSeconds(m_receiverRelativeToTransmitter ? delay : -delay);
            Motion1<Cartesian> transmitter = m_transmitter.evaluate(m_receiverRelativeToTransmitter ? date : otherEnd, requested);
            Motion1<Cartesian> receiver = m_receiver.evaluate(m_receiverRelativeToTransmitter ? otherEnd : date, requested);
            Motion1<Cartesian> head = m_receiverRelativeToTransmitter ? receiver : transmitter;
            Motion1<Cartesian> tail = m_receiverRelativeToTransmitter ? transmitter : receiver;
            // The result holds no more orders than either endpoint returned: asking for order 2
            // when one end gives only order 1 yields two entries, position and velocity.
            Cartesian[] values = new Cartesian[Math.min(requested, Math.min(head.getOrder(), tail.getOrder())) + 1];
            for (int i = 0; i < values.length; i++)
            {
                // Each entry is head minus tail at the same derivative order, taken at each end's
                // own time.
                values[i] = head.get(i).subtract(tail.get(i));
            }
            return new Motion1<Cartesian>(values);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_transmitter, m_receiver);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_transmitter, m_receiver);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_transmitter, m_receiver);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_transmitter, m_receiver);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes a second dispose do nothing, so the endpoint evaluators are closed at
            // most once.
            if (disposing && !m_isDisposed)
            {
                m_isDisposed = true;
                m_transmitter.close();
                m_receiver.close();
            }
        }

        private PointEvaluator m_transmitter;
        private PointEvaluator m_receiver;
        private final boolean m_receiverRelativeToTransmitter;
        private boolean m_isDisposed;
    }

    /**
     * Evaluates the light time of the link, indexed by transmission time.
     */
    private static final class DelayEvaluator extends LinkDelayEvaluator
    {
        DelayEvaluator(EvaluatorGroup group, PointEvaluator transmitter, PointEvaluator receiver)
        {
            super(group);
            m_transmitter = transmitter;
            m_receiver = receiver;
        }

        private DelayEvaluator(DelayEvaluator existing, CopyContext context)
        {
            super(existing, context);
            m_transmitter = existing.m_transmitter;
            m_receiver = existing.m_receiver;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new DelayEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_transmitter = context.updateReference(m_transmitter);
            m_receiver = context.updateReference(m_receiver);
        }

        @Override
        public Duration evaluate(JulianDate date)
        {
            return Duration.fromSeconds(solveLightTime(m_transmitter, m_receiver, date, false));
        }

        @Override
        public JulianDate adjustDate(JulianDate date, boolean reverse)
        {
            // The sentinel dates are returned unchanged in both directions, without evaluating
            // either endpoint.
            if (isSentinel(date))
            {
                return date;
            }
            // reverse turns a transmission date into its reception date's inverse: the date passed
            // is taken as the reception time.
            double delay = solveLightTime(m_transmitter, m_receiver, date, reverse);
            return date.addSeconds(reverse ? -delay : delay);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_transmitter, m_receiver);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_transmitter, m_receiver);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_transmitter, m_receiver);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_transmitter, m_receiver);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing && !m_isDisposed)
            {
                m_isDisposed = true;
                m_transmitter.close();
                m_receiver.close();
            }
        }

        private PointEvaluator m_transmitter;
        private PointEvaluator m_receiver;
        private boolean m_isDisposed;
    }
}
