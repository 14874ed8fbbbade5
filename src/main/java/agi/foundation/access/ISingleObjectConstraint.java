package agi.foundation.access;

import agi.foundation.IServiceProvider;

/**
 * A constraint that applies to a single object rather than to a link between two objects.
 */
public interface ISingleObjectConstraint
{
    /**
     * Gets the object that is constrained.
     */
    IServiceProvider getConstrainedObject();

    /**
     * Sets the object that is constrained.
     */
    void setConstrainedObject(IServiceProvider value);
}
