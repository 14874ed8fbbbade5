package agi.foundation.compatibility;

/**
 * A condition on an item.
 * @param <T> The type of the item.
 */
public interface Predicate<T>
{
    /**
     * Tests the item.
     * @param item The item to test.
     * @return {@code true} if the item meets the condition.
     */
    boolean invoke(T item);
}
