package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The base class for {@link RadarWaveformProcessor}s that integrate
 * waveforms until the integrated signal to noise ratio of the intended
 * transmitters at the receiver is equal to the target signal to noise ratio. 
 */
public abstract class GoalSignalToNoiseRatioWaveformIntegrator extends RadarWaveformProcessor
{
			
	/**
	 * Stored as given; values below zero are only rejected when validateProperties runs, not when
	 * set.
	 */
	private double m_goalSignalToNoiseRatio;
	
	/**
	 * Initializes a new instance of the {@link GoalSignalToNoiseRatioWaveformIntegrator} class.
	 * The default goal signal to noise ratio is zero.
	 */
	protected GoalSignalToNoiseRatioWaveformIntegrator() {
		
	}
	
	/**
	 * Initializes a new instance of the {@link GoalSignalToNoiseRatioWaveformIntegrator} class with the given goal signal to noise ratio.
	 * @param goalSignalToNoiseRatio The target signal to noise ratio for the integrated waveform.
	 */
	protected GoalSignalToNoiseRatioWaveformIntegrator(double goalSignalToNoiseRatio)	{
		m_goalSignalToNoiseRatio = goalSignalToNoiseRatio;
	}
	
	/**
	 * Initializes a new instance of the {@link GoalSignalToNoiseRatioWaveformIntegrator} class as a clone of an existing one.
	 * @param integrator The {@link GoalSignalToNoiseRatioWaveformIntegrator} to clone.
	 * @param context The copy context.
	 */
	protected GoalSignalToNoiseRatioWaveformIntegrator(@Nonnull GoalSignalToNoiseRatioWaveformIntegrator integrator, @Nonnull CopyContext context) {
		super(integrator, context);
		m_goalSignalToNoiseRatio = integrator.m_goalSignalToNoiseRatio;
	}
	
	/**
	 * Sealed so every subclass compares the goal ratio first, then defers to its own overload for
	 * its extra fields.
	 */
	@Override
	protected final boolean checkForSameDefinition(RadarWaveformProcessor other) {
		// A processor of another type never matches, so the cast result is null and the comparison
		// is false.
		GoalSignalToNoiseRatioWaveformIntegrator otherRadarWaveformProcessor = other instanceof GoalSignalToNoiseRatioWaveformIntegrator
				? (GoalSignalToNoiseRatioWaveformIntegrator) other : null;
		return otherRadarWaveformProcessor != null
			&& areSameDefinition(m_goalSignalToNoiseRatio, otherRadarWaveformProcessor.m_goalSignalToNoiseRatio)
			&& checkForSameDefinition(otherRadarWaveformProcessor);
	}
	
	/**
	 * Compares two {@link GoalSignalToNoiseRatioWaveformIntegrator}s for value equality.
	 * @param other the other {@link GoalSignalToNoiseRatioWaveformIntegrator}.
	 * @return <b>true</b> if the two RadarWaveformProcessors are identical; <b>false</b> if they are not.
	 */	
	protected abstract boolean checkForSameDefinition(GoalSignalToNoiseRatioWaveformIntegrator other);
	
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The constant seeds the hash so this level differs from others that hash the same fields.
		return HashCode.combine(-486748493, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_goalSignalToNoiseRatio));
	}
	
	/**
	 * Gets the goal signal to noise ratio of the integrated waveform at the radar receiver.
	 */
	public final double getGoalSignalToNoiseRatio() {
		return m_goalSignalToNoiseRatio;
	}

	/**
	 * Sets the goal signal to noise ratio of the integrated waveform at the radar receiver.
	 */
	public final void setGoalSignalToNoiseRatio(double value) {
		// Changes are refused once the object is frozen, keeping a definition stable after
		// evaluators are built from it.
		throwIfFrozen();
		m_goalSignalToNoiseRatio = value;
	}

	@Override
	protected void validateProperties(EvaluatorGroup group, IntendedSignalStrategy signalStrategy, SignalPropagationGraph propagationGraph) {
		super.validateProperties(group, signalStrategy, propagationGraph);
		// Zero passes, which is also the default from the parameterless constructor.
		PropertyInvalidException.validateNonNegative(getGoalSignalToNoiseRatio(), "GoalSignalToNoiseRatio");
	}
}
