/*
 * Resolves experiment variations from JSON held in GCState and caches the parsed map keyed by
 * experiment ID. getExperiment reparses only when the stored experiments or overrides string
 * differs from the one last parsed, and it applies overrides after the base so they replace
 * matching IDs. setExperiments serializes and stores a new map, then drains the waitFor requests
 * queued before any experiments were set. Until that first call, callbacks is a list; afterwards
 * it stays null and waitFor answers at once, falling back to the caller's default.
 */
package dranozo.sdk;

import dranozo.sdk.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCExperiments {
    private static Log log = new Log("GCExperiments");
    private static final Object callbacksLock = new Object();
    /**
     * Guarded by callbacksLock; holds the retries that waitFor queues.
     */
    private static ArrayList<Runnable> callbacks = new ArrayList<>();

    public static class Experiment {
        private String experimentID;
        private String variationID;
        private String variationValue;

        public Experiment(String experimentID, String variationID, String variationValue) {
            this.experimentID = experimentID;
            this.variationID = variationID;
            this.variationValue = variationValue;
        }

        public String getExperimentID() {
            return experimentID;
        }

        public String getVariationID() {
            return variationID;
        }

        public String getVariationValue() {
            return variationValue;
        }
    }

    /**
     * setExperiments replaces this map outright, and getExperiment's parsing adds to it in place.
     */
    public static HashMap<String, Experiment> experimentsCache = new HashMap<>();
    /**
     * These are the raw strings last parsed into experimentsCache; getExperiment compares against
     * them to skip reparsing.
     */
    private static String experimentsCacheValue = "";
    private static String overridesCacheValue = "";

    /**
     * Adds each array entry to the given map, or to a new one if null, and replaces any entry with
     * the same ID; entries missing from the JSON are kept. Null or empty input returns the map
     * untouched. A malformed array or entry is logged, and whatever was added before it stays.
     */
    public static HashMap<String, Experiment> parseExperiments(String experimentsJson, HashMap<String, Experiment> experiments) {
        if (experiments == null) {
            experiments = new HashMap<>();
        }
        if (experimentsJson != null && experimentsJson.length() > 0) {
            try {
                JSONArray experimentsJsonArray = new JSONArray(experimentsJson);
                for (int i = 0; i < experimentsJsonArray.length(); i++) {
                    JSONObject experimentObject = experimentsJsonArray.getJSONObject(i);
                    String experimentID = experimentObject.getString("experimentID");
                    experiments.put(experimentID, new Experiment(experimentID, experimentObject.getString("variationID"), experimentObject.getString("variationValue")));
                }
            } catch (JSONException e) {
                log.error("Error parsing json: " + experimentsJson, e);
            }
        }
        return experiments;
    }

    /**
     * Array order follows HashMap iteration. A JSONException from put, or a null map, propagates
     * unchecked through sneakyThrow.
     */
    public static String serializeExperiments(HashMap<String, Experiment> experiments) {
        try {
            JSONArray experimentsJsonArray = new JSONArray();
            for (Experiment experiment : experiments.values()) {
                JSONObject experimentObject = new JSONObject();
                experimentObject.put("experimentID", experiment.getExperimentID());
                experimentObject.put("variationID", experiment.getVariationID());
                experimentObject.put("variationValue", experiment.getVariationValue());
                experimentsJsonArray.put(experimentObject);

                log.info("Experiment " + experiment.getExperimentID() + " = " + experiment.getVariationID());
            }
            return experimentsJsonArray.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Serializing first means a failure leaves the stored and cached state unchanged. The given
     * map itself becomes the cache, and callbacks run on this thread while callbacksLock is held.
     */
    public static void setExperiments(HashMap<String, Experiment> _experimentsCache) {
        String serialized = serializeExperiments(_experimentsCache);
        GCState.setExperiments(serialized);
        experimentsCache = _experimentsCache;
        experimentsCacheValue = serialized;
        // The new cache holds no overrides yet, so the next lookup merges them in again.
        overridesCacheValue = "";
        synchronized (callbacksLock) {
            if (callbacks != null) {
                ArrayList<Runnable> callbacksCopy = callbacks;
                // NULL, so we know that all experiments have been resolved.
                callbacks = null;

                // Each queued retry reenters waitFor on this thread, which the reentrant lock
                // allows. Because callbacks is already null, an ID that is still missing resolves
                // to its default instead of being queued again.
                for (Runnable callback: callbacksCopy)
                    callback.run();
            }
        }
    }

    private static void waitForAgain(String experimentID, String defaultVariation, IExperimentCallback callback) {
        waitFor(experimentID, defaultVariation, callback);
    }


    public static Experiment getExperiment(String experimentID) {
        String rawExperiments = GCState.getExperiments();
        String rawExperimentsOverride = GCState.getExperimentsOverride();
        // A change in either string reparses both, base first and then overrides, so with base X=b
        // and override X=c the cache ends with X=c.
        if (!rawExperiments.equals(experimentsCacheValue) || !rawExperimentsOverride.equals(overridesCacheValue)) {
            experimentsCache = parseExperiments(rawExperiments, experimentsCache);
            experimentsCacheValue = rawExperiments;
            experimentsCache = parseExperiments(rawExperimentsOverride, experimentsCache);
            overridesCacheValue = rawExperimentsOverride;
        }
        return experimentsCache.get(experimentID);
    }
    /**
     * A missing experiment or the [control] variation yields defaultVariation: X=c returns c,
     * while X=[control] returns the default.
     */
    public static String get(String experimentID, String defaultVariation) {
        Experiment experiment = getExperiment(experimentID);
        if (experiment == null || experiment.getVariationID().equals("[control]")) {
            return defaultVariation;
        } else {
            return experiment.getVariationID();
        }
    }

    public interface IExperimentCallback {
        void onResolved(String variationID);
    }

    /**
     * Unlike get, this forwards a found variation as it is, [control] included. The callback runs
     * synchronously under callbacksLock, either now or later on the thread that calls
     * setExperiments.
     */
    public static void waitFor(String experimentID, String defaultVariation, IExperimentCallback callback) {
        synchronized (callbacksLock) {
            // Looked up under the lock, so a setExperiments that ends meanwhile is seen here.
            Experiment experiment = getExperiment(experimentID);
            if (experiment != null) {
                // We have something! Just forward the variation, then.
                callback.onResolved(experiment.getVariationID());
            } else if (callbacks == null) {
                // We have nothing. There're no pending callbacks, so default.
                callback.onResolved(defaultVariation);
            } else {
                // Add this callback to a queue, and try again later.
                callbacks.add(() -> waitForAgain(experimentID, defaultVariation, callback));
            }
        }
    }
}
