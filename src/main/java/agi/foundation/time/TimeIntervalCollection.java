package agi.foundation.time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of times, held as sorted, disjoint, merged closed intervals.
 */
public class TimeIntervalCollection implements Iterable<TimeInterval>
{
    /**
     * Initializes an empty collection.
     */
    public TimeIntervalCollection()
    {
    }

    /**
     * Initializes a collection holding the given intervals.
     * @param intervals The intervals.
     */
    public TimeIntervalCollection(TimeInterval... intervals)
    {
        // Each interval goes through add, so unordered or overlapping arguments still leave the
        // list sorted and merged. No arguments give an empty collection.
        for (TimeInterval interval : intervals)
            add(interval);
    }

    /**
     * Gets a new collection covering all time.
     * @return The collection.
     */
    public static TimeIntervalCollection getInfinite()
    {
        return new TimeIntervalCollection(new TimeInterval(JulianDate.getMinimumValue(), JulianDate.getMaximumValue()));
    }

    /**
     * Adds an interval, merging it with the intervals it overlaps or touches.
     * @param interval The interval.
     */
    public void add(TimeInterval interval)
    {
        JulianDate start = interval.getStart();
        JulianDate stop = interval.getStop();
        List<TimeInterval> result = new ArrayList<>();
        int i = 0;
        // Intervals that end strictly before the new start are kept unchanged. One that ends
        // exactly at the start touches it and is merged by the next loop.
        while (i < m_intervals.size() && m_intervals.get(i).getStop().compareTo(start) < 0)
            result.add(m_intervals.get(i++));
        // Absorbs every interval that starts at or before the running stop and widens start and
        // stop to cover it. Example: adding [5, 8] to {[1, 5], [8, 9], [12, 13]} gives {[1, 9],
        // [12, 13]}.
        while (i < m_intervals.size() && m_intervals.get(i).getStart().compareTo(stop) <= 0)
        {
            TimeInterval current = m_intervals.get(i++);
            if (current.getStart().compareTo(start) < 0)
                start = current.getStart();
            if (current.getStop().compareTo(stop) > 0)
                stop = current.getStop();
        }
        result.add(new TimeInterval(start, stop));
        while (i < m_intervals.size())
            result.add(m_intervals.get(i++));
        // The same list object is refilled, so an iterator taken before this call fails on its
        // next step.
        m_intervals.clear();
        m_intervals.addAll(result);
    }

    /**
     * Gets the intersection of this collection with another. Neither changes.
     * @param other The other collection.
     * @return A new collection.
     */
    public TimeIntervalCollection intersect(TimeIntervalCollection other)
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        int i = 0;
        int j = 0;
        // This is a two-pointer walk over both sorted lists. Each step keeps the overlap of the
        // current pair, if there is one. It then advances the interval that ends first, because
        // that interval can overlap nothing later in the other list.
        while (i < m_intervals.size() && j < other.m_intervals.size())
        {
            TimeInterval a = m_intervals.get(i);
            TimeInterval b = other.m_intervals.get(j);
            JulianDate start = a.getStart().compareTo(b.getStart()) >= 0 ? a.getStart() : b.getStart();
            JulianDate stop = a.getStop().compareTo(b.getStop()) <= 0 ? a.getStop() : b.getStop();
            if (start.compareTo(stop) <= 0)
                result.m_intervals.add(new TimeInterval(start, stop));
            if (a.getStop().compareTo(b.getStop()) < 0)
                ++i;
            else
                ++j;
        }
        return result;
    }

    /**
     * Determines whether a date lies in one of the intervals.
     * @param date The date.
     * @return {@code true} if it does.
     */
    public boolean contains(JulianDate date)
    {
        for (TimeInterval interval : m_intervals)
        {
            if (interval.contains(date))
                return true;
        }
        return false;
    }

    /**
     * Gets whether the collection holds no interval.
     * @return {@code true} if it is empty.
     */
    public boolean isEmpty()
    {
        return m_intervals.isEmpty();
    }

    /**
     * Gets the number of intervals.
     * @return The count.
     */
    public int getCount()
    {
        return m_intervals.size();
    }

    /**
     * Gets an interval.
     * @param index The index of the interval, in time order.
     * @return The interval.
     */
    public TimeInterval get(int index)
    {
        return m_intervals.get(index);
    }

    @Override
    public Iterator<TimeInterval> iterator()
    {
        // The read-only view stops callers from removing intervals through the iterator.
        return java.util.Collections.unmodifiableList(m_intervals).iterator();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Lists are merged on add, so collections built from different intervals covering the same
        // times compare equal.
        return obj instanceof TimeIntervalCollection && ((TimeIntervalCollection) obj).m_intervals.equals(m_intervals);
    }

    @Override
    public int hashCode()
    {
        return m_intervals.hashCode();
    }

    @Override
    public String toString()
    {
        return m_intervals.toString();
    }

    private final List<TimeInterval> m_intervals = new ArrayList<>();
}
