package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkGraphDirection;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.IPointScattererService;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalPropagationPathService;
import agi.foundation.communications.SignalCollectionEvaluator;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.antennas.AntennaSignalProcessor;
import agi.foundation.communications.antennas.ISignalTransmissionService;
import agi.foundation.communications.antennas.RadioFrequencyGainPattern;
import agi.foundation.communications.signalprocessing.FilteredSignalSource;
import agi.foundation.communications.signalprocessing.NoisySignalEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/** Antenna signal processor used by @RadarReceivingAntennaExtension to produce a signal evaluator representing the
 *  reflected signal received from some radar transmitter.
 *  
 */
public final class RadarAntennaSignalProcessor extends AntennaSignalProcessor<RadioFrequencyGainPattern>
{
	private double m_noiseTemperature;

	public RadarAntennaSignalProcessor(RadarReceivingAntennaExtension extension, double noiseTemperature)
		
	{
		super(extension, 3000.0, 3E11);

		// The license check runs after base construction; an unlicensed radar library stops
		// construction here.
		ComponentLibrary.getRadar().validateLicense();

		
		m_noiseTemperature = noiseTemperature;
	}

	/**
	 Initializes a new instance of the @RadarAntennaSignalProcessor class.
	 @param antennaSignalProcessor The instance of @RadarAntennaSignalProcessor to clone.
	 @param context The context for the clone.
	 @see Copyable
	*/
	private RadarAntennaSignalProcessor(@Nonnull RadarAntennaSignalProcessor antennaSignalProcessor, @Nonnull CopyContext context)
	{
		super(antennaSignalProcessor, context);

		m_noiseTemperature = antennaSignalProcessor.m_noiseTemperature;
	}

	/**
	 Creates a deep copy of the current instance.
	 @param context The context for the copy.
	 @return A cloned instance of the @RadarAntennaSignalProcessor.
	 @see Agi.Foundation.Infrastructure.Copyable
	*/
	public Object clone(CopyContext context)
	{
		return new RadarAntennaSignalProcessor(this, context);
	}

	/**
	 Checks whether or not the definition of this @AntennaSignalProcessor is the same as another @AntennaSignalProcessor.
	 @param signalProcessor The other @AntennaSignalProcessor to compare this definition against.
	 @return True if this definition is the same; false otherwise.
	*/
	@Override
	protected boolean checkForSameDefinition(AntennaSignalProcessor<RadioFrequencyGainPattern> signalProcessor)
	{
		final RadarAntennaSignalProcessor otherRadarAntennaSignalProcessor = signalProcessor instanceof RadarAntennaSignalProcessor ? (RadarAntennaSignalProcessor)signalProcessor : null;

		// Besides the type, only the noise temperature is compared here. It must stay in step with
		// the hash below.
		return otherRadarAntennaSignalProcessor != null && areSameDefinition(m_noiseTemperature, otherRadarAntennaSignalProcessor.m_noiseTemperature);
	}

