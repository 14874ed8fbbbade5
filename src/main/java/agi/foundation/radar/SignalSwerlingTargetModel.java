package agi.foundation.radar;

import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Wraps the {@link SwerlingTargetModel} enum to allow the model to be assigned to {@link Signal} instances.
 *
 */
public class SignalSwerlingTargetModel
{
    /**
     * Initializes a new instance of the SignalSwerlingTargetModel class.
     *
     * @param swerlingTargetModel The swerling target model.
     */
    public SignalSwerlingTargetModel(@Nonnull SwerlingTargetModel swerlingTargetModel)
    {
        // This overwrites the field's default of SwerlingTargetModel.getDefault(), so the default
        // never survives construction.
        m_swerlingTargetModel = swerlingTargetModel;
    }

    /**
     * Gets the swerling target model.
     */
    @Nonnull
    public final SwerlingTargetModel getSwerlingTargetModel()
    {
        return m_swerlingTargetModel;
    }

    /**
     * Determines the equality of another object to this instance.
     *
     * @param obj The object to compare with this instance.
     * @return true if the object is an instance of <code>SignalSwerlingTargetModel</code> and the other instance has the same
     * value; otherwise, false.
     */
    @Override
    public boolean equals(Object obj)
    {
        SignalSwerlingTargetModel other = obj instanceof SignalSwerlingTargetModel ? (SignalSwerlingTargetModel)obj : null;
        // Reference comparison is correct here because enum constants are singletons.
        return other != null && m_swerlingTargetModel == other.getSwerlingTargetModel();
    }

    @Override
    public int hashCode()
    {
        int hash = -573758348;

        // Hashing the enum constant keeps equal instances hashing equally, matching equals.
        hash = HashCode.combine(hash, m_swerlingTargetModel.hashCode());

        return hash;
    }
    
    @Nonnull private SwerlingTargetModel m_swerlingTargetModel = SwerlingTargetModel.getDefault();
}
