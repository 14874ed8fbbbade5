package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

/**
 * A constraint that contributes one or more functions to an access query.
 */
public abstract class AccessConstraint extends AccessQuery
{
    /**
     * Defaults to 0; ties between constraints are not broken here.
     */
    private int m_evaluationOrder;

    /**
     * Initializes a new instance with evaluation order 0.
     */
    protected AccessConstraint()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The constraint to copy.
     * @param context The context in which the copy is made.
     */
    protected AccessConstraint(AccessConstraint existing, CopyContext context)
    {
        super(existing, context);
        // A copy keeps the evaluation order of the original.
        m_evaluationOrder = existing.m_evaluationOrder;
    }

    /**
     * Gets the evaluation order: constraints with lower values are evaluated first.
     */
    public final int getEvaluationOrder()
    {
        return m_evaluationOrder;
    }

    /**
     * Sets the evaluation order: constraints with lower values are evaluated first.
     */
    public final void setEvaluationOrder(int value)
    {
        // A frozen constraint rejects a change of order before the field is touched.
        throwIfFrozen();
        m_evaluationOrder = value;
    }

    /**
     * Registers the functions of this constraint with the builder.
     *
     * @param builder The builder that collects the constraint functions.
     * @param group The group in which the function evaluators are created.
     */
    public abstract void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group);

    /**
     * Gets an evaluator of this constraint alone, at dates measured at {@code observer}.
     *
     * @param observer The object at which the evaluation dates are measured.
     * @param group The group in which the evaluator is created.
     * @return The evaluator.
     */
    @Override
    public final AccessEvaluator getEvaluator(IServiceProvider observer, EvaluatorGroup group)
    {
        // Each call uses a new builder, so the evaluator holds only this constraint's functions.
        ConstraintQueryBuilder builder = new ConstraintQueryBuilder(observer);
        buildQueryEvaluator(builder, group);
        return builder.getEvaluator(group);
    }

    /**
     * Compares the evaluation order, then the fields of the derived class.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // The order is part of the definition. Two constraints that differ only in order are
        // different. The derived check runs only after the type and the order match.
        return other instanceof AccessConstraint
                && areSameDefinition(m_evaluationOrder, ((AccessConstraint) other).m_evaluationOrder)
                && checkForSameDefinition((AccessConstraint) other);
    }

    /**
     * Checks whether the fields declared by the derived class have the same definition.
     *
     * @param other The constraint to compare with.
     * @return true if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(AccessConstraint other);

    /**
     * Computes the definition hash code, including the evaluation order.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The order is hashed, matching its use in checkForSameDefinition, so equal definitions
        // give equal hash codes.
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_evaluationOrder));
    }
}
