package agi.foundation.communications;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Information about one scatter event of a signal.
 */
public final class PointScattererInformation
{
    /**
     * Initializes a new instance.
     * @param scatterer The object that scattered the signal.
     * @param data The scatterer's data, copied; may be {@code null}.
     */
    public PointScattererInformation(IServiceProvider scatterer, List<Object> data)
    {
        m_scatterer = scatterer;
        // Copied and wrapped, so later changes to the coefficient's data do not alter a recorded
        // event; null gives an empty list.
        m_data = data == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Object>(data));
    }

    /**
     * Gets the object that scattered the signal.
     * @return The scatterer.
     */
    public IServiceProvider getScatterer()
    {
        return m_scatterer;
    }

    /**
     * Gets the scatterer's data.
     * @return An unmodifiable list of the data.
     */
    public List<Object> getData()
    {
        return m_data;
    }

    /**
     * Gets the first datum of the given type.
     * @param <T> The type of the datum.
     * @param type The type of the datum.
     * @return The datum, or {@code null} if there is none.
     */
    public <T> T getDataByType(TypeLiteral<T> type)
    {
        Class<T> dataClass = type.asClass();
        for (Object datum : m_data)
        {
            // Null entries never match; the first match in list order wins.
            if (dataClass.isInstance(datum))
            {
                return dataClass.cast(datum);
            }
        }
        return null;
    }

    private final IServiceProvider m_scatterer;
    private final List<Object> m_data;
}
