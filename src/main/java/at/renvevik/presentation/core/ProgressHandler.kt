/*
 * A contract for components that can show and hide a progress indicator.
 */
package at.renvevik.presentation.core

interface ProgressHandler {
    fun showProgress()

    fun hideProgress()
}
