/*
 * Extension helpers for Android UI code: toasts, bulk visibility changes, keyboard hiding and
 * layout inflation, all without shared state. The Fragment variants call requireContext or
 * requireActivity, so they throw if the fragment is not attached.
 */
package at.renvevik.extensions

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.toastL(text: String) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
}

fun Fragment.toastL(@StringRes textResId: Int) {
    Toast.makeText(requireContext(), textResId, Toast.LENGTH_LONG).show()
}

fun Fragment.toastSh(text: String) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}

fun Fragment.toastSh(@StringRes textResId: Int) {
    Toast.makeText(requireContext(), textResId, Toast.LENGTH_SHORT).show()
}

/**
 * Null entries are skipped, so views that may be absent can still be passed.
 */
fun Fragment.changeVisibility(visibility: Int, vararg views: View?) {
    views.forEach {
        it?.visibility = visibility
    }
}

fun Fragment.hideKeyboard() {
    val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // The token comes from the fragment's root view and is null when the fragment has no view.
    inputMethodManager?.hideSoftInputFromWindow(view?.rootView?.windowToken, 0)
}

fun Activity.toastL(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Activity.toastSh(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Activity.changeVisibility(visibility: Int, vararg views: View?) {
    views.forEach {
        it?.visibility = visibility
    }
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

/**
 * Unlike show and gone, this needs a non-null receiver, and INVISIBLE keeps the view's layout
 * space.
 */
fun View.hide() {
    this.visibility = View.INVISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * With attachToRoot false, the parent supplies layout params but the caller must add the view.
 */
fun inflateView(parent: ViewGroup, id: Int): View =
  LayoutInflater.from(parent.context).inflate(id, parent, false)
