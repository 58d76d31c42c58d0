/*
 * Hosts the game in a full-screen GameView and bridges Android to GameNative: lifecycle, focus,
 * configuration and orientation events are forwarded as they arrive, and the public methods after
 * the J2CPP marker are called from native code. Start-up takes one of two paths. With embedded
 * assets, doCreate runs at once. With an expansion file, createWithOBB must first open it,
 * possibly after asking for READ_EXTERNAL_STORAGE, and the answer arrives in
 * onRequestPermissionsResult. doCreate is where GameNative.onCreate gets the audio, memory,
 * density and orientation data, and a missing or unreadable expansion file goes to showErrorDialog
 * instead.
 */
package dranozo.android;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dranozo.android.lite.ExpansionFile;
import dranozo.android.lite.Logger;
import dranozo.android.lite.SDKWrapper;

import java.io.File;
import java.util.Objects;

public class GameActivity extends AppCompatActivity
{
    private static final Logger LOG = new Logger(GameActivity.class.getSimpleName());
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the storage
     * permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Bit flags that getAllowedOrientation combines, so 3 means both orientations.
     */
    private static final int ALLOWED_LANDSCAPE = 1;
    private static final int ALLOWED_PORTRAIT = 2;

    /**
     * Values returned by getNetworkStatus.
     */
    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_NONE = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_WIFI = 3;

    @Nullable private SDKWrapper mSDK;
    @Nullable private ConnectivityManager mConnectivityManager;
    private AudioManager mAudioManager;
    private GameView mView;
    private Handler mHandler;
    /**
     * Set by createWithOBB; it stays null with embedded assets, and doCreate then passes null as
     * the OBB path.
     */
    @Nullable private File mOBB;
    @NonNull private OrientationEventListener mOrientationListener;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mHandler = new Handler(getMainLooper());

