package agi.foundation.radar;

import agi.foundation.IServiceProvider;
import agi.foundation.ObjectFrozenException;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkGraph;
import agi.foundation.access.LinkGraphDirection;
import agi.foundation.access.LinkHelper;
import agi.foundation.access.LinkPath;
import agi.foundation.communications.ISignalPropagationPathService;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/** Use this class to comprise where the @IRadarReceiver is receiving its reflection signal from.
 *  
 */
@Deprecated
@Internal
public final class RadarSignalPropagationPath extends SignalPropagationGraph implements ISignalPropagationPathService
{
	/**
	 * Graph queries and addLink are forwarded to this wrapped graph rather than handled by this
	 * object's base state.
	 */
	private SignalPropagationGraph m_graphImplementation;

	private PointScattererLinkPath m_linkPath;

	private boolean m_evaluateInterferenceSources;

	/**
	 * Only setRadarTargetLinkPath checks this flag; addLink on the wrapped graph is not guarded.
	 */
	private boolean m_isFrozen;
		
	/**
	 Creates an instance of RadarSignalPropagationPath from an explicit link path to the target.
	 Interference sources are not evaluated.
	 @param signalPropagationGraph The base SignalPropagationGraph.
	 @param radarTargetLinkPath The link path containing the links which connect the radar's intended target.
	*/
	public RadarSignalPropagationPath(SignalPropagationGraph signalPropagationGraph, PointScattererLinkPath radarTargetLinkPath)
	{
		this(signalPropagationGraph, radarTargetLinkPath, false);
	}

	/**
	 Creates an instance of RadarSignalPropagationPath.
	 @param signalPropagationGraph Base SignalPropagationGraph used to find the path through the radar target.
	 @param transmitter The transmitter at the start of the link path.
	 @param radarTarget The radar target the path must pass through.
	 @param radarReceiver The receiver at the end of the link path.
	 @param evaluateInterference Controls whether interference sources will be considered.
	*/
	public RadarSignalPropagationPath(SignalPropagationGraph signalPropagationGraph, IServiceProvider transmitter, IServiceProvider radarTarget, IServiceProvider radarReceiver, boolean evaluateInterference)
		
	{
			// The computed target path is null when the graph is null or no two-link path through
			// the target exists.
			this (signalPropagationGraph, constructTargetLinkPath(transmitter, radarTarget, radarReceiver, signalPropagationGraph), evaluateInterference);
	}

	
	public RadarSignalPropagationPath(SignalPropagationGraph signalPropagationGraph, PointScattererLinkPath scattererLinkChainToTarget, boolean evaluateInterference)
	{
			// All three values are stored as given, with no null checks.
			m_graphImplementation = signalPropagationGraph;

			m_linkPath = scattererLinkChainToTarget;

			m_evaluateInterferenceSources = evaluateInterference;
	}

	/**
	 Initializes a new instance of the @RadarSignalPropagationPath class.
	 @param propagationPath The instance of @RadarSignalPropagationPath to clone.
	 @param context The context for the clone.
	 @see Agi.Foundation.Infrastructure.Copyable
	*/
	private RadarSignalPropagationPath(@Nonnull RadarSignalPropagationPath propagationPath, @Nonnull CopyContext context)
	{
		super(propagationPath, context);

		// The wrapped graph, if any, is cloned outright, while the link path is shared unless the
		// context maps it to a copy.
		m_graphImplementation = propagationPath.m_graphImplementation == null ? null : (SignalPropagationGraph)propagationPath.m_graphImplementation.clone(context);
			m_linkPath = context.updateReference(propagationPath.m_linkPath);
			m_evaluateInterferenceSources = propagationPath.m_evaluateInterferenceSources;
			// A frozen path stays frozen in its clone.
			m_isFrozen = propagationPath.m_isFrozen;
	}

	/**
	 Creates a copy of the current instance.
	 @param context The context for the copy.
	 @return A cloned instance of the @RadarSignalPropagationPath.
	*/
	@Override
	public Object clone(CopyContext context)
	{
		return new RadarSignalPropagationPath(this, context);
	}	  
		
	/**
	 Freezes the radar signal propagation path.  On a frozen object, properties cannot be changed.  
	 Attempting to change an object's property after it is frozen results in an @ObjectFrozenException.
	*/
	public void freeze()
	{
		m_isFrozen = true;
	}
	
