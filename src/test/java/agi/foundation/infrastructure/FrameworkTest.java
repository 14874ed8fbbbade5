/*
 * Exercises shared infrastructure through radar and signal types. The tests cover CopyContext
 * mappings during clone, definitional equality and its hash, freezing and its effect on copies,
 * repeated EvaluatorGroup callbacks, intersecting and merging TimeIntervalCollection, and
 * ServiceHelper lookups through platform extensions. Each test builds its own objects, so no state
 * is shared between tests.
 */
package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.ObjectFrozenException;
import agi.foundation.RadarLicenseExtension;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.communications.StringSignalIdentifier;
import agi.foundation.platforms.Platform;
import agi.foundation.radar.IProcessedRadarWaveformOutputService;
import agi.foundation.radar.InterferenceSignalIdentifier;
import agi.foundation.radar.PerfectFixedNumberOfPulsesWaveformIntegrator;
import agi.foundation.radar.ProcessedRadarWaveformOutputExtension;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import static org.junit.jupiter.api.Assertions.*;

@ExtendWith(RadarLicenseExtension.class)
class FrameworkTest
{
    @Test
    void copyContextMapsOriginalsToCopiesAndLeavesTheRestShared()
    {
        StringSignalIdentifier radar = new StringSignalIdentifier("radar");
        InterferenceSignalIdentifier original = new InterferenceSignalIdentifier(radar);
        CopyContext context = new CopyContext();
        // Cloning through the context records the original-to-copy mapping as it goes.
        InterferenceSignalIdentifier copy = (InterferenceSignalIdentifier) original.clone(context);

        assertNotSame(original, copy);
        // updateReference returns the mapped copy for a mapped object. An unmapped object comes
        // back unchanged, and null stays null.
        assertSame(copy, context.getObjectMapping(original));
        assertSame(copy, context.updateReference(original));
        // Whether the copy cloned the wrapped identifier or shares it, updateReference(radar)
        // yields the object the copy holds.
        assertSame(copy.getIdentifier(), context.updateReference(radar));
        Object unmapped = new Object();
        assertSame(unmapped, context.updateReference(unmapped));
        assertNull(context.getObjectMapping(unmapped));
        assertNull(context.updateReference(null));

        // A mapped wrapped identifier is replaced in the copy, and a null one stays null.
        StringSignalIdentifier replacement = new StringSignalIdentifier("replacement");
        // A mapping added before cloning is applied: the next clone through this context picks up
        // the replacement.
        context.addObjectMapping(radar, replacement);
        assertSame(replacement, ((InterferenceSignalIdentifier) original.clone(context)).getIdentifier());
        assertNull(((InterferenceSignalIdentifier) new InterferenceSignalIdentifier(null).clone(context)).getIdentifier());
    }

    @Test
    void sameDefinitionAgreesWithTheHash()
    {
        InterferenceSignalIdentifier a = new InterferenceSignalIdentifier(new StringSignalIdentifier("radar"));
        InterferenceSignalIdentifier b = new InterferenceSignalIdentifier(new StringSignalIdentifier("radar"));
        InterferenceSignalIdentifier c = new InterferenceSignalIdentifier(new StringSignalIdentifier("jammer"));

        // Two distinct instances wrapping equal strings have the same definition and the same
        // definition hash.
        assertTrue(a.hasSameDefinition(b));
        assertEquals(a.getDefinitionHashCode(), b.getDefinitionHashCode());
        assertTrue(a.hasSameDefinition(a.clone(new CopyContext())));
        assertFalse(a.hasSameDefinition(c));
        // The same wrapped string in a different type does not count as the same definition.
        assertFalse(a.hasSameDefinition(new StringSignalIdentifier("radar")));
        // NaN matches NaN as a definition, unlike the == operator.
        assertTrue(DefinitionalObject.areSameDefinition(Double.NaN, Double.NaN));
        // 0.0 and -0.0 produce equal definition hashes.
        assertEquals(DefinitionalObject.getDefinitionHashCode(0.0), DefinitionalObject.getDefinitionHashCode(-0.0));
    }

