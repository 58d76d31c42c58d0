package dranozo.sdk.utilities;

/**
 * The SDK's log, written through android.util.Log under one tag.
 */
public class Log {
    private final String tag;

    public Log(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        android.util.Log.i(tag, message);
    }

    public void error(String message, Throwable cause) {
        android.util.Log.e(tag, message, cause);
    }
}
