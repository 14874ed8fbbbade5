package agi.foundation.communications;

import java.util.Arrays;

/**
 * The Doppler shifts, in Hz, a signal picked up on each hop, in hop order.
 */
public final class SignalDopplerShiftData
{
    /**
     * Initializes a new instance.
     * @param shifts The shifts, in Hz, oldest first.
     */
    public SignalDopplerShiftData(double... shifts)
    {
        // The array is cloned so that the caller can change its own array without changing this
        // instance. Calling with no arguments gives an empty record.
        m_shifts = shifts.clone();
    }

    /**
     * Gets the number of shifts.
     * @return The count.
     */
    public int getCount()
    {
        return m_shifts.length;
    }

    /**
     * Gets a shift; the last one is the most recent hop.
     * @param index The index.
     * @return The shift, in Hz.
     */
    public double get(int index)
    {
        return m_shifts[index];
    }

    /**
     * Gets the sum of all shifts: received minus originally emitted frequency.
     * @return The total shift, in Hz.
     */
    public double getTotalDopplerShift()
    {
        double total = 0.0;
        for (double shift : m_shifts)
        {
            // An empty record totals 0.0. For example, shifts of 120 Hz and -30 Hz give 90 Hz.
            total += shift;
        }
        return total;
    }

    /**
     * Creates a new instance with a shift appended.
     * @param shift The shift of the latest hop, in Hz.
     * @return The new instance.
     */
    public SignalDopplerShiftData addShift(double shift)
    {
        // copyOf adds one zeroed slot at the end, and the next line fills it. This instance is
        // never changed.
        double[] shifts = Arrays.copyOf(m_shifts, m_shifts.length + 1);
        shifts[m_shifts.length] = shift;
        return new SignalDopplerShiftData(shifts);
    }

    /**
     * Determines whether another object holds the same shifts.
     * @param obj The other object.
     * @return {@code true} if equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Arrays.equals compares doubles bit-wise, so NaN equals NaN but 0.0 does not equal -0.0.
        // hashCode follows the same rule.
        return obj instanceof SignalDopplerShiftData && Arrays.equals(m_shifts, ((SignalDopplerShiftData) obj).m_shifts);
    }

    /**
     * Returns a hash code over the shifts.
     * @return The hash code.
     */
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(m_shifts);
    }

    private final double[] m_shifts;
}
