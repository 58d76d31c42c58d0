/*
 * Tests the methods the engine calls on a launched GameActivity (network status, music state, URL
 * opening, the critical error dialog), then the expansion-file start-up: how ExpansionFile finds
 * and checks the file in the OBB folder, and which dialog each storage permission result leads to.
 * Each test starts its own activity through LaunchTest.launch and reads results back from
 * Robolectric shadows: the connectivity, audio and application shadows, the started-intent queue
 * and the latest dialog.
 */
package dranozo.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import dranozo.android.lite.ExpansionFile;

import java.io.File;
import java.io.FileOutputStream;

import static dranozo.android.LaunchTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's calls into Java, played on a launched GameActivity, and the
 * expansion-file start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
    /**
     * The permission list handed back with each simulated permission result.
     */
    private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE };

    private static NetworkInfo connected(int type)
    {
        // A connected, available network of the given type, for the connectivity shadow to report
        // as active.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static String message(Dialog dialog)
    {
        // Reads the dialog's message text from its standard message view.
        return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test public void networkStatusIsNoneMobileOrWifi() throws Exception
    {
        GameActivity activity = launch().get();
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));

        connectivity.setActiveNetworkInfo(null);
        // With no active network the status is 1; a mobile network gives 2 and Wi-Fi gives 3.
        assertEquals(1, activity.getNetworkStatus());
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals(2, activity.getNetworkStatus());
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals(3, activity.getNetworkStatus());
    }

    @Test public void otherAudioPlayingIsTheMusicState() throws Exception
    {
        GameActivity activity = launch().get();

        assertFalse(activity.isOtherAudioPlaying());
        // Other audio is reported as playing exactly when the AudioManager says music is active.
        shadowOf(activity.getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(activity.isOtherAudioPlaying());
    }

    @Test public void openURLStartsAViewIntent() throws Exception
    {
        GameActivity activity = launch().get();

        activity.openURL("https://example.org/news");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL becomes the intent's data unchanged.
        assertEquals(Uri.parse("https://example.org/news"), intent.getData());

        // No app on this device handles the URL: the game goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.openURL("https://example.org/news");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void theCriticalErrorDialogEndsTheGameOnOK() throws Exception
    {
        GameActivity activity = launch().get();

        activity.showErrorDialog("Out of memory.");

        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Critical error", ((TextView)dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The message is the error text plus a fixed termination line.
        assertEquals("Out of memory.\nThe game will now terminate.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking OK leads to a RuntimeException carrying the original message, which surfaces
        // when the main looper runs.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("Out of memory.", thrown.getMessage());
    }

    @Test public void theExpansionFileIsFoundInTheObbFolderAndOpened() throws Exception
    {
        // Sets up external storage before the OBB folder is looked up.
        ShadowEnvironment.addExternalDir("storage");
        Context context = RuntimeEnvironment.getApplication();
        // An empty OBB folder gives null, and canOpen rejects both null and a file that does not
        // exist.
        assertNull(ExpansionFile.find(context));
        assertFalse(ExpansionFile.canOpen(null));
        assertFalse(ExpansionFile.canOpen(new File(context.getObbDir(), "missing.obb")));

        File obb = new File(context.getObbDir(), "main.1484430.dranozo.sway.obb");
        // An empty file with this name in the OBB folder is enough for find to return it and
        // canOpen to accept it.
        new FileOutputStream(obb).close();

        assertEquals(obb, ExpansionFile.find(context));
        assertTrue(ExpansionFile.canOpen(obb));
    }

    @Test public void aStorageResultWithNoOpenFileStopsStartUpWithAReason() throws Exception
    {
        GameActivity activity = launch().get();

        // A denial with request code 1 shows the permission reason; a grant while no file can be
        // opened shows a different reason.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Failed to open the expansion file with game data: the application doesn't have the permission to read the file.\n"
            + "The game will now terminate.", message(ShadowDialog.getLatestDialog()));
        activity.onRequestPermissionsResult(1, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("Failed to open the expansion file with game data: permission was granted but the file cannot be opened.\n"
            + "The game will now terminate.", message(ShadowDialog.getLatestDialog()));
        // An empty result array, as when the request is interrupted, is treated like a denial.
        activity.onRequestPermissionsResult(1, STORAGE, new int[0]);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("doesn't have the permission"));
    }
}
