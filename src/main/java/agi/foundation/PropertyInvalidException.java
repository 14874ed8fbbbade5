package agi.foundation;

/**
 * The exception thrown when a property of an object is invalid for the requested operation.
 */
public class PropertyInvalidException extends IllegalStateException
{
    private static final long serialVersionUID = 1L;

    /**
     * The message for a property that cannot be less than one.
     */
    public static final String PropertyCannotBeLessThanOne = "The property cannot be less than one.";

    /**
     * Initializes a new instance.
     * @param propertyName The name of the invalid property.
     * @param message The message that describes the problem.
     */
    public PropertyInvalidException(String propertyName, String message)
    {
        // The name is appended after the message, for example "The property must be set. Property:
        // Step".
        super(message + " Property: " + propertyName);
        m_propertyName = propertyName;
    }

    /**
     * Gets the name of the invalid property.
     * @return The property name.
     */
    public final String getPropertyName()
    {
        return m_propertyName;
    }

    /**
     * Throws if a property value is null.
     * @param value The property value.
     * @param propertyName The name of the property.
     */
    public static void validateNonNull(Object value, String propertyName)
    {
        if (value == null)
            throw new PropertyInvalidException(propertyName, "The property must be set.");
    }

    /**
     * Throws if a property value is negative or NaN.
     * @param value The property value.
     * @param propertyName The name of the property.
     */
    public static void validateNonNegative(double value, String propertyName)
    {
        // Written as !(value >= 0.0) so that NaN, which fails every comparison, is rejected along
        // with negatives. -0.0 passes.
        if (!(value >= 0.0))
            throw new PropertyInvalidException(propertyName, "The property cannot be negative.");
    }

    private final String m_propertyName;
}
