/*
 * Host callbacks; WelcomeFragment calls all of them except exitButtonPressed.
 */
package at.renvevik.mvp.ui.registration

import android.view.View

interface WelcomeScreenListener {
    fun onLoginBtnClicked()
    fun onRegisterBtnClicked()
    fun onRequireAppClicked()
    fun onHelpBtnClicked()
    fun exitButtonPressed(v: View)
}
