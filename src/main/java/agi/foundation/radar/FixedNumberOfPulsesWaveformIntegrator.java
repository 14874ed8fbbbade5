package agi.foundation.radar;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/** A subclass of RadarWaveformProcessor that can be used to integrate a fixed number of pulses from a radar waveform.
 Use the PulseCount property to set the number of pulses the waveform
 Integrator integrates. Use the UseWaveformPulseCount property to indicate that the pulse count is taken from the waveform.
 */
public abstract class FixedNumberOfPulsesWaveformIntegrator extends RadarWaveformProcessor
{
    /**
	 * Initializes a new instance of the FixedNumberOfPulsesWaveformIntegrator class.
	 *
	 *The PulseCount property defaults to 1 and the UseWaveformPulseCount property defaults to true;
     */
    protected FixedNumberOfPulsesWaveformIntegrator()
    {
        // By default the count is taken from the waveform, and 1 is used as the stored count.
        m_pulseCount = 1;
        m_useWaveformPulseCount = true;
    }

    /**
	 * Initializes a new instance of the FixedNumberOfPulsesWaveformIntegrator class.
	 * @param pulseCount The number of pulses from the waveform to integrate.
     */
    protected FixedNumberOfPulsesWaveformIntegrator(int pulseCount)
    {
        // Giving an explicit count turns off use of the waveform's pulse count.
        m_pulseCount = pulseCount;
        m_useWaveformPulseCount = false;
    }

    /**
	 * Initializes a new instance of the FixedNumberOfPulsesWaveformIntegrator class using values taken from a source instance.
	 *
	 * @param  source The source instance.
	 * @param  context The context for copying this instance.
	 * @precondition source != NULL
     */
    protected FixedNumberOfPulsesWaveformIntegrator(@Nonnull FixedNumberOfPulsesWaveformIntegrator source, @Nonnull CopyContext context)
    {
        super(source, context);

        m_pulseCount = source.m_pulseCount;
        m_useWaveformPulseCount = source.m_useWaveformPulseCount;
    }

    /**
     * The two pulse settings are compared here for every subclass, and a mismatch skips the
     * subclass check. A different subclass of RadarWaveformProcessor gives false.
     */
    @Override
    protected final boolean checkForSameDefinition(RadarWaveformProcessor other)
    {
		// Make sure that other is non-null and it is the same derived type.  This can occur if other is different derivation of RadarWaveformProcessor
        FixedNumberOfPulsesWaveformIntegrator castOther = other instanceof FixedNumberOfPulsesWaveformIntegrator ? (FixedNumberOfPulsesWaveformIntegrator)other : null;

		// Short-circuit for different property values.
		return castOther != null && areSameDefinition(m_pulseCount, castOther.m_pulseCount)
            &&  areSameDefinition(m_useWaveformPulseCount, castOther.m_useWaveformPulseCount)
            &&  checkForSameDefinition(castOther);
    }

    /**
     * Subclasses compare only their own fields. The pulse settings are already compared by the
     * caller.
     */
    protected abstract boolean checkForSameDefinition(FixedNumberOfPulsesWaveformIntegrator other);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Both pulse settings go into the hash, matching the fields compared for equality.
        return HashCode.combine(-583284583,super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_pulseCount), getDefinitionHashCode(m_useWaveformPulseCount));
    }

    /**The number of pulses from the incoming IRadarWaveform to integrate to produce the output
	 *@return The number of pulses from the incoming IRadarWaveform to integrate to produce the output. The default is 1.
     */



    private int m_pulseCount;

    public final int getPulseCount()
    {
        return m_pulseCount;
    }

    /**
     * No range check is made here. A count below 1 is rejected only when properties are validated.
     */
    public final void setPulseCount(int value)
    {throwIfFrozen();
        m_pulseCount = value;
    }

    /**Specify a value indicating if the pulse count is read from the waveform.
	 *@return Specify a value indicating if the pulse count is read from the waveform.
	The default is true.
     */


    private boolean m_useWaveformPulseCount;

    public final boolean getUseWaveformPulseCount()
    {
        return m_useWaveformPulseCount;
    }

    /**
     * Throws if the object is frozen.
     */
    public final void setUseWaveformPulseCount(boolean value)
    {throwIfFrozen();
        m_useWaveformPulseCount = value;
    }



    @Override
    protected void validateProperties(EvaluatorGroup evaluatorGroup, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph signalPropagationGraph)
    {
        super.validateProperties(evaluatorGroup, intendedSignalStrategy, signalPropagationGraph);

        // A count below 1 is rejected even when the waveform's pulse count is used instead.
        if(getPulseCount()<1)
            throw new PropertyInvalidException("PulseCount", PropertyInvalidException.PropertyCannotBeLessThanOne);
    }


}