        mSDK = new SDKWrapper(this);

        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        // When the bars come back, for example after a swipe from the screen edge, they are hidden
        // again three seconds later on the main looper.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
        {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                mHandler.postDelayed(this::hideSystemUI, 3000);
        });

        mView = new GameView(this);
        setContentView(mView);
        hideSystemUI();

        // Device angle changes are forwarded as they come; the listener is enabled only if the
        // device can detect orientation, and it is disabled in onDestroy.
        mOrientationListener = new OrientationEventListener(getApplicationContext())
        {
            @Override public void onOrientationChanged(int orientation)
            {
                GameNative.onOrientationChanged(orientation);
            }
        };
        if (mOrientationListener.canDetectOrientation())
            mOrientationListener.enable();

        if (BuildConfig.OBB_ENABLED)
        {
            LOG.info("Starting with expansion file");
            createWithOBB();
        }
        else
        {
            LOG.info("Starting with embedded assets");
            doCreate();
        }
    }

    /**
     * Ends in one of three ways. A missing file, or an unreadable file while the permission is
     * already held, shows an error dialog. A readable file starts the game. Otherwise the storage
     * permission is requested, and the decision continues in onRequestPermissionsResult.
     */
    private void createWithOBB()
    {
        mOBB = ExpansionFile.find(getApplicationContext());
        if (mOBB == null)
        {
            showErrorDialog("Could not find the expansion file with game data.");
            return;
        }

        if (ExpansionFile.canOpen(mOBB))
        {
            doCreate();
            return;
        }

        LOG.warn("Could not open the OBB file: trying to request READ_EXTERNAL_STORAGE");
        int status = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission already held, asking again cannot help, so the failure is final.
        if (status == PackageManager.PERMISSION_GRANTED)
        {
            showErrorDialog("Failed to open the expansion file with game data.");
            return;
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        LOG.info("onRequestPermissionsResult: %d", requestCode);
        switch (requestCode)
        {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty result array, as when the request is interrupted, counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                LOG.info("REQUEST_EXTERNAL_STORAGE: granted = %s", granted ? "yes" : "no");
                // The file is checked again whatever the answer; the grant only chooses which
                // error message is shown.
                if (ExpansionFile.canOpen(mOBB))
                    doCreate();
                else if (!granted)
                    showErrorDialog("Failed to open the expansion file with game data: the application doesn't have the permission to read the file.");
                else
                    showErrorDialog("Failed to open the expansion file with game data: permission was granted but the file cannot be opened.");
                break;
        }
    }

    /**
     * Each lookup has a fallback: sampleRate and framesPerBurst stay -1 and totalRAM stays 0 if a
     * lookup fails, and GameNative.onCreate is still called with those values.
     */
    private void doCreate()
    {
        // Get the sample rate and frames per burst of the audio output.
        int sampleRate = -1;
        int framesPerBurst = -1;
        try
        {
            String sampleRateString = mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String framesPerBurstString = mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            // getProperty can return null or a non-number, and parseInt then throws; the catch
            // keeps the -1 defaults. If only the second parse fails, sampleRate keeps its parsed
            // value.
            sampleRate = Integer.parseInt(sampleRateString);
            framesPerBurst = Integer.parseInt(framesPerBurstString);
        }
        catch (Exception e)
        {
            LOG.warn(e, "Failed to get sample rate or frames per burst");
        }

        // Get the total RAM.
        long totalRAM = 0;
        try
        {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            Objects.requireNonNull(activityManager).getMemoryInfo(memoryInfo);
            totalRAM = memoryInfo.totalMem;
        }
        catch (Exception e)
        {
            LOG.warn(e, "Failed to get total memory");
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String obb = mOBB != null ? mOBB.getAbsolutePath() : null;
        // BuildConfig.ORIENTATION is "userLandscape", which yields ALLOWED_LANDSCAPE (1).
        int allowedOrientation = getAllowedOrientation(BuildConfig.ORIENTATION);

        GameNative.onCreate(
            this, getAssets(),
            getFilesDir().getAbsolutePath(), obb,
            mSDK,
            sampleRate, framesPerBurst, metrics.density, totalRAM, allowedOrientation
        );
    }

    @Override protected void onStart()
    {
        super.onStart();
        GameNative.onStart();
    }

    @Override protected void onStop()
    {
        super.onStop();
        GameNative.onStop();
    }

    @Override protected void onDestroy()
    {
        // The orientation listener and the accelerometer are turned off before
        // GameNative.onDestroy, so they stop forwarding input before the native side is torn down.
        mOrientationListener.disable();
        mView.setAccelerometerEnabled(false);
        GameNative.onDestroy();
        super.onDestroy();
    }

    @Override public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        GameNative.onOrientationChanged(newConfig.orientation);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        GameNative.onFocusChanged(hasFocus);
    }

    /** Hides the status and navigation bars (immersive mode). */
    private void hideSystemUI()
    {
        // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden during touch input until the user swipes
        // them in; the visibility listener set in onCreate then hides them again.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Showing the dialog does not stop the game by itself. Only pressing OK does, by throwing a
     * RuntimeException that carries the message from the click handler on the main thread.
     */
    public void showErrorDialog(final String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Critical error").setMessage(message + "\nThe game will now terminate.")
               .setPositiveButton("OK", (dialog, id) ->
               {
                   throw new RuntimeException(message);
               });
        builder.create().show();
    }

    /* --- J2CPP(Java to C++) --- */

    /** Called by C++ to enable or disable the virtual text keyboard. */
    public void setTextInputEnabled(boolean enabled)
    {
        mView.setTextInputEnabled(enabled);
    }

    /** Called by C++ to enable or disable the accelerometer input. */
    public void setAccelerometerEnabled(boolean enable)
    {
        mView.setAccelerometerEnabled(enable);
    }

    public boolean isOtherAudioPlaying()
    {
        return mAudioManager.isMusicActive();
    }

    /**
     * Maps the active network: none, or one not connected, gives NETWORK_NONE; a connected metered
     * network gives NETWORK_MOBILE; an unmetered one gives NETWORK_WIFI. A metered Wi-Fi hotspot
     * therefore reports 2.
     */
    public int getNetworkStatus()
    {
        // Without the connectivity service the state cannot be read, so 0 is returned.
        if (mConnectivityManager == null)
            return NETWORK_UNKNOWN;

        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() ? (mConnectivityManager.isActiveNetworkMetered() ? NETWORK_MOBILE : NETWORK_WIFI) : NETWORK_NONE;
    }

    /**
     * Hands the URL to an app that handles ACTION_VIEW; when there is none, the call only logs a
     * warning, so callers get no failure signal.
     */
    public void openURL(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            LOG.warn(e, "No application can open the URL");
        }
    }

    /**
     * Maps a manifest-style orientation name to the bit flags. The four landscape names give 1 and
     * the four portrait names give 2. Any other name, such as "fullSensor", keeps both flags,
     * giving 3.
     */
    private static int getAllowedOrientation(String orientation)
    {
        int allowedOrientation = ALLOWED_LANDSCAPE | ALLOWED_PORTRAIT;
        switch (orientation)
        {
        case "userLandscape":
        case "sensorLandscape":
        case "landscape":
        case "reverseLandscape":
            allowedOrientation = ALLOWED_LANDSCAPE;
            break;
        case "userPortrait":
        case "sensorPortrait":
        case "portrait":
        case "reversePortrait":
            allowedOrientation = ALLOWED_PORTRAIT;
            break;
        }
        return allowedOrientation;
    }
}
