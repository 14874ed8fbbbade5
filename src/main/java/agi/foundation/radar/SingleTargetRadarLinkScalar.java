package agi.foundation.radar;

import agi.foundation.ComponentLibrary;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.Scalar;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Base class for describing a radar communications link in a specified graph between a specified radar transmitter, target, and radar reception system.
 * 
 */
public abstract class SingleTargetRadarLinkScalar extends Scalar
{
    /**
     * Initializes a new instance of the {@link SingleTargetRadarLinkScalar} class.
     * @param radarTransmitter where the transmitter for the radar link is found.
     * @param target The target object used to scatter the signal.
     * @param radarReceiver where the radar receiving system for the radar link is found.
     * @param intendedSignalStrategy Strategy to use for finding the intended signal.
     * @param graph The {@link SignalPropagationGraph} used for finding the two-hop link among the specified transmitter, target, and receiver.
     * @param evaluateInterference whether to evaluate interference. True to compute the intersection of all paths in the radar link (Transmitter -> Target -> Receiver) with other links between the radar transmit time and the signal reception time at the receiver.  The interfering  transmitter for each link is applied as an interference source to the signal arriving at the radar receiver.
     * @see <tt>getIntendedSignalStrategy()</tt>
     * @see <tt>getRadarTransmitter()</tt>
     * @see <tt>getRadarReceiver()</tt>
     * @see <tt>getSignalPropagationGraph()</tt>
     * @see <tt>getTarget()</tt>
     */
    protected SingleTargetRadarLinkScalar(IServiceProvider radarTransmitter, IServiceProvider target, IServiceProvider radarReceiver, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationGraph graph, boolean evaluateInterference)
    {
        // The license check runs before any field is assigned, so an unlicensed call constructs
        // nothing usable.
        ComponentLibrary.getRadar().validateLicense();
        
        m_radarTransmitter = radarTransmitter;
        m_target = target;
        m_radarReceiver = radarReceiver;
        m_intendedSignalStrategy = intendedSignalStrategy;
        m_evaluateInterference = evaluateInterference;
        m_graph = graph;
        
    }
    
    /**
     * Initializes a new instance of the SingleTargetRadarLinkScalar class as a clone of an existing {@link SingleTargetRadarLinkScalar} class.
     * @param right A second class which is to be duplicated.
     * @param context A {@link CopyContext} object to control the copying.
     */
    protected SingleTargetRadarLinkScalar(@Nonnull SingleTargetRadarLinkScalar right, @Nonnull CopyContext context)
    {
        super(right, context);
        
        // The endpoints and strategy are remapped through the context, while the graph is always
        // cloned, so a copy never shares the original graph instance.
        m_radarTransmitter = context.updateReference(right.m_radarTransmitter);
        m_target = context.updateReference(right.m_target);
        m_radarReceiver = context.updateReference(right.m_radarReceiver);
        m_intendedSignalStrategy = context.updateReference(right.m_intendedSignalStrategy);
        // A null graph stays null in the copy.
        m_graph = right.m_graph == null ? null : (SignalPropagationGraph)right.m_graph.clone(context);
        m_evaluateInterference = right.m_evaluateInterference;
        // The sampling flag is copied so a copy keeps the setting that subclasses applied at
        // construction.
        m_useLogarithmicSampling = right.m_useLogarithmicSampling;
    }

