/*
 * Marks a signal as interference while keeping the identifier it wraps. Construction requires a
 * valid radar license. Two instances match only when both are exactly this class and their wrapped
 * identifiers have the same definition. The hash, dependency listing, freezing and text form all
 * reach through to the wrapped identifier.
 */
package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A definitional object used to identify a signal as interference, wrapping another {@link SignalIdentifier}.
 */
public class InterferenceSignalIdentifier extends agi.foundation.communications.SignalIdentifier {
	private SignalIdentifier m_identifier;

	public InterferenceSignalIdentifier(SignalIdentifier identifier) {
		// The license is checked before anything is stored, so a failed check leaves no usable
		// instance.
		ComponentLibrary.getRadar().validateLicense();
		m_identifier = identifier;
	}

	public InterferenceSignalIdentifier(@Nonnull InterferenceSignalIdentifier copy, @Nonnull CopyContext copyContext) {
		super(copy, copyContext);
		// The wrapped identifier is remapped through the context, so a mapped replacement is used
		// and an unmapped or null identifier is shared.
		m_identifier = copyContext.updateReference(copy.m_identifier);
	}

	@Override
	public Object clone(CopyContext copyContext) {
		return new InterferenceSignalIdentifier(this, copyContext);
	}

	protected boolean checkForSameDefinition(SignalIdentifier other) {
		InterferenceSignalIdentifier otherIdentifier = other instanceof InterferenceSignalIdentifier
				? (InterferenceSignalIdentifier) other : null;
		// The wrapped identifiers are compared first, then the exact-class check in the overload
		// below.
		return otherIdentifier != null && areSameDefinition(m_identifier, otherIdentifier.m_identifier) && checkForSameDefinition(otherIdentifier);

	}

	protected boolean checkForSameDefinition(InterferenceSignalIdentifier other) {

		// Requires the exact class, so a subclass instance does not match unless a subclass
		// overrides this.
		return other != null && other.getClass() == InterferenceSignalIdentifier.class;

	}

	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Including the wrapped identifier's hash keeps the hash consistent with the equality
		// check above.
		return HashCode.combine(-587486584, DefinitionalObject.getDefinitionHashCode(m_identifier), super.computeCurrentDefinitionHashCode());
	}

	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_identifier);
	}

	@Override
	protected void freezeAggregatedObjects() {
		super.freezeAggregatedObjects();
		// Freezing this object also freezes the wrapped identifier, so neither can change
		// afterward.
		m_identifier.freeze();
	}

	public final SignalIdentifier getIdentifier() {
		return m_identifier;
	}

	public final void setIdentifier(SignalIdentifier value) {
		throwIfFrozen();
		m_identifier = value;
	}

	@Override
	public String toString() {
		// The text form is the wrapped identifier's text, with no interference marker added.
		return m_identifier.toString();
	}
}
