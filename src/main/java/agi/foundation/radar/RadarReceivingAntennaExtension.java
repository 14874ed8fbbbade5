package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.communications.antennas.BaseReceivingAntennaExtension;
import agi.foundation.communications.antennas.ParabolicGainPattern;
import agi.foundation.communications.antennas.RadioFrequencyGainPattern;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/** The @RadarReceivingAntennaExtension class represents a radar receiving antenna, and allows a function of gain vs. frequency to be applied when determining
 *  the signal the receiving antenna is receiving.
 */
public  class RadarReceivingAntennaExtension extends BaseReceivingAntennaExtension<RadioFrequencyGainPattern, RadarAntennaSignalProcessor>
{
	/**
	 Initializes a new instance of the @RadarReceivingAntennaExtension class using a @ParabolicGainPattern
	 and 0K antenna noise temperature.
	*/
	public RadarReceivingAntennaExtension()
	{
		// The defaults are a parabolic gain pattern and a noise temperature of zero, which
		// produces no noise.
		this(new ParabolicGainPattern(), 0.0);
	}

	/**
	 Initializes a new instance of the @RadarReceivingAntennaExtension class.
	 @param antennaGainPattern The @RadioFrequencyGainPattern used to determine the gain at each frequency.
	 @param noiseTemperature The antenna noise temperature.
	*/
	public RadarReceivingAntennaExtension(RadioFrequencyGainPattern antennaGainPattern, double noiseTemperature)
		
	{
		super(antennaGainPattern);

		// The license check comes after base construction and before the signal processor is
		// created.
		ComponentLibrary.getRadar().validateLicense();

		
		// The noise temperature is stored only in this processor; the extension itself keeps no
		// copy.
		setAntennaSignalProcessor(new RadarAntennaSignalProcessor(this, noiseTemperature));
	}

	/**
	 Initializes a new instance of the @RadarReceivingAntennaExtension class.
	 @param radarAntennaExtension The instance of @RadarReceivingAntennaExtension to clone.
	 @param context The context for the clone.
	 @see Copyable
	*/
	public RadarReceivingAntennaExtension(@Nonnull RadarReceivingAntennaExtension radarAntennaExtension, @Nonnull CopyContext context)
	{
		// No fields of its own are copied; the noise temperature lives in the signal processor.
		super(radarAntennaExtension, context);
	}

	/**
	 Checks whether or not the definition of this @BaseReceivingAntennaExtension is the same as another @BaseReceivingAntennaExtension.
	 @param otherDefinition The other @BaseReceivingAntennaExtension to compare this definition against.
	 @return True if this definition is the same; false otherwise.
	*/
	@Override
	protected final boolean checkForSameDefinition(BaseReceivingAntennaExtension<RadioFrequencyGainPattern, RadarAntennaSignalProcessor> otherDefinition)
	{
		final RadarReceivingAntennaExtension radarAntennaExtension = otherDefinition instanceof RadarReceivingAntennaExtension ? (RadarReceivingAntennaExtension)otherDefinition : null;

		return radarAntennaExtension != null && checkForSameDefinition(radarAntennaExtension);
	}

	/**
	 Checks whether or not the definition of this @RadarReceivingAntennaExtension is the same as another @RadarReceivingAntennaExtension.
	 @param otherDefinition The other @RadarReceivingAntennaExtension to compare this definition against.
	 @return True if this definition is the same; false otherwise.
	*/
	protected boolean checkForSameDefinition(RadarReceivingAntennaExtension otherDefinition)
	{
		// The class must match exactly, so a subclass instance never matches.
		return otherDefinition != null && otherDefinition.getClass()==RadarReceivingAntennaExtension.class;
	}

	/**
	 Creates a deep copy of the current instance.
	 @param context The context for the copy.
	 @return A cloned instance of the @RadarReceivingAntennaExtension.
	 @see Agi.Foundation.Infrastructure.Copyable
	*/
	public Object clone(CopyContext context)
	{
		return new RadarReceivingAntennaExtension(this, context);
	}

	/**
	 Computes the hash code for the current definition.
	 @return The hash code of the current definition.
	 @see Agi.Foundation.Infrastructure.CopyableOnChange
	*/
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(-488383793, super.computeCurrentDefinitionHashCode());
	}

	/**
	 Gets or set the antenna noise temperature held by the antenna's signal processor. If this
	 value is zero, no noise is created.
	*/
	public final double getAntennaNoiseTemperature()
	{
		return getRadarAntennaSignalProcessor().getNoiseTemperature();
	}
	public final void setAntennaNoiseTemperature(double value)
	{
		// The extension's frozen state is checked here; the processor's setter also checks its
		// own.
		throwIfFrozen();

		getRadarAntennaSignalProcessor().setNoiseTemperature(value);
	}

	
	private final RadarAntennaSignalProcessor getRadarAntennaSignalProcessor()
	{
		// This cast assumes the output processor is still a RadarAntennaSignalProcessor; any other
		// type makes the noise temperature accessors throw ClassCastException.
		return (RadarAntennaSignalProcessor)getOutputSignalProcessor();
	}
}
