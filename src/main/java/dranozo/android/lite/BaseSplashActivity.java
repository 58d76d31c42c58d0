/*
 * Shows a splash screen for two seconds, then starts the activity whose Intent a subclass returns
 * from getLaunchIntent and finishes itself.
 */
package dranozo.android.lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseSplashActivity extends AppCompatActivity {
  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler.postDelayed(this::launch, 2000);
  }

  @Override
  protected void onDestroy() {
    // Leaving or recreating the splash drops its pending launch.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void launch() {
    startActivity(getLaunchIntent());
    // Finishing removes the splash from the back stack, so Back does not return to it.
    finish();
  }

  protected abstract Intent getLaunchIntent();
}