    /**
     * Determines whether this segment is equivalent to another object.
     * @param other The segment to compare with this instance.
     * @return {@code true} if this object and <tt>other</tt> are equal, otherwise, {@code false}.
     */
    protected final boolean checkForSameDefinition(Scalar other)
    {
        // Every field that takes part in the definition is also compared here, in step with the
        // hash below; the subclass hook runs first so a class mismatch fails fast.
        SingleTargetRadarLinkScalar otherScalar = other instanceof SingleTargetRadarLinkScalar ? (SingleTargetRadarLinkScalar)other : null;
            
        return otherScalar != null &&
            checkForSameDefinition(otherScalar) &&
            areSameDefinition(m_radarTransmitter, otherScalar.m_radarTransmitter) &&
            areSameDefinition(m_radarReceiver, otherScalar.m_radarReceiver) &&
            areSameDefinition(m_intendedSignalStrategy, otherScalar.m_intendedSignalStrategy) &&
            areSameDefinition(m_graph, otherScalar.m_graph) &&
            areSameDefinition(m_target, otherScalar.m_target) &&
            areSameDefinition(m_evaluateInterference, otherScalar.m_evaluateInterference) &&
            areSameDefinition(m_useLogarithmicSampling, otherScalar.m_useLogarithmicSampling);
    }

    /**
     * Determines whether this segment is equivalent to another object.
     * @param other The segment to compare with this instance.
     * @return {@code true} if this object and <tt>other</tt> are equal, otherwise, {@code false}.
     */
    protected abstract boolean checkForSameDefinition(SingleTargetRadarLinkScalar other);

    /**
     * Returns a hash code for this instance.
     * @return A hash code for the current <tt>SingleTargetRadarLinkScalar</tt>
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash must cover the same fields as the definition check, including both flags, or
        // equal definitions could hash differently.
        return HashCode.combine(new int[]{
            -737583487, //seed
            super.computeCurrentDefinitionHashCode(), 
            DefinitionalObject.getDefinitionHashCode(m_radarReceiver),
            DefinitionalObject.getDefinitionHashCode(m_radarTransmitter),
            DefinitionalObject.getDefinitionHashCode(m_intendedSignalStrategy),
            DefinitionalObject.getDefinitionHashCode(m_target),
            DefinitionalObject.getDefinitionHashCode(m_graph),
            getDefinitionHashCode(m_evaluateInterference),
            getDefinitionHashCode(m_useLogarithmicSampling)
        });
    }

    /**
     * Enumerates the associated dependencies with this object using the specified enumerator. 
     * These associated dependencies represent information that may change once contained within the 
     * object. Any object aggregated to this object has an invisible relationship with this object since 
     * they can be retrieved from other sources elsewhere in a scene.
     * @param enumerator An {@link DependencyEnumerator} instance which will enumerate the dependencies.
     * @see <tt>Freeze()</tt>
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObject(m_radarTransmitter);
        enumerator.enumerateAnyObject(m_radarReceiver);
        // The strategy is enumerated as a definitional dependency, while the other references go
        // through the any-object path.
        enumerator.enumerate(m_intendedSignalStrategy);
        enumerator.enumerateAnyObject(m_target);
        enumerator.enumerateAnyObject(m_graph);
    }

    /**
     * Freezes this object's aggregated objects.
     */
    @Override
    protected void freezeAggregatedObjects()
    {
        // No aggregates are frozen here beyond what the base class freezes.
        super.freezeAggregatedObjects();
    }

    /**
     * Gets whether to override the expected sampling of the the property and instead sample between the extrema using a logarithmically spaced distribution.
     * If this property is {@code true}, extrema must be greater than zero.
     * @return whether to override the expected sampling of the the property and instead sample between the extrema using a logarithmically spaced distribution.
     */
    public final boolean getUseLogarithmicSampling()
    {
        return m_useLogarithmicSampling;
    }  
    
    /**
     * Sets a value indicating whether to override the expected sampling of the the property and instead sample between the extrema using a logarithmically spaced distribution.
     */
    protected final void setUseLogarithmicSampling(boolean value)
    {
        // Subclasses may change sampling only before the object is frozen.
        throwIfFrozen();

        m_useLogarithmicSampling = value;
    }


    ///////////////////////////////////////////////////////////////////////
    /**
     * Gets whether to evaluate interference. True to compute the intersection of all paths in the radar link (transmitter to target to receiver) with other links between the radar transmit time and the signal reception time at the receiver.  The interfering  transmitter for each link is applied as an interference source to the signal arriving at the radar receiver.
    */
    public final boolean getEvaluateInterference()
    {
        return m_evaluateInterference;
    }

