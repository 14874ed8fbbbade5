package agi.foundation.coverage;

import agi.foundation.IServiceProvider;

/**
 * Data shared by coverage computations.
 */
public final class CoverageData
{
    /**
     * A placeholder for the grid point: put it wherever the grid point belongs (a scalar's target, link
     * endpoints), and a figure of merit replaces it with the actual grid object. It provides no service.
     */
    public static final IServiceProvider GridPointPlaceholder = new IServiceProvider()
    {
        @Override
        public Object getService(Class<?> serviceType)
        {
            // Every service type yields null, so nothing can be located or oriented through the
            // placeholder until a figure of merit replaces it.
            return null;
        }

        @Override
        public String toString()
        {
            return "GridPointPlaceholder";
        }
    };

    /**
     * This class is never instantiated; it only holds the shared placeholder.
     */
    private CoverageData()
    {
    }
}
