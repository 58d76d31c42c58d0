/*
 * Turns keyboard events into a text-input session for native code. setEnabled(true) focuses the
 * view and shows the soft keyboard; only if the keyboard appears does it clear the buffer and call
 * GameNative.onTextInputBegan. While the session is enabled, onKey turns each key-down into a key
 * type and character, sends them through GameNative.onTextInputKeyDown, and mirrors the typed text
 * in mTextBuffer. Enter or Back ends the session through setEnabled(false), which hides the
 * keyboard and sends the buffer with the mAccepted flag to GameNative.onTextInputEnded.
 */
package dranozo.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import dranozo.android.lite.Logger;

/**
 * KeyboardInput manages the text input from the native code.
 * (see GameNative.onTextInputXYZ)
 */
final class KeyboardInput implements View.OnKeyListener
{
    private static final Logger LOG = new Logger(KeyboardInput.class.getSimpleName());
    private static final boolean DEBUG_KEY_EVENTS = false;
    
    private final GameView mView;
    private final InputMethodManager mInputMethodManager;
    private final StringBuilder mTextBuffer;
    private boolean mEnabled;
    /**
     * True only once Enter ends the session; Back or an outside setEnabled(false) leaves it false,
     * so the text is then sent as not accepted.
     */
    private boolean mAccepted;

    KeyboardInput(GameView view)
    {
        mView = view;
        mInputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mTextBuffer = new StringBuilder();
    }

    // Key types sent to the native code.
    private static final int KEY_UNKNOWN = 0;
    private static final int KEY_CHARACTER = 1;
    private static final int KEY_BACKSPACE = 2;
    private static final int KEY_ACCEPT = 3;
    private static final int KEY_CANCEL = 4;

    /**
     * Control characters sent with the matching non-character key types in place of the event's
     * own character.
     */
    private static final int KEY_CHAR_BACKSPACE = '\b';
    private static final int KEY_CHAR_ACCEPT = '\n';
    private static final int KEY_CHAR_CANCEL = '\u001B';

    /** Forwards the key events to the native code while the text input is enabled. */
    @Override @SuppressWarnings("deprecation")
    public boolean onKey(View view, int keyCode, @NonNull KeyEvent event)
    {
        // Returning false while disabled leaves the key to the view's normal handling.
        if (!mEnabled)
            return false;

        if (DEBUG_KEY_EVENTS)
        {
            LOG.debug("::onKey: %d %s %d (Unicode = U+%04X '%c')",
                keyCode, describeKeyEvent(event), event.getRepeatCount(),
                event.getUnicodeChar(), event.getUnicodeChar()
            );
        }

        // Only ACTION_DOWN and ACTION_MULTIPLE events are dispatched; ACTION_UP and any other
        // action fall through but are still reported as consumed.
        switch (event.getAction())
        {
        case KeyEvent.ACTION_DOWN:
            {
                dispatchKeyDown(keyCode, (char)event.getUnicodeChar());
                break;
            }
        case KeyEvent.ACTION_MULTIPLE:
            {
                // A KEYCODE_UNKNOWN multiple event carries a whole string, and each of its
                // characters goes through the default branch of dispatchKeyDown. Otherwise the
                // same key is repeated getRepeatCount() times, stopping early once Enter or Back
                // disables the input, so a repeated Enter ends the session after its first copy.
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
                {
                    // meaningful string in event.getCharacters()
                    String s = event.getCharacters();
                    for (int i = 0; i < s.length(); i++)
                        dispatchKeyDown(KeyEvent.KEYCODE_UNKNOWN, s.charAt(i));
                }
                else
                {
                    // repetition of keyCode, once per repeat while the input stays on
                    for (int i = 0; i < event.getRepeatCount() && mEnabled; i++)
                        dispatchKeyDown(keyCode, (char)event.getUnicodeChar());
                }
                break;
            }
        }

        return true;
    }

    /**
     * Native code is told of the key before any disable, so onTextInputKeyDown for Enter or Back
     * always comes before onTextInputEnded. Typing a, b, Backspace, Enter leaves the buffer as "a"
     * and ends with accepted true.
     */
    private void dispatchKeyDown(int keyCode, char character)
    {
        boolean disable = false;
        int key = KEY_UNKNOWN;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DEL:
            {
                // Backspace on an empty buffer is still reported to native code.
                if (mTextBuffer.length() > 0)
                    mTextBuffer.setLength(mTextBuffer.length() - 1);
                key = KEY_BACKSPACE;
                character = KEY_CHAR_BACKSPACE;
                break;
            }
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
            {
                mAccepted = true;
                disable = true;
                key = KEY_ACCEPT;
                character = KEY_CHAR_ACCEPT;
                break;
            }
        case KeyEvent.KEYCODE_BACK:
            {
                mAccepted = false;
                disable = true;
                key = KEY_CANCEL;
                character = KEY_CHAR_CANCEL;
                break;
            }
        default:
            {
                // getUnicodeChar gives 0 for keys without a character, such as arrows; these are
                // sent as KEY_UNKNOWN with character 0 and are not buffered.
                if (character != 0)
                {
                    mTextBuffer.append(character);
                    key = KEY_CHARACTER;
                }
                break;
            }
        }

        GameNative.onTextInputKeyDown(key, character);

        if (disable)
            setEnabled(false);
    }

    /** Enables or disables the keyboard. */
    void setEnabled(boolean enable)
    {
        if (mInputMethodManager == null)
        {
            mEnabled = false;
            LOG.error("setEnabled failed because InputMethodManager is null");
            return;
        }

        // Both branches act only on a change of state, so repeated calls with the same value are
        // ignored.
        if (enable && !mEnabled)
        {
            LOG.debug("setTextInputEnabled: showing the keyboard");
            mView.setFocusable(true);
            mView.setFocusableInTouchMode(true);
            // The view must be focusable and focused for the soft keyboard to target it; a failed
            // focus request is only logged, and showing the keyboard is still tried.
            if (!mView.requestFocus())
                LOG.warn("setTextInputEnabled: failed to get focus");

            // Show the keyboard.
            mEnabled = mInputMethodManager.showSoftInput(mView, 0);

            // mEnabled follows whether the keyboard was actually shown; if it was not, no session
            // begins and the buffer is left as it is.
            if (mEnabled)
            {
                mAccepted = false;
                mTextBuffer.setLength(0);
                GameNative.onTextInputBegan();
            }
        }
        else if (!enable && mEnabled)
        {
            LOG.debug("setTextInputEnabled: hiding the keyboard (buffer = '%s')", mTextBuffer);

            // Hide the keyboard.
            mEnabled = false;
            // mEnabled is cleared before the keyboard is hidden and the text is sent, so a
            // re-entrant call made during onTextInputEnded sees the input as already off.
            mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);

            // Send the input to the game.
            GameNative.onTextInputEnded(mTextBuffer.toString(), mAccepted);
            // The buffer and flag are reset only after the text is sent, leaving the next session
            // to start empty.
            mTextBuffer.setLength(0);
            mAccepted = false;
        }
    }

    /**
     * Used only for debug logging; an unlisted action appears as its number.
     */
    private static String describeKeyEvent(@NonNull KeyEvent event)
    {
        switch (event.getAction())
        {
        case KeyEvent.ACTION_DOWN:
            return "ACTION_DOWN";
        case KeyEvent.ACTION_UP:
            return "ACTION_UP";
        case KeyEvent.ACTION_MULTIPLE:
            return "ACTION_MULTIPLE";
        default:
            return Integer.toString(event.getAction());
        }
    }
}
