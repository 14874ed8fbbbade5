package agi.foundation.communications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered collection of signals.
 */
public class SignalCollection implements Iterable<Signal>
{
    /**
     * Initializes an empty collection.
     */
    public SignalCollection()
    {
        m_signals = new ArrayList<Signal>();
    }

    /**
     * Initializes a collection holding the given signals, in order.
     * @param signals The signals.
     */
    public SignalCollection(Iterable<Signal> signals)
    {
        this();
        // Copies the signals; later changes to the source do not reach this collection.
        for (Signal signal : signals)
        {
            m_signals.add(signal);
        }
    }

    /**
     * Appends a signal.
     * @param signal The signal to append.
     */
    public void add(Signal signal)
    {
        m_signals.add(signal);
    }

    /**
     * Gets the number of signals.
     * @return The count.
     */
    public int getCount()
    {
        return m_signals.size();
    }

    /**
     * Gets the signal at an index.
     * @param index The index.
     * @return The signal.
     */
    public Signal get(int index)
    {
        // Throws IndexOutOfBoundsException outside 0 to count - 1.
        return m_signals.get(index);
    }

    /**
     * Gets an iterator over the signals, in order.
     * @return The iterator.
     */
    @Override
    public Iterator<Signal> iterator()
    {
        // Wrapped in an unmodifiable view, so the iterator's remove throws and callers cannot edit
        // the collection while iterating.
        return Collections.unmodifiableList(m_signals).iterator();
    }

    /**
     * Creates a new collection, in the same order, with each signal replaced by the result of a
     * method. Nothing is dropped.
     * @param method The modification to apply to each signal.
     * @return The new collection.
     */
    public SignalCollection modifySignalsWithoutRemoval(SignalModificationMethod method)
    {
        SignalCollection result = new SignalCollection();
        for (Signal signal : m_signals)
        {
            // Whatever the method returns is added, null included, so the result always has the
            // same count as this collection.
            result.add(method.invoke(signal));
        }
        return result;
    }

    private final List<Signal> m_signals;
}
