/*
 * One test takes GCExperiments through its whole life, because the class keeps static state for
 * the run: it queues waiters, sets results, and checks how lookups and later waiters answer. A
 * second test parses malformed JSON and checks that the error is logged at error level while the
 * experiments parsed before the bad entry are kept. Results set with setExperiments can be read
 * back from GCState as JSON and parsed again, and get and waitFor give different answers for a
 * "[control]" variation.
 */
package dranozo.sdk;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GCExperiments keeps static state for the whole run, so its life from the first waiting
 * callback to the set results is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class GCExperimentsTest {
    @Test
    public void waitersRunOnceWhenResultsAreSetThenGetAndWaitForAnswerAtOnce() {
        List<String> resolved = new ArrayList<>();
        // Before any results are set, waiters are queued and none runs.
        GCExperiments.waitFor("color", "blue", resolved::add);
        GCExperiments.waitFor("shape", "round", resolved::add);
        assertTrue(resolved.isEmpty());

        HashMap<String, GCExperiments.Experiment> results = new HashMap<>();
        results.put("color", new GCExperiments.Experiment("color", "red", "#f00"));
        // "[control]" is the variation name for speed, not its value, which is "1".
        results.put("speed", new GCExperiments.Experiment("speed", "[control]", "1"));
        GCExperiments.setExperiments(results);

        // Setting results runs each queued waiter once: color gets its result, red, and shape,
        // which has no result, gets its own default, round.
        assertEquals(Arrays.asList("red", "round"), resolved);
        // The stored results come back from GCState as JSON and keep the variation value when
        // parsed again.
        assertEquals("#f00", GCExperiments.parseExperiments(GCState.getExperiments(), null).get("color").getVariationValue());
        assertEquals("red", GCExperiments.get("color", "blue"));
        // For a "[control]" variation, get returns the caller's default, slow.
        assertEquals("slow", GCExperiments.get("speed", "slow"));
        assertEquals("round", GCExperiments.get("shape", "round"));

        GCExperiments.waitFor("speed", "slow", resolved::add);
        GCExperiments.waitFor("shape", "square", resolved::add);
        // After results are set, waiters answer at once: speed hands over "[control]" itself, and
        // shape, with no result, gets this call's default, square.
        assertEquals(Arrays.asList("red", "round", "[control]", "square"), resolved);
    }

    @Test
    public void malformedJsonIsLoggedAndKeepsWhatWasParsedBeforeIt() {
        // The second entry has only an experiment id, so parsing fails at it.
        String json = "[{\"experimentID\":\"a\",\"variationID\":\"x\",\"variationValue\":\"1\"},{\"experimentID\":\"b\"}]";

        HashMap<String, GCExperiments.Experiment> parsed = GCExperiments.parseExperiments(json, null);

        // The first entry was parsed before the failure and is kept.
        assertEquals(Collections.singleton("a"), parsed.keySet());
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("GCExperiments").get(0);
        assertEquals(Log.ERROR, logged.type);
        // The error message includes the whole input string.
        assertEquals("Error parsing json: " + json, logged.msg);
    }
}
