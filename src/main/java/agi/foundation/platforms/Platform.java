package agi.foundation.platforms;

import agi.foundation.geometry.Axes;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.geometry.Point;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.ExtensibleObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;

/**
 * An object with a location and an orientation, to which extensions such as antennas can be attached.
 */
public class Platform extends ExtensibleObject implements ILocationPointService, IOrientationAxesService
{
    /**
     * Initializes a platform with no location point and no orientation axes.
     */
    public Platform()
    {
    }

    /**
     * Initializes a platform.
     * @param locationPoint The location of the platform, or {@code null} to set it later.
     * @param orientationAxes The body axes of the platform, or {@code null} to set them later.
     */
    public Platform(Point locationPoint, Axes orientationAxes)
    {
        // Either argument may be null. getService then withholds the matching service until it is
        // set.
        m_locationPoint = locationPoint;
        m_orientationAxes = orientationAxes;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existing The existing instance to copy.
     * @param context The context that controls the copy.
     */
    protected Platform(Platform existing, CopyContext context)
    {
        super(existing, context);
        // The point and axes go through the context. They become the copy when one was made in
        // this context, and otherwise stay shared with the original.
        m_locationPoint = context.updateReference(existing.m_locationPoint);
        m_orientationAxes = context.updateReference(existing.m_orientationAxes);
    }

    /**
     * Creates a copy of this platform.
     * @param context The context that controls the copy.
     * @return The copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new Platform(this, context);
    }

    /**
     * Gets the location of the platform.
     * @return The location point, or {@code null}.
     */
    @Override
    public final Point getLocationPoint()
    {
        return m_locationPoint;
    }

    /**
     * Sets the location of the platform.
     * @param value The location point.
     */
    public final void setLocationPoint(Point value)
    {
        // A frozen platform keeps its location point.
        throwIfFrozen();
        m_locationPoint = value;
    }

    /**
     * Gets the body axes of the platform.
     * @return The orientation axes, or {@code null}.
     */
    @Override
    public final Axes getOrientationAxes()
    {
        return m_orientationAxes;
    }

    /**
     * Sets the body axes of the platform.
     * @param value The orientation axes.
     */
    public final void setOrientationAxes(Axes value)
    {
        throwIfFrozen();
        m_orientationAxes = value;
    }

    /**
     * Gets a service of this platform. The location and orientation services are offered only
     * while the location point or the orientation axes are set.
     * @param serviceType The type of the service.
     * @return The service, or {@code null} if it is not available.
     */
    @Override
    public Object getService(Class<?> serviceType)
    {
        // Platform implements both services, so the base lookup would return this platform even
        // with nothing set. Callers would then receive a null point or axes. An unset service is
        // answered only by an extension.
        if ((serviceType == ILocationPointService.class && m_locationPoint == null) ||
            (serviceType == IOrientationAxesService.class && m_orientationAxes == null))
        {
            // The platform itself cannot answer, but an extension still may.
            for (ObjectExtension extension : getExtensions())
            {
                if (serviceType.isInstance(extension))
                {
                    return extension;
                }
            }
            return null;
        }
        // Other types, and services that are set, fall through to the normal lookup: this platform
        // first, then its extensions.
        return super.getService(serviceType);
    }

    /**
     * Checks that the other object is a {@link Platform} with the same location point and orientation axes.
     * @param other The object to compare with.
     * @return {@code true} if the definitions are the same.
     */
    @Override
    protected boolean checkForSameDefinition(ExtensibleObject other)
    {
        Platform o = other instanceof Platform ? (Platform) other : null;
        // Both objects must be exactly Platform, so instances of a subclass never match through
        // this method. Null point or axes compare equal only to null.
        return o != null && o.getClass() == Platform.class &&
            areSameDefinition(m_locationPoint, o.m_locationPoint) &&
            areSameDefinition(m_orientationAxes, o.m_orientationAxes);
    }

    /**
     * Computes a hash code over the location point and orientation axes.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash is built from the same fields as the comparison above. The super value already
        // covers the class name and the extensions.
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_locationPoint), getDefinitionHashCode(m_orientationAxes));
    }

    /**
     * Enumerates the location point and orientation axes.
     * @param enumerator The enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Unset point or axes are null, and enumerate ignores them.
        enumerator.enumerate(m_locationPoint);
        enumerator.enumerate(m_orientationAxes);
    }

    private Point m_locationPoint;
    private Axes m_orientationAxes;
}
