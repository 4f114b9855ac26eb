/*
 * Defines the password-reset screen's view, presenter and a Listener for returning to login, with
 * the presenter taking its Context and service apart from the view.
 */
package at.renvevik.mvp.contracts

import android.content.Context
import at.renvevik.services.RenvevikService

@Deprecated("")
interface ResetPasswordContract {

    interface View : BaseContract.View {

        fun showInputError()

        fun showProgress()

        fun hideProgress()

        /**
         * ForgotPasswordPresenter passes true for a successful answer and false for one error
         * code.
         */
        fun showAlert(success: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun attachContext(context: Context)

        fun attachService(service: RenvevikService)

        fun onConfirmButtonClick(credential: String?)
    }

    interface Listener {
        fun showLoginScreen()
    }
}
