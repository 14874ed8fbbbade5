package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

	/// <summary>
/// Abstracts the processual factor of how a radar represents waveforms. It is in control of intermediate processing, filtering, and final merging steps that create the individual waveforms the radar will employ as well as the waveform signal, itself.
/// </summary>
public abstract class RadarWaveformProcessor extends DefinitionalObject {

    /// <summary>
/// Initializes a new instance of the <see cref="RadarWaveformProcessor"/> class.
/// </summary>

    protected  RadarWaveformProcessor() {

    // Every subclass construction through this constructor runs the radar license check. Copies
    // skip it.
    ComponentLibrary.getRadar().validateLicense();

}

    /// <summary>
/// Initializes a new instance of the <see cref="RadarWaveformProcessor"/> class.
/// </summary>
/// <param name="source">The source.</param>
/// <param name="context">The context.</param>

    protected RadarWaveformProcessor(@Nonnull RadarWaveformProcessor source, @Nonnull CopyContext context) {
super(source, context);

// The copy context remaps the input processor, so a copied chain keeps referring to copies within
// the same copy operation.
m_inputWaveformProcessor = context.updateReference(source.m_inputWaveformProcessor);

    }

    private RadarWaveformProcessor m_inputWaveformProcessor;

    /// <summary>
/// Checks for same definition.
/// </summary>
/// <param name="other">The other object.</param>
/// <returns>Returns true if the definition of the two objects are the same, otherwise returns false.</returns>

    protected final boolean checkForSameDefinition(DefinitionalObject other) {
RadarWaveformProcessor otherAsT = other instanceof RadarWaveformProcessor ? (RadarWaveformProcessor) other : null;
// The input processor is compared here so subclasses compare only their own state. Both checks
// must hold.
return (otherAsT != null ? areSameDefinition(m_inputWaveformProcessor, otherAsT.m_inputWaveformProcessor) && checkForSameDefinition(otherAsT) : false);

    }

    /// <summary>
/// Checks for same definition.
/// </summary>
/// <param name="other">The other object.</param>
/// <returns>Returns true if the definition of the two objects are the same, otherwise returns false.</returns>

    protected abstract boolean checkForSameDefinition(RadarWaveformProcessor other);

    /// <summary>
/// Computes the hash code for this instance.
/// </summary>
/// <returns>Returns a hash code for this instance.</returns>

    @Override
    protected int computeCurrentDefinitionHashCode() {
// Folds the input processor's definition hash in alongside the type seed, matching the input
// comparison in checkForSameDefinition.
return HashCode.combine(67385783, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_inputWaveformProcessor));

    }

    /// <summary>
/// <para>Enumerates the dependencies of this object.</para>
/// </summary>
/// <param name="dependencies">
/// <para>An object used to store dependencies.</para>
/// </param>

    @Override
    public void enumerateDependencies(DependencyEnumerator dependencies) {
super.enumerateDependencies(dependencies);

// Reports the input processor so dependency walks reach the whole upstream chain.
dependencies.enumerate(m_inputWaveformProcessor);

    }

    /// <summary>
/// Validates the object's properties.
/// </summary>
/// <param name="evaluatorGroup">The evaluator group used to create evaluators.</param>
/// <param name="intendedSignalStrategy">The strategy that the input signal provider should use to determine which signal should be used for this signal.</param>
/// <param name="propagationPath">Associated propagation path. Useful in determining which parent signal is intended if the object this is attached to has multiple receivers.</param>
/// <exception cref="PropertyInvalidException">Throws an exception if a property is invalid because it is null and should be set.</exception>

    protected void validateProperties(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy intendedSignalStrategy, @Nonnull SignalPropagationGraph propagationPath) {
if (evaluatorGroup == null) {
    throw new ArgumentNullException("evaluatorGroup");
}

if (intendedSignalStrategy == null) {
    throw new ArgumentNullException("intendedSignalStrategy");
}

if (propagationPath == null) {
    throw new ArgumentNullException("propagationPath");
}

// This base rule fails any processor whose input is unset, including the adapter, unless the
// adapter overrides it.
PropertyInvalidException.validateNonNull(getInputWaveformProcessor(), "InputWaveformProcessor");

    }

    /// <summary>
/// Gets the input waveform processor.
/// </summary>
/// <value>The waveform processor providing data.</value>

    public final RadarWaveformProcessor getInputWaveformProcessor() {
return m_inputWaveformProcessor;

    }
    public final void setInputWaveformProcessor(RadarWaveformProcessor value) {
// Changing the input is refused once the object is frozen.
throwIfFrozen();
m_inputWaveformProcessor = value;

    }

    /// <summary>
