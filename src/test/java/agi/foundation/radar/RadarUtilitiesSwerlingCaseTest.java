/*
 * Checks that RadarUtilities.getSwerlingCaseFromSignal reads the Swerling model from the scatter
 * events a Signal carries.
 */
package agi.foundation.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.communications.PointScattererInformation;
import agi.foundation.communications.PointScattererInformationCollection;
import agi.foundation.communications.Signal;

import java.util.List;

import org.junit.jupiter.api.Test;

class RadarUtilitiesSwerlingCaseTest
{
    @Test
    void swerlingCaseIsReadFromTheLastScatterEvent()
    {
        PointScattererInformationCollection events = new PointScattererInformationCollection();
        events.add(new PointScattererInformation(null, List.of(new SignalSwerlingTargetModel(SwerlingTargetModel.I))));
        events.add(new PointScattererInformation(null, List.of("other datum", new SignalSwerlingTargetModel(SwerlingTargetModel.III))));
        Signal signal = new Signal(1.0e9, 1.0, 1.0e6).addData(events);

        assertEquals(SwerlingTargetModel.III, RadarUtilities.getSwerlingCaseFromSignal(signal));
        // A signal with no scatter events gives NONE.
        assertEquals(SwerlingTargetModel.NONE, RadarUtilities.getSwerlingCaseFromSignal(new Signal(1.0e9, 1.0, 1.0e6)));
    }
}
