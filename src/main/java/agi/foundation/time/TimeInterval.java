package agi.foundation.time;

/**
 * A closed interval of time. Immutable.
 */
public final class TimeInterval
{
    /**
     * Initializes a new interval.
     * @param start The start date.
     * @param stop The stop date, not before the start.
     */
    public TimeInterval(JulianDate start, JulianDate stop)
    {
        // Equal start and stop are allowed and give a one-instant interval. A reversed pair is
        // refused, so every interval has start <= stop, and TimeIntervalCollection relies on that.
        if (start.compareTo(stop) > 0)
            throw new IllegalArgumentException("The start of an interval cannot be after its stop.");
        m_start = start;
        m_stop = stop;
    }

    /**
     * Gets the start date.
     * @return The start.
     */
    public JulianDate getStart()
    {
        return m_start;
    }

    /**
     * Gets the stop date.
     * @return The stop.
     */
    public JulianDate getStop()
    {
        return m_stop;
    }

    /**
     * Determines whether a date lies in this interval, ends included.
     * @param date The date.
     * @return {@code true} if it does.
     */
    public boolean contains(JulianDate date)
    {
        // Both ends are inclusive, so an interval whose start equals its stop contains exactly
        // that one date.
        return m_start.compareTo(date) <= 0 && date.compareTo(m_stop) <= 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TimeInterval))
            return false;
        TimeInterval other = (TimeInterval) obj;
        return m_start.equals(other.m_start) && m_stop.equals(other.m_stop);
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal intervals always hash alike.
        return 31 * m_start.hashCode() + m_stop.hashCode();
    }

    @Override
    public String toString()
    {
        return "[" + m_start + ", " + m_stop + "]";
    }

    private final JulianDate m_start;
    private final JulianDate m_stop;
}
