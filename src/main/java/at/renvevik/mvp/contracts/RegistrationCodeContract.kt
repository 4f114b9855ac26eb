/*
 * Defines a registration-key screen whose presenter sends key checks and the next step to a
 * Listener attached and detached separately from the view.
 */
package at.renvevik.mvp.contracts

import at.renvevik.model.KeyRegistrationResponse

@Deprecated("")
interface RegistrationCodeContract {

    interface View : BaseContract.View {

        fun changeRegisterBtnState(state: Boolean)

        fun showError(errorMesId: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun attachListener(listener: Listener)

        fun detachListener()

        fun onRegisterClick(key: String)
    }

    interface Listener {

        /**
         * The result is nullable, while proceedRegistration accepts only a non-null response.
         */
        fun verifyRegistrationKey(key: String): KeyRegistrationResponse?

        fun proceedRegistration(registration: KeyRegistrationResponse)
    }
}