/// Attaches a signal processor as input to the waveform processor. This is a legacy feature and should not be used.
/// </summary>
/// <param name="inputSignalProcessor">The input signal provider.</param>

    public final void attachSignalProcessorAsInput(SignalProcessor inputSignalProcessor) {
// Replaces the input processor through the setter, so a frozen processor refuses the change.
setInputWaveformProcessor(new SignalProcessorToWaveformProcessorAdapter(inputSignalProcessor));

    }

    /// <summary>
/// Gets the evaluator.
/// </summary>
/// <param name="evaluatorGroup">The evaluator group.</param>
/// <param name="intendedSignalStrategy">The intended signal strategy.</param>
/// <param name="propagationPath">The propagation path.</param>
/// <param name="evaluateInterference">if set to <c>true</c> evaluates interference.</param>
/// <returns>The evaluator for the waveform.</returns>

    @Nonnull
    public abstract agi.foundation.Evaluator<ProcessedRadarWaveform> getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy intendedSignalStrategy, @Nonnull SignalPropagationGraph propagationPath, boolean evaluateInterference);

/**
 * Converts a signal processor to a waveform processor.
 */

    @Internal
    @Deprecated
    public static final class SignalProcessorToWaveformProcessorAdapter extends RadarWaveformProcessor {
/**
 * Initializes a new instance of the {@link SignalProcessorToWaveformProcessorAdapter} class.
 * @param signalProcessor The signal processor to convert to a waveform processor.
 */

public SignalProcessorToWaveformProcessorAdapter(SignalProcessor signalProcessor) {
    // The signal processor is not checked for null here.
    m_inputSignalProcessor = signalProcessor;

}

private SignalProcessorToWaveformProcessorAdapter(@Nonnull SignalProcessorToWaveformProcessorAdapter source, @Nonnull CopyContext context) {
    super(source, context);

    // Remapped so a copied adapter refers to the copy of its signal processor.
    m_inputSignalProcessor = context.updateReference(source.m_inputSignalProcessor);

}


// The actual signal processor whose output will be turned into the input to the output signal processor.
private SignalProcessor m_inputSignalProcessor;

public Object clone(CopyContext context) {
    return new SignalProcessorToWaveformProcessorAdapter(this, context);

}

@Override
protected boolean checkForSameDefinition(RadarWaveformProcessor other) {
    SignalProcessorToWaveformProcessorAdapter otherAsT = other instanceof SignalProcessorToWaveformProcessorAdapter ? (SignalProcessorToWaveformProcessorAdapter) other : null;
    // The base class has already compared the input waveform processor. Only the wrapped signal
    // processor is compared here.
    return (otherAsT != null ? areSameDefinition(m_inputSignalProcessor, otherAsT.m_inputSignalProcessor) : false);

}

@Override
protected int computeCurrentDefinitionHashCode() {
    // Includes the wrapped processor so the hash agrees with checkForSameDefinition.
    return HashCode.combine(957758342, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_inputSignalProcessor));

}

@Override
public void enumerateDependencies(DependencyEnumerator dependencies) {
    super.enumerateDependencies(dependencies);

    // The wrapped signal processor is a dependency in addition to the base input.
    dependencies.enumerate(m_inputSignalProcessor);

}

@Override
public agi.foundation.Evaluator<ProcessedRadarWaveform> getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy intendedSignalStrategy, @Nonnull SignalPropagationGraph propagationPath, boolean evaluateInterference) {

    // The interference evaluator is created even when evaluateInterference is false, because the
    // Evaluator constructor rejects null.
    agi.foundation.Evaluator<Signal> inputComWave = intendedSignalStrategy.getIntendedSignalEvaluator(evaluatorGroup, propagationPath, m_inputSignalProcessor);
    SignalEvaluator inputInterference = intendedSignalStrategy.getUnintendedSignalEvaluator(evaluatorGroup, propagationPath, m_inputSignalProcessor);

    return new Evaluator(evaluatorGroup, inputComWave, evaluateInterference, inputInterference);
}

private static final class Evaluator extends agi.foundation.Evaluator<ProcessedRadarWaveform> {

    /// <summary>
/// Initializes a new instance of the <see cref="Evaluator"/> class.
/// </summary>
/// <param name="group">The evaluator group.</param>
/// <param name="inputSignalEvaluator">The input signal evaluator.</param>
/// <param name="interferenceEvaluator">The interferenceEvaluator used to evaluate an input signal.</param>
/// <param name="useReceivedInterference">
/// <c>true</c> to evaluate interference; otherwise <c>false</c>.
/// </param>

