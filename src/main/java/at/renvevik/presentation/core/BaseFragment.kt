/*
 * An abstract Hilt fragment that is built with a layout resource and passes the created view to
 * subclasses through onViewReady. It hides the keyboard in a message posted to the view and again
 * when the fragment is destroyed.
 */
package at.renvevik.presentation.core

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import at.renvevik.data.error.exceptions.hideKeyboard
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
abstract class BaseFragment(
    @LayoutRes
    val layoutResId: Int,
    val requestedImageHeader: Boolean = false,
) : Hilt_BaseFragment(layoutResId) {
    var isDialogMessageShowing = false

    override fun onDestroy() {
        hideKeyboard()
        super.onDestroy()
    }

    abstract fun onViewReady(
        inflatedView: View,
        args: Bundle?,
    )

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses receive the saved state here, which is null when the fragment is first
        // created.
        onViewReady(view, savedInstanceState)

        // Posting defers the call until the view's message queue runs it, after onViewReady has
        // finished.
        view.post {
            hideKeyboard()
        }
    }
}
