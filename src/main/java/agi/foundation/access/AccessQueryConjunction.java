/*
 * Keeps its own copy of several access constraints and builds one evaluator from them: each
 * constraint, taken by ascending evaluation order, registers its functions with a shared
 * ConstraintQueryBuilder. The builder's evaluator checks those functions in registration order and
 * stops at the first that is unavailable or below zero. Copying, definition comparison, hashing
 * and dependency enumeration all walk the list in its stored order.
 */
package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A query satisfied when all of several constraints are satisfied.
 */
final class AccessQueryConjunction extends AccessQuery
{
    private final List<AccessConstraint> m_constraints;

    AccessQueryConjunction(List<AccessConstraint> constraints)
    {
        // Copying keeps later changes to the caller's list, which may be a service's live list,
        // from altering this query.
        m_constraints = new ArrayList<>(constraints);
    }

    private AccessQueryConjunction(AccessQueryConjunction existing, CopyContext context)
    {
        super(existing, context);
        m_constraints = new ArrayList<>(existing.m_constraints.size());
        for (AccessConstraint constraint : existing.m_constraints)
        {
            // Each constraint is replaced by whatever the copy context maps it to.
            m_constraints.add(context.updateReference(constraint));
        }
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AccessQueryConjunction(this, context);
    }

    @Override
    public AccessEvaluator getEvaluator(IServiceProvider observer, EvaluatorGroup group)
    {
        // A sorted copy leaves m_constraints in stored order, which comparison and hashing rely
        // on; the stable sort keeps ties in stored order.
        List<AccessConstraint> ordered = new ArrayList<>(m_constraints);
        ordered.sort(Comparator.comparingInt(AccessConstraint::getEvaluationOrder));
        ConstraintQueryBuilder builder = new ConstraintQueryBuilder(observer);
        for (AccessConstraint constraint : ordered)
        {
            constraint.buildQueryEvaluator(builder, group);
        }
        return builder.getEvaluator(group);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        if (other == null || other.getClass() != getClass())
        {
            return false;
        }
        List<AccessConstraint> others = ((AccessQueryConjunction) other).m_constraints;
        if (others.size() != m_constraints.size())
        {
            return false;
        }
        // Constraints are paired by index, so the same constraints in another order are a
        // different definition.
        for (int i = 0; i < others.size(); i++)
        {
            if (!areSameDefinition(m_constraints.get(i), others.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        int result = super.computeCurrentDefinitionHashCode();
        for (AccessConstraint constraint : m_constraints)
        {
            // The hash follows the same stored order as checkForSameDefinition, so equal
            // definitions hash alike.
            result = HashCode.combine(result, getDefinitionHashCode(constraint));
        }
        return result;
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        for (AccessConstraint constraint : m_constraints)
        {
            enumerator.enumerate(constraint);
        }
    }
}
