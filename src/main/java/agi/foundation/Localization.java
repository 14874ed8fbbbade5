package agi.foundation;

/**
 * The library's message texts.
 */
public final class Localization
{
    /**
     * Private: the class holds only static message getters and is never instantiated.
     */
    private Localization()
    {
    }

    /** @return The message for a constrained object read before the constraint parameter is set. */
    public static String getCannotAccessConstrainedObjectIfConstraintParameterNotSet()
    {
        // Reported on reading the constrained object while the constraint parameter is still
        // unset.
        return "The constrained object cannot be accessed before the constraint parameter is set.";
    }

    /** @return The message for an attempt to modify the constrained object. */
    public static String getConstrainedObjectCanNotBeModified()
    {
        // Reported when the constrained object is changed directly instead of being read.
        return "The constrained object cannot be modified.";
    }

    /** @return The message for a maximum below the minimum. */
    public static String getMaximumCannotBeLessThanMinimum()
    {
        // Equal minimum and maximum are allowed; only a strictly lower maximum is reported.
        return "The maximum value cannot be less than the minimum value.";
    }

    /** @return The message for an invalid probability of false alarm. */
    public static String getInvalidProbabilityOfFalseAlarm()
    {
        // The accepted range is [1e-11, 1). The lower bound is inclusive and the upper bound
        // exclusive.
        return "The probability of false alarm must be at least 1e-11 and less than 1.";
    }

    /** @return The message for a radar receiver without a processed radar waveform output service. */
    public static String getRadarReceiverNoProcessedRadarWaveformOutputService()
    {
        // Names the interface the receiver lacks, so the message points at the missing service
        // type.
        return "The radar receiver does not provide an IProcessedRadarWaveformOutputService.";
    }

    /** @return The message for a null output waveform processor. */
    public static String getOutputWaveformProcessorNull()
    {
        return "The output waveform processor of the radar receiver is null.";
    }

    /** @return The message for a radar receiver without a signal output service. */
    public static String getRadarReceiverNoSignalOutputService()
    {
        return "The radar receiver does not provide an ISignalOutputService.";
    }

    /** @return The message for a graph without a two-hop radar link. */
    public static String getInvalidTwoHopRadarLink()
    {
        // Two hops here means the transmitter to the target, then the target to the receiver.
        return "The graph holds no two-hop link from the radar transmitter through the target to the radar receiver.";
    }

    /** @return The message for a missing transmitted signal service. */
    public static String getITransmittedSignalServiceNotAvailable()
    {
        return "The link does not provide an ITransmittedSignalService.";
    }

    /** @return The message for a missing propagated signal service. */
    public static String getIPropagatedSignalServiceUnavailable()
    {
        return "The link does not provide an IPropagatedSignalService.";
    }

    /** @return The message for a missing signal received by antenna service. */
    public static String getISignalReceivedByAntennaServiceUnavailable()
    {
        return "The receiver does not provide an ISignalReceivedByAntennaService.";
    }

    /** @return The message for a missing signal to transmit service. */
    public static String getISignalToTransmitServiceNotAvailable()
    {
        return "The transmitter does not provide an ISignalToTransmitService.";
    }

    /** @return The message for an efficiency outside (0, 1]. */
    public static String getEfficiencyMustBeGreaterThanZeroAndLessThanEqualToOne()
    {
        // The range is (0, 1]: zero itself is rejected and exactly one is allowed.
        return "The efficiency must be greater than zero and less than or equal to one.";
    }

    /** @return The message for a missing signal propagation path. */
    public static String getMissingPropagationPath()
    {
        return "The graph does not provide an ISignalPropagationPathService.";
    }

    /** @return The message for a receiver with no link on the target path. */
    public static String getNoLinkOnTargetPathForReceiver()
    {
        return "The propagation path holds no link to the receiver.";
    }

    /** @return The message for a missing desired transmitter. */
    public static String getMissingDesiredTransmitter()
    {
        return "The propagation path has no desired transmitter.";
    }

    /** @return The message for an object that is not a link. */
    public static String getLinkNotALink()
    {
        return "The object does not provide an ILinkService.";
    }

    /** @return The message for a link without a wireless link extension. */
    public static String getMissingWirelessLinkExtension()
    {
        // A link may exist yet lack this extension. That case is reported separately from
        // getLinkNotALink.
        return "The link has no wireless link extension providing an IPropagatedSignalService.";
    }
}
