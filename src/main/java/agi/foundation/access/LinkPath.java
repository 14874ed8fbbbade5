package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered chain of link objects; element 0 is the link at the start of the path.
 */
public class LinkPath implements Iterable<IServiceProvider>
{
    /**
     * Initializes an empty path.
     */
    public LinkPath()
    {
        m_links = new ArrayList<IServiceProvider>();
    }

    /**
     * Initializes a path holding a copy of the given links, in order.
     * @param links The links.
     */
    public LinkPath(List<IServiceProvider> links)
    {
        // Copying matters because LinkGraph records paths from a stack it keeps changing
        // afterwards.
        m_links = new ArrayList<IServiceProvider>(links);
    }

    /**
     * Appends a link to the end of the path.
     * @param link The link.
     */
    public void add(IServiceProvider link)
    {
        m_links.add(link);
    }

    /**
     * Gets the number of links in the path.
     * @return The number of links.
     */
    public int size()
    {
        return m_links.size();
    }

    /**
     * Gets a link of the path.
     * @param index The index of the link; 0 is the first.
     * @return The link.
     */
    public IServiceProvider get(int index)
    {
        return m_links.get(index);
    }

    /**
     * Gets an iterator over the links, in path order.
     * @return The iterator.
     */
    @Override
    public Iterator<IServiceProvider> iterator()
    {
        // The unmodifiable wrapper stops the iterator's remove from changing the path.
        return Collections.unmodifiableList(m_links).iterator();
    }

    /**
     * Gets an evaluator of the delay along the whole path: {@code adjustDate(t, false)} applies each
     * link's delay in path order, and {@code adjustDate(t, true)} inverts that.
     * @param group The group in which to create the evaluator.
     * @return The delay evaluator.
     */
    public LinkDelayEvaluator getLinkPathDelayEvaluator(EvaluatorGroup group)
    {
        LinkDelayEvaluator[] hops = new LinkDelayEvaluator[m_links.size()];
        for (int i = 0; i < hops.length; i++)
        {
            // A non-link element throws IllegalStateException here, when the evaluator is built.
            // An empty path gives an evaluator with no hops.
            hops[i] = LinkHelper.getLinkService(m_links.get(i), Localization.getLinkNotALink()).getOffsetToReceptionTimeEvaluator(group);
        }
        return new PathDelayEvaluator(group, hops);
    }

    private final List<IServiceProvider> m_links;

    private static final class PathDelayEvaluator extends LinkDelayEvaluator
    {
        PathDelayEvaluator(EvaluatorGroup group, LinkDelayEvaluator[] hops)
        {
            super(group);
            m_hops = hops;
        }

        private PathDelayEvaluator(PathDelayEvaluator existing, CopyContext context)
        {
            super(existing, context);
            // The array is cloned before references are updated so the original's hops stay
            // untouched.
            m_hops = existing.m_hops.clone();
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new PathDelayEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            for (int i = 0; i < m_hops.length; i++)
            {
                m_hops[i] = context.updateReference(m_hops[i]);
            }
        }

        @Override
        public JulianDate adjustDate(JulianDate date, boolean reverse)
        {
            JulianDate result = date;
            for (int i = 0; i < m_hops.length; i++)
            {
                // Reverse applies the hops from last to first, each inverted. Example with
                // constant delays of 2 s then 3 s: forward maps t to t + 5 s, and reverse
                // subtracts 3 s then 2 s.
                result = reverse ? m_hops[m_hops.length - 1 - i].adjustDate(result, true) : m_hops[i].adjustDate(result, false);
            }
            return result;
        }

        @Override
        public Duration evaluate(JulianDate date)
        {
            // Total delay along the path. With no hops it is zero.
            return adjustDate(date, false).subtract(date);
        }

        @Override
        public boolean isAvailable(JulianDate date)
        {
            // Each hop is checked at its own transmission time, which is the previous hop's
            // reception time.
            JulianDate hopDate = date;
            for (LinkDelayEvaluator hop : m_hops)
            {
                if (!hop.isAvailable(hopDate))
                {
                    return false;
                }
                // A hop's adjustDate is only called once that hop is known to be available.
                hopDate = hop.adjustDate(hopDate, false);
            }
            return true;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            if (m_hops.length == 0)
            {
                // With no hops the path places no restriction on the considered intervals.
                return consideredIntervals;
            }
            // Forward: the availability of each hop, in its own transmission times, restricted to
            // what the earlier hops can deliver.
            TimeIntervalCollection[] hopIntervals = new TimeIntervalCollection[m_hops.length];
            hopIntervals[0] = m_hops[0].getAvailabilityIntervals(consideredIntervals);
            for (int i = 1; i < m_hops.length; i++)
            {
                // Hop i-1's reception times are hop i's transmission times.
                hopIntervals[i] = m_hops[i].getAvailabilityIntervals(m_hops[i - 1].adjustIntervals(hopIntervals[i - 1], false));
            }
            // Backward: map what reaches the last hop back to the start of the path.
            TimeIntervalCollection result = hopIntervals[m_hops.length - 1];
            for (int i = m_hops.length - 2; i >= 0; i--)
            {
                // Hop i's reception times are mapped back to its transmission times and
                // intersected with its own availability. The final result is in the path's start
                // times.
                result = m_hops[i].adjustIntervals(result, true).intersect(hopIntervals[i]);
            }
            return result;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_hops);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_hops);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Idempotent. The hops are closed once, and only on explicit disposal.
            if (disposing && !m_isDisposed)
            {
                m_isDisposed = true;
                for (LinkDelayEvaluator hop : m_hops)
                {
                    hop.close();
                }
            }
        }

        private final LinkDelayEvaluator[] m_hops;
        private boolean m_isDisposed;
    }
}
