/*
 * Reads the default accelerometer and forwards each reading to GameNative.onAccelerometerUpdated
 * as values in units of g with the sign flipped and the axes remapped to match a portrait-native
 * device. The constructor decides once whether the device is natively portrait. setEnabled
 * registers or unregisters this listener. onSensorChanged then runs for each sensor event while
 * the listener is registered.
 */
package dranozo.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dranozo.android.lite.Logger;

/**
 * AccelerometerInput manages the accelerometer input asynchronously.
 * (see GameNative.onAccelerometerUpdated)
 */
final class AccelerometerInput implements SensorEventListener
{
    private static final Logger LOG = new Logger(AccelerometerInput.class.getSimpleName());

    private final SensorManager mSensorManager;
    @Nullable private final Sensor mSensor;
    /**
     * Set once in the constructor; when false, onSensorChanged swaps the x and y axes.
     */
    private final boolean mNativePortrait;
    private boolean mEnabled;

    AccelerometerInput(GameView view, GameActivity activity)
    {
        mSensorManager = (SensorManager)view.getContext().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;

        // The device is natively portrait unless its current rotation and screen size say otherwise.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final int rotation = display.getRotation();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // getRealMetrics reports the size in the current rotation. A wider-than-tall screen at 0
        // or 180 degrees, such as 1920x1200 at ROTATION_0, therefore means a landscape-native
        // device, and so does a taller-than-wide screen at 90 or 270 degrees.
        final boolean landscapeDevice = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (metrics.widthPixels >= metrics.heightPixels);
        final boolean rotatedLandscapeDevice = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (metrics.widthPixels <= metrics.heightPixels);
        mNativePortrait = !landscapeDevice && !rotatedLandscapeDevice;
    }

    

    /**
     * Registers only on a change from off to on and unregisters only on a change from on to off,
     * so repeated calls with the same value do nothing; without a sensor manager or sensor it
     * stays disabled whatever is asked.
     */
    void setEnabled(boolean enabled)
    {
        if (mSensorManager == null)
        {
            mEnabled = false;
            LOG.error("setEnabled failed because SensorManager is null");
            return;
        }
        else if (mSensor == null)
        {
            mEnabled = false;
            LOG.error("setEnabled failed because Sensor is null");
            return;
        }

        if (enabled && !mEnabled)
        {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
            mEnabled = true;
        }
        else if (!enabled && mEnabled)
        {
            mSensorManager.unregisterListener(this);
            mEnabled = false;
        }
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override public void onSensorChanged(@NonNull SensorEvent event)
    {
        float x, y, z;
        if (mNativePortrait)
        {
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
        }
        else
        {
            // Landscape-native axes are turned by 90 degrees: the device's y becomes x and its
            // negated x becomes y.
            x = event.values[1];
            y = -event.values[0];
            z = event.values[2];
        }

        final float gravity = 9.81f;
        // Dividing by 9.81 and negating maps a device lying face up, with values (0, 0, 9.81), to
        // (0, 0, -1).
        GameNative.onAccelerometerUpdated(-x / gravity, -y / gravity, -z / gravity);
    }
}
