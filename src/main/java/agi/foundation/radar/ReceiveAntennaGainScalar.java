package agi.foundation.radar;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.antennas.ISignalReceivedByAntennaService;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

	/// <summary>
/// Represents the use of the Receive Antenna on a Radar as a calculated value.
/// </summary>
public class ReceiveAntennaGainScalar extends SingleTargetRadarLinkScalar {

    /// <summary>
/// Initializes a new instance of the <see cref="ReceiveAntennaGainScalar"/> class.
/// </summary>
/// <param name="radarTransmitter">The transmitter associated with the created signal.</param>
/// <param name="radarTarget">The target from which the transmitting signals are reflected.</param>
/// <param name="radarReceiver">The receiver to what is connected to the antenna transmitting signals.</param>
/// <param name="intendedSignalStrategy">The strategy to use to disambiguate intended signals in the signal propagation path.</param>
/// <param name="signalPropagationGraph">The signal propagation graph.</param>

    public ReceiveAntennaGainScalar(IServiceProvider radarTransmitter, IServiceProvider radarTarget, IServiceProvider radarReceiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph) {
// false is passed to the base constructor. Its meaning is defined there.
super(radarTransmitter, radarTarget, radarReceiver, intendedSignalStrategy, signalPropagationGraph, false);

// Gain is a power ratio, so it is sampled logarithmically.
setUseLogarithmicSampling(true);

    }

    /// <summary>
/// Initializes a new instance of the <see cref="ReceiveAntennaGainScalar"/> class.
/// </summary>
/// <param name="source">The source.</param>
/// <param name="context">The context.</param>

    public ReceiveAntennaGainScalar(@Nonnull ReceiveAntennaGainScalar source, @Nonnull CopyContext context) {
super(source, context);

    }

    /// <summary>
/// Clones the specified context.
/// </summary>
/// <param name="context">The context.</param>
/// <returns>Returns a new object.</returns>

    @Override
    public Object clone(CopyContext context) {
return new ReceiveAntennaGainScalar(this, context);

    }

    /// <summary>
/// Checks for same definition.
/// </summary>
/// <param name="other">The other object.</param>
/// <returns>Returns true if the definition of the two objects are the same, otherwise returns false.</returns>

    @Override
    protected final boolean checkForSameDefinition(SingleTargetRadarLinkScalar other) {
ReceiveAntennaGainScalar otherAsT = other instanceof ReceiveAntennaGainScalar ? (ReceiveAntennaGainScalar) other : null;
// Anything that is not a ReceiveAntennaGainScalar compares as a different definition.
return (otherAsT != null ? this.checkForSameDefinition(otherAsT) : false);

    }

    /// <summary>
/// Checks for same definition.
/// </summary>
/// <param name="other">The other object.</param>
/// <returns>Returns true if the definition of the two objects are the same, otherwise returns false.</returns>

    protected boolean checkForSameDefinition(ReceiveAntennaGainScalar other) {


// All dependent properties handled in the base class. Don't have anything else to contribute to the object.
return other != null && other.getClass() == ReceiveAntennaGainScalar.class;

    }

    /// <summary>
/// Computes the hash code for this instance.
/// </summary>
/// <returns>Returns a hash code for this instance.</returns>

    @Override
    protected int computeCurrentDefinitionHashCode() {
// The type seed separates this scalar's hash from sibling link scalars with the same base state.
return HashCode.combine(74385738, super.computeCurrentDefinitionHashCode());

    }

    /// <summary>
/// Gets the evaluator associated with this profile.
/// </summary>
/// <param name="evaluatorGroup">The evaluator group to use to create the evaluator.</param>
/// <returns>Returns the evaluator associated with this profile.</returns>

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup evaluatorGroup) {
if (evaluatorGroup == null) {
    throw new ArgumentNullException("evaluatorGroup");
}
// Validation runs before the path is built, so missing receiver, transmitter or target fail as
// property errors.
validateProperties();

// Set up the signal propagation path information.
RadarSignalPropagationPath radarSignalPropagationPath = createRadarSignalPropagationPath();

// Use the path array to get the final signal.
PointScattererLinkPath path = radarSignalPropagationPath.getRadarTargetLinkPath();
// The signal propagated along the last link of the target path, the hop into the receiver, serves
// as the gain reference.
ISignalSource propagatedSignal = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {
}, path.get(path.getCount() - 1), Localization.getIPropagatedSignalServiceUnavailable()).getPropagatedSignal();