    public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull agi.foundation.Evaluator<Signal> inputSignalEvaluator, boolean useReceivedInterference, @Nonnull SignalEvaluator interferenceEvaluator) {
super(group);
if (inputSignalEvaluator == null) {
    throw new ArgumentNullException("inputSignalEvaluator");
}
if (interferenceEvaluator == null) {
    throw new ArgumentNullException("interferenceEvaluator");
}

m_inputSignalEvaluator = inputSignalEvaluator;
m_interferenceEvaluator = interferenceEvaluator;
m_evaluateInterference = useReceivedInterference;

    }
    private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
super(source, context);

// References are copied first and then remapped through the context, so a clone shares or copies
// the child evaluators as the context decides.
m_inputSignalEvaluator = source.m_inputSignalEvaluator;
m_interferenceEvaluator = source.m_interferenceEvaluator;
m_evaluateInterference = source.m_evaluateInterference;

updateEvaluatorReferences(context);

    }

// The input signal evaluator.
@Nonnull
private agi.foundation.Evaluator<Signal> m_inputSignalEvaluator;

// The interference evaluator.
@Nonnull
private SignalEvaluator m_interferenceEvaluator;

// If true, interference should be evaluated.
private boolean m_evaluateInterference;
public void updateEvaluatorReferences(CopyContext context) {
    m_inputSignalEvaluator = context.updateReference(m_inputSignalEvaluator);
    m_interferenceEvaluator = context.updateReference(m_interferenceEvaluator);

}

public Object clone(CopyContext context) {
    return new Evaluator(this, context);

}

private boolean m_isDisposed;


    /// <summary>
/// Disposes of this evaluator and the evaluators it holds.
/// </summary>
/// <param name="disposing">
/// When <c>true</c>, indicates that this evaluator is disposing.
/// </param>

protected void dispose(boolean disposing) {
    // Guards against closing the child evaluators twice.
    if (!m_isDisposed && disposing) {
        m_isDisposed = true;

        m_inputSignalEvaluator.close();
        m_interferenceEvaluator.close();
    }

}

    /// <summary>
/// Gets the time periods covered by this evaluator.
/// </summary>
/// <param name="coverage">
/// Input time intervals that may possibly be a subset of the coverage period for this evaluator.
/// </param>
/// <returns>
/// The actual time intervals covered by this evaluator.
/// </returns>

@Override
public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection coverage) {
    // Availability and the other capability queries include the interference evaluator even when
    // interference is not evaluated.
    return EvaluatorHelper.getAvailabilityIntervals(coverage, m_inputSignalEvaluator, m_interferenceEvaluator);

}

    /// <summary>
/// Gets a value indicating whether evaluates are available at the specified date.
/// </summary>
/// <param name="date">
/// A date to check for availability.
/// </param>
/// <returns>
/// <c>true</c> if the evaluator has an evaluated value at the given date; otherwise <c>false</c>.
/// </returns>

@Override
public boolean isAvailable(@Nonnull JulianDate date) {
    return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_inputSignalEvaluator, m_interferenceEvaluator);

}

    /// <summary>
/// Gets a value indicating whether the value returned by this evaluator depends on time.
/// </summary>
/// <value>
/// <c>true</c> if <see cref="evaluate"/> might return different values for different times; otherwise, <c>false</c>.
/// </value>

@Override
public boolean getIsTimeVarying() {
    return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_inputSignalEvaluator, m_interferenceEvaluator);

}

    /// <summary>
/// Gets a value indicating whether this evaluator is thread safe to use.
/// </summary>
/// <value>
/// <c>true</c> if it is safe to call <see cref="evaluate"/> from any thread.
/// <c>false</c> if <see cref="evaluate"/> may not be called from any thread.
/// </value>

@Override
public boolean getIsThreadSafe() {
    return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_inputSignalEvaluator, m_interferenceEvaluator);

}

    /// <summary>
/// Evaluates the value represented by this evaluator for the given date.
/// </summary>
/// <param name="date">
/// The date to evaluate.
/// </param>
/// <returns>
/// The value at the specified date.
/// </returns>

@Override
public ProcessedRadarWaveform evaluate(@Nonnull JulianDate date) {
    Signal inputSignal = m_inputSignalEvaluator.evaluate(date);

    ProcessedRadarWaveform result = null;
    // A null input signal gives a null waveform rather than an exception.
    if (inputSignal != null) {
        SignalCollection interference = null;

        if (m_evaluateInterference) {
            interference = m_interferenceEvaluator.evaluate(date);
        } else {
            // With interference off, an empty collection is used so the waveform never holds null
            // interference.
            interference = new SignalCollection();
        }

        // This is a simple case. We use standard signal evaluation and just wrap its output.
        result = new ProcessedRadarWaveform(0.0, 0.0, 0, inputSignal, interference);
    }
    return result;
}

}
}
}
