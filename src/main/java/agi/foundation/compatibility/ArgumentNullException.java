package agi.foundation.compatibility;

/**
 * The exception thrown when a null reference is passed to a method that does not accept it as a valid argument.
 */
public class ArgumentNullException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance with the name of the parameter that caused this exception.
     * @param parameterName The name of the parameter that caused the exception.
     */
    public ArgumentNullException(String parameterName)
    {
        // A null name is written into the message as the text "null".
        super("Value cannot be null. Parameter name: " + parameterName);
        m_parameterName = parameterName;
    }

    /**
     * Gets the name of the parameter that caused this exception.
     * @return The parameter name.
     */
    public final String getParameterName()
    {
        return m_parameterName;
    }

    private final String m_parameterName;
}
