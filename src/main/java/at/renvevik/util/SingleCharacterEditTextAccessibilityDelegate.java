/*
 * Attached to a single EditText, the delegate handles set-text actions itself and passes every
 * other accessibility action to the default handling.
 */
package at.renvevik.util;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

/**
 * Cuts accessibility set-text input to MAX_LENGTH characters before it reaches the EditText.
 */
public class SingleCharacterEditTextAccessibilityDelegate extends View.AccessibilityDelegate {

    private static final int MAX_LENGTH = 1;

    private EditText editText;

    public SingleCharacterEditTextAccessibilityDelegate(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
        // Only set-text is intercepted; typing through the keyboard does not go through this path.
        if(action == AccessibilityNodeInfo.ACTION_SET_TEXT) {
            // Checks every entry of the arguments rather than one known key, so any text value
            // found there is shortened.
            for (String key: arguments.keySet()) {
                if(arguments.get(key) instanceof CharSequence) {
                    CharSequence text = (CharSequence) arguments.get(key);
                    if (text != null) {
                        // For example, "ab" becomes "a", and an empty text stays empty because min
                        // picks a length of 0. The shortened text is written back into the
                        // arguments.
                        arguments.putCharSequence(key, text.subSequence(0, Math.min(MAX_LENGTH, text.length())));
                        // Sets the field from the shortened value, so the EditText never receives
                        // more than one character this way.
                        editText.setText(arguments.getCharSequence(key));
                    }
                }
            }

            // Reports the action as handled even when no text argument was found, so the default
            // set-text handling never runs.
            return true;
        }
        else {
            return super.performAccessibilityAction(host, action, arguments);
        }
    }
}
