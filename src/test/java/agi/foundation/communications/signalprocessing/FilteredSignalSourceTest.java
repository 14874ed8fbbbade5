/*
 * Checks that FilteredSignalSource keeps only the signals whose frequency lies inside its band. A
 * composite source emits a 3e9 Hz and a 4e11 Hz pulsed signal, the filter is set to 3000 to 3e11
 * Hz, and exactly one signal, the 3e9 Hz one, must come out.
 */
package agi.foundation.communications.signalprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalCollectionEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.time.JulianDate;
import java.util.List;
import org.junit.jupiter.api.Test;

class FilteredSignalSourceTest
{
    @Test
    void signalOutsideTheBandIsDropped()
    {
        PulsedSignalSource inBand = new PulsedSignalSource(3e9, 1.0, 1e-6, 1000.0, 1);
        PulsedSignalSource aboveBand = new PulsedSignalSource(4e11, 2.0, 1e-6, 1000.0, 1);
        // The lambda wraps both sources' evaluators in one SignalCollectionEvaluator, so the
        // filter receives a collection of two signals and has to drop one of them.
        ISignalSource both = (group, graph) -> new SignalCollectionEvaluator(group,
                List.of(inBand.getSignalEvaluator(group, graph), aboveBand.getSignalEvaluator(group, graph)));

        // 3e9 lies between 3000 and 3e11, while 4e11 lies above 3e11, so only the first should
        // survive.
        FilteredSignalSource filter = new FilteredSignalSource(both, 3000.0, 3e11);
        SignalCollection result = filter.getSignalEvaluator(new EvaluatorGroup(), new SignalPropagationGraph())
                .evaluate(new JulianDate(2451545, 0.0));

        assertEquals(1, result.getCount());
        // A zero tolerance requires the surviving signal's frequency to pass through the filter
        // unchanged.
        assertEquals(3e9, result.get(0).getFrequency(), 0.0);
    }
}
