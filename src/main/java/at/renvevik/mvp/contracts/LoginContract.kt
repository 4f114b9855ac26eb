/*
 * Defines the login screen's view, which switches the button, field errors and progress, and a
 * presenter that receives a Context and a RenvevikService apart from view attachment.
 */
package at.renvevik.mvp.contracts

import android.content.Context
import at.renvevik.services.RenvevikService

@Deprecated("")
interface LoginContract {

    interface View : BaseContract.View {

        fun changeLoginBtnState(state: Boolean)

        fun showPasswordError()

        fun showLoginError()

        fun showProgress()

        fun hideProgress()
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun attachContext(context: Context)

        fun attachService(service: RenvevikService)

        /**
         * Both arguments are nullable, so the presenter has to accept absent input.
         */
        fun onLoginClick(login: String?, password: String?)

        fun restoreLogin()
    }
}
