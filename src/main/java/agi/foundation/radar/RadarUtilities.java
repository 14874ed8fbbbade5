package agi.foundation.radar;

import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.PointScattererInformationCollection;
import agi.foundation.communications.Signal;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

	/// <summary>
/// Provides a set of general radar utility methods.
/// </summary>

@Internal
@Deprecated
public final class RadarUtilities {

    /**
     * Only static methods, so instances are never created.
     */
    private RadarUtilities() {

    }

    /// <summary>
/// Computes the pulse integration time of a pulsed signal.
/// </summary>
/// <param name="prf">Pulse repetition frequency.</param>
/// <param name="pw">Pulse Width.</param>
/// <param name="numPulses">Number of pulse pairs.</param>
/// <returns>Pulse integration time.</returns>

    public static double computePulseIntegrationTime(double prf, double pw, int numPulses) {
// Adds the pulse width to (numPulses - 1) divided by prf. For example, prf 1000 Hz, pw 0.0001 s and
// numPulses 11 give 10 / 1000 + 0.0001 = 0.0101 s. numPulses of 0 gives a negative term.
return (numPulses - 1) / prf + pw;

    }

    /// <summary>
/// Computes the rate of change of the magnitude of a position vector.
/// </summary>
/// <param name="targetRelativeToRadar">Motion1 of target relative to radar.</param>
/// <returns>Rate of change of the magnitude of a position vector.</returns>

    public static double computeRangeRate(@Nonnull Motion1<Cartesian> targetRelativeToRadar) {
// Returns 0 when no first derivative is available or the range is zero, instead of dividing by
// zero.
double range_rate = 0.0;
if (targetRelativeToRadar.getOrder() >= 1) {
    double mag=targetRelativeToRadar.getValue().getMagnitude();

    if (mag > 0) {
        // Range rate is the component of relative velocity along the line of sight, p·v / |p|. For
        // example, p = (3,4,0) and v = (1,0,0) give 3 / 5 = 0.6.
        range_rate = targetRelativeToRadar.getValue().dot(targetRelativeToRadar.getFirstDerivative()) / mag;
    }
}

return range_rate;

    }

    /// <summary>
/// Computes the target speed towards a radar by computing the difference in range rate between two target positions.
/// </summary>
/// <param name="target1RelativeToRadar">Motion1 of target 1 relative to the radar.</param>
/// <param name="target2RelativeToRadar">Motion1 of the target2 relative to the radar.</param>
/// <returns>The target speed towards the radar by computing the difference in range rate between two target positions.</returns>

    public static double computeClosure(@Nonnull Motion1<Cartesian> target1RelativeToRadar, @Nonnull Motion1<Cartesian> target2RelativeToRadar) {
// Returns the negated mean of the two range rates, so positive means closing. Rates of -10 and -20
// give 15.
return -0.5 * (computeRangeRate(target1RelativeToRadar) + computeRangeRate(target2RelativeToRadar));

    }

    /// <summary>
/// Computes the maximum unambiguous velocity.
/// </summary>
/// <param name="radarWaveformFrequency">Frequency of the radar waveform.</param>
/// <param name="prf">Pulse Repetition Frequency of the waveforms.</param>
/// <returns>Maximum unambiguous velocity.</returns>
/// <remarks>The maximum unambiguous velocity is the maximum toward the radar, away from the radar is 
/// half the maximum unambiguous velocity plus half of a pulse repetition frequency bin.</remarks>

    public static double computeUnambiguousVelocity(double radarWaveformFrequency, double prf) {
// Speed of light in m/s.
double c = 2.99792458E08;

        // Compute the maximum unambiguous velocity.
return .25 * prf * (c / radarWaveformFrequency);

    }

    /// <summary>
/// Computes the unambiguous maximum velocity closure directly from multiple waveforms.
/// </summary>
/// <param name="radarWaveformFrequency">Radar waveform frequency.</param>
/// <param name="prf">Pulse repetition frequency.</param>
/// <param name="target1RelativeToRadar">Motion1 of target1 relative to the radar.</param>
/// <param name="target2RelativeToRadar">Motion1 of target2 relative to the radar.</param>
/// <returns>Ambiguous closure velocity.</returns>

