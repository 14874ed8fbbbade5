package agi.foundation;

import java.util.Arrays;

/**
 * A value and its derivatives with respect to time.
 * @param <T> The type of the value.
 */
public final class Motion1<T>
{
    /**
     * Initializes a new instance from the value followed by its derivatives.
     * @param values The value, then the first derivative, and so on.
     */
    @SafeVarargs
    public Motion1(T... values)
    {
        // At least the value is required, so getValue never indexes an empty array. Null here
        // means the whole array, not a null element.
        if (values == null || values.length == 0)
            throw new IllegalArgumentException("A motion needs at least a value.");
        // Copied, so later changes to the caller's array leave this motion unchanged.
        m_values = Arrays.copyOf(values, values.length);
    }

    /**
     * Gets the number of derivatives held.
     * @return The order: 0 for a value alone.
     */
    public int getOrder()
    {
        // For example, three values give order 2.
        return m_values.length - 1;
    }

    /**
     * Gets the value.
     * @return The value.
     */
    public T getValue()
    {
        return m_values[0];
    }

    /**
     * Gets the first derivative.
     * @return The first derivative.
     */
    public T getFirstDerivative()
    {
        if (getOrder() < 1)
            throw new IllegalStateException("The motion holds no first derivative.");
        return m_values[1];
    }

    /**
     * Gets the value (index 0) or a derivative.
     * @param index The order of the element.
     * @return The element.
     */
    public T get(int index)
    {
        // Only the array bounds are checked. An index above getOrder throws
        // ArrayIndexOutOfBoundsException.
        return m_values[index];
    }

    private final T[] m_values;
}
