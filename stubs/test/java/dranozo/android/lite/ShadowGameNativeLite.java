package dranozo.android.lite;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static dranozo.android.ShadowGameNative.record;

/**
 * Stand-in for the C++ engine's SDK callbacks: a Robolectric shadow of GameNativeLite that records
 * each call, with its arguments, in ShadowGameNative's list, and prints it.
 */
@Implements(GameNativeLite.class)
public final class ShadowGameNativeLite {
  @Implementation
  protected static void onAdCompleted(long completionId) {
    record("onAdCompleted", completionId);
  }

  @Implementation
  protected static void onGateCompleted(long completionId, boolean success) {
    record("onGateCompleted", completionId, success);
  }

  @Implementation
  protected static void onVolumeChanged() {
    record("onVolumeChanged");
  }
}