	public boolean getIsFrozen()
	{
		return m_isFrozen;
	}

	private final void throwIfFrozen()
	{
		if (getIsFrozen())
		{
			throw new ObjectFrozenException(this);
		}
	}
	
	// Finds the two-link path from the transmitter to the receiver whose first link ends at the radar target.
	private static PointScattererLinkPath constructTargetLinkPath(IServiceProvider transmitter, final IServiceProvider radarTarget, final IServiceProvider radarReceiver, SignalPropagationGraph radarSignalPropagationGraph)
	{
		if (radarSignalPropagationGraph == null)
			return null;

		// Paths are searched in the transmit direction, from the transmitter to the receiver.
		LinkPath[] allPaths = radarSignalPropagationGraph.getLinkGraph().findAllPaths(transmitter, radarReceiver, LinkGraphDirection.TRANSMIT);

		if (allPaths == null)
		    return null;

		LinkPath targetPath = ListHelper.find(new ArrayList<LinkPath>(ArrayHelper.arrayAsList(allPaths)), new Predicate<LinkPath>(){@Override
		public boolean invoke(LinkPath otherLinkPath)
		{ 
		  // Only paths of exactly two links qualify: transmitter to target, then target to
		  // receiver. One-link and multi-hop paths are ignored, and the first match wins.
		  if (otherLinkPath.size() == 2)
		  {
		    // A first link without a link service is skipped rather than treated as an error.
		    ILinkService linkService = LinkHelper.getLinkService(otherLinkPath.get(0));
		    if (linkService != null)
		    {
		      if (ObjectHelper.referenceEquals(radarTarget, linkService.getReceiver()))
		        return true;
		    }
		  }
		  return false;
		}});

		PointScattererLinkPath pointScattererLinkPath = null;
		if (targetPath != null)
		{
		  pointScattererLinkPath = PointScattererLinkPath.constructInstance(targetPath);
		}
		return pointScattererLinkPath;
	}

	/**
	 Gets the flag for whether or not interference should be evaluated.
	*/
	@Override
	public final boolean getEvaluateInterferenceSources()
	{
		return m_evaluateInterferenceSources;
	}

	@Override
	public void addLink(IServiceProvider link)
	{
		m_graphImplementation.addLink(link);
	}

	@Override
	public List<IServiceProvider> getLinks()
	{
		return m_graphImplementation.getLinks();
	}
	
	@Override
	public LinkGraph getLinkGraph()
	{
		return m_graphImplementation.getLinkGraph();
	}
	
	@Override
	public boolean containsLinkOrNode(IServiceProvider linkOrNode)
	{
		return m_graphImplementation.containsLinkOrNode(linkOrNode);
	}

	/**
	 Gets the iterative collection of links.
	*/
	
	public final Iterable<IServiceProvider> getLinkPath()
	{
		return m_linkPath;
	}

	/**
	 Get the link in the @RadarSignalPropagationPath.LinkPath that is receiving on the specified receiver.
	 @param receiver the receiving object
	 @return the link, or null if one isn't found.
	*/
	@Override
	public final IServiceProvider findLinkForReceiver(final IServiceProvider receiver)
	{
		// Returns null when there is no path, or no link on it receives on the given receiver.
		if (m_linkPath == null)
			return null;
		return m_linkPath.find(new Predicate<IServiceProvider>(){@Override
		public boolean invoke(IServiceProvider link)
		{  ILinkService linkService = LinkHelper.getLinkService(link);
		   return linkService != null && ObjectHelper.referenceEquals(linkService.getReceiver(), receiver);}});
	}

	/**
	 Gets or sets the representation of the radar's target link path.
	*/
	public final PointScattererLinkPath getRadarTargetLinkPath()
	{
		return m_linkPath;
	}
	public final void setRadarTargetLinkPath(PointScattererLinkPath value)
	{
		throwIfFrozen();
			m_linkPath = value;
	}

	/**
	 Gets the transmitter of the intended signal.
	*/
	@Override
	public final IServiceProvider getTransmitter()
	{
		IServiceProvider transmitter = null;
		if (m_linkPath != null)
		{
		  // An empty path yields a null transmitter; otherwise the transmitter is the first link's
		  // transmitter.
		  if (m_linkPath.getCount() > 0)
		  {
		    transmitter = LinkHelper.getLinkService(m_linkPath.get(0)).getTransmitter();
		  }
		}
		return transmitter;
	}
}
