package agi.foundation.access;

/**
 * The result of evaluating an access query at a given time.
 */
public enum AccessClassification
{
    /**
     * Access exists: every constraint of the query is satisfied.
     */
    ACCESS_EXISTS,

    /**
     * Access does not exist: at least one constraint is not satisfied or cannot be evaluated.
     */
    NO_ACCESS
}
