/*
 * Checks a parabolic dish's gain on boresight, at its half-power angle and behind it, for a 2 m
 * dish at 10 GHz.
 */
package agi.foundation.communications.antennas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.coordinates.Cartesian;
import org.junit.jupiter.api.Test;

class ParabolicGainPatternTest
{
    private static final double C = 299792458.0;

    @Test
    void gainIsEtaTimesApertureSquaredOnBoresightAndFallsOffBoresight()
    {
        double diameter = 2.0;
        double efficiency = 0.6;
        double backlobe = 1e-3;
        double frequency = 10e9;
        ParabolicGainPattern pattern = new ParabolicGainPattern(diameter, efficiency, backlobe);

        // pi D / lambda is about 209.6 at 10 GHz, so the peak gain is 0.6 * 209.6^2, about 2.64e4.
        double aperture = Math.PI * diameter / (C / frequency);
        double peak = efficiency * aperture * aperture;
        // A direction along +z is boresight whatever its length.
        assertEquals(peak, pattern.getGain(frequency, new Cartesian(0.0, 0.0, 5.0)), peak * 1e-12);

        // (2 J1(u) / u)^2 = 1/2 at u = 1.6163399: the half-power point of a uniformly lit dish.
        double sinTheta = 1.6163399 / aperture;
        Cartesian halfPowerDirection = new Cartesian(sinTheta, 0.0, Math.sqrt(1.0 - sinTheta * sinTheta));
        assertEquals(peak / 2.0, pattern.getGain(frequency, halfPowerDirection), peak * 1e-6);

        // A direction with negative z lies behind the dish and must get exactly the back-lobe
        // gain.
        assertEquals(backlobe, pattern.getGain(frequency, new Cartesian(0.1, 0.0, -1.0)), 0.0);
    }
}