// Get the Receiver because it has the outputSignalProcessor for the radar.
ISignalReceivedByAntennaService radarReceiverSignalService = ServiceHelper.getService(new TypeLiteral<ISignalReceivedByAntennaService>() {
}, getRadarReceiver(), Localization.getISignalReceivedByAntennaServiceUnavailable());
// The receiver's output processor gives the signal after the receive antenna. Dividing its power
// by the reference power in evaluate gives the gain.
SignalProcessor outputSignalProcessor = radarReceiverSignalService.getOutputSignalProcessor();

// Make the evaluators.
return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback3<ScalarEvaluator, ISignalSource, ISignalSource, RadarSignalPropagationPath>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, ISignalSource.class, ISignalSource.class, RadarSignalPropagationPath.class}) {@Override public ScalarEvaluator invoke(EvaluatorGroup p1, ISignalSource p2, ISignalSource p3, RadarSignalPropagationPath p4) {return ReceiveAntennaGainScalar.this.createEvaluator(p1, p2, p3, p4);}}, propagatedSignal, outputSignalProcessor, radarSignalPropagationPath);

    }

    /// <summary>
/// Creates a receive antenna gain evaluator.
/// </summary>
/// <param name="evaluatorGroup">The evaluator group associated with the evaluator.</param>
/// <param name="propagatedSignal">The source of the propagated signal.</param>
/// <param name="outputSignalProcessor">The output signal processor of the radar receiver.</param>
/// <param name="radarSignalPropagationPath">The cached propagation path associated with the radar.</param>
/// <returns>Returns a receive antenna gain evaluator.</returns>

@Nonnull
private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ISignalSource propagatedSignal, @Nonnull ISignalSource outputSignalProcessor, @Nonnull RadarSignalPropagationPath radarSignalPropagationPath) {
// Both signal evaluators are sampled at the date shifted by this link delay.
LinkDelayEvaluator linkDelayEvaluator = radarSignalPropagationPath.getRadarTargetLinkPath().getLinkPathDelayEvaluator(evaluatorGroup);
Evaluator<Signal> referenceSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, radarSignalPropagationPath, propagatedSignal);
Evaluator<Signal> outputSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, radarSignalPropagationPath, outputSignalProcessor);
return new GainEvaluator(evaluatorGroup, linkDelayEvaluator, referenceSignalEvaluator, outputSignalEvaluator);

    }

private static final class GainEvaluator extends ScalarEvaluator {

    /// <summary>
/// Initializes a new instance of the <see cref="GainEvaluator"/> class.
/// </summary>
/// <param name="evaluatorGroup">The evaluator group.</param>
/// <param name="linkDelayEvaluator">The link delay evaluator used to adjust the evaluation date.</param>
/// <param name="propagatedSignalEvaluator">The propagated signal evaluator.</param>
/// <param name="receivedSignalEvaluator">The received signal evaluator.</param>

    public GainEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull LinkDelayEvaluator linkDelayEvaluator, @Nonnull Evaluator<Signal> propagatedSignalEvaluator, @Nonnull Evaluator<Signal> receivedSignalEvaluator) {
super(evaluatorGroup);
if (linkDelayEvaluator == null) {
    throw new ArgumentNullException("linkDelayEvaluator");
}
if (propagatedSignalEvaluator == null) {
    throw new ArgumentNullException("propagatedSignalEvaluator");
}
if (receivedSignalEvaluator == null) {
    throw new ArgumentNullException("receivedSignalEvaluator");
}

m_linkDelayEvaluator = linkDelayEvaluator;
m_propagatedSignalEvaluator = propagatedSignalEvaluator;
m_receivedSignalEvaluator = receivedSignalEvaluator;

    }
    /**
     * The copy assigns fields in a different order than the constructor. Order does not matter,
     * because all three are remapped afterward.
     */
    private GainEvaluator(@Nonnull GainEvaluator source, @Nonnull CopyContext context) {
super(source, context);

m_propagatedSignalEvaluator = source.m_propagatedSignalEvaluator;
m_receivedSignalEvaluator = source.m_receivedSignalEvaluator;
m_linkDelayEvaluator = source.m_linkDelayEvaluator;

updateEvaluatorReferences(context);

    }

