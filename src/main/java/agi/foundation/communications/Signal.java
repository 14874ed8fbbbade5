package agi.foundation.communications;

import agi.foundation.TypeLiteral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable signal: frequency, power, bandwidth and noise power, plus attached data.
 */
public final class Signal
{
    /**
     * Initializes a signal with no noise and no data.
     * @param frequency The frequency, in Hz.
     * @param power The power, in W.
     * @param bandwidth The bandwidth, in Hz.
     */
    public Signal(double frequency, double power, double bandwidth)
    {
        // Noise power 0 and an empty data list.
        this(frequency, power, bandwidth, 0.0, null);
    }

    /**
     * Initializes a signal.
     * @param frequency The frequency, in Hz.
     * @param power The power, in W.
     * @param bandwidth The bandwidth, in Hz.
     * @param noisePower The noise power, in W.
     * @param data The attached data, copied; may be {@code null}.
     */
    public Signal(double frequency, double power, double bandwidth, double noisePower, List<Object> data)
    {
        m_frequency = frequency;
        m_power = power;
        m_bandwidth = bandwidth;
        m_noisePower = noisePower;
        // Copied and wrapped, so the caller's list can change afterwards without affecting this
        // signal.
        m_data = data == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Object>(data));
    }

    /**
     * Gets the frequency, in Hz, including every Doppler shift picked up so far.
     * @return The frequency.
     */
    public double getFrequency()
    {
        return m_frequency;
    }

    /**
     * Gets the power, in W.
     * @return The power.
     */
    public double getPower()
    {
        return m_power;
    }

    /**
     * Gets the noise power, in W.
     * @return The noise power.
     */
    public double getNoisePower()
    {
        return m_noisePower;
    }

    /**
     * Gets the bandwidth, in Hz.
     * @return The bandwidth.
     */
    public double getBandwidth()
    {
        return m_bandwidth;
    }

    /**
     * Gets the attached data, in attachment order.
     * @return An unmodifiable list of the data.
     */
    public List<Object> getData()
    {
        return m_data;
    }

    /**
     * Gets the first attached datum of the given type.
     * @param <T> The type of the datum.
     * @param type The type of the datum.
     * @return The datum, or {@code null} if there is none.
     */
    public <T> T getDataByType(TypeLiteral<T> type)
    {
        // The first match in attachment order wins; a null entry never matches.
        Class<T> dataClass = type.asClass();
        for (Object datum : m_data)
        {
            if (dataClass.isInstance(datum))
            {
                return dataClass.cast(datum);
            }
        }
        return null;
    }

    /**
     * Creates a copy of this signal with a datum appended.
     * @param datum The datum to append.
     * @return The new signal.
     */
    public Signal addData(Object datum)
    {
        List<Object> data = new ArrayList<Object>(m_data);
        data.add(datum);
        // The original signal keeps its data; only the returned signal has the datum.
        return new Signal(m_frequency, m_power, m_bandwidth, m_noisePower, data);
    }

    /**
     * Creates a copy of this signal in which the first datum of the same runtime class as
     * <tt>datum</tt> is replaced by it, or <tt>datum</tt> is appended if there is none.
     * @param datum The datum to set.
     * @return The new signal.
     */
    public Signal replaceData(Object datum)
    {
        List<Object> data = new ArrayList<Object>(m_data);
        for (int i = 0; i < data.size(); i++)
        {
            // Matches on exact runtime class, so an instance of a subclass is not replaced and
            // null entries are skipped. datum must be non-null, since getClass is called on it.
            if (data.get(i) != null && data.get(i).getClass() == datum.getClass())
            {
                data.set(i, datum);
                return new Signal(m_frequency, m_power, m_bandwidth, m_noisePower, data);
            }
        }
        // Reached when nothing matched, including when the list is empty.
        data.add(datum);
        return new Signal(m_frequency, m_power, m_bandwidth, m_noisePower, data);
    }

    /**
     * Creates a copy of this signal with another power.
     * @param power The new power, in W.
     * @return The new signal.
     */
    public Signal withPower(double power)
    {
        // The constructor copies m_data again, so the two signals never share a list.
        return new Signal(m_frequency, power, m_bandwidth, m_noisePower, m_data);
    }

    /**
     * Creates a copy of this signal with another frequency.
     * @param frequency The new frequency, in Hz.
     * @return The new signal.
     */
    public Signal withFrequency(double frequency)
    {
        return new Signal(frequency, m_power, m_bandwidth, m_noisePower, m_data);
    }

    /**
     * Creates a copy of this signal with another noise power.
     * @param noisePower The new noise power, in W.
     * @return The new signal.
     */
    public Signal withNoisePower(double noisePower)
    {
        return new Signal(m_frequency, m_power, m_bandwidth, noisePower, m_data);
    }

    private final double m_frequency;
    private final double m_power;
    private final double m_bandwidth;
    private final double m_noisePower;
    private final List<Object> m_data;
}
