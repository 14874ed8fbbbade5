package agi.foundation.infrastructure;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * An object that is available over some times only.
 */
public interface IAvailability
{
    /**
     * Determines whether the object is available at a date.
     * @param date The date.
     * @return {@code true} if it is available.
     */
    boolean isAvailable(JulianDate date);

    /**
     * Gets the part of the given intervals over which the object is available.
     * @param consideredIntervals The intervals to consider.
     * @return The available intervals.
     */
    TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);
}