    @Test
    void freezingReachesAggregatesAndACopyIsNotFrozen()
    {
        StringSignalIdentifier radar = new StringSignalIdentifier("radar");
        InterferenceSignalIdentifier identifier = new InterferenceSignalIdentifier(radar);
        // Freezing the wrapper also freezes the aggregated identifier, as the next assertion
        // shows.
        identifier.freeze();

        assertTrue(radar.getIsFrozen());
        assertThrows(ObjectFrozenException.class, () -> identifier.setIdentifier(null));
        // A clone of a frozen object starts unfrozen, so its setter works.
        InterferenceSignalIdentifier copy = (InterferenceSignalIdentifier) identifier.clone(new CopyContext());
        assertFalse(copy.getIsFrozen());
        copy.setIdentifier(null);
    }

    @Test
    void evaluatorGroupInvokesTheCallbackOnEveryCall()
    {
        EvaluatorGroup group = new EvaluatorGroup();
        // The anonymous subclass supplies invoke, which receives the group and the extra argument
        // passed to createEvaluator.
        EvaluatorGroup.Callback1<Object[], String> callback = new EvaluatorGroup.Callback1<Object[], String>(this, "create", String.class)
        {
            @Override
            public Object[] invoke(EvaluatorGroup g, String name)
            {
                return new Object[]{g, name};
            }
        };

        Object[] first = group.createEvaluator(callback, "x");
        Object[] second = group.createEvaluator(callback, "x");
        assertSame(group, first[0]);
        assertEquals("x", first[1]);
        // Two calls with the same callback and argument return different arrays, so the group
        // calls invoke again rather than reusing the first result.
        assertNotSame(first, second);
        // The cast selects the Callback0 overload, so the null check is tested on that overload.
        assertThrows(ArgumentNullException.class, () -> group.createEvaluator((EvaluatorGroup.Callback0<Object>) null));
    }

    @Test
    void timeIntervalCollectionsIntersectAndMerge()
    {
        JulianDate t0 = new JulianDate(2451545, 0.0);
        // a = [0,10] ∪ [20,30] s and b = [5,25] s, so the intersection is [5,10] ∪ [20,25].
        TimeIntervalCollection a = new TimeIntervalCollection(new TimeInterval(t0, t0.addSeconds(10.0)), new TimeInterval(t0.addSeconds(20.0), t0.addSeconds(30.0)));
        TimeIntervalCollection b = new TimeIntervalCollection(new TimeInterval(t0.addSeconds(5.0), t0.addSeconds(25.0)));

        TimeIntervalCollection both = a.intersect(b);
        assertEquals(new TimeIntervalCollection(new TimeInterval(t0.addSeconds(5.0), t0.addSeconds(10.0)), new TimeInterval(t0.addSeconds(20.0), t0.addSeconds(25.0))), both);
        // intersect leaves a unchanged, still holding two intervals.
        assertEquals(2, a.getCount());
        // Intersecting with the infinite collection returns a collection equal to a.
        assertEquals(a, a.intersect(TimeIntervalCollection.getInfinite()));

        // Adding [10,20] bridges the two intervals that touch it, leaving one interval [0,30].
        a.add(new TimeInterval(t0.addSeconds(10.0), t0.addSeconds(20.0)));
        assertEquals(1, a.getCount());
        assertEquals(t0.addSeconds(30.0), a.get(0).getStop());
    }

    @Test
    void serviceHelperFindsAServiceThroughAnExtension()
    {
        Platform receiver = new Platform();
        TypeLiteral<IProcessedRadarWaveformOutputService> service = new TypeLiteral<IProcessedRadarWaveformOutputService>(){};

        // With no matching extension, the message overload throws IllegalStateException with that
        // message, while the boolean overload given false returns null.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> ServiceHelper.getService(service, receiver, "no waveform output"));
        assertEquals("no waveform output", missing.getMessage());
        assertNull(ServiceHelper.getService(service, receiver, false));

        ProcessedRadarWaveformOutputExtension output = new ProcessedRadarWaveformOutputExtension(new PerfectFixedNumberOfPulsesWaveformIntegrator(4));
        receiver.addExtension(output);
        // Once the extension is added, the service is found through it, and adding it sets the
        // platform as its owner.
        assertSame(output, ServiceHelper.getService(service, receiver, "no waveform output"));
        assertSame(receiver, output.getOwner());
    }
}
