/*
 * Declares the settings screen's MVP contract. The presenter takes user actions from the View and
 * pushes display updates back through it. Navigation, language changes, the storage screen and
 * sending feedback with a log file path go out through the Listener passed to
 * onFirstTimeViewCreated.
 */
package at.renvevik.mvp.contracts.settings

import android.content.Context

import at.renvevik.mvp.contracts.BaseContract

import java.util.Locale

interface SettingsContract {
    interface View : BaseContract.View {
        fun showVersion(version: String)
        fun showAssignButton()
        fun showFeedbackDialog(userEmail: String)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun onFirstTimeViewCreated(context: Context, callback: Listener)
        fun onAssignChildClick()
        fun onChangePasswordClick()
        fun onChangeLanguageClick(locale: Locale)
        fun onStorageUsageClick()
        fun onGiveFeedbackClick()
        fun onSendFeedbackClick(email: String, message: String)
    }

    /**
     * The host implements this; its methods are the presenter's only route to work beyond the
     * settings view.
     */
    interface Listener {
        fun onShowAssignAdditionalChild()
        fun onShowChangePasswordForm()
        fun onChangeLanguageClicked(locale: Locale)
        fun showDataUsageScreen()
        fun sendBugMessage(
            recipientEmail: String,
            feedback: String,
            logFileRelativePath: String
        )
    }
}
