package dranozo.android;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import dranozo.android.lite.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TouchInput manages the multi-touch input.
 * It turns android.view.MotionEvent into the Pointer class,
 * and sends it to C++ through the GameNative.onTouch* methods.
 */
final class TouchInput implements View.OnTouchListener
{
    private static final Logger LOG = new Logger(TouchInput.class.getSimpleName());
    private final GameView mView;
    /**
     * Reused on every move event and passed straight to native code.
     */
    private final ArrayList<Pointer> mPointers;
    private final HashMap<Integer, Pointer> mPointerByID;

    TouchInput(GameView view)
    {
        mView = view;
        mPointers = new ArrayList<>();
        mPointerByID = new HashMap<>();
    }

    @Override public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
        // The first finger and later fingers are handled the same way.
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
            onPointerDown(event);
            break;

        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            onPointerUp(event);
            break;

        case MotionEvent.ACTION_MOVE:
            onPointerMove(event);
            break;

        // A cancelled gesture ends each finger still down at its last position.
        case MotionEvent.ACTION_CANCEL:
            for (Pointer pointer : mPointerByID.values())
                GameNative.onTouchEnded(pointer.mID, pointer.mX, pointer.mY);
            mPointerByID.clear();
            break;

        // Other actions send nothing to native code.
        default:
            break;
        }
        // Always true, so the view keeps receiving the later events of the gesture.
        return true;
    }

    private void onPointerDown(@NonNull MotionEvent event)
    {
        // This is a new finger down, so add the pointer to the ID to pointer map.
        final int actionIndex = event.getActionIndex();
        final int pointerID = event.getPointerId(actionIndex);
        Pointer pointer = new Pointer(pointerID);

        // Get the x, y location of pointer.
        pointer.mX = event.getX(actionIndex);
        pointer.mY = event.getY(actionIndex);

        // Add the pointer to the hashmap (key of pointerID -> value of pointer)
        mPointerByID.put(pointerID, pointer);

        // Call the cpp method with the new pointer.
        GameNative.onTouchBegan(pointer.mID, pointer.mX, pointer.mY);
    }

    private void onPointerMove(MotionEvent event)
    {
        mPointers.clear();
        // Pointers with no down entry are skipped.
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            int pointerID = event.getPointerId(i);
            Pointer pointer = mPointerByID.get(pointerID);
            if (pointer != null)
            {
                // Get the x, y location of pointer and add it to "pointers"
                pointer.mX = event.getX(i);
                pointer.mY = event.getY(i);
                mPointers.add(pointer);
            }
        }
        GameNative.onTouchesMoved(mPointers);
    }

    private void onPointerUp(@NonNull MotionEvent event)
    {
        // Index and ID of the pointer that went up.
        final int actionIndex = event.getActionIndex();
        final int pointerID = event.getPointerId(actionIndex);

        Pointer pointer = mPointerByID.get(pointerID);
        // An up event for an unknown ID is ignored.
        if (pointer == null)
            return;

        // Get the x, y location of pointer.
        final float x = event.getX(actionIndex);
        final float y = event.getY(actionIndex);
        GameNative.onTouchEnded(pointer.mID, x, y);

        // Remove the pointer from the hashtable
        mPointerByID.remove(pointerID);
    }
}
