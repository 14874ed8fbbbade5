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
 * A perfect integrator of received radar pulses. From a set date and time for integration start, number of pulses integrated continues until a goal Signal to Noise Ratio is achieved, then time advances without additional integration until the next integration period.
 */
public class PerfectGoalSignalToNoiseRatioWaveformIntegrator extends GoalSignalToNoiseRatioWaveformIntegrator {
  
  /**
   * Initializes a new instance.
   */
  public PerfectGoalSignalToNoiseRatioWaveformIntegrator() {
    
  }

  /**
   * Initializes a new instance.
   * @param goalSignalToNoiseRatio Goal Signal to Noise Ratio for the integrator. Pulse integration will continue until this Signal to Noise Ratio is achieved.
   */
  public PerfectGoalSignalToNoiseRatioWaveformIntegrator(double goalSignalToNoiseRatio) {
    super(goalSignalToNoiseRatio);
  }
  
  /**
   * Initializes a new instance from another instance, using the specified copy context.
   * Derived classes that override this method should ensure that they always either a) call the base implementation, if they call the default constructor, or b) or call their base copy constructor otherwise.
   * This should match the base class clone operation hierarchy.
   * @param existingInstance Source object from which values will be copied.  
   * @param context Context containing information about this copy operation.  
   * @throws NullReferenceException <code>existingInstance</code> is a null reference (Nothing in Visual Basic).
   */
  public PerfectGoalSignalToNoiseRatioWaveformIntegrator(@Nonnull PerfectGoalSignalToNoiseRatioWaveformIntegrator existingInstance, @Nonnull CopyContext context) {
    super(existingInstance, context);
  }
  
  /**
   * Creates a new copy of this instance.
   */
  public Object clone(final CopyContext context) {
    return new PerfectGoalSignalToNoiseRatioWaveformIntegrator(this, context);
  }
  
  @Override
  protected final boolean checkForSameDefinition(GoalSignalToNoiseRatioWaveformIntegrator other) {
    // Only another instance of this exact type can match; any other subclass of the base yields
    // false before the typed overload runs.
    PerfectGoalSignalToNoiseRatioWaveformIntegrator otherPerfectGoalSignalToNoiseRatioWaveformIntegrator = other instanceof PerfectGoalSignalToNoiseRatioWaveformIntegrator
        ? (PerfectGoalSignalToNoiseRatioWaveformIntegrator) other : null;
    return ((otherPerfectGoalSignalToNoiseRatioWaveformIntegrator != null) && checkForSameDefinition(otherPerfectGoalSignalToNoiseRatioWaveformIntegrator));
  }

  /**
   * Override that verifies the type is identical, and performs additional equivalence tests.
   * @param other instance of this type.
   * Checks must ensure that the type is the same, and then do any appropriate additional checks (such as reference comparison). Unlike the public equality methods, it may assume that the other reference to be non-null.
   * @return true if the instances are equivalent.
   */
  protected boolean checkForSameDefinition(PerfectGoalSignalToNoiseRatioWaveformIntegrator other) {
    // Exact class comparison, not instanceof, so a subclass never matches this type unless it
    // overrides this check.
    return ((other != null) && (other.getClass() == PerfectGoalSignalToNoiseRatioWaveformIntegrator.class));
  }
  
  @Override
  protected int computeCurrentDefinitionHashCode() {
    // Mixes a per-type constant into the base hash so instances of different integrator types with
    // equal base settings still hash apart.
    return HashCode.combine((95473959), super.computeCurrentDefinitionHashCode());
  }

  /**
   * Gets an evaluator that converts a time-varying <see cref="RadarWaveform"/> into time-varying results derived from the waveform and a <see cref="IntendedSignalStrategy"/>.
   * @param evaluatorGroup Group to which the returned result should belong. The properties that will be evaluated by the returned result will always be a super-set of those evaluated by <code>evaluatorGroup</code>.
   * @param signalStrategy The signal strategy that describes the intentionality of the receiver. This parameter affects the result of waveform processing.
   * @param graph The <see cref="SignalPropagationGraph"/> that contains the receiver and the signal.
   * @param evaluateInterference true if interference is to be computed; otherwise, false.
   * @return An <see cref="Evaluator{T}"/> of type <see cref="ProcessedRadarWaveform"/> that produces a <see cref="ProcessedRadarWaveform"/> that result from processing the waveform.
   */
  @Override
  public agi.foundation.Evaluator<ProcessedRadarWaveform> getEvaluator(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy signalStrategy, SignalPropagationGraph graph, boolean evaluateInterference) {
    // Validation runs before the callback is registered, so invalid settings fail here rather than
    // when the group builds the evaluator.
    validateProperties(evaluatorGroup, signalStrategy, graph);
    
    EvaluatorGroup.Callback3<agi.foundation.Evaluator<ProcessedRadarWaveform>, IntendedSignalStrategy, SignalPropagationGraph, Boolean> callback = new EvaluatorGroup.Callback3<agi.foundation.Evaluator<ProcessedRadarWaveform>, IntendedSignalStrategy, SignalPropagationGraph, Boolean>(this,
        "createEvaluator",
        new Class[]{EvaluatorGroup.class, IntendedSignalStrategy.class, SignalPropagationGraph.class, boolean.class}) {
      @Override
      public agi.foundation.Evaluator<ProcessedRadarWaveform> invoke(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy signalStrategy, SignalPropagationGraph graph, Boolean evaluateInterference) {
        return PerfectGoalSignalToNoiseRatioWaveformIntegrator.this.createEvaluator(evaluatorGroup, signalStrategy, graph, evaluateInterference);
      }
    };
    return evaluatorGroup.createEvaluator(callback, signalStrategy, graph, Boolean.valueOf(evaluateInterference));
  }

