package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.communications.SignalPropagationGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Visits the objects an object depends on, each once.
 */
public class DependencyEnumerator
{
    /**
     * Initializes a new instance.
     */
    public DependencyEnumerator()
    {
    }

    /**
     * Visits a dependency and, through it, its own dependencies.
     * @param dependency The dependency; null and already visited objects are ignored.
     */
    public void enumerate(DefinitionalObject dependency)
    {
        // put returns the previous value, so one identity-map call both tests and marks the visit.
        // Marking before recursing stops cycles.
        if (dependency == null || m_visited.put(dependency, Boolean.TRUE) != null)
            return;
        m_dependencies.add(dependency);
        // Traversal is depth-first, so an object is listed before its own dependencies.
        dependency.enumerateDependencies(this);
    }

    /**
     * Visits any object: a definitional object, or the definitional links of a signal propagation graph.
     * @param dependency The object.
     */
    public void enumerateAnyObject(Object dependency)
    {
        if (dependency instanceof DefinitionalObject)
        {
            enumerate((DefinitionalObject) dependency);
        }
        else if (dependency instanceof SignalPropagationGraph)
        {
            // Links that are not definitional objects are skipped, and objects of any other type
            // are ignored.
            for (IServiceProvider link : ((SignalPropagationGraph) dependency).getLinks())
            {
                if (link instanceof DefinitionalObject)
                    enumerate((DefinitionalObject) link);
            }
        }
    }

    /**
     * Gets the visited objects, in visit order.
     * @return The dependencies.
     */
    public List<DefinitionalObject> getDependencies()
    {
        // This is a read-only view, so later enumerate calls still show through it.
        return Collections.unmodifiableList(m_dependencies);
    }

    private final List<DefinitionalObject> m_dependencies = new ArrayList<>();
    /**
     * Identity keys mean distinct objects with equal definitions are each visited.
     */
    private final Map<Object, Boolean> m_visited = new IdentityHashMap<>();
}
