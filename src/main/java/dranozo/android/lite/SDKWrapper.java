/*
 * Forwards game requests to the static DranoZo SDK and logs most of them through the shared
 * Logger. The constructor sets the SDK up for the given activity. Ad and gate requests hand the
 * SDK a callback that passes the caller's completionId back to native code through GameNativeLite,
 * and for gates the success flag as well. Volume and cheat-mode queries read the SDK directly.
 */
package dranozo.android.lite;

import android.app.Activity;

import dranozo.sdk.DranoZo;

public final class SDKWrapper {
  private static final Logger LOG = new Logger("SDKWrapper");

  private static final boolean ACTIVE = true;

  private float mMusicVolume, mSoundVolume;

  public SDKWrapper(Activity activity) {
    mMusicVolume = mSoundVolume = 1.f;

    LOG.debug("DranoZo.setup: active");
    // The SDK is given GameNativeLite.onVolumeChanged, so native code hears of volume changes.
    DranoZo.setup(activity, GameNativeLite::onVolumeChanged);
  }


  public void setIconSize(int size) {
    // Any size other than ICON_Large is logged as SMALL, followed by the raw value.
    LOG.debug("DranoZo.setIconSize: %s (%d)", size == DranoZo.ICON_Large ? "LARGE" : "SMALL", size);
    DranoZo.setIconSize(size);
  }


  public void showAd(String adId, long completionId) {
    // completionId is captured so native code can match this completion to its request.
    DranoZo.AdCompletionCallback callback = () -> {
      GameNativeLite.onAdCompleted(completionId);
    };

    LOG.debug("DranoZo.showAd: %s", adId);
    DranoZo.showAd(adId, callback);
  }


  public void showGate(String gateId, long completionId) {
    DranoZo.GateCompletionCallback callback = (success) -> {
      GameNativeLite.onGateCompleted(completionId, success);
    };

    LOG.debug("DranoZo.showGate: %s", gateId);
    DranoZo.showGate(gateId, callback);
  }


  public float getMusicVolume() {
    return DranoZo.getMusicVolume();
  }


  public void setMusicVolume(float volume) {
    DranoZo.setMusicVolume(volume);
  }


  public float getSoundVolume() {
    return DranoZo.getSoundFxVolume();
  }


  public void setSoundVolume(float volume) {
    DranoZo.setSoundFxVolume(volume);
  }


  public boolean requestReviewIfRelevant() {
    LOG.debug("DranoZo.requestReviewIfRelevant");
    return DranoZo.requestReviewIfRelevant();
  }


  public void logEvent(String category, final int id, final int stage, final int level, final String alpha, final String beta, final String gamma) {
    LOG.debug("DranoZo.logEvent: %s", category);
    DranoZo.logEvent(category, id, stage, level, alpha, beta, gamma);
  }


  public boolean isCheatModeOn() {
    return DranoZo.isCheatMode();
  }
}
