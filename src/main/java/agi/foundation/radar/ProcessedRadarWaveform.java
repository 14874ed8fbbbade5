package agi.foundation.radar;

import agi.foundation.TypeLiteral;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Data about a <see cref="RadarWaveform"/> received by a radar receiver during a particular integration time.
 */
public class ProcessedRadarWaveform {
  private double m_integrationGain;
  private double m_integrationTime;
  private double m_interferencePower;
  private int m_numberOfPulsesIntegrated;
  private Signal m_receivedSignal;
  private SignalCollection m_interferenceSignals;
  private Iterable<Object> m_data;

  /**
   * Initializes a new instance from integration gain, integration time, number of pulses integrated, and received signal definitions.
   * @param integrationGain The gain in the single pulse Signal to Noise Ratio achieved during radar pulse integration.
   * @param integrationTime The waveform integration time.
   * @param numberOfPulsesIntegrated The number of pulses integrated.
   * @param receivedSignal The signal received by a radar receiver,attenuated to take target properties into account,that contains all attached signal data.
   * @param interferenceSignals A the collection of high power interfering signals at the receiver's location or within it's fields of view.
   */
  public ProcessedRadarWaveform(double integrationGain, double integrationTime, int numberOfPulsesIntegrated, Signal receivedSignal, SignalCollection interferenceSignals) {
    this(integrationGain, integrationTime, numberOfPulsesIntegrated, receivedSignal, interferenceSignals, new ArrayList<Object>());
  }

  /**
   * Initializes a new instance from integration gain, integration time, number of pulses integrated, and received signal definitions.
   * @param integrationGain The gain in the single pulse Signal to Noise Ratio achieved during radar pulse integration.
   * @param integrationTime The waveform integration time.
   * @param numberOfPulsesIntegrated The number of pulses integrated.
   * @param receivedSignal The signal received by a radar receiver,attenuated to take target properties into account,that contains all attached signal data.
   * @param interferenceSignals A the collection of high power interfering signals at the receiver's location or within it's fields of view.
   * @param data the additional data to attach
   */
  public ProcessedRadarWaveform(double integrationGain, double integrationTime, int numberOfPulsesIntegrated, Signal receivedSignal, SignalCollection interferenceSignals, Iterable<Object> data) {
    // Values are stored as given; none are checked for range.
    m_integrationGain = integrationGain;
    m_integrationTime = integrationTime;
    m_numberOfPulsesIntegrated = numberOfPulsesIntegrated;
    m_receivedSignal = receivedSignal;
    m_interferenceSignals = interferenceSignals;
    m_data = data;

    // Interference power is the sum over the interference signals, fixed at construction; a null
    // collection gives zero.
    m_interferencePower = 0.0;
    if (m_interferenceSignals != null) {
      for (Signal signal : m_interferenceSignals) {
        m_interferencePower += signal.getPower();
      }
    }
  }

  /**
   * Gets the integration gain.
   */
  public final double getIntegrationGain() {
    return m_integrationGain;
  }

  /**
   * Gets the integration time.
   */
  public final double getIntegrationTime() {
    return m_integrationTime;
  }

  /**
   * Gets the total integrated interference power. This is the sum of all interfering signals powers.
   */
  public final double getInterferencePower() {
    return m_interferencePower;
  }

  /**
   * Gets the number of pulses integrated.
   */
  public final int getNumberOfPulsesIntegrated() {
    return m_numberOfPulsesIntegrated;
  }

  /**
   * Gets the signal received by a radar receiver, attenuated to take target properties into account, that contains all attached signal data.
   */
  public final Signal getReceivedSignal() {
    return m_receivedSignal;
  }

  /**
   * Gets the collection of high power interfering signals at the receiver's location or within it's fields of view.
   */
  public final SignalCollection getInterferenceSignals() {
    return m_interferenceSignals;
  }

  /**
   * Gets the single pulse signal-to-noise-plus-interference ratio of the received signal.
   */
  public final double getSinglePulseSignalToNoisePlusInterferenceRatio() {
    // A received signal that is null at construction makes this throw; zero noise and zero
    // interference give an infinite or NaN ratio.
    return m_receivedSignal.getPower() / (m_receivedSignal.getNoisePower() + m_interferencePower);
  }

  /**
   * Gets the signal-to-noise-plus-interference ratio considering the whole dwell for all integrated pulses.
   */
  public final double getIntegratedSignalToNoisePlusInterferenceRatio() {
    // Linear product of the single pulse ratio and the gain: 0.5 with a gain of 16 gives 8.
    return getSinglePulseSignalToNoisePlusInterferenceRatio() * m_integrationGain;
  }

  /**
   * Gets the data attached to this ProcessedRadarWaveform.
   */
  public final Iterable<Object> getData() {
    return m_data;
  }

  /**
   * Gets the first piece of data of the specified type attached to this waveform.
   * @param <T> Generic type for the desired data. Used to avoid casting.
   * @param dataType The type of the desired data.
   * @return The data of the specified type, or null
   */
  @Nullable
  public final <T> T getDataByType(TypeLiteral<T> dataType) {
    if (m_data != null) {
      for (Object item : m_data) {
        // The first attached item that is an instance of the requested type, subclasses included,
        // is returned; a null data list gives null.
        T castTest = dataType.asClass().isInstance(item) ? (T) item : null;
        if (castTest != null) {
          return castTest;
        }
      }
    }
    return null;
  }
}