  @Nonnull
  private agi.foundation.Evaluator<ProcessedRadarWaveform> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IntendedSignalStrategy signalStrategy, @Nonnull SignalPropagationGraph graph, boolean evaluateInterference) {
    agi.foundation.Evaluator<ProcessedRadarWaveform> inputWaveformProcessorEvaluator = getInputWaveformProcessor().getEvaluator(evaluatorGroup, signalStrategy, graph, evaluateInterference);
    // The goal ratio is read once here; later changes to this integrator do not reach an evaluator
    // that already exists.
    return new Evaluator(evaluatorGroup, inputWaveformProcessorEvaluator, evaluateInterference, getGoalSignalToNoiseRatio());
  }

  private static final class Evaluator extends agi.foundation.Evaluator<ProcessedRadarWaveform> {
    private boolean m_evaluateInterference;
    private double m_goalSignalToNoiseRatio;

    private boolean m_isDisposed;
    @Nonnull
    private agi.foundation.Evaluator<ProcessedRadarWaveform> m_processedWaveformEvaluator;

    public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull agi.foundation.Evaluator<ProcessedRadarWaveform> processedWaveformEvaluator, boolean evaluateInterference, double goalSignalToNoiseRatio) {
      super(evaluatorGroup);

      if (processedWaveformEvaluator == null) {
        throw new ArgumentNullException("processedWaveformEvaluator");
      }

      m_processedWaveformEvaluator = processedWaveformEvaluator;
      m_evaluateInterference = evaluateInterference;
      m_goalSignalToNoiseRatio = goalSignalToNoiseRatio;
    }

    private Evaluator(@Nonnull Evaluator copyFrom, @Nonnull agi.foundation.infrastructure.CopyContext context) {
      super(copyFrom, context);

      // The field is first copied as is and then remapped by the context, so a copy may refer to a
      // copied inner evaluator or to the same one.
      m_processedWaveformEvaluator = copyFrom.m_processedWaveformEvaluator;
      m_evaluateInterference = copyFrom.m_evaluateInterference;
      m_goalSignalToNoiseRatio = copyFrom.m_goalSignalToNoiseRatio;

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
     * @return true if this instance is thread safe; otherwise, false.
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

      //Interference Power
      double interferencePower = 0.0;
      // When interference is off the ratio below uses noise alone, so interference signals
      // attached to the input do not lower it.
      if (m_evaluateInterference) {
        interferencePower = inputProcessedWaveform.getInterferencePower();
      }

      //Pulse waveform parameters
      int pulseCountToIntegrate = 1;
      // Gain is linear: N integrated pulses multiply the single pulse ratio by N. Without pulsed
      // signal data a single pulse with gain 1 and zero time is reported.
      double pulseSnrGain = 1.0;
      double pulseIntegrationTime = 0.0;
      PulsedSignalData pulsedSignalParameters = inputProcessedWaveform.getReceivedSignal().getDataByType(new TypeLiteral<PulsedSignalData>() {
      });
      if (pulsedSignalParameters != null) {
        //Calculate the single pulse SNR
        //Use attached Signal Noise power, but calculated Interference power
        double singlePulseSnr = inputProcessedWaveform.getReceivedSignal().getPower() / (inputProcessedWaveform.getReceivedSignal().getNoisePower() + interferencePower);
        // A ratio this small, including zero received power, would make the needed pulse count
        // huge or infinite, so the whole pulse train is used instead.
        if (singlePulseSnr > 1e-12) {
          // Strictly greater: a single pulse ratio exactly equal to the goal still goes through
          // the integration branch, where it needs one pulse.
          if (singlePulseSnr > m_goalSignalToNoiseRatio) {
            //Integration not needed
            pulseIntegrationTime = pulsedSignalParameters.getPulseWidth();
          }
          else {
            //Integration required
            double pulsesNeeded = Math.ceil(m_goalSignalToNoiseRatio / singlePulseSnr);
            // Capped at the waveform's pulse count, so the goal may be left unmet. Example: goal
            // 10, single pulse 0.3 gives ceil(33.3) = 34 needed; with 16 pulses available 16 are
            // used.
            if (pulsesNeeded > pulsedSignalParameters.getPulseCount()) {
              pulseCountToIntegrate = pulsedSignalParameters.getPulseCount();
            }
            else {
              // The cast is exact here because the value was already rounded up and is no larger
              // than an int pulse count.
              pulseCountToIntegrate = (int) pulsesNeeded;
            }
            pulseSnrGain = pulseCountToIntegrate;
            pulseIntegrationTime = RadarUtilities.computePulseIntegrationTime(pulsedSignalParameters.getPulseRepetitionFrequency(), pulsedSignalParameters.getPulseWidth(), pulseCountToIntegrate);
          }
        }
        else {
          //Whole coherent processing interval is needed
          pulseCountToIntegrate = pulsedSignalParameters.getPulseCount();
          // Gain equals the full pulse count, matching perfect integration over every pulse.
          pulseSnrGain = pulsedSignalParameters.getPulseCount();
          pulseIntegrationTime = RadarUtilities.computePulseIntegrationTime(pulsedSignalParameters.getPulseRepetitionFrequency(), pulsedSignalParameters.getPulseWidth(), pulseCountToIntegrate);
        }
      }

      //Produce the new processed waveform
      return new ProcessedRadarWaveform(pulseSnrGain, pulseIntegrationTime, pulseCountToIntegrate, inputProcessedWaveform.getReceivedSignal(), inputProcessedWaveform.getInterferenceSignals(), inputProcessedWaveform.getData());
    }
  }
}
