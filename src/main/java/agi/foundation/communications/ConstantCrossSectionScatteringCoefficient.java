package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

/**
 * A scattering coefficient with the same cross section at every frequency and direction.
 */
public final class ConstantCrossSectionScatteringCoefficient extends ScatteringCoefficient
{
    /**
     * Initializes a new instance.
     * @param crossSection The cross section, in square metres.
     */
    public ConstantCrossSectionScatteringCoefficient(double crossSection)
    {
        m_crossSection = crossSection;
    }

    /**
     * Copy constructor; the base class copies the attached data and this copies the cross section.
     */
    private ConstantCrossSectionScatteringCoefficient(ConstantCrossSectionScatteringCoefficient existing, CopyContext context)
    {
        super(existing, context);
        m_crossSection = existing.m_crossSection;
    }

    /**
     * Creates a copy of this coefficient.
     * @param context The copy context.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new ConstantCrossSectionScatteringCoefficient(this, context);
    }

    /**
     * Gets the cross section.
     * @return The cross section, in square metres.
     */
    public double getCrossSection()
    {
        return m_crossSection;
    }

    /**
     * Sets the cross section.
     * @param value The cross section, in square metres.
     */
    public void setCrossSection(double value)
    {
        // Throws once frozen, so a frozen coefficient keeps its definition.
        throwIfFrozen();
        m_crossSection = value;
    }

    /**
     * Gets the cross section, which does not depend on frequency.
     * @param frequency The frequency, in Hz.
     * @return The cross section, in square metres.
     */
    @Override
    public double getCrossSection(double frequency)
    {
        // The frequency is ignored, so every signal scattered with this coefficient gets the same
        // cross section.
        return m_crossSection;
    }

    /**
     * Checks that another coefficient is of this exact class with the same cross section.
     * @param other The other coefficient.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(ScatteringCoefficient other)
    {
        // Requires an exact class match, so null or any other coefficient type is never the same
        // definition.
        return other != null && other.getClass() == ConstantCrossSectionScatteringCoefficient.class
                && areSameDefinition(m_crossSection, ((ConstantCrossSectionScatteringCoefficient) other).m_crossSection);
    }

    /**
     * Computes a hash code that includes the cross section.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Mixes in the base hash, so attached data affects the hash just as it affects the
        // definition check.
        return HashCode.combine(-1706482851, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_crossSection));
    }

    private double m_crossSection;
}
