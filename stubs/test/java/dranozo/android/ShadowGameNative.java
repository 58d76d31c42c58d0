/*
 * Under Robolectric, each GameNative method shadowed here runs only its @Implementation body, so a
 * call returns without reaching engine code and leaves only a Call entry in the static CALLS list,
 * which tests filter through calls(name). Argument arrays are kept as passed, except the
 * touch-move pointers, which are copied.
 */
package dranozo.android;

import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dranozo.android.lite.SDKWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the C++ engine (the native library "Native"): a Robolectric shadow of GameNative
 * that records each call it receives, in order, with its arguments, and prints it. It invents no
 * game behaviour. ShadowGameNativeLite records into the same list.
 */
@Implements(GameNative.class)
public final class ShadowGameNative
{
    /** One call to the engine: the native method's name and its arguments. */
    public static final class Call
    {
        public final String mName;
        public final Object[] mArgs;

        Call(String name, Object[] args)
        {
            mName = name;
            mArgs = args;
        }

        @Override public String toString()
        {
            return mName + Arrays.deepToString(mArgs);
        }
    }

    public static final List<Call> CALLS = new ArrayList<>();

    public static void record(String name, Object... args)
    {
        Call call = new Call(name, args);
        CALLS.add(call);
        System.out.println("engine <- " + call);
    }

    /** The arguments of each recorded call with this name, in order. */
    public static List<Object[]> calls(String name)
    {
        List<Object[]> found = new ArrayList<>();
        for (Call call : CALLS)
            if (call.mName.equals(name))
                found.add(call.mArgs);
        return found;
    }

    @Implementation protected static void onCreate(GameActivity activity, AssetManager assetManager, String internalDataPath, String obbFilePath,
            SDKWrapper sdk, int sampleRate, int framesPerBuffer, float density, long totalRAM, int allowedOrientation)
    {
        record("onCreate", activity, assetManager, internalDataPath, obbFilePath, sdk, sampleRate, framesPerBuffer, density, totalRAM, allowedOrientation);
    }

    @Implementation protected static void onStart() { record("onStart"); }
    @Implementation protected static void onStop() { record("onStop"); }
    @Implementation protected static void onDestroy() { record("onDestroy"); }
    @Implementation protected static void onOrientationChanged(int orientation) { record("onOrientationChanged", orientation); }
    @Implementation protected static void onFocusChanged(boolean focusGained) { record("onFocusChanged", focusGained); }

    @Implementation protected static void onSurfaceCreated(Surface surface) { record("onSurfaceCreated", surface); }
    @Implementation protected static void onSurfaceChanged(int width, int height) { record("onSurfaceChanged", width, height); }
    @Implementation protected static void onSurfaceDestroyed() { record("onSurfaceDestroyed"); }
    @Implementation protected static void onDrawFrame() { record("onDrawFrame"); }

    @Implementation protected static void onSafeAreaChanged(int leftPixels, int topPixels, int rightPixels, int bottomPixels)
    {
        record("onSafeAreaChanged", leftPixels, topPixels, rightPixels, bottomPixels);
    }

    @Implementation protected static void onTouchBegan(int uniqueID, float x, float y) { record("onTouchBegan", uniqueID, x, y); }

    /** The list is refilled on the next move, so each pointer is recorded as [id, x, y]. */
    @Implementation protected static void onTouchesMoved(ArrayList<Pointer> pointers)
    {
        List<List<Object>> copy = new ArrayList<>();
        for (Pointer pointer : pointers)
            copy.add(Arrays.asList(pointer.mID, pointer.mX, pointer.mY));
        record("onTouchesMoved", copy);
    }

    @Implementation protected static void onTouchEnded(int uniqueID, float x, float y) { record("onTouchEnded", uniqueID, x, y); }
    @Implementation protected static void onTextInputBegan() { record("onTextInputBegan"); }
    @Implementation protected static void onTextInputKeyDown(int keyType, char character) { record("onTextInputKeyDown", keyType, character); }
    @Implementation protected static void onTextInputEnded(String text, boolean accepted) { record("onTextInputEnded", text, accepted); }
    @Implementation protected static void onAccelerometerUpdated(float x, float y, float z) { record("onAccelerometerUpdated", x, y, z); }
}
