package agi.foundation.compatibility;

import java.util.Arrays;
import java.util.List;

/**
 * Array helpers.
 */
public final class ArrayHelper
{
    private ArrayHelper()
    {
    }

    /**
     * Returns a fixed-size list view of an array.
     * @param <T> The element type.
     * @param array The array.
     * @return The list view.
     */
    public static <T> List<T> arrayAsList(T[] array)
    {
        // The list is backed by the array, so set writes through to it. add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(array);
    }
}
