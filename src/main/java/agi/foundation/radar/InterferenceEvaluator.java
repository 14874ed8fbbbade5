/*
 * Wraps an input signal evaluator and marks every signal it yields as interference. Availability,
 * time variation and thread safety are all passed straight through to the input evaluator. On each
 * evaluation, each signal from the input keeps its place and has an InterferenceSignalIdentifier
 * added to its data. Copies share the input evaluator and identifier, then remap both through the
 * copy context.
 */
package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Evaluates the input signals, marking each of them with an {@link InterferenceSignalIdentifier}.
 */
@Deprecated
@Internal
public final class InterferenceEvaluator extends SignalEvaluator
{
	/**
	 * Guards dispose so the input evaluator is closed at most once.
	 */
	private boolean m_isDisposed;
	@Nonnull
	private SignalEvaluator m_inputSignalEvaluator;
	@Nonnull
	private InterferenceSignalIdentifier m_signalIdentifier;
	
	/**
	 * The given identifier is not used directly; it is wrapped in a new
	 * InterferenceSignalIdentifier.
	 */
	public InterferenceEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull SignalEvaluator inputSignalEvaluator, SignalIdentifier signalIdentifier) {
		super(evaluatorGroup);
		if (inputSignalEvaluator == null) {
			throw new ArgumentNullException("inputSignalEvaluator");
		}
		// The wrapper is built once here, so every signal on every evaluation carries this same
		// instance.
		m_signalIdentifier = new InterferenceSignalIdentifier(signalIdentifier);
		m_inputSignalEvaluator = inputSignalEvaluator;
	}
	
	private InterferenceEvaluator(@Nonnull InterferenceEvaluator copy, @Nonnull CopyContext copyContext) {
		super(copy, copyContext);
		m_signalIdentifier = copy.m_signalIdentifier;
		m_inputSignalEvaluator = copy.m_inputSignalEvaluator;
		// Remapping here lets a copied evaluator group substitute its own copies of the input
		// evaluator and identifier.
		updateEvaluatorReferences(copyContext);
	}
	
	@Override
	public void updateEvaluatorReferences(CopyContext copyContext) {
		m_inputSignalEvaluator = copyContext.updateReference(m_inputSignalEvaluator);		
		m_signalIdentifier = copyContext.updateReference(m_signalIdentifier);		
	}
	
	@Override
	public Object clone(CopyContext copyContext) {

		return new InterferenceEvaluator(this, copyContext);

	}		
	
	@Override
	protected void dispose(boolean disposing) {
		if (!m_isDisposed) {
			if (disposing) {
				m_isDisposed = true;

				// Disposing this evaluator also closes the input evaluator it wraps.
				m_inputSignalEvaluator.close();
			}
		}
	}
		
	@Override
	public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals) {
		return m_inputSignalEvaluator.getAvailabilityIntervals(intervals);
	}
	
	@Override
	public boolean isAvailable(@Nonnull JulianDate date) {
		return m_inputSignalEvaluator.isAvailable(date);
	}
	
	@Override
	public boolean getIsTimeVarying() {
		return m_inputSignalEvaluator.getIsTimeVarying();
	}
	
	@Override
	public boolean getIsThreadSafe() {
		return m_inputSignalEvaluator.getIsThreadSafe();
	}

	@Override
	public SignalCollection evaluate(@Nonnull JulianDate date) {
		// Signals are changed but never dropped, so the output holds as many signals as the input
		// does.
		return m_inputSignalEvaluator.evaluate(date).modifySignalsWithoutRemoval(new SignalModificationMethod() {

			@Override
			public Signal invoke(Signal signal) {
				return signal.addData(m_signalIdentifier);
			}
		});
	}
}
