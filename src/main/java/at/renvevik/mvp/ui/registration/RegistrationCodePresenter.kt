/*
 * Checks a registration key's length, then asks the listener to verify it on a background thread.
 * Back on the main thread, it either reports an incorrect key or lets the listener continue
 * registration.
 */
package at.renvevik.mvp.ui.registration

import android.os.Handler
import android.os.Looper
import at.renvevik.R
import at.renvevik.model.KeyRegistrationResponse
import at.renvevik.mvp.contracts.RegistrationCodeContract
import at.renvevik.mvp.ui.base.BasePresenter
import java.util.concurrent.Executors

@Deprecated(message = "Use presentation.registration.RegistrationCodeViewModel")
class RegistrationCodePresenter : BasePresenter<RegistrationCodeContract.View>(), RegistrationCodeContract.Presenter {
    private var listener: RegistrationCodeContract.Listener? = null

    override fun onRegisterClick(key: String) {
        // The button stays disabled until the check finishes and is re-enabled on every path.
        this.view?.changeRegisterBtnState(false)
        // Keys shorter than five characters, such as 1234, are rejected without a request.
        if (key.length < 5) {
            this.view?.showError(R.string.error_too_short_registration_key)
            this.view?.changeRegisterBtnState(true)
            return
        }
        val executor = Executors.newSingleThreadExecutor()
        executor.execute({
            // A null response, including the case where no listener is attached, is treated as an
            // incorrect key.
            val keyResponse: KeyRegistrationResponse? = listener?.verifyRegistrationKey(key)
            Handler(Looper.getMainLooper()).post({
                if (keyResponse == null) {
                    this.view?.showMessage(R.string.error_incorrect_registration_key)
                } else {
                    listener?.proceedRegistration(keyResponse)
                }
                this.view?.changeRegisterBtnState(true)
            })
        })
        executor.shutdown()
    }

    override fun attachListener(listener: RegistrationCodeContract.Listener) {
        this.listener = listener
    }

    override fun detachListener() {
        this.listener = null
    }
}
