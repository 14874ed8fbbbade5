package agi.foundation.geometry;

/**
 * Provides the location of an object.
 */
public interface ILocationPointService
{
    /**
     * Gets the point that describes the location of the object.
     * @return The point.
     */
    Point getLocationPoint();
}
