package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ServiceHelper;

import java.util.List;

/**
 * A query that decides, as a function of time, whether access exists.
 */
public abstract class AccessQuery extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected AccessQuery()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The query to copy.
     * @param context The context in which the copy is made.
     */
    protected AccessQuery(AccessQuery existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Gets an evaluator of this query at dates measured at {@code observer}.
     *
     * @param observer The object at which the evaluation dates are measured.
     * @param group The group in which the evaluator is created.
     * @return The evaluator.
     */
    public abstract AccessEvaluator getEvaluator(IServiceProvider observer, EvaluatorGroup group);

    /**
     * Gets the query formed by the access constraints of an object: null when the object is null or has no
     * constraints, the constraint itself when it has one, and their conjunction when it has several.
     *
     * @param object The object whose {@link IAccessConstraintsService} is consulted.
     * @return The query, or null.
     */
    public static AccessQuery fromObjectAllowNoConstraints(IServiceProvider object)
    {
        if (object == null)
        {
            return null;
        }
        // The service is optional here. An object without it is treated like one with no
        // constraints.
        IAccessConstraintsService service = ServiceHelper.getService(new TypeLiteral<IAccessConstraintsService>() {}, object, false);
        List<AccessConstraint> constraints = service == null ? null : service.getConstraints();
        // No constraints yields null rather than an empty conjunction, so callers must handle a
        // null query.
        if (constraints == null || constraints.isEmpty())
        {
            return null;
        }
        if (constraints.size() == 1)
        {
            // A single constraint is returned as the query itself, with no one-element conjunction
            // around it.
            return constraints.get(0);
        }
        // The conjunction copies the list, so later changes to the service's live list do not
        // reach it. The constraint objects themselves are shared.
        return new AccessQueryConjunction(constraints);
    }
}
