package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.PulsedSignalData;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A perfect integrator of received radar pulses. From a set date and time for integration start, integration continues for a set number of pulses, then time advances without additional integration until the next integration period.
 */
public class PerfectFixedNumberOfPulsesWaveformIntegrator extends FixedNumberOfPulsesWaveformIntegrator {
  
  /**
   * Initializes a new instance.
   */
  public PerfectFixedNumberOfPulsesWaveformIntegrator() {
    
  }

  /**
   * Initializes a new instance.
   * @param pulseCount Number of pulses for which the waveform is integrated after the [beginning of] every integration period.
   */
  public PerfectFixedNumberOfPulsesWaveformIntegrator(int pulseCount) {
    super(pulseCount);
  }
  
  /**
   * Initializes a new instance from another instance, using the specified copy context.
   * Derived classes that override this method should ensure that they always either a) call the base implementation, if they call the default constructor, or b) or call their base copy constructor otherwise.
   * This should match the base class clone operation hierarchy.
   * @param existingInstance Source object from which values will be copied.  
   * @param context Context containing information about this copy operation.  
   * @throws NullReferenceException <code>existingInstance</code> is a null reference (Nothing in Visual Basic).
   */
  protected PerfectFixedNumberOfPulsesWaveformIntegrator(@Nonnull PerfectFixedNumberOfPulsesWaveformIntegrator existingInstance, @Nonnull CopyContext context) {
    super(existingInstance, context);
  }
  
  /**
   * Creates a new copy of this instance.
   */
  public Object clone(final CopyContext context) {
    return new PerfectFixedNumberOfPulsesWaveformIntegrator(this, context);
  }
  
  @Override
  protected final boolean checkForSameDefinition(FixedNumberOfPulsesWaveformIntegrator other) {
    // Only another instance of this exact type can match; any other subclass of the base yields
    // false before the typed overload runs.
    PerfectFixedNumberOfPulsesWaveformIntegrator otherPerfectFixedNumberOfPulsesWaveformIntegrator = other instanceof PerfectFixedNumberOfPulsesWaveformIntegrator
        ? (PerfectFixedNumberOfPulsesWaveformIntegrator) other : null;
    return ((otherPerfectFixedNumberOfPulsesWaveformIntegrator != null) && checkForSameDefinition(otherPerfectFixedNumberOfPulsesWaveformIntegrator));
  }

  /**
   * Override that verifies the type is identical, and performs additional equivalence tests.
   * @param other instance of this type.
   * Checks must ensure that the type is the same, and then do any appropriate additional checks (such as reference comparison). Unlike the public equality methods, it may assume that the other reference to be non-null.
   * @return true if the instances are equivalent.
   */
  protected boolean checkForSameDefinition(PerfectFixedNumberOfPulsesWaveformIntegrator other) {
    // Exact class comparison, not instanceof, so a subclass never matches this type unless it
    // overrides this check.
    return ((other != null) && (other.getClass() == PerfectFixedNumberOfPulsesWaveformIntegrator.class));
  }
  
  @Override
  protected int computeCurrentDefinitionHashCode() {
    // Mixes a per-type constant into the base hash so instances of different integrator types with
    // equal base settings still hash apart.
    return HashCode.combine((-56374858), super.computeCurrentDefinitionHashCode());
  }

  /**
   * Gets an evaluator that converts a time-varying <see cref="RadarWaveform"/> into time-varying results derived from the waveform and a <see cref="IntendedSignalStrategy"/>.
   * @param evaluatorGroup Group to which the returned result should belong. The properties that will be evaluated by the returned result will always be a super-set of those evaluated by <code>evaluatorGroup</code>.
   * @param signalStrategy The signal strategy that describes the intentionality of the receiver. This parameter affects the result of waveform processing.
   * @param graph The <see cref="SignalPropagationGraph"/> that contains the receiver and the signal.
   * @param evaluateInterference true if interference is to be computed; otherwise, false.
   * @return A <see cref="Evaluator{T}"/> of type <see cref="ProcessedRadarWaveform"/> that produces a <see cref="ProcessedRadarWaveform"/> that result from processing the waveform.
   */
  @Override
  public agi.foundation.Evaluator<ProcessedRadarWaveform> getEvaluator(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy signalStrategy, SignalPropagationGraph graph, boolean evaluateInterference) {
    // Validation runs before the callback is registered, so invalid settings fail here rather than
    // when the group builds the evaluator.
    validateProperties(evaluatorGroup, signalStrategy, graph);
    
    // The group calls back through this named method, which lets it reuse one evaluator when the
    // same inputs are requested more than once.
    EvaluatorGroup.Callback3<agi.foundation.Evaluator<ProcessedRadarWaveform>, IntendedSignalStrategy, SignalPropagationGraph, Boolean> callback = new EvaluatorGroup.Callback3<agi.foundation.Evaluator<ProcessedRadarWaveform>, IntendedSignalStrategy, SignalPropagationGraph, Boolean>(this,
        "createEvaluator",
        new Class[]{EvaluatorGroup.class, IntendedSignalStrategy.class, SignalPropagationGraph.class, boolean.class}) {
      @Override
      public agi.foundation.Evaluator<ProcessedRadarWaveform> invoke(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy signalStrategy, SignalPropagationGraph graph, Boolean evaluateInterference) {
        return PerfectFixedNumberOfPulsesWaveformIntegrator.this.createEvaluator(evaluatorGroup, signalStrategy, graph, evaluateInterference);
      }
    };
    // The flag is boxed to match the callback's Boolean type parameter.
    return evaluatorGroup.createEvaluator(callback, signalStrategy, graph, Boolean.valueOf(evaluateInterference));
  }

