package agi.foundation.coordinates;

import java.util.Objects;

/**
 * An immutable 3 by 3 matrix, stored by rows.
 */
public final class Matrix3By3
{
    /**
     * Initializes a matrix from its rows.
     * @param row0 The first row.
     * @param row1 The second row.
     * @param row2 The third row.
     */
    public Matrix3By3(Cartesian row0, Cartesian row1, Cartesian row2)
    {
        m_row0 = row0;
        m_row1 = row1;
        m_row2 = row2;
    }

    /**
     * Gets the identity matrix.
     * @return The identity matrix.
     */
    public static Matrix3By3 getIdentity()
    {
        // Unlike Cartesian.getZero, this builds a new matrix on every call.
        return new Matrix3By3(new Cartesian(1.0, 0.0, 0.0), new Cartesian(0.0, 1.0, 0.0), new Cartesian(0.0, 0.0, 1.0));
    }

    /**
     * Multiplies this matrix by a column vector.
     * @param v The vector.
     * @return {@code (row0·v, row1·v, row2·v)}.
     */
    public Cartesian multiply(Cartesian v)
    {
        // Each component is a row dotted with v. For example, the identity times (1, 2, 3) gives
        // (1, 2, 3). A null row throws NullPointerException here, because the constructor does not
        // check its rows.
        return new Cartesian(m_row0.dot(v), m_row1.dot(v), m_row2.dot(v));
    }

    /**
     * Checks whether the other object is a matrix with the same rows.
     * @param obj The object to compare with.
     * @return {@code true} if the matrices are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Matrix3By3))
        {
            return false;
        }
        Matrix3By3 other = (Matrix3By3) obj;
        // Row equality is Cartesian.equals, so the comparison is exact, component by component.
        return m_row0.equals(other.m_row0) && m_row1.equals(other.m_row1) && m_row2.equals(other.m_row2);
    }

    /**
     * Gets a hash code over the rows.
     * @return The hash code.
     */
    @Override
    public int hashCode()
    {
        // This hashes the same three rows that equals compares, so equal matrices hash alike.
        return Objects.hash(m_row0, m_row1, m_row2);
    }

    private final Cartesian m_row0;
    private final Cartesian m_row1;
    private final Cartesian m_row2;
}
