/*
 * Checks that constructing a radar interference signal identifier throws IllegalStateException
 * when no test extension has mocked the radar library lookup.
 */
package agi.foundation;

import agi.foundation.communications.StringSignalIdentifier;
import agi.foundation.radar.InterferenceSignalIdentifier;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

class LicenseTest
{
    @Test
    void licensedObjectsAreRefusedWithoutTheTestExtension()
    {
        assertThrows(IllegalStateException.class, () -> new InterferenceSignalIdentifier(new StringSignalIdentifier("radar")));
    }
}
