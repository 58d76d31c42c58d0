package dranozo.android;

/**
 * One finger on the screen: its MotionEvent pointer ID and its last position in pixels.
 */
final class Pointer
{
    final int mID;
    float mX;
    float mY;

    Pointer(int id)
    {
        mID = id;
    }
}
