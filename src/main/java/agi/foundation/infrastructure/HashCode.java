package agi.foundation.infrastructure;

/**
 * Combines hash codes.
 */
public final class HashCode
{
    private HashCode()
    {
    }

    /**
     * Combines hash codes in order.
     * @param hashes The hash codes.
     * @return The combined hash code.
     */
    public static int combine(int... hashes)
    {
        // Starting from 17 and multiplying by 31 makes the result depend on order, and it wraps on
        // overflow. For example, combine(1, 2) is 16370, combine(2, 1) is 16400, and no arguments
        // gives 17.
        int h = 17;
        for (int x : hashes)
            h = 31 * h + x;
        return h;
    }
}
