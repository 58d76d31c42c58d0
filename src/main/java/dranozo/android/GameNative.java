package dranozo.android;

import android.content.res.AssetManager;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dranozo.android.lite.SDKWrapper;

import java.util.ArrayList;

/**
 * GameNative provides methods to interact with native code.
 * All the native methods (i.e. implemented in C++) are declared here.
 * The methods called by the native code (i.e. callbacks) are declared in GameActivity.
 */
final class GameNative
{
    static { System.loadLibrary("Native"); }

    /* --- Activity entry points --- */

    static native void onCreate(
        @NonNull GameActivity activity,
        @NonNull AssetManager assetManager,
        @NonNull String internalDataPath,
        @Nullable String obbFilePath,
        @Nullable SDKWrapper sdk,
        int sampleRate, int framesPerBuffer, float density, long totalRAM, int allowedOrientation
    );
    static native void onStart();
    static native void onStop();
    static native void onDestroy();
    /**
     * Receives degrees from OrientationEventListener (0 to 359, or -1 when unknown) and
     * Configuration.orientation values from onConfigurationChanged.
     */
    static native void onOrientationChanged(int orientation);
    static native void onFocusChanged(boolean focusGained);

    /* --- Surface entry points --- */

    static native void onSurfaceCreated(Surface surface);
    /**
     * Size in pixels, as passed to surfaceChanged.
     */
    static native void onSurfaceChanged(int width, int height);
    static native void onSurfaceDestroyed();
    /**
     * Called from GameView.doDraw on the main thread, about every 16 ms.
     */
    static native void onDrawFrame();

    /* --- Input --- */

    /**
     * @param leftPixels left safe area inset in pixels
     * @param topPixels top safe area inset in pixels
     * @param rightPixels right safe area inset in pixels
     * @param bottomPixels bottom safe area inset in pixels
     */
    static native void onSafeAreaChanged(int leftPixels, int topPixels, int rightPixels, int bottomPixels);
    /**
     * uniqueID is the MotionEvent pointer ID; a later finger can get the same ID after this one is
     * lifted.
     */
    static native void onTouchBegan(int uniqueID, float x, float y);
    /**
     * TouchInput clears and refills this list on the next move event, so its contents hold only
     * during the call.
     */
    static native void onTouchesMoved(@NonNull ArrayList<Pointer> pointers);
    static native void onTouchEnded(int uniqueID, float x, float y);
    static native void onTextInputBegan();
    /**
     * keyType is one of the KEY_ values in KeyboardInput (0 to 4).
     */
    static native void onTextInputKeyDown(int keyType, char character);
    /**
     * accepted is true only when the input was closed with Enter.
     */
    static native void onTextInputEnded(@Nullable String text, boolean accepted);

    /**
     * Received from the accelerometer sensor: the sensor values divided by standard gravity, with the sign inverted.
     */
    static native void onAccelerometerUpdated(float x, float y, float z);
}
