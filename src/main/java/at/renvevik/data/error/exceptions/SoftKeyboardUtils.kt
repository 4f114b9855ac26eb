package at.renvevik.data.error.exceptions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Shows the soft keyboard for the specified `target` view
 */
fun Activity.showKeyboard(target: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(target, 0)
}

fun Context.showKeyboard(target: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(target, 0)
}

/**
 * Shows the soft keyboard for the specified `target` view
 */
@Suppress("DEPRECATION")
fun Context.showKeyboardForced(target: View) {
    // The forced toggle is not given a view, so focus is moved first to make target the one that
    // receives input.
    target.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

/**
 * Hide the soft keyboard
 */
fun Activity.hideKeyboard() {
    // currentFocus may be null; the overload then falls back to the window's soft input mode.
    hideKeyboard(currentFocus)
}

/**
 * Hide the soft keyboard
 */
fun Fragment.hideKeyboard() {
    // Does nothing while the fragment has no activity.
    activity?.hideKeyboard(view)
}

/**
 * Hides the soft keyboard
 */
fun Activity.hideKeyboard(target: View?) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // A view is needed for its window token. Without one, the window mode is set to always hidden,
    // and that mode stays until it is changed.
    if (target != null) {
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    } else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}
