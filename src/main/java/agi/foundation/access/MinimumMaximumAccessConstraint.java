package agi.foundation.access;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

/**
 * A constraint that bounds a value from below, from above, or both. An infinite bound is disabled.
 */
public abstract class MinimumMaximumAccessConstraint extends AccessConstraint
{
    private static final double DefaultTolerance = 1e-6;

    /**
     * Infinite defaults leave both bounds disabled until a setter is called.
     */
    private double m_minimumValue = Double.NEGATIVE_INFINITY;
    private double m_maximumValue = Double.POSITIVE_INFINITY;
    private double m_minimumTolerance = DefaultTolerance;
    private double m_maximumTolerance = DefaultTolerance;
    private AccessConstraintSampling m_sampling = new AccessConstraintSampling();

    /**
     * Initializes a new instance with both bounds disabled.
     */
    protected MinimumMaximumAccessConstraint()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The constraint to copy.
     * @param context The context in which the copy is made.
     */
    protected MinimumMaximumAccessConstraint(MinimumMaximumAccessConstraint existing, CopyContext context)
    {
        super(existing, context);
        m_minimumValue = existing.m_minimumValue;
        m_maximumValue = existing.m_maximumValue;
        m_minimumTolerance = existing.m_minimumTolerance;
        m_maximumTolerance = existing.m_maximumTolerance;
        // The sampling settings are copied into a new object so the copy and the original do not
        // share them.
        m_sampling = new AccessConstraintSampling(existing.m_sampling);
    }

    /**
     * Gets the minimum allowed value; negative infinity disables it.
     */
    public final double getMinimumValue()
    {
        return m_minimumValue;
    }

    /**
     * Sets the minimum allowed value; negative infinity disables it.
     */
    public final void setMinimumValue(double value)
    {
        throwIfFrozen();
        // No ordering against the maximum is enforced; the two bounds are set independently.
        m_minimumValue = value;
    }

    /**
     * Gets the maximum allowed value; positive infinity disables it.
     */
    public final double getMaximumValue()
    {
        return m_maximumValue;
    }

    /**
     * Sets the maximum allowed value; positive infinity disables it.
     */
    public final void setMaximumValue(double value)
    {
        throwIfFrozen();
        m_maximumValue = value;
    }

    /**
     * Gets the convergence tolerance of the minimum, in the units of the constrained value.
     */
    public final double getMinimumTolerance()
    {
        return m_minimumTolerance;
    }

    /**
     * Sets the convergence tolerance of the minimum, in the units of the constrained value.
     */
    public final void setMinimumTolerance(double value)
    {
        throwIfFrozen();
        m_minimumTolerance = value;
    }

    /**
     * Gets the convergence tolerance of the maximum, in the units of the constrained value.
     */
    public final double getMaximumTolerance()
    {
        return m_maximumTolerance;
    }

    /**
     * Sets the convergence tolerance of the maximum, in the units of the constrained value.
     */
    public final void setMaximumTolerance(double value)
    {
        throwIfFrozen();
        m_maximumTolerance = value;
    }

    /**
     * Gets whether the minimum is enabled, that is, greater than negative infinity.
     */
    public final boolean getIsMinimumEnabled()
    {
        // A NaN minimum fails this comparison and so counts as disabled; the same holds for a NaN
        // maximum below.
        return m_minimumValue > Double.NEGATIVE_INFINITY;
    }

    /**
     * Gets whether the maximum is enabled, that is, less than positive infinity.
     */
    public final boolean getIsMaximumEnabled()
    {
        return m_maximumValue < Double.POSITIVE_INFINITY;
    }

    /**
     * Gets the sampling settings owned by this constraint.
     */
    public final AccessConstraintSampling getSampling()
    {
        return m_sampling;
    }

    /**
     * Compares the bounds, the tolerances and the sampling settings, then the fields of the derived class.
     */
    @Override
    protected final boolean checkForSameDefinition(AccessConstraint other)
    {
        // A null argument fails instanceof and returns false.
        if (!(other instanceof MinimumMaximumAccessConstraint))
        {
            return false;
        }
        MinimumMaximumAccessConstraint o = (MinimumMaximumAccessConstraint) other;
        // The last call resolves to the abstract overload because o is typed as
        // MinimumMaximumAccessConstraint, so it does not recurse into this method.
        return areSameDefinition(m_minimumValue, o.m_minimumValue)
                && areSameDefinition(m_maximumValue, o.m_maximumValue)
                && areSameDefinition(m_minimumTolerance, o.m_minimumTolerance)
                && areSameDefinition(m_maximumTolerance, o.m_maximumTolerance)
                && m_sampling.equals(o.m_sampling)
                && checkForSameDefinition(o);
    }

    /**
     * Checks whether the fields declared by the derived class have the same definition.
     *
     * @param other The constraint to compare with.
     * @return true if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(MinimumMaximumAccessConstraint other);

    /**
     * Computes the definition hash code over the bounds, the tolerances and the sampling settings.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_minimumValue),
                getDefinitionHashCode(m_maximumValue),
                getDefinitionHashCode(m_minimumTolerance),
                getDefinitionHashCode(m_maximumTolerance),
                m_sampling.hashCode());
    }
}
