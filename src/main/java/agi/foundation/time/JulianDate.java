package agi.foundation.time;

/**
 * An instant of time: a whole day number plus the seconds of that day. Immutable.
 */
public final class JulianDate implements Comparable<JulianDate>
{
    private static final double SecondsPerDay = 86400.0;

    /**
     * Initializes a new date; the seconds are normalized into [0, 86400), carrying whole days.
     * @param day The day number.
     * @param secondsOfDay The seconds of the day.
     */
    public JulianDate(int day, double secondsOfDay)
    {
        // floor lets negative seconds borrow whole days. For example, (5, -1.0) becomes day 4 with
        // 86399.0 seconds.
        double wholeDays = Math.floor(secondsOfDay / SecondsPerDay);
        double seconds = secondsOfDay - wholeDays * SecondsPerDay;
        // Rounding in the subtraction can leave exactly 86400. For example, -1e-20 floors to -1
        // day, and 86400 - 1e-20 rounds to 86400.0, so one more day is carried.
        if (seconds >= SecondsPerDay)
        {
            seconds -= SecondsPerDay;
            wholeDays += 1.0;
        }
        m_day = day + (int) wholeDays;
        m_secondsOfDay = seconds;
    }

    /**
     * This constructor skips normalization. The flag only selects this overload for the sentinels.
     */
    private JulianDate(int day, double secondsOfDay, boolean sentinel)
    {
        m_day = day;
        m_secondsOfDay = secondsOfDay;
    }

    /**
     * Gets the earliest date, which compares below every other date.
     * @return The minimum date.
     */
    public static JulianDate getMinimumValue()
    {
        return s_minimum;
    }

    /**
     * Gets the latest date, which compares above every other date.
     * @return The maximum date.
     */
    public static JulianDate getMaximumValue()
    {
        return s_maximum;
    }

    /**
     * Gets the day number.
     * @return The day.
     */
    public int getDay()
    {
        return m_day;
    }

    /**
     * Gets the seconds of the day.
     * @return The seconds, in [0, 86400).
     */
    public double getSecondsOfDay()
    {
        return m_secondsOfDay;
    }

    /**
     * Gets a date a number of seconds later. A sentinel date is returned unchanged.
     * @param seconds The seconds to add.
     * @return The new date.
     */
    public JulianDate addSeconds(double seconds)
    {
        // The sentinels absorb additions, so adding time to the minimum or maximum never overflows
        // the int day.
        if (isSentinel())
            return this;
        return new JulianDate(m_day, m_secondsOfDay + seconds);
    }

    /**
     * Gets a date a duration later. A sentinel date is returned unchanged.
     * @param duration The duration to add.
     * @return The new date.
     */
    public JulianDate add(Duration duration)
    {
        return addSeconds(duration.getTotalSeconds());
    }

    /**
     * Gets the duration from another date to this one.
     * @param other The other date.
     * @return <tt>this - other</tt>.
     */
    public Duration subtract(JulianDate other)
    {
        // The day difference is taken in double before scaling, so days far apart do not overflow
        // int. For example, (2, 10.0) minus (1, 86390.0) gives 86400 - 86380 = 20 s.
        return Duration.fromSeconds(((double) m_day - other.m_day) * SecondsPerDay + (m_secondsOfDay - other.m_secondsOfDay));
    }

    @Override
    public int compareTo(JulianDate other)
    {
        // Seconds only break ties on the day. This is valid because they are normalized to [0,
        // 86400).
        if (m_day != other.m_day)
            return m_day < other.m_day ? -1 : 1;
        return Double.compare(m_secondsOfDay, other.m_secondsOfDay);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof JulianDate))
            return false;
        JulianDate other = (JulianDate) obj;
        return m_day == other.m_day && m_secondsOfDay == other.m_secondsOfDay;
    }

    @Override
    public int hashCode()
    {
        return 31 * m_day + Double.hashCode(m_secondsOfDay);
    }

    @Override
    public String toString()
    {
        return m_day + ":" + m_secondsOfDay;
    }

    private boolean isSentinel()
    {
        // The test is by identity. A date built through the public constructor with the same day
        // and seconds is not a sentinel.
        return this == s_minimum || this == s_maximum;
    }

    private static final JulianDate s_minimum = new JulianDate(Integer.MIN_VALUE, 0.0, true);
    private static final JulianDate s_maximum = new JulianDate(Integer.MAX_VALUE, 0.0, true);

    private final int m_day;
    private final double m_secondsOfDay;
}
