package agi.foundation.communications.signalprocessing;

import agi.foundation.infrastructure.HashCode;

/**
 * Immutable data attached to a pulsed signal: its pulse repetition frequency, pulse width and pulse count.
 */
public final class PulsedSignalData
{
    private final double m_pulseRepetitionFrequency;
    private final double m_pulseWidth;
    /**
     * Values are stored as given, with no range checks.
     */
    private final int m_pulseCount;

    /**
     * Initializes a new instance.
     * @param pulseRepetitionFrequency The pulse repetition frequency, in Hz.
     * @param pulseWidth The pulse width, in s.
     * @param pulseCount The number of pulses per coherent processing interval.
     */
    public PulsedSignalData(double pulseRepetitionFrequency, double pulseWidth, int pulseCount)
    {
        m_pulseRepetitionFrequency = pulseRepetitionFrequency;
        m_pulseWidth = pulseWidth;
        m_pulseCount = pulseCount;
    }

    /**
     * Gets the pulse repetition frequency, in Hz.
     * @return The pulse repetition frequency.
     */
    public double getPulseRepetitionFrequency()
    {
        return m_pulseRepetitionFrequency;
    }

    /**
     * Gets the pulse width, in s.
     * @return The pulse width.
     */
    public double getPulseWidth()
    {
        return m_pulseWidth;
    }

    /**
     * Gets the number of pulses per coherent processing interval.
     * @return The pulse count.
     */
    public int getPulseCount()
    {
        return m_pulseCount;
    }

    /**
     * Two instances are equal when all three values are equal.
     * @param obj The other object.
     * @return True when equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PulsedSignalData))
        {
            return false;
        }
        PulsedSignalData other = (PulsedSignalData) obj;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0. This matches
        // Double.hashCode, which keeps equals and hashCode consistent.
        return Double.compare(m_pulseRepetitionFrequency, other.m_pulseRepetitionFrequency) == 0
                && Double.compare(m_pulseWidth, other.m_pulseWidth) == 0
                && m_pulseCount == other.m_pulseCount;
    }

    /**
     * Gets a hash code consistent with {@link #equals(Object)}.
     * @return The hash code.
     */
    @Override
    public int hashCode()
    {
        // Hashes the same three values that equals compares. Change both together.
        return HashCode.combine(Double.hashCode(m_pulseRepetitionFrequency), Double.hashCode(m_pulseWidth), m_pulseCount);
    }
}
