package dranozo.sdk;

/**
 * The stored experiment results, as the JSON text that GCExperiments reads and writes.
 */
public class GCState {
    private static String experiments = "";

    public static String getExperiments() {
        return experiments;
    }

    /** No overrides are set in this build. */
    public static String getExperimentsOverride() {
        return "";
    }

    public static void setExperiments(String experiments) {
        GCState.experiments = experiments;
    }
}
