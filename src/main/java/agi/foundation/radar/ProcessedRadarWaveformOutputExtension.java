package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;

import javax.annotation.Nonnull;

/**
 * Object extension that provides an <see cref="IProcessedRadarWaveformOutputService"/> with the output from a <see cref="RadarWaveformProcessor"/>.
 */
public class ProcessedRadarWaveformOutputExtension extends ObjectExtension implements IProcessedRadarWaveformOutputService {
  private RadarWaveformProcessor m_output;

  /**
   * Initializes a new instance.
   */
  public ProcessedRadarWaveformOutputExtension() {
    // Every constructor passes through here, so creating the extension requires a valid radar
    // license.
    ComponentLibrary.getRadar().validateLicense();
  }

  /**
   * Initializes a new instance from an output.
   * @param output The output.
   */
  public ProcessedRadarWaveformOutputExtension(RadarWaveformProcessor output) {
    this();

    m_output = output;
  }

  /**
   * Initializes a new instance from another instance, using the specified copy context.
   * Derived classes that override this method should ensure that they always either a) call the base implementation, if they call the default constructor, or b) or call their base copy constructor otherwise.
   * This should match the base class clone operation hierarchy.
   * @param existingInstance Source object from which values will be copied.  
   * @param context Context containing information about this copy operation.  
   * @throws NullReferenceException <code>existingInstance</code> is a null reference (Nothing in Visual Basic).
   */
  protected ProcessedRadarWaveformOutputExtension(@Nonnull ProcessedRadarWaveformOutputExtension existingInstance, @Nonnull CopyContext context) {
    super(existingInstance, context);

    // Remapped through the context so a copied extension can point at a copied processor, not the
    // original.
    m_output = context.updateReference(existingInstance.m_output);
  }

  /**
   * Creates a new copy of this instance.
   */
  public Object clone(final CopyContext context) {
    return new ProcessedRadarWaveformOutputExtension(this, context);
  }

  protected final boolean checkForSameDefinition(ObjectExtension other) {
    ProcessedRadarWaveformOutputExtension otherProcessedRadarWaveformOutputExtension = other instanceof ProcessedRadarWaveformOutputExtension
        ? (ProcessedRadarWaveformOutputExtension) other : null;
    // Requires the same concrete type and an equivalent processor definition before the
    // type-specific check.
    return ((otherProcessedRadarWaveformOutputExtension != null) && areSameDefinition(m_output, otherProcessedRadarWaveformOutputExtension.m_output) && checkForSameDefinition(otherProcessedRadarWaveformOutputExtension));
  }

  /**
   * Override that verifies the type is identical, and performs additional equivalence tests.
   * @param other instance of this type.
   * Checks must ensure that the type is the same, and then do any appropriate additional checks (such as reference comparison). Unlike the public equality methods, it may assume that the other reference to be non-null.
   * @return true if the instances are equivalent.
   */
  protected boolean checkForSameDefinition(ProcessedRadarWaveformOutputExtension other) {
    // Exact class comparison, not instanceof, so a subclass never matches this type unless it
    // overrides this check.
    return ((other != null) && (other.getClass() == ProcessedRadarWaveformOutputExtension.class));
  }

  @Override
  protected int computeCurrentDefinitionHashCode() {
    // The processor's definition is part of the hash so it agrees with the processor comparison in
    // the equality check.
    return HashCode.combine((-674386834), super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_output));
  }

  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator) {
    super.enumerateDependencies(enumerator);

    // The processor is reported as a dependency so that changes or freezing reach it along with
    // this extension.
    enumerator.enumerate(m_output);
  }

  /**
   * Gets the output from the <see cref="RadarWaveformProcessor"/>.
   */
  @Override
  public final RadarWaveformProcessor getProcessedRadarWaveformOutput() {
    return m_output;
  }

  /**
   * Sets the output from the <see cref="RadarWaveformProcessor"/>.
   */
  public final void setProcessedRadarWaveformOutput(RadarWaveformProcessor value) {
    // Fails once the extension is frozen, keeping a frozen definition unchanged.
    throwIfFrozen();

    m_output = value;
  }
}
