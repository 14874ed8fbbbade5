package agi.foundation.geometry;

/**
 * Provides the body axes of an object, in which its antenna patterns are defined.
 */
public interface IOrientationAxesService
{
    /**
     * Gets the orientation axes of the object.
     * @return The axes.
     */
    Axes getOrientationAxes();
}
