/*
 * Holds the shared launch helper the other tests use to start the app as a device does: the
 * package's launcher intent starts the splash activity, two seconds on the main looper let it
 * finish, and the activity it started is built and set up. The tests check the values onCreate
 * hands to the engine, the order of the first engine calls, and that pressing back during the
 * splash keeps the game from opening. The helpers resolve an activity class from an intent's
 * component name and run Robolectric's full setup on it.
 */
package dranozo.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dranozo.android.lite.SDKWrapper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static dranozo.android.ShadowGameNative.CALLS;
import static dranozo.android.ShadowGameNative.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app starts from its launcher intent, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    /** Starts the launcher activity, lets the 2 s splash pass and brings up the activity it opens. */
    public static ActivityController<GameActivity> launch() throws Exception
    {
        // Clears the shared log first, so each test sees only the calls from its own launch.
        CALLS.clear();
        Activity splash = startSplash().get();
        // The splash finishes after 2 s; the intent it started is then built as the game activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return start(shadowOf(splash).getNextStartedActivity());
    }

    private static ActivityController<Activity> startSplash() throws ClassNotFoundException
    {
        Context context = RuntimeEnvironment.getApplication();
        // The intent the launcher would use, so the test follows whatever activity the manifest
        // marks as the entry point.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException
    {
        Class<T> activityClass = (Class<T>)Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so onCreate and onStart have
        // run when this returns.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    @Test public void launchHandsTheEngineTheDeviceValuesThenStarts() throws Exception
    {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3 << 30 is 3 GiB, 3221225472 bytes, which must reach onCreate as argument 8.
        memoryInfo.totalMem = 3L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);

        GameActivity activity = launch().get();

        List<Object[]> created = calls("onCreate");
        assertEquals(1, created.size());
        Object[] args = created.get(0);
        assertEquals(activity, args[0]);
        assertNull(args[3]);
        assertTrue(args[4] instanceof SDKWrapper);
        // Arguments 5 to 9 are -1, -1, the display density, the total memory and 1.
        assertArrayEquals(new Object[] { -1, -1, activity.getResources().getDisplayMetrics().density, 3L << 30, 1 },
            Arrays.copyOfRange(args, 5, 10));
        // onCreate must be the first engine call and onStart the second.
        assertEquals("onCreate", CALLS.get(0).mName);
        assertEquals("onStart", CALLS.get(1).mName);
    }

    @Test public void backDuringTheSplashOpensNothing() throws Exception
    {
        ActivityController<Activity> splash = startSplash();

        // Back finishes the splash; after it is destroyed, the 2 s timer must not start the game.
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
