package agi.foundation.access;

import java.util.List;

/**
 * Provides the access constraints that apply to an object.
 */
public interface IAccessConstraintsService
{
    /**
     * Gets the live list of constraints of the object.
     * @return The constraints.
     */
    List<AccessConstraint> getConstraints();
}
