package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * A point at a fixed position, or moving in a straight line at constant velocity.
 */
public final class PointCartesian extends Point
{
    /**
     * Initializes a point fixed at the given position.
     * @param position The position, in m.
     */
    public PointCartesian(Cartesian position)
    {
        // The epoch is null here. Zero velocity makes the evaluator not time-varying, so the epoch
        // is never read.
        this(null, position, Cartesian.getZero());
    }

    /**
     * Initializes a point moving at constant velocity: {@code r(t) = position + velocity * (t - epoch)}.
     * @param epoch The date at which the point is at {@code position}.
     * @param position The position at the epoch, in m.
     * @param velocity The constant velocity, in m/s.
     */
    public PointCartesian(JulianDate epoch, Cartesian position, Cartesian velocity)
    {
        m_epoch = epoch;
        m_position = position;
        m_velocity = velocity;
    }

    private PointCartesian(PointCartesian existing, CopyContext context)
    {
        super(existing, context);
        // Sharing the values is enough for the Cartesian fields, since Cartesian is immutable.
        m_epoch = existing.m_epoch;
        m_position = existing.m_position;
        m_velocity = existing.m_velocity;
    }

    /**
     * Creates a copy of this point.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new PointCartesian(this, context);
    }

    /**
     * Checks that the other point is a {@link PointCartesian} with the same epoch, position and velocity.
     * @param other The point to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(Point other)
    {
        PointCartesian o = other instanceof PointCartesian ? (PointCartesian) other : null;
        return o != null && o.getClass() == getClass() &&
            areSameDefinition(m_epoch, o.m_epoch) &&
            areSameDefinition(m_position, o.m_position) &&
            areSameDefinition(m_velocity, o.m_velocity);
    }

    /**
     * Computes a hash code over the epoch, position and velocity.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This hashes the same three fields that checkForSameDefinition compares.
        return HashCode.combine(super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_epoch),
            getDefinitionHashCode(m_position),
            getDefinitionHashCode(m_velocity));
    }

    /**
     * Gets an evaluator of the position and its derivatives.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The evaluator gets the current field values, which cannot change afterward because the
        // fields are final.
        return new Evaluator(group, m_epoch, m_position, m_velocity);
    }

    private final JulianDate m_epoch;
    private final Cartesian m_position;
    private final Cartesian m_velocity;

    private static final class Evaluator extends PointEvaluator
    {
        Evaluator(EvaluatorGroup group, JulianDate epoch, Cartesian position, Cartesian velocity)
        {
            super(group);
            m_epoch = epoch;
            m_position = position;
            m_velocity = velocity;
        }

        private Evaluator(Evaluator existing, CopyContext context)
        {
            super(existing, context);
            m_epoch = existing.m_epoch;
            m_position = existing.m_position;
            m_velocity = existing.m_velocity;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public Cartesian evaluate(JulianDate date)
        {
            // This short-circuit also avoids subtracting a null epoch for a fixed point.
            if (!getIsTimeVarying())
            {
                return m_position;
            }
            // Example: position (0, 0, 0), velocity (1, 0, 0) m/s, 60 s after the epoch gives (60,
            // 0, 0). Dates before the epoch give negative seconds, so the point moves backward.
            return m_position.add(m_velocity.multiply(date.subtract(m_epoch).getTotalSeconds()));
        }

        @Override
        public Motion1<Cartesian> evaluate(JulianDate date, int order)
        {
            // A negative order is clamped to 0, so the array always holds the position. Order 2
            // gives three entries: position, velocity and zero.
            Cartesian[] values = new Cartesian[Math.max(order, 0) + 1];
            values[0] = evaluate(date);
            for (int i = 1; i < values.length; i++)
            {
                // Motion is linear, so every derivative above the first is zero.
                values[i] = i == 1 ? m_velocity : Cartesian.getZero();
            }
            return new Motion1<Cartesian>(values);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // The point is defined at all times, so the considered intervals are returned as the
            // same object.
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // This is an exact test: any nonzero velocity, however small, makes the point
            // time-varying.
            return m_velocity.getMagnitude() != 0.0;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // The evaluator holds only final fields and returns new values or shared immutable
            // ones.
            return true;
        }

        private final JulianDate m_epoch;
        private final Cartesian m_position;
        private final Cartesian m_velocity;
    }
}
