package agi.foundation.compatibility;

/**
 * Object comparison helpers.
 */
public final class ObjectHelper
{
    private ObjectHelper()
    {
    }

    /**
     * Determines whether two references point to the same instance.
     * @param a The first object.
     * @param b The second object.
     * @return {@code true} if both are the same instance or both are null.
     */
    public static boolean referenceEquals(Object a, Object b)
    {
        // Identity only: two distinct objects that are equal under equals still give false.
        return a == b;
    }
}