// The link delay evaluator used to adjust the evaluation date of the signal evaluators.
@Nonnull
private LinkDelayEvaluator m_linkDelayEvaluator;

// The reference signal evaluator.
@Nonnull
private Evaluator<Signal> m_propagatedSignalEvaluator;

// The received signal evaluator.
@Nonnull
private Evaluator<Signal> m_receivedSignalEvaluator;
public void updateEvaluatorReferences(CopyContext context) {
    m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
    m_propagatedSignalEvaluator = context.updateReference(m_propagatedSignalEvaluator);
    m_receivedSignalEvaluator = context.updateReference(m_receivedSignalEvaluator);

}

public Object clone(CopyContext context) {
    return new GainEvaluator(this, context);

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

        m_propagatedSignalEvaluator.close();
        m_receivedSignalEvaluator.close();
        m_linkDelayEvaluator.close();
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

public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection coverage) {
    // Availability is the intersection of both signal evaluators, mapped through the link delay
    // back to evaluation dates.
    return m_linkDelayEvaluator.getAvailability(coverage, m_propagatedSignalEvaluator.getAvailabilityIntervals().intersect(m_receivedSignalEvaluator.getAvailabilityIntervals()));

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

public boolean isAvailable(@Nonnull JulianDate date) {
    // The delay must be available at the requested date before the delay-adjusted date can be
    // computed and checked.
    return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_linkDelayEvaluator) && EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_receivedSignalEvaluator, m_propagatedSignalEvaluator);

}

    /// <summary>
/// Gets a value indicating whether the value returned by this evaluator depends on time.
/// </summary>
/// <value>
/// <c>true</c> if <see cref="evaluate"/> might return different values for different times; otherwise, <c>false</c>.
/// </value>

@Override
public boolean getIsTimeVarying() {
    return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_linkDelayEvaluator, m_receivedSignalEvaluator, m_propagatedSignalEvaluator);

}

    /// <summary>
/// Gets a value indicating whether this evaluator is thread safe to use.
/// </summary>
/// <value>
/// <c>true</c> if it is safe to call <see cref="evaluate"/> from any thread.
/// <c>false</c> if <see cref="evaluate"/> may not be called from any thread.
/// </value>

public boolean getIsThreadSafe() {
    return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_linkDelayEvaluator, m_receivedSignalEvaluator, m_propagatedSignalEvaluator);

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
public Double evaluate(@Nonnull JulianDate date) {
    // Both signals are read at the same adjusted date so the ratio compares one instant.
    JulianDate adjustedDate = m_linkDelayEvaluator.adjustDate(date, false);
    Signal reference = m_propagatedSignalEvaluator.evaluate(adjustedDate);
    Signal outputSignal = m_receivedSignalEvaluator.evaluate(adjustedDate);

    // Zero is returned when either signal is missing or the reference power is not positive,
    // avoiding division by zero. For example, 2 W out of 4 W in gives 0.5.
    if (reference != null && outputSignal != null && reference.getPower() > 0) {
        return (outputSignal.getPower() / reference.getPower());
    } else {
        return 0.0;
    }
}

    /// <summary>
/// Evaluates the value represented by this evaluator for the given date and returns an object containing the value plus derivatives of the given order.  The derivatives are with respect to dateTime.
/// </summary>
/// <param name="date">The date to evaluate.</param>
/// <param name="order">The order of derivatives to evaluate.</param>
/// <returns>Returns the value and derivatives at the specified date.</returns>

@Override
@Nonnull
public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
    // Only the value is returned, whatever order is requested. Derivatives are never computed.
    return new Motion1<Double>(evaluate(date));
}


}
}
