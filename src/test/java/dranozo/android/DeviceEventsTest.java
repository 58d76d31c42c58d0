/*
 * Robolectric tests that launch GameActivity through LaunchTest.launch, clear the shared
 * ShadowGameNative.CALLS log, then play one kind of device event and check the engine calls it
 * produced, by name and argument, in order. The events are lifecycle, focus, configuration and
 * accelerometer changes, surface callbacks, multi-touch gestures, keys during text input, display
 * cutouts and system-bar visibility. The helpers find the GameView, reach the shadow
 * SensorManager, advance the main looper's fake clock and list the recorded call names. An
 * accelerometer must be registered before launch for the activity to find one, and CALLS is
 * cleared after launch so that call indices count from the first event under test.
 */
package dranozo.android;

import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static dranozo.android.LaunchTest.launch;
import static dranozo.android.ShadowGameNative.CALLS;
import static dranozo.android.ShadowGameNative.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device events reach the engine, each started the way the device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest
{
    private static GameView view(GameActivity activity)
    {
        // Relies on the GameView being the first child of the content frame, so it is the view the
        // activity set as its content.
        return (GameView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowSensorManager sensors()
    {
        // The shadow of the application's SensorManager is where the tests register sensors and
        // push readings to any registered listeners.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    private static Sensor addAccelerometer()
    {
        // Robolectric starts with no sensors, so a test that wants readings registers an
        // accelerometer here; the no-accelerometer test skips this to reach the error path.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(sensor);
        return sensor;
    }

    private static void idle(long milliseconds)
    {
        // Advances the main looper's fake clock and runs every posted or delayed task that falls
        // due within that time, which is how frame timers and the 3 s immersive timer are stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    private static List<String> names()
    {
        List<String> names = new ArrayList<>();
        // Keeps the recording order, so a list comparison checks both which calls happened and
        // their sequence.
        for (ShadowGameNative.Call call : CALLS)
            names.add(call.mName);
        return names;
    }

    @Test public void lifeCycleFocusAndOrientationReachTheEngine() throws Exception
    {
        // Registered before launch so that the orientation listener set up during start-up has a
        // sensor to listen to.
        Sensor accelerometer = addAccelerometer();
        ActivityController<GameActivity> controller = launch();
        // Drops the start-up calls, so index 0 below is the first focus change.
        CALLS.clear();

        // Of this sequence only the two focus changes, stop and start reach the log below; pause
        // and resume add no engine calls.
        controller.windowFocusChanged(false).pause().stop().restart().resume().windowFocusChanged(true);
        // A copy of the current configuration with only the orientation changed, so the change
        // delivers ORIENTATION_PORTRAIT as call 4.
        Configuration portrait = new Configuration(controller.get().getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // Upright on its right side: OrientationEventListener turns this reading into 270 degrees.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.81f, 0, 0 }).build());
        // After destroy, this second reading must not add an orientation call: the expected list
        // ends with onDestroy.
        controller.pause().stop().destroy();
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.81f, 0 }).build());

        assertEquals(Arrays.asList("onFocusChanged", "onStop", "onStart", "onFocusChanged", "onOrientationChanged",
            "onOrientationChanged", "onStop", "onDestroy"), names());
        assertArrayEquals(new Object[] { false }, CALLS.get(0).mArgs);
        assertArrayEquals(new Object[] { true }, CALLS.get(3).mArgs);
        assertArrayEquals(new Object[] { Configuration.ORIENTATION_PORTRAIT }, CALLS.get(4).mArgs);
        // Call 5 is the sensor-derived angle, distinct from call 4, which carries the
        // configuration orientation constant.
        assertArrayEquals(new Object[] { 270 }, CALLS.get(5).mArgs);
    }

    @Test public void surfaceEventsReachTheEngineAndFramesFollowEvery16ms() throws Exception
    {
        // The surface callbacks are driven by hand, because Robolectric never creates a real
        // surface.
        GameView view = view(launch().get());
        // Robolectric's holder has no frame; a device's has the surface's size.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
        {
            @Override public Rect getSurfaceFrame()
            {
                return new Rect(0, 0, 1920, 1080);
            }
        };
        // Every callback the GameView registered on its holder gets each event, so the test does
        // not depend on how many there are.
        Set<SurfaceHolder.Callback> callbacks = shadowOf(view).getFakeSurfaceHolder().getCallbacks();
        CALLS.clear();

        for (SurfaceHolder.Callback callback : callbacks)
        {
            // Created, then changed with the size; onSurfaceChanged must carry exactly that 1920
            // by 1080.
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1920, 1080);
            ((SurfaceHolder.Callback2)callback).surfaceRedrawNeeded(holder);
        }
        // The redraw request draws the first frame at once, before any time passes.
        assertEquals(Arrays.asList("onSurfaceCreated", "onSurfaceChanged", "onDrawFrame"), names());
        assertArrayEquals(new Object[] { 1920, 1080 }, CALLS.get(1).mArgs);

        // At 15 ms the next frame is not yet due, so the count stays at 1.
        idle(15);
        assertEquals(1, calls("onDrawFrame").size());
        // 145 more ms brings the clock to 160 ms, with frames due at 16, 32 and so on up to 160:
        // ten more, 11 in all.
        idle(1 + 16 * 9);
        assertEquals(11, calls("onDrawFrame").size());
        // A second request, as after a resize, keeps one frame every 16 ms.
        for (SurfaceHolder.Callback callback : callbacks)
            ((SurfaceHolder.Callback2)callback).surfaceRedrawNeeded(holder);
        // The second request draws one frame at once, and the next 160 ms add ten more: 11 + 1 +
        // 10 = 22, so the earlier timer does not keep running alongside a new one.
        idle(16 * 10);
        assertEquals(22, calls("onDrawFrame").size());

        for (SurfaceHolder.Callback callback : callbacks)
            callback.surfaceDestroyed(holder);
        // After the surface is destroyed, 100 ms of idling adds no frame and the count stays at
        // 22.
        assertEquals(1, calls("onSurfaceDestroyed").size());
        idle(100);
        assertEquals(22, calls("onDrawFrame").size());
    }

    /** One event of the gesture, each pointer given as { id, x, y }. */
    private static MotionEvent touch(int action, float[]... pointers)
    {
        // Each float triple becomes one pointer: element 0 is cast to the pointer id, and elements
        // 1 and 2 are its x and y.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int)pointers[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        // Both down time and event time are 0, with no meta state or buttons, precision 1 on both
        // axes, and device, edge flags, source and flags all 0; only the action and the pointers
        // matter to the view.
        return MotionEvent.obtain(0, 0, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static int pointerAction(int action, int index)
    {
        // Puts the pointer index into the action's index bits; for example, POINTER_DOWN for index
        // 1 becomes 5 | (1 << 8) = 261.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test public void twoFingersDownMoveAndUpReachTheEngine() throws Exception
    {
        GameView view = view(launch().get());
        CALLS.clear();

        // DOWN begins pointer 0 at (10, 20), and POINTER_DOWN at index 1 begins pointer 1 at (30,
        // 40).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 0, 10, 20 }));
        view.dispatchTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), new float[] { 0, 10, 20 }, new float[] { 1, 30, 40 }));
        // Pointer 7 never began, so the single move call carries only pointers 0 and 1, as the
        // assertion on call 2 shows.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 0, 11, 21 }, new float[] { 1, 31, 41 }, new float[] { 7, 50, 60 }));
        // Index 0 is lifted, so pointer 0 ends at its position in this event, (12, 22).
        view.dispatchTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 0), new float[] { 0, 12, 22 }, new float[] { 1, 32, 42 }));
        // An UP for pointer 7, which never began, adds no call.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 7, 50, 60 }));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 1, 33, 43 }));
        // A cancelled gesture ends its fingers where they were last seen.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 2, 5, 6 }));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, new float[] { 2, 7, 8 }));

        assertEquals(Arrays.asList("onTouchBegan", "onTouchBegan", "onTouchesMoved", "onTouchEnded", "onTouchEnded",
            "onTouchBegan", "onTouchEnded"), names());
        // The cancel ends pointer 2 at (5, 6), where its DOWN left it, not at the cancel's (7, 8).
        assertArrayEquals(new Object[] { 2, 5f, 6f }, CALLS.get(6).mArgs);
        assertArrayEquals(new Object[] { 0, 10f, 20f }, CALLS.get(0).mArgs);
        assertArrayEquals(new Object[] { 1, 30f, 40f }, CALLS.get(1).mArgs);
        // The move's only argument is a list of [id, x, y] lists, one for each pointer the engine
        // knows.
        assertEquals(Arrays.asList(Arrays.asList(0, 11f, 21f), Arrays.asList(1, 31f, 41f)), CALLS.get(2).mArgs[0]);
        assertArrayEquals(new Object[] { 0, 12f, 22f }, CALLS.get(3).mArgs);
        assertArrayEquals(new Object[] { 1, 33f, 43f }, CALLS.get(4).mArgs);
    }

    private static void type(View view, int keyCode)
    {
        // Each typed key must be consumed by the view; a key left unconsumed fails the test here.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test public void textInputSendsKeysThenTheTextAcceptedOrCancelled() throws Exception
    {
        GameActivity activity = launch().get();
        GameView view = view(activity);
        InputMethodManager inputMethodManager = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        CALLS.clear();

        // With text input off, the view does not take the key and the engine hears nothing.
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(CALLS.isEmpty());

        // Enabling text input shows the soft keyboard and starts a session, which appears as
        // onTextInputBegan.
        activity.setTextInputEnabled(true);
        assertTrue(shadowOf(inputMethodManager).isSoftInputVisible());
        // A and B arrive as kind 1 with their characters, DEL as kind 2 with a backspace, and
        // ENTER as kind 3 with a newline; Enter then ends the session with "ab" less one deletion,
        // "a", and true, and hides the keyboard.
        type(view, KeyEvent.KEYCODE_A);
        type(view, KeyEvent.KEYCODE_B);
        type(view, KeyEvent.KEYCODE_DEL);
        type(view, KeyEvent.KEYCODE_ENTER);
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());

        activity.setTextInputEnabled(true);
        type(view, KeyEvent.KEYCODE_C);
        // BACK is handled before the input method and consumed: it is sent as kind 4 with an
        // escape character, then ends the session with "c" and false.
        assertTrue(view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        List<String> calls = new ArrayList<>();
        // Call.toString gives the name followed by the bracketed arguments, which lets one list
        // check names and values together.
        for (ShadowGameNative.Call call : CALLS)
            calls.add(call.toString());
        assertEquals(Arrays.asList("onTextInputBegan[]", "onTextInputKeyDown[1, a]", "onTextInputKeyDown[1, b]",
            "onTextInputKeyDown[2, \b]", "onTextInputKeyDown[3, \n]", "onTextInputEnded[a, true]",
            "onTextInputBegan[]", "onTextInputKeyDown[1, c]", "onTextInputKeyDown[4, \u001B]", "onTextInputEnded[c, false]"), calls);
    }

    @Test public void accelerometerReadingsReachTheEngineInGWhileOn() throws Exception
    {
        Sensor accelerometer = addAccelerometer();
        ActivityController<GameActivity> controller = launch();
        GameActivity activity = controller.get();

        // Only this first reading arrives while the accelerometer is on; the reading sent after it
        // is switched off is dropped.
        activity.setAccelerometerEnabled(true);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
        activity.setAccelerometerEnabled(false);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
        // Left on by the engine, it goes off with the activity.
        activity.setAccelerometerEnabled(true);
        // Destroy switches off an accelerometer the engine left on, so the third reading is
        // dropped and exactly one update is counted.
        controller.pause().stop().destroy();
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());

        assertEquals(1, calls("onAccelerometerUpdated").size());
        Object[] g = calls("onAccelerometerUpdated").get(0);
        assertEquals(0f, (float)g[0], 1e-6f);
        assertEquals(0f, (float)g[1], 1e-6f);
        // The reading is passed in units of g with its sign reversed: 9.81 on z becomes -1.
        assertEquals(-1f, (float)g[2], 1e-6f);
    }

    @Test public void aLandscapeNativeDeviceTurnsTheAxes() throws Exception
    {
        Sensor accelerometer = addAccelerometer();
        // Wider than tall at rotation 0.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Real width above real height makes the display landscape at rotation 0.
        display.setRealWidth(1920);
        display.setRealHeight(1080);
        GameActivity activity = launch().get();

        activity.setAccelerometerEnabled(true);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.81f, -4.905f, 0 }).build());

        Object[] g = calls("onAccelerometerUpdated").get(0);
        // On this display the axes turn: -4.905 on y becomes 0.5 on x, and 9.81 on x becomes 1 on
        // y, against the unturned case where z simply flips.
        assertEquals(0.5f, (float)g[0], 1e-6f);
        assertEquals(1f, (float)g[1], 1e-6f);
        assertEquals(0f, (float)g[2], 1e-6f);
    }

    @Test public void aDeviceWithNoAccelerometerLogsAnError() throws Exception
    {
        // No sensor is registered here, so enabling finds no accelerometer, logs exactly one error
        // under its tag and sends nothing.
        launch().get().setAccelerometerEnabled(true);

        assertTrue(calls("onAccelerometerUpdated").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("AccelerometerInput").size());
        assertEquals("[!!!] setEnabled failed because Sensor is null", ShadowLog.getLogsForTag("AccelerometerInput").get(0).msg);
    }

    @Test public void aDisplayCutoutReachesTheEngineAsSymmetricInsets() throws Exception
    {
        GameView view = view(launch().get());
        CALLS.clear();

        // The cutout's insets are 0 left, 30 top, 80 right and 0 bottom.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 30, 80, 0), null, null, null, null);
        view.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());

        assertEquals(Arrays.asList("onSafeAreaChanged"), names());
        // Each axis gets the larger of its two sides on both sides: 80 from left and right, 30
        // from top and bottom.
        assertArrayEquals(new Object[] { 80, 30, 80, 30 }, CALLS.get(0).mArgs);
    }

    @Test public void systemBarsAreHiddenAgain3sAfterTheyComeBack() throws Exception
    {
        View decor = launch().get().getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // After launch the activity has already set the immersive, fullscreen and hide-navigation
        // flags.
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);

        decor.setSystemUiVisibility(0);
        // Clearing the flags and dispatching the change stands in for the bars coming back on a
        // swipe.
        decor.dispatchSystemUiVisibilityChanged(0);
        idle(2999);
        // At 2999 ms the flags are still clear; one more millisecond reaches 3 s, and the delayed
        // task sets them again.
        assertEquals(0, decor.getSystemUiVisibility());
        idle(1);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }
}