    public static double computeAmbiguousVelocity(double radarWaveformFrequency, double prf, @Nonnull Motion1<Cartesian> target1RelativeToRadar, @Nonnull Motion1<Cartesian> target2RelativeToRadar) {
// Computes the closure, then folds it into ±the unambiguous velocity from the waveform frequency
// and prf.
return computeAmbiguousVelocity(computeClosure(target1RelativeToRadar, target2RelativeToRadar), computeUnambiguousVelocity(radarWaveformFrequency, prf));

    }

    /// <summary>
/// Computes an unambiguous velocity vector from ambiguous doppler shifts when the total unambiguous velocity is known.
/// </summary>
/// <param name="ambiguousVelocity">Velocity to fold into the unambiguous interval.</param>
/// <param name="maximumUnambiguousVelocity">Maximum unambiguous velocity.</param>
/// <returns>Computed ambiguous velocity vector.</returns>

    public static double computeAmbiguousVelocity(double ambiguousVelocity, double maximumUnambiguousVelocity) {
// Only closure can be disambiguated. 
// .  Fold the velocity into the interval -vmax to +vmax.
double result = ambiguousVelocity % (2.0 * maximumUnambiguousVelocity);

// Java % keeps the sign of the dividend, so the remainder lies in (-2v, 2v). These branches shift
// it into [-v, v]. For example, with v = 10, 25 % 20 = 5 stays, and 35 % 20 = 15 becomes -5. A
// zero v gives NaN.
if (result > maximumUnambiguousVelocity) {
    result = result - 2.0 * maximumUnambiguousVelocity;

} else if (result < -maximumUnambiguousVelocity) {
    result = result + 2.0 * maximumUnambiguousVelocity;

}

return result;

    }

    /// <summary>
/// Computes the maximum unambiguous range.
/// </summary>
/// <param name="prf">Pulse Repetition Frequency.</param>
/// <returns>The maximum unambiguous range.</returns>

    public static double computeUnambiguousRange(double prf) {
// Speed of light in m/s.
double c = 2.99792458E08;
// Returns c / (2·prf).
return .5 * c / prf;

    }

    /// <summary>
/// Computes an ambiguous range given the true range and PRF.
/// </summary>
/// <param name="trueRange">True range of radar waveform.</param>
/// <param name="prf">Pulse Repetition Frequency.</param>
/// <returns>Ambiguous range.</returns>
/// <remarks>This function calculates the ambiguous range that the ranging system picks up.
/// .  Due to this ambiguity, the returning signal may be mistaken toward a ghost range.
/// .  Note the ambiguous velocity, once calculated to be measurable, can be used to
/// .  disambiguate the returning signal back to the true range (when the range phase
/// .  is also used to decipher the true returned range this way).</remarks>

    public static double computeAmbiguousRange(double trueRange, double prf) {
// Halves the true range before taking the remainder. With a negative true range, the result is
// negative.
return (0.5 * trueRange) % computeUnambiguousRange(prf);

    }

    /// <summary>
/// Gets the Swerling Case from the given Signal.
/// </summary>
/// <param name="signal">The Signal to get the Swerling Case from.</param>
/// <returns>  Returns the Swerling Case determined from the given Signal.
/// <para>  SwerlingTargetModel.NONE if no Swerling models are determined to be present.</para></returns>
/// <remarks>
/// <para>  The Signal is only examined for Swerling models present in the final propagation of the Signal.</para>
/// </remarks>

    @Nonnull
    public static SwerlingTargetModel getSwerlingCaseFromSignal(Signal signal) {
// NONE is returned when the signal has no point-scatterer data or the last entry carries no
// Swerling model.
SwerlingTargetModel swerlingCase = SwerlingTargetModel.NONE;

// A null signal throws here, even though the result is annotated non-null.
PointScattererInformationCollection pointScattererInformation = signal.getDataByType(new TypeLiteral<PointScattererInformationCollection>() {});
if (pointScattererInformation != null && pointScattererInformation.size() > 0) {

    // Get the Swerling Case from the last point scatterer signal information.
    SignalSwerlingTargetModel pointScattererSwerlingCaseInformation = pointScattererInformation.get(pointScattererInformation.size() - 1).getDataByType(new TypeLiteral<SignalSwerlingTargetModel>() {});
    if (pointScattererSwerlingCaseInformation != null) {

        swerlingCase = pointScattererSwerlingCaseInformation.getSwerlingTargetModel();
    }
}

return swerlingCase;

    }
}
