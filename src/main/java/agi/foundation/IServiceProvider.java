package agi.foundation;

/**
 * An object that provides services by type.
 */
public interface IServiceProvider
{
    /**
     * Gets the service of the given type.
     * @param serviceType The type of service to get.
     * @return An object that is an instance of <tt>serviceType</tt>, or {@code null} if the service is not available.
     */
    Object getService(Class<?> serviceType);
}
