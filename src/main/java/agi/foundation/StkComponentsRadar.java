package agi.foundation;

/**
*   StkComponentsRadar class.
*/
public final class StkComponentsRadar
{
	/**
    *  StkComponentsRadar.Version constant.
    */
    public static final String Version = "21.1.408.0";

    /**
    *  StkComponentsRadar.DisplayVersion constant.
    */
    public static final String DisplayVersion = "2021 r1";

    /**
    *   Prevents a default instance of the "agi.foundation.StkComponentsRadar" class from being created.
    */
    private StkComponentsRadar()
    {
    }
}