    /**
     * Gets the object where the transmit system for the radar link is found.
     * @return The object where the transmit system for the radar link is found.
    */
    public final IServiceProvider getRadarTransmitter()
    {
        return m_radarTransmitter;
    }

    /**
     * Gets the object where the radar receiving system for the radar link is found.
     * @return The object where the radar receiving system for the radar link is found.
    */
    public final IServiceProvider getRadarReceiver()
    {
        return m_radarReceiver;
    }

    /**
     * Gets the target object used to scatter the signal.
     * @return The target object used to scatter the signal.
    */
    public final IServiceProvider getTarget()
    {
        return m_target;
    }

    /**
     * Gets the strategy to use for finding the intended signal being transmitted by the radar transmit system.
     * @return The strategy to use for finding the intended signal being transmitted by the radar transmit system.
    */
    public final IntendedSignalStrategy getIntendedSignalStrategy()
    {
        return m_intendedSignalStrategy;
    }

    /**
     * Gets the {@link SignalPropagationGraph} used for finding the two-hop link among the specified transmitter, target, and the radar receiving system.
     * @return The {@link SignalPropagationGraph} used for finding the two-hop link among the specified transmitter, target, and the radar receiving system.
     * @see <tt>getRadarTransmitter()</tt>
     * @see <tt>getTarget()</tt>
     * @see <tt>getRadarReceiver()</tt>
    */
    public final SignalPropagationGraph getSignalPropagationGraph()
    {
        return m_graph;
    }

    /**
     * Creates a {@link RadarSignalPropagationPath}, a specialized {@link SignalPropagationPath} that defines the radar link.
     * @return A {@link RadarSignalPropagationPath}, a specialized {@link SignalPropagationPath} that defines the radar link.
     * @see <tt>getSignalPropagationGraph()</tt>
     * @see <tt>getRadarTransmitter()</tt>
     * @see <tt>getTarget()</tt>
     * @see <tt>getRadarReceiver()</tt>
     * @see <tt>getEvaluateInterference()</tt>
     */
    @Deprecated
    @Nonnull
    @Internal
    public final RadarSignalPropagationPath createRadarSignalPropagationPath()
    {   
        // A new path is built on every call, so each evaluator gets its own path.
        RadarSignalPropagationPath radarPath = new RadarSignalPropagationPath(
            m_graph, 
            m_radarTransmitter, 
            m_target, 
            m_radarReceiver, 
            m_evaluateInterference);

        // No two-hop link through the target in the graph is an invalid configuration, not an
        // empty result.
        if (radarPath.getRadarTargetLinkPath() == null)
            { throw new IllegalStateException(Localization.getInvalidTwoHopRadarLink()); }

        return radarPath;
    }

    /**
     * Validates the class properties when getEvaluator is called.
     */
    protected void validateProperties()
    {
        // The graph is not checked here; a null graph fails later, when the path is built.
        PropertyInvalidException.validateNonNull(getRadarTransmitter(), "RadarTransmitter"); //$NON-NLS-1$
        PropertyInvalidException.validateNonNull(getRadarReceiver(),    "RadarReceiver");    //$NON-NLS-1$
        PropertyInvalidException.validateNonNull(getTarget(),           "Target");           //$NON-NLS-1$
        PropertyInvalidException.validateNonNull(getIntendedSignalStrategy(), "IntendedSignalStrategy"); //$NON-NLS-1$
    }

    ///////////////////////////////////////////////////////////////////////
    //Local Members
    ///////////////////////////////////////////////////////////////////////
    private IServiceProvider m_radarTransmitter;
    private IServiceProvider m_target;
    private IServiceProvider m_radarReceiver;
    private IntendedSignalStrategy m_intendedSignalStrategy;
    private SignalPropagationGraph m_graph;
    private boolean m_evaluateInterference;
    private boolean m_useLogarithmicSampling;
    ///////////////////////////////////////////////////////////////////////
}
