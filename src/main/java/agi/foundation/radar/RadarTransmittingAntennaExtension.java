package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.communications.antennas.BaseTransmittingAntennaExtension;
import agi.foundation.communications.antennas.ParabolicGainPattern;
import agi.foundation.communications.antennas.RadioFrequencyGainPattern;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

	/// <summary>
/// Defines the prototype features of an antenna on a radar transmitter.  
/// </summary>
public class RadarTransmittingAntennaExtension extends BaseTransmittingAntennaExtension<RadioFrequencyGainPattern> {

    /// <summary>
/// Initializes a new instance of the <see cref="RadarTransmittingAntennaExtension"/> class.
/// </summary>

    public RadarTransmittingAntennaExtension() {
// Defaults to no output signal processor and a parabolic gain pattern, so the license check in the
// chained constructor also runs for default construction.
this(null, new ParabolicGainPattern());

    }

    /// <summary>
/// Initializes a new instance of the <see cref="RadarTransmittingAntennaExtension"/> class.
/// </summary>
/// <param name="outputSignalProcessor">The signal processor for the transmitting signal that is governing this.</param>
/// <param name="pattern">The antenna pattern for this.</param>

    public RadarTransmittingAntennaExtension(SignalProcessor outputSignalProcessor, RadioFrequencyGainPattern pattern) {
super(outputSignalProcessor, pattern);
// The license check runs after the base constructor, so the base is built before a missing radar
// license can make construction fail.
ComponentLibrary.getRadar().validateLicense();

    }

    /// <summary>
/// Initializes a new instance of the <see cref="RadarTransmittingAntennaExtension"/> class.
/// </summary>
/// <param name="source">The source.</param>
/// <param name="context">The context.</param>

    protected RadarTransmittingAntennaExtension(@Nonnull RadarTransmittingAntennaExtension source, @Nonnull CopyContext context) {
// The copy constructor skips the license check; only the public constructors run it.
super(source, context);

    }

    /// <summary>
/// Clones the specified context.
/// </summary>
/// <param name="context">The context.</param>
/// <returns>Returns a new object.</returns>

    public Object clone(CopyContext context) {
return new RadarTransmittingAntennaExtension(this, context);

    }

    /// <summary>
/// Checks for same definition.
/// </summary>
/// <param name="other">The other object.</param>
/// <returns>Returns true if the definition of the two objects are the same, otherwise returns false.</returns>

    protected final boolean checkForSameDefinition(BaseTransmittingAntennaExtension<RadioFrequencyGainPattern> other) {
// Anything that is not a RadarTransmittingAntennaExtension, including null, compares as a
// different definition.
RadarTransmittingAntennaExtension otherAsT = other instanceof RadarTransmittingAntennaExtension ? (RadarTransmittingAntennaExtension) other : null;
return (otherAsT != null ? this.checkForSameDefinition(otherAsT) : false);

    }

    /// <summary>
/// Checks for same definition.
/// </summary>
/// <param name="other">The other object.</param>
/// <returns>Returns true if the definition of the two objects are the same, otherwise returns false.</returns>

    protected boolean checkForSameDefinition(RadarTransmittingAntennaExtension other) {
// The exact class test stops a subclass from matching this type when it has not overridden this
// check. This class adds no fields, so the type is its whole definitional contribution.
return other != null && other.getClass() == RadarTransmittingAntennaExtension.class;

    }

    /// <summary>
/// Computes the hash code for this instance.
/// </summary>
/// <returns>Returns a hash code for this instance.</returns>

    @Override
    protected int computeCurrentDefinitionHashCode() {
// The constant seeds this type's hash so it differs from a sibling extension whose base state is
// the same.
return HashCode.combine(-483749838, super.computeCurrentDefinitionHashCode());

    }

}
