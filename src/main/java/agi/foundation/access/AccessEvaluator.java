package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Evaluates an access query, classifying each time as access or no access.
 */
public abstract class AccessEvaluator extends agi.foundation.Evaluator<AccessClassification>
{
    /**
     * Initializes a new instance in the given evaluator group.
     *
     * @param group The group in which this evaluator is created.
     */
    protected AccessEvaluator(EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The evaluator to copy.
     * @param context The context in which the copy is made.
     */
    protected AccessEvaluator(AccessEvaluator existing, CopyContext context)
    {
        super(existing, context);
    }

    /**
     * Suggests the next time to sample after the given date. The default returns {@code date} itself,
     * meaning no suggestion.
     *
     * @param date The current sample time.
     * @return The suggested next sample time, or {@code date} when there is no suggestion.
     */
    public JulianDate getNextSampleSuggestion(JulianDate date)
    {
        // The input date, not null, means no suggestion. ConstraintQueryBuilder's evaluator keeps
        // this convention by returning date when none of its functions suggests a later time.
        return date;
    }
}
