package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Axes whose Z axis (the antenna boresight) points from an origin point to a target point.
 * X is perpendicular to the inertial Z axis (the inertial X axis when the boresight is along it)
 * and Y completes the right-handed set.
 */
public final class AxesTargetingPoint extends Axes
{
    /**
     * Initializes new axes pointing from {@code origin} to {@code target}.
     * @param origin The point the axes are attached to.
     * @param target The point the Z axis points at.
     */
    public AxesTargetingPoint(Point origin, Point target)
    {
        m_origin = origin;
        m_target = target;
    }

    private AxesTargetingPoint(AxesTargetingPoint existing, CopyContext context)
    {
        super(existing, context);
        // The points are taken through the context rather than copied directly, so the copy refers
        // to whatever the context maps each point to.
        m_origin = context.updateReference(existing.m_origin);
        m_target = context.updateReference(existing.m_target);
    }

    /**
     * Creates a copy of these axes.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new AxesTargetingPoint(this, context);
    }

    /**
     * Gets the point the axes are attached to.
     * @return The origin point.
     */
    public Point getOrigin()
    {
        return m_origin;
    }

    /**
     * Sets the point the axes are attached to.
     * @param value The origin point.
     */
    public void setOrigin(Point value)
    {
        // Once the object is frozen, the setters refuse changes, because its definition must stay
        // fixed.
        throwIfFrozen();
        m_origin = value;
    }

    /**
     * Gets the point the Z axis points at.
     * @return The target point.
     */
    public Point getTarget()
    {
        return m_target;
    }

    /**
     * Sets the point the Z axis points at.
     * @param value The target point.
     */
    public void setTarget(Point value)
    {
        throwIfFrozen();
        m_target = value;
    }

    /**
     * Checks that the other axes are {@link AxesTargetingPoint} with the same origin and target.
     * @param other The axes to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(Axes other)
    {
        AxesTargetingPoint o = other instanceof AxesTargetingPoint ? (AxesTargetingPoint) other : null;
        // The class check requires the exact same type, not just an instance of this class.
        return o != null && o.getClass() == getClass() &&
            areSameDefinition(m_origin, o.m_origin) &&
            areSameDefinition(m_target, o.m_target);
    }

    /**
     * Computes a hash code over the origin and target.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This hashes the same fields that checkForSameDefinition compares, so axes with the same
        // definition hash alike.
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_origin), getDefinitionHashCode(m_target));
    }

    /**
     * Enumerates the origin and target points.
     * @param enumerator The enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Any new Point field has to be added here, in the hash and in checkForSameDefinition.
        enumerator.enumerate(m_origin);
        enumerator.enumerate(m_target);
    }

    /**
     * Gets an evaluator of the rotation that maps an inertial vector into these axes.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Override
    public agi.foundation.Evaluator<Matrix3By3> getEvaluator(EvaluatorGroup group)
    {
        // Both point evaluators are created in the caller's group. They are owned by this
        // evaluator and closed on dispose.
        return new Evaluator(group, m_origin.getEvaluator(group), m_target.getEvaluator(group));
    }

    private Point m_origin;
    private Point m_target;

    private static final class Evaluator extends agi.foundation.Evaluator<Matrix3By3>
    {
        Evaluator(EvaluatorGroup group, PointEvaluator origin, PointEvaluator target)
        {
            super(group);
            m_origin = origin;
            m_target = target;
        }

        private Evaluator(Evaluator existing, CopyContext context)
        {
            super(existing, context);
            m_origin = existing.m_origin;
            m_target = existing.m_target;
            // The references are copied first and then redirected through the context, using the
            // same path as a later reference update.
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_origin = context.updateReference(m_origin);
            m_target = context.updateReference(m_target);
        }

        @Override
        public Matrix3By3 evaluate(JulianDate date)
        {
            Cartesian line = m_target.evaluate(date).subtract(m_origin.evaluate(date));
            // This is checked before normalize, so coincident points report this message instead
            // of the generic zero-vector one.
            if (line.getMagnitude() == 0.0)
            {
                throw new IllegalStateException("The origin and target of the axes coincide, so the pointing direction is undefined.");
            }
            Cartesian z = line.normalize();
            // The result is perpendicular to both inertial Z and the boresight. Its length is the
            // sine of the angle between them. Example: z = (1, 0, 0) gives x = (0, 1, 0).
            Cartesian x = new Cartesian(0.0, 0.0, 1.0).cross(z);
            // If the boresight lies within about 1e-12 of inertial ±Z, the first cross product
            // degenerates, so inertial X is used instead. For z = (0, 0, 1) this gives x = (0, -1,
            // 0).
            if (x.getMagnitude() < 1e-12)
            {
                x = new Cartesian(1.0, 0.0, 0.0).cross(z);
            }
            // Normalization is needed because the cross product's length is a sine, not 1.
            x = x.normalize();
            // The rows are x, y and z, with y = z x x so that x x y = z. Because multiply dots
            // each row with v, this maps inertial vectors into these axes.
            return new Matrix3By3(x, z.cross(x), z);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // Availability is the overlap of both points' availability.
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_origin, m_target);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_origin, m_target);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_origin, m_target);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // The evaluator is thread-safe only if both point evaluators are.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_origin, m_target);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag ensures the point evaluators are closed at most once, even if dispose runs
            // again.
            if (disposing && !m_isDisposed)
            {
                m_isDisposed = true;
                m_origin.close();
                m_target.close();
            }
        }

        private PointEvaluator m_origin;
        private PointEvaluator m_target;
        private boolean m_isDisposed;
    }
}