	/**
	 Computes the hash code for the current definition.
	 @return The hash code of the current definition.
	 @see CopyableOnChange
	*/
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The noise temperature is hashed because checkForSameDefinition compares it; equal
		// definitions must produce equal hashes.
		return HashCode.combine(-689284853, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_noiseTemperature));
	}

	/**
	 Gets an evaluator that can be used to determine the signal the antenna is receiving within the specified
	 @Agi.Foundation.Communications.SignalPropagationGraph.
	 @param group The group containing the evaluator.
	 @param signalPropagationGraph The @SignalPropagationGraph containing the links
	 for which the signal should be computed.
	 @return A @SignalEvaluator that can be used to determine the received signal.
	 @see SignalPropagationGraph
	*/
	@Override
	public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph signalPropagationGraph)
	{
		if (group==null)
		{
			throw new ArgumentNullException("group");
		}

		if (signalPropagationGraph==null)
		{
			throw new ArgumentNullException("signalPropagationGraph");
		}

			return group.createEvaluator(new agi.foundation.EvaluatorGroup.Callback1<SignalEvaluator, SignalPropagationGraph>(this,"createEvaluator",EvaluatorGroup.class,SignalPropagationGraph.class){ @Override
			public SignalEvaluator invoke(agi.foundation.EvaluatorGroup group, SignalPropagationGraph signalPropagationGraph)
			{  return RadarAntennaSignalProcessor.this.createEvaluator(group, signalPropagationGraph);}},signalPropagationGraph);
	}

	@Nonnull
	private final SignalEvaluator createEvaluator(@Nonnull agi.foundation.EvaluatorGroup group, @Nonnull SignalPropagationGraph signalPropagationGraph)
	{
		    // The intended signal is added first; interference entries follow in link-graph order.
		    ArrayList<SignalEvaluator> signalEvaluators = new ArrayList<SignalEvaluator>();

		    // The graph must provide ISignalPropagationPathService, as RadarSignalPropagationPath
		    // does; otherwise the lookup reports the missing-path message.
		    ISignalPropagationPathService rsPath = ServiceHelper.getService(new TypeLiteral<ISignalPropagationPathService>(){}, signalPropagationGraph, Localization.getMissingPropagationPath());

		    // One set of receiver axes is used for the intended link and for every interfering
		    // link.
		    Axes receiverAxes = ServiceHelper.getService(new TypeLiteral<IOrientationAxesService>(){}, getReceivingAntennaExtension().getOwner()).getOrientationAxes();

		    IServiceProvider lastLink = rsPath.findLinkForReceiver(getReceivingAntennaExtension().getOwner());
		    // The receiver must be the receiving end of a link on the target path.
		    if (lastLink == null)
		    {
		      throw new IllegalStateException(Localization.getNoLinkOnTargetPathForReceiver());
		    }

		    final SignalEvaluator desiredEvaluator = getSignalEvaluatorForLink(group, lastLink, receiverAxes, signalPropagationGraph);
		    signalEvaluators.add(desiredEvaluator);

		    // Interference candidates are compared against this transmitter by reference.
		    final IServiceProvider desiredTransmitter = rsPath.getTransmitter();
		    if (desiredTransmitter==null)
		    {
		      throw new IllegalStateException(Localization.getMissingDesiredTransmitter());
		    }

		    // Interference is gathered only when the path asks for it; otherwise the collection
		    // holds just the intended signal.
		    if (rsPath.getEvaluateInterferenceSources())
		    {
		      // This scans every link received at the owner in the whole graph, not just the
		      // target path.
		      for (IServiceProvider link : signalPropagationGraph.getLinkGraph().findAllLinksAtNode(getReceivingAntennaExtension().getOwner(), LinkGraphDirection.RECEIVE))
		      {
		        // Only identifiable, non-scattering transmitters other than the intended one count as interference.
		        ILinkService linkService = LinkHelper.getLinkService(link, Localization.getLinkNotALink());
		        IPointScattererService scatterer = ServiceHelper.getService(new TypeLiteral<IPointScattererService>(){}, linkService.getTransmitter(), false);
		        ISignalTransmissionService transmissionService = ServiceHelper.getService(new TypeLiteral<ISignalTransmissionService>(){}, linkService.getTransmitter(), false);
		        IIdentifiableTransmitterService identifiableSignalTransmissionService = ServiceHelper.getService(new TypeLiteral<IIdentifiableTransmitterService>(){}, linkService.getTransmitter(), false);

		        if (scatterer == null && transmissionService != null && identifiableSignalTransmissionService != null)
		        {
		          // The radar's own direct transmitter-to-receiver link is skipped here. The
		          // reflected link was already added through lastLink, and its transmitter, the
		          // target, is excluded above as a scatterer.
		          if (!ObjectHelper.referenceEquals(desiredTransmitter, linkService.getTransmitter()))
		          {
		            final SignalEvaluator interferingSignalEvaluator = getSignalEvaluatorForLink(group, link, receiverAxes, signalPropagationGraph);
		            SignalIdentifier signalIdentifier = identifiableSignalTransmissionService.getIdentifier();
		            // The identifier lets downstream processing tell this entry apart from the
		            // intended signal.
		            signalEvaluators.add(new InterferenceEvaluator(group, interferingSignalEvaluator, signalIdentifier));
		          }
		        }
		      }
		    }

		    return new SignalCollectionEvaluator(group, signalEvaluators);
	}

	@Nonnull
	
	private final SignalEvaluator getSignalEvaluatorForLink(@Nonnull agi.foundation.EvaluatorGroup group,
	                                                        @Nonnull IServiceProvider link,
	                                                        @Nonnull Axes receiverAxes,
	                                                        @Nonnull SignalPropagationGraph signalPropagationGraph)
	{
	  // Every link passed in must provide IPropagatedSignalService, or the lookup reports the
	  // missing-extension message.
	  final IPropagatedSignalService lastLinkSignalSource = agi.foundation.infrastructure.ServiceHelper.<IPropagatedSignalService>getService(new TypeLiteral<IPropagatedSignalService>(){}, link, Localization.getMissingWirelessLinkExtension());
	  ILinkService linkService = LinkHelper.getLinkService(link, Localization.getLinkNotALink());
	  // The propagated signal is limited to this processor's frequency range before antenna gain
	  // is applied.
	  FilteredSignalSource lastLinkSignalProcessor =  new FilteredSignalSource(lastLinkSignalSource.getPropagatedSignal(), getMinimumFrequency(), getMaximumFrequency());
	  // Noise is added after gain. The temperature is passed by value, so later
	  // setNoiseTemperature calls do not affect evaluators that already exist.
	  return new NoisySignalEvaluator(group,
	          getReceivingAntennaExtension().getAntennaGainPattern()
	          .getApplyAntennaGainEvaluator(group, linkService.getTransmitterDisplacementRelativeToReceiver(), receiverAxes, lastLinkSignalProcessor, signalPropagationGraph),
	          m_noiseTemperature);
	}

	/**
	 Gets or sets the noise temperature applied to the received signal. If the noise temperature is zero, no noise is created.
	*/
	public final double getNoiseTemperature()
	{
		return m_noiseTemperature;
	}
	public final void setNoiseTemperature(double value)
	{
		// Changes are refused once the processor is frozen.
		throwIfFrozen();

		m_noiseTemperature = value;
	}
	

}
