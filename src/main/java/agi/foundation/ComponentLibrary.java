package agi.foundation;

/**
 * A component library whose use requires a licence.
 */
public class ComponentLibrary
{
    /**
     * Private, so the only instances are the static ones declared in this class.
     */
    private ComponentLibrary(String name)
    {
        m_name = name;
    }

    /**
     * Gets the radar component library.
     * @return The radar library.
     */
    public static ComponentLibrary getRadar()
    {
        return s_radar;
    }

    /**
     * Validates that the library is licensed. No licence can be had, so this always refuses.
     * @throws IllegalStateException always.
     */
    public void validateLicense()
    {
        // Every call throws, so a caller that validates first never gets past this point.
        throw new IllegalStateException("The " + m_name + " library is not licensed.");
    }

    /**
     * Created once when the class loads; getRadar always returns this same instance.
     */
    private static final ComponentLibrary s_radar = new ComponentLibrary("Radar");
    private final String m_name;
}
