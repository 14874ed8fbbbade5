package agi.foundation.time;

/**
 * A span of time in seconds. Immutable.
 */
public final class Duration implements Comparable<Duration>
{
    /**
     * Initializes a zero duration.
     */
    public Duration()
    {
        this(0.0);
    }

    private Duration(double seconds)
    {
        m_seconds = seconds;
    }

    /**
     * Creates a duration from seconds.
     * @param seconds The seconds.
     * @return The duration.
     */
    public static Duration fromSeconds(double seconds)
    {
        return new Duration(seconds);
    }

    /**
     * Gets the duration in seconds.
     * @return The seconds.
     */
    public double getTotalSeconds()
    {
        return m_seconds;
    }

    /**
     * Adds another duration.
     * @param other The other duration.
     * @return The sum.
     */
    public Duration add(Duration other)
    {
        // This adds raw seconds, so a null argument throws a NullPointerException.
        return new Duration(m_seconds + other.m_seconds);
    }

    @Override
    public int compareTo(Duration other)
    {
        // Double.compare orders -0.0 below 0.0 and puts NaN above every other value, giving a
        // total order.
        return Double.compare(m_seconds, other.m_seconds);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Duration && ((Duration) obj).m_seconds == m_seconds;
    }

    @Override
    public int hashCode()
    {
        // This hashes the raw bits of the seconds, so -0.0 and 0.0 hash differently.
        return Double.hashCode(m_seconds);
    }

    @Override
    public String toString()
    {
        return m_seconds + " s";
    }

    private final double m_seconds;
}
