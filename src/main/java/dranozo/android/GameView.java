/*
 * SurfaceView that native code draws into, and the point where keyboard, touch and accelerometer
 * input are attached. Surface lifecycle callbacks are passed to GameNative. surfaceRedrawNeeded
 * starts a main-thread loop that draws a frame and reposts itself, and surfaceDestroyed cancels
 * that loop before the native side releases the surface. Display cutout insets become a symmetric
 * safe area for native code. GameActivity reaches the input helpers through setTextInputEnabled
 * and setAccelerometerEnabled.
 */
package dranozo.android;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import dranozo.android.lite.Logger;

/**
 * The SurfaceView that the entire game is drawn into.
 * It requests the native code to draw a frame about every 16 ms,
 * and it also forwards the user input to the native code.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback2
{
    private static final Logger LOG = new Logger(GameView.class.getSimpleName());
    private final Handler mHandler;
    private final KeyboardInput mKeyboard;
    private final TouchInput mTouch;
    private final AccelerometerInput mAccelerometer;

    public GameView(GameActivity activity)
    {
        super(activity.getApplicationContext());
        // The main-looper handler makes doDraw and each native draw call run on the UI thread.
        // removeCallbacksAndMessages(null) clears every pending post on it, which is how the draw
        // loop is stopped.
        mHandler = new Handler(activity.getApplicationContext().getMainLooper());

        mKeyboard = new KeyboardInput(this);
        mTouch = new TouchInput(this);
        mAccelerometer = new AccelerometerInput(this, activity);

        // Registering as Callback2 makes surfaceRedrawNeeded arrive, and that callback starts
        // drawing.
        getHolder().addCallback(this);

        setOnKeyListener(mKeyboard);
        setOnTouchListener(mTouch);
    }

    /* --- DRAW --- */

    @Override public void surfaceRedrawNeeded(@NonNull SurfaceHolder holder)
    {
        // A pending frame of an earlier request is dropped, so only one draw chain runs.
        mHandler.removeCallbacksAndMessages(null);
        doDraw();
    }

    private void doDraw()
    {
        GameNative.onDrawFrame();
        // The 16 ms delay begins after each frame ends, so the period is 16 ms plus the draw time,
        // about 60 frames per second at best.
        mHandler.postDelayed(this::doDraw, 16L);
    }

    /* --- SURFACE --- */

    @Override public void surfaceCreated(@NonNull SurfaceHolder holder)
    {
        Rect frame = holder.getSurfaceFrame();
        LOG.info("surfaceCreated: %dx%d", frame.width(), frame.height());

        GameNative.onSurfaceCreated(holder.getSurface());
    }

    @Override public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height)
    {
        LOG.info("surfaceChanged: %dx%d", width, height);
        GameNative.onSurfaceChanged(width, height);
    }

    @Override public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder)
    {
        LOG.info("surfaceDestroyed");
        // The loop is cancelled first, so no posted onDrawFrame runs after the native surface is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        GameNative.onSurfaceDestroyed();
    }

    /* --- INPUT --- */

    @Override public WindowInsets onApplyWindowInsets(WindowInsets windowInsets)
    {
        int insetHorizontal = 0;
        int insetVertical = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null)
            {
                LOG.info("onApplyWindowInsets: consuming cutout");
                // The larger side is used for both sides. Example: a 120 px left cutout and a 0 px
                // right one give 120 on the left and on the right.
                insetHorizontal = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                insetVertical = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
                // The cutout is removed from the insets handed to the superclass, since the game
                // handles it through the safe area.
                windowInsets = windowInsets.consumeDisplayCutout();
            }
        }
        LOG.info("onApplyWindowInsets: left/right = %d, top/bottom = %d", insetHorizontal, insetVertical);
        // Before Android P, or without a cutout, all four insets are 0.
        GameNative.onSafeAreaChanged(insetHorizontal, insetVertical, insetHorizontal, insetVertical);
        return super.onApplyWindowInsets(windowInsets);
    }

    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Back is caught before the input method sees it, so while text input is on it cancels the
        // input instead of only closing the keyboard. While input is off, onKey returns false and
        // normal Back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return mKeyboard.onKey(this, keyCode, event);
        return super.onKeyPreIme(keyCode, event);
    }

    // From GameActivity

    public void setTextInputEnabled(boolean enable)
    {
        mKeyboard.setEnabled(enable);
    }

    public void setAccelerometerEnabled(boolean enable)
    {
        mAccelerometer.setEnabled(enable);
    }
}
