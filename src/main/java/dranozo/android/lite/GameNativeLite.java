/*
 * Loads the Native library on first use and declares the callbacks Java invokes in it.
 */
package dranozo.android.lite;

final class GameNativeLite {
  static {
    System.loadLibrary("Native");
  }

  static native void onAdCompleted(long completionId);
  static native void onGateCompleted(long completionId, boolean success);
  static native void onVolumeChanged();
}
