package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;

/**
 * Looks up services on service providers.
 */
public final class ServiceHelper
{
    private ServiceHelper()
    {
    }

    /**
     * Gets a service, throwing with the given message when it is missing.
     * @param <T> The type of service.
     * @param type The type of service.
     * @param provider The provider.
     * @param messageIfMissing The message of the exception thrown when the service is missing.
     * @return The service.
     */
    public static <T> T getService(TypeLiteral<T> type, IServiceProvider provider, String messageIfMissing)
    {
        T service = getService(type, provider, false);
        // A provider that is null, or that returns an object of the wrong type, also ends up here.
        if (service == null)
            throw new IllegalStateException(messageIfMissing);
        return service;
    }

    /**
     * Gets a service, throwing when it is missing.
     * @param <T> The type of service.
     * @param type The type of service.
     * @param provider The provider.
     * @return The service.
     */
    public static <T> T getService(TypeLiteral<T> type, IServiceProvider provider)
    {
        return getService(type, provider, true);
    }

    /**
     * Gets a service.
     * @param <T> The type of service.
     * @param type The type of service.
     * @param provider The provider.
     * @param throwIfNotFound Whether to throw when the service is missing, rather than return null.
     * @return The service, or null when it is missing and <tt>throwIfNotFound</tt> is {@code false}.
     */
    public static <T> T getService(TypeLiteral<T> type, IServiceProvider provider, boolean throwIfNotFound)
    {
        Class<T> serviceClass = type.asClass();
        // A null provider is treated as one that offers no services.
        Object service = provider == null ? null : provider.getService(serviceClass);
        // isInstance is false both for null and for a result of the wrong type. Both count as
        // missing, with no ClassCastException.
        if (serviceClass.isInstance(service))
            return serviceClass.cast(service);
        if (throwIfNotFound)
            throw new IllegalStateException("The service " + serviceClass.getSimpleName() + " is not available.");
        return null;
    }
}