  @Nonnull
  private agi.foundation.Evaluator<ProcessedRadarWaveform> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy signalStrategy, @Nonnull SignalPropagationGraph graph, boolean evaluateInterference) {
    // The inner evaluator is created in the same group so it can be shared and copied along with
    // this one.
    agi.foundation.Evaluator<ProcessedRadarWaveform> inputWaveformProcessorEvaluator = getInputWaveformProcessor().getEvaluator(evaluatorGroup, signalStrategy, graph, evaluateInterference);
    // Pulse settings are read once here; later changes to this integrator do not reach an
    // evaluator that already exists.
    return new Evaluator(evaluatorGroup, inputWaveformProcessorEvaluator, evaluateInterference, getPulseCount(), getUseWaveformPulseCount());
  }

  private static final class Evaluator extends agi.foundation.Evaluator<ProcessedRadarWaveform> {
    private boolean m_evaluateInterference;
    private int m_pulseCount;
    private boolean m_useWaveformPulseCount;

    /**
     * Ensures the inner evaluator is closed at most once.
     */
    private boolean m_isDisposed;
    @Nonnull
    private agi.foundation.Evaluator<ProcessedRadarWaveform> m_processedWaveformEvaluator;

    public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> processedWaveformEvaluator, boolean evaluateInterference, int pulseCount, boolean useWaveformPulseCount) {
      super(evaluatorGroup);

      if (processedWaveformEvaluator == null) {
        throw new ArgumentNullException("processedWaveformEvaluator");
      }

      m_processedWaveformEvaluator = processedWaveformEvaluator;
      m_evaluateInterference = evaluateInterference;
      m_pulseCount = pulseCount;
      m_useWaveformPulseCount = useWaveformPulseCount;
    }

    private Evaluator(@Nonnull Evaluator copyFrom, @Nonnull agi.foundation.infrastructure.CopyContext context) {
      super(copyFrom, context);

      // The field is first copied as is and then remapped by the context, so a copy may refer to a
      // copied inner evaluator or to the same one.
      m_processedWaveformEvaluator = copyFrom.m_processedWaveformEvaluator;
      m_evaluateInterference = copyFrom.m_evaluateInterference;
      m_pulseCount = copyFrom.m_pulseCount;
      m_useWaveformPulseCount = copyFrom.m_useWaveformPulseCount;

      updateEvaluatorReferences(context);
    }

    public void updateEvaluatorReferences(agi.foundation.infrastructure.CopyContext context) {
      m_processedWaveformEvaluator = context.updateReference(m_processedWaveformEvaluator);
    }

    public Object clone(agi.foundation.infrastructure.CopyContext context) {
      return new Evaluator(this, context);
    }

    protected void dispose(boolean disposing) {
      if (!m_isDisposed && disposing) {
        m_isDisposed = true;

        // This evaluator owns the inner evaluator and closes it with itself.
        m_processedWaveformEvaluator.close();
      }
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToWithin) {
      return m_processedWaveformEvaluator.getAvailabilityIntervals(intervalsToWithin);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date) {
      return m_processedWaveformEvaluator.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying() {
      return m_processedWaveformEvaluator.getIsTimeVarying();
    }

    /**
     * This evaluator is thread safe only if the inner processed waveform evaluator is thread safe.
     * @return <c>true</c> if this instance is thread safe; otherwise, <c>false</c>.
     */
    @Override
    public boolean getIsThreadSafe() {
      return m_processedWaveformEvaluator.getIsThreadSafe();
    }

    /**
     * Gets the value of the property at the given date and time.
     * @param dateTime Date for which the value will be retrieved.
     * @return The value of the property.
     */
    @Override
    public ProcessedRadarWaveform evaluate(@Nonnull JulianDate dateTime) {
      ProcessedRadarWaveform inputProcessedWaveform = m_processedWaveformEvaluator.evaluate(dateTime);
      // A null result from the inner evaluator is passed through unchanged, with no integration
      // applied.
      if (inputProcessedWaveform == null) {
        return null;
      }

      //Pulse waveform parameters
      double pulseIntegrationTime = 0.0;
      // Without pulsed signal data this configured count is used as is and the integration time
      // stays zero.
      int pulseCountToIntegrate = m_pulseCount;
      PulsedSignalData pulsedSignalParameters = inputProcessedWaveform.getReceivedSignal().getDataByType(new TypeLiteral<PulsedSignalData>() {
      });
      if (pulsedSignalParameters != null) {
        if (m_useWaveformPulseCount) {
          // The waveform's own pulse count replaces the configured count when that option is set.
          pulseCountToIntegrate = pulsedSignalParameters.getPulseCount();
        }
        // The count is capped at what the waveform carries: a configured 20 against a waveform of
        // 16 gives 16.
        if (pulseCountToIntegrate > pulsedSignalParameters.getPulseCount()) {
          pulseCountToIntegrate = pulsedSignalParameters.getPulseCount();
        }
        // Integration time spans the gaps between pulses plus one pulse width: 10 pulses at a PRF
        // of 1000 with a width of 1e-6 give 9/1000 + 1e-6 = 0.009001.
        pulseIntegrationTime = ((pulseCountToIntegrate - 1) / pulsedSignalParameters.getPulseRepetitionFrequency()) + pulsedSignalParameters.getPulseWidth();
      }

      //Produce the new processed waveform
      return new ProcessedRadarWaveform(pulseCountToIntegrate, pulseIntegrationTime, pulseCountToIntegrate, inputProcessedWaveform.getReceivedSignal(), inputProcessedWaveform.getInterferenceSignals(), inputProcessedWaveform.getData());
    }
  }
}
