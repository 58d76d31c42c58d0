package dranozo.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's SDK facade (ads, gates, review prompt, analytics, cheat mode, volumes),
 * with only the members that SDKWrapper calls. It holds the two volumes (1.0 at first) and tells the
 * listener given to setup when one changes; an ad completes at once with no ad shown; a gate is not
 * passed; the review prompt is never shown; cheat mode is off; calls are written to the log.
 */
public final class DranoZo {
    private static final String TAG = "DranoZo";

    public static final int ICON_Large = 1;

    public interface AdCompletionCallback {
        void onAdCompleted();
    }

    public interface GateCompletionCallback {
        void onGateCompleted(boolean success);
    }

    private static Runnable volumeListener;
    private static float musicVolume = 1.f;
    private static float soundFxVolume = 1.f;

    public static void setup(Activity activity, Runnable onVolumeChanged) {
        volumeListener = onVolumeChanged;
        Log.i(TAG, "setup: " + activity.getClass().getName());
    }

    public static void setIconSize(int size) {
        Log.i(TAG, "setIconSize: " + size);
    }

    public static void showAd(String adId, AdCompletionCallback callback) {
        Log.i(TAG, "showAd: " + adId + " (no ad shown)");
        callback.onAdCompleted();
    }

    public static void showGate(String gateId, GateCompletionCallback callback) {
        Log.i(TAG, "showGate: " + gateId + " (not passed)");
        callback.onGateCompleted(false);
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static void setMusicVolume(float volume) {
        if (volume != musicVolume) {
            musicVolume = volume;
            volumeListener.run();
        }
    }

    public static float getSoundFxVolume() {
        return soundFxVolume;
    }

    public static void setSoundFxVolume(float volume) {
        if (volume != soundFxVolume) {
            soundFxVolume = volume;
            volumeListener.run();
        }
    }

    public static boolean requestReviewIfRelevant() {
        return false;
    }

    public static void logEvent(String category, int id, int stage, int level, String alpha, String beta, String gamma) {
        Log.i(TAG, "logEvent: " + category + " " + id + " " + stage + " " + level + " " + alpha + " " + beta + " " + gamma);
    }

    public static boolean isCheatMode() {
        return false;
    }
}
