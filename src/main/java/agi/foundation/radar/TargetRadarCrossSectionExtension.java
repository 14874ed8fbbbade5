package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.communications.ConstantCrossSectionScatteringCoefficient;
import agi.foundation.communications.PointScattererExtension;
import agi.foundation.communications.ScatteringCoefficient;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.StringSignalIdentifier;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * A {@link PointScattererExtension} which can be used to attach radar cross section information
 * to objects that fill the {@link IServiceProvider} interface for use with radar communications
 * link scalars.
 * 
 */
public class TargetRadarCrossSectionExtension extends PointScattererExtension
{
    /**
     * Initializes a new instance of the {@link TargetRadarCrossSectionExtension} class with a
     * {@link ConstantCrossSectionScatteringCoefficient} with a value of 1.  The identifier for the new
     * scatterer will be unique.
     */
    public TargetRadarCrossSectionExtension()
    {
        // The default coefficient is a constant cross section of 1.0, and the chained constructor
        // gives the instance a random identifier.
        this(new ConstantCrossSectionScatteringCoefficient(1.0));
    }

    /**
     * Initializes a new instance of the {@link TargetRadarCrossSectionExtension} class.
     * @param scatteringCoefficient The scattering coefficient to use to describe the target radar cross section.
     */
    public TargetRadarCrossSectionExtension(ScatteringCoefficient scatteringCoefficient)
    {
        // A random UUID means each such target has its own role, so two targets built this way
        // never share an identifier.
        this(new StringSignalIdentifier(UUID.randomUUID().toString()), scatteringCoefficient);
    }
    
    /**
     * Initializes a new instance of the {@link TargetRadarCrossSectionExtension} class.
     * @param identifier The identifier used when targets of the same role are adjacent.
     * @param scatteringCoefficient The scattering coefficient to use to describe the target radar cross section.
     */
    public TargetRadarCrossSectionExtension(SignalIdentifier identifier, ScatteringCoefficient scatteringCoefficient)
    {
        // The base class is initialized before the license check runs, so an unlicensed call still
        // fails before the identifier is set.
        super(scatteringCoefficient);

        ComponentLibrary.getRadar().validateLicense();

        m_identifier = identifier;
    }
    
    /**
     * Initializes a new instance of the {@link TargetRadarCrossSectionExtension} class as a clone of an existing {@link TargetRadarCrossSectionExtension}.
     * @param right A second class which is to be duplicated.
     * @param context A {@link CopyContext} object to control the copying.
     */
    public TargetRadarCrossSectionExtension(@Nonnull TargetRadarCrossSectionExtension right, @Nonnull CopyContext context)
    {
        super(right, context);

        // The identifier is remapped, not regenerated, so a copy keeps the same role as its
        // source.
        m_identifier = context.updateReference(right.m_identifier);
    }
    
    /**
     * Creates a deep copy of the {@link TargetRadarCrossSectionExtension}.
     * @param context A {@link CopyContext} which maps any objects referenced by the {@link TargetRadarCrossSectionExtension} onto the objects to be used in the returned object.
     * @return A copy of the {@link TargetRadarCrossSectionExtension}.
     */
    public Object clone(CopyContext context)
    {
        return new TargetRadarCrossSectionExtension(this, context);
    }
    
    /**
     * Determines whether this {@link TargetRadarCrossSectionExtension} is equivalent to another object.
     * @param other The other {@link PointScattererExtension} to compare with this instance.
     * @return {@code true} if this object and <tt>other</tt> are equal, otherwise, {@code false}.
     */
    protected final boolean checkForSameDefinition(PointScattererExtension other)
    {
        TargetRadarCrossSectionExtension ext = other instanceof TargetRadarCrossSectionExtension ? (TargetRadarCrossSectionExtension)other : null;            
        // The identifier is part of the definition, so extensions with equal coefficients but
        // different roles are not the same.
        return ext != null &&
            areSameDefinition(m_identifier, ext.m_identifier) &&
            checkForSameDefinition(ext);
    }

    /**
     * Determines whether this instance of {@link TargetRadarCrossSectionExtension} is equivalent to another object.
     * @param other The other {@link TargetRadarCrossSectionExtension} to compare with this instance.
     * @return {@code true} if this object and <tt>other</tt> are equal, otherwise, {@code false}.
     */
    protected boolean checkForSameDefinition(TargetRadarCrossSectionExtension other)
    {
        // Exact class match keeps subclasses from comparing equal; subclasses that add state must
        // override this.
        return other != null && other.getClass() == TargetRadarCrossSectionExtension.class;
    }

    /**
     * Returns a hash code for this instance.
     * @return A hash code for the current {@link TargetRadarCrossSectionExtension}
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The identifier is hashed to stay consistent with the definition check.
        return HashCode.combine(
            -957275989, 
            super.computeCurrentDefinitionHashCode(), 
            DefinitionalObject.getDefinitionHashCode(m_identifier));
    }
    
    /**
     * Enumerates the associated dependencies with this object using the specified enumerator. 
     * These associated dependencies represent information that may change once contained within the 
     * object. Any object aggregated to this object has an invisible relationship with this object since 
     * they can be retrieved from other sources elsewhere in a scene.
     * @param enumerator An {@link DependencyEnumerator} instance which will enumerate the dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        // The identifier is enumerated as a definitional dependency on top of the base class
        // dependencies.
        enumerator.enumerate(m_identifier);
    }

    ///////////////////////////////////////////////////////////////////////
    /**
     * Gets the signal identifier that defines the role of this scatterer, used to differentiate
     * targets in a scenario that contain different types of target objects or different regions 
     * on the same target object that have varying radar cross section characteristics.  Two objects
     * or regions on an object that occupy the same scattering role should provide the same identifier.
     * @return A {@link SignalIdentifier} that defines the role of this scatterer.
    */
    public SignalIdentifier getIdentifier()
    {
        return m_identifier;
    }
    
    //////////////////////////////////////////////////////////////////
    //Local Members
    private SignalIdentifier m_identifier;
}
