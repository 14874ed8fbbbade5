package agi.foundation.compatibility;

import java.util.List;

/**
 * List helpers.
 */
public final class ListHelper
{
    private ListHelper()
    {
    }

    /**
     * Finds the first element of a list that matches a predicate.
     * @param <T> The element type.
     * @param list The list to search.
     * @param match The condition to match.
     * @return The first matching element, or {@code null} if there is none.
     */
    public static <T> T find(List<T> list, Predicate<? super T> match)
    {
        // An empty list returns null. A null list throws NullPointerException from the loop.
        for (T item : list)
        {
            if (match.invoke(item))
                return item;
        }
        // A null result can also mean that the matching element was itself null.
        return null;
    }
}
