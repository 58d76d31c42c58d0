/*
 * Supplies the base splash screen with the intent it opens next: GameActivity in this app.
 */
package dranozo.sway;

import android.content.Intent;

import dranozo.android.GameActivity;
import dranozo.android.lite.BaseSplashActivity;

public final class SplashActivity extends BaseSplashActivity {
  @Override
  protected Intent getLaunchIntent() {
    return new Intent(this, GameActivity.class);
  }
}
