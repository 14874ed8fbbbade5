package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes how a point scatterer re-radiates the signals it receives. Its data are copied into
 * every {@link PointScattererInformation} the scatterer produces.
 */
public abstract class ScatteringCoefficient extends DefinitionalObject
{
    /**
     * Initializes a new instance with no data.
     */
    protected ScatteringCoefficient()
    {
        m_data = new ArrayList<Object>();
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     * @param existing The coefficient to copy.
     * @param context The context controlling the copy.
     */
    protected ScatteringCoefficient(ScatteringCoefficient existing, CopyContext context)
    {
        super(existing, context);
        // The list is copied so addData on a copy does not change the original; the elements
        // themselves are shared.
        m_data = new ArrayList<Object>(existing.m_data);
    }

    /**
     * Gets the scattering cross section at a frequency.
     * @param frequency The frequency, in Hz.
     * @return The cross section, in square metres.
     */
    public abstract double getCrossSection(double frequency);

    /**
     * Gets the data attached to this coefficient.
     * @return An unmodifiable list of the data.
     */
    public final List<Object> getData()
    {
        // A read-only view, not a snapshot: it reflects later addData calls.
        return Collections.unmodifiableList(m_data);
    }

    /**
     * Attaches a datum, such as a Swerling target model.
     * @param datum The datum.
     */
    public final void addData(Object datum)
    {
        // Throws once frozen, since the data are part of the definition.
        throwIfFrozen();
        m_data.add(datum);
    }

    /**
     * Checks that the other object is a {@link ScatteringCoefficient} with equal data and the same
     * definition.
     * @param other The other object.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        // List equality: the same elements by equals, in the same order; subclass state is checked
        // last.
        return other instanceof ScatteringCoefficient
                && m_data.equals(((ScatteringCoefficient) other).m_data)
                && checkForSameDefinition((ScatteringCoefficient) other);
    }

    /**
     * Checks that another coefficient has the same definition as this one.
     * @param other The other coefficient.
     * @return {@code true} if the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(ScatteringCoefficient other);

    /**
     * Computes a hash code that includes the data.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the data the same way the definition check compares them, so equal definitions
        // get equal hashes.
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), m_data.hashCode());
    }

    private final List<Object> m_data;
}
