package agi.foundation.coordinates;

/**
 * A vector of three coordinates in the inertial frame (m, or m/s for velocities). Immutable.
 */
public final class Cartesian
{
    /**
     * Initializes a new instance.
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @param z The z coordinate.
     */
    public Cartesian(double x, double y, double z)
    {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Gets the zero vector.
     * @return (0, 0, 0).
     */
    public static Cartesian getZero()
    {
        return s_zero;
    }

    /** @return The x coordinate. */
    public double getX()
    {
        return m_x;
    }

    /** @return The y coordinate. */
    public double getY()
    {
        return m_y;
    }

    /** @return The z coordinate. */
    public double getZ()
    {
        return m_z;
    }

    /**
     * Gets the Euclidean norm.
     * @return The magnitude.
     */
    public double getMagnitude()
    {
        // There is no guard against overflow: components near 1e155 square to infinity. Example:
        // (3, 4, 0) gives 5.
        return Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z);
    }

    /**
     * Gets the dot product with another vector.
     * @param other The other vector.
     * @return The dot product.
     */
    public double dot(Cartesian other)
    {
        return m_x * other.m_x + m_y * other.m_y + m_z * other.m_z;
    }

    /**
     * Adds another vector.
     * @param other The other vector.
     * @return The sum.
     */
    public Cartesian add(Cartesian other)
    {
        return new Cartesian(m_x + other.m_x, m_y + other.m_y, m_z + other.m_z);
    }

    /**
     * Subtracts another vector.
     * @param other The other vector.
     * @return The difference.
     */
    public Cartesian subtract(Cartesian other)
    {
        return new Cartesian(m_x - other.m_x, m_y - other.m_y, m_z - other.m_z);
    }

    /**
     * Multiplies by a scalar.
     * @param scalar The factor.
     * @return The scaled vector.
     */
    public Cartesian multiply(double scalar)
    {
        return new Cartesian(m_x * scalar, m_y * scalar, m_z * scalar);
    }

    /**
     * Gets the cross product with another vector.
     * @param other The other vector.
     * @return <tt>this x other</tt>.
     */
    public Cartesian cross(Cartesian other)
    {
        // The result is right-handed: (1, 0, 0) x (0, 1, 0) = (0, 0, 1). Swapping the operands
        // negates the result.
        return new Cartesian(m_y * other.m_z - m_z * other.m_y,
                             m_z * other.m_x - m_x * other.m_z,
                             m_x * other.m_y - m_y * other.m_x);
    }

    /**
     * Gets the unit vector in the same direction.
     * @return The unit vector.
     */
    public Cartesian normalize()
    {
        double magnitude = getMagnitude();
        // Only an exact zero magnitude is rejected. Without the check, 1.0 / 0.0 gives infinity
        // and the zero components would become NaN. A very short nonzero vector still passes and
        // is scaled up.
        if (magnitude == 0.0)
            throw new IllegalStateException("The zero vector cannot be normalized.");
        return multiply(1.0 / magnitude);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Cartesian))
            return false;
        Cartesian other = (Cartesian) obj;
        // Components are compared exactly, with no tolerance, so values that differ only by
        // rounding are unequal.
        return m_x == other.m_x && m_y == other.m_y && m_z == other.m_z;
    }

    @Override
    public int hashCode()
    {
        // The hash depends on component order, so (1, 2, 3) and (3, 2, 1) generally hash
        // differently.
        return 31 * (31 * Double.hashCode(m_x) + Double.hashCode(m_y)) + Double.hashCode(m_z);
    }

    @Override
    public String toString()
    {
        return "(" + m_x + ", " + m_y + ", " + m_z + ")";
    }

    /**
     * A single instance is returned by every getZero call. Sharing it relies on the class having
     * only final fields and no mutators.
     */
    private static final Cartesian s_zero = new Cartesian(0.0, 0.0, 0.0);

    private final double m_x;
    private final double m_y;
    private final double m_z;
}
