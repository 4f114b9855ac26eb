/*
 * Sends a password-reset request for a username or other credential and reports the result to the
 * view. A click is validated first, then a background thread looks up and stores the instance URL
 * once, requests the reset, and posts the outcome back to the main thread. Context and service
 * must be attached before any click, because the request path reads the late-initialized fields.
 */
package at.renvevik.mvp.ui.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.core.Configuration
import at.renvevik.model.PasswordResetResponse
import at.renvevik.mvp.contracts.ResetPasswordContract
import at.renvevik.mvp.ui.base.BasePresenter
import at.renvevik.services.RenvevikService
import java.util.concurrent.Executors
import timber.log.Timber

@Deprecated("All logic moved to presentation.welcome.ResetPasswordViewModel")
class ForgotPasswordPresenter : BasePresenter<ResetPasswordContract.View>(), ResetPasswordContract.Presenter {

    /**
     * Set only by attachService. It is read on the worker thread.
     */
    private lateinit var service: RenvevikService
    private lateinit var context: Context
    private lateinit var appConfig: Configuration

    /**
     * The configuration is rebuilt from each attached context and holds the instance_obtained flag
     * across requests.
     */
    override fun attachContext(context: Context) {
        this.context = context
        appConfig = AppConfiguration(context)
    }

    override fun attachService(service: RenvevikService) {
        this.service = service
    }

    override fun onConfirmButtonClick(credential: String?) {
        if (!validateCredential(credential)) {
            view?.showInputError()
            return
        }
        // validateCredential has already ruled out null, so the non-null assertion cannot throw
        // here.
        sendCredential(credential!!)
    }

    private fun validateCredential(credential: String?): Boolean {
        // Empty and whitespace-only input such as "  " fails, as well as null.
        return !credential.isNullOrBlank()
    }

    private fun sendCredential(credential: String) {
        view?.showProgress()

        // A fresh single-thread executor per click. shutdown below still lets this one queued task
        // run, and then the thread ends.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            var response: PasswordResetResponse? = null
            try {
                // Resolve and store the instance URL once before the first request
                if (appConfig.getBoolean("instance_obtained") != true) {
                    val keyObj = service.authenticateAsClient()
                    if (keyObj != null) {
                        val instance = service.getInstanceUrl(keyObj, RenvevikService.GET_INSTANCE_URL_FROM_USERNAME, null, credential)
                        if (instance.isNotEmpty()) {
                            // Only a non-empty URL is stored and marks the lookup as done. An
                            // empty one leaves the flag unset, so the next click tries again.
                            appConfig.setConfigurationWithUrl(instance)
                            appConfig.put("instance_obtained", true)
                        }
                    }
                }
                // A failed or throwing instance lookup skips this request, and the answer stays
                // null.
                if (appConfig.getBoolean("instance_obtained") == true) response = service.requestPasswordReset(credential)
            } catch (e: Exception) {
                Timber.tag("ResetPasswordPresenter").e(e)
            }

            // Возврат в UI поток
            val answer = response
            // The view is touched only on the main looper, and view may be null by then if it was
            // detached.
            Handler(Looper.getMainLooper()).post {
                if (answer == null) {
                    view?.showMessage(R.string.password_reset_request_failed)
                } else {
                    if (!answer.isSuccess) {
                        // Only error code 3210 gets the failure alert. Every other unsuccessful
                        // answer shows the failure message.
                        if (answer.errorCode == 3210) {
                            view?.showAlert(false)
                        } else {
                            view?.showMessage(R.string.password_reset_request_failed)
                        }
                    } else {
                        view?.showAlert(true)
                    }
                }
                // Runs after every branch, so progress is always hidden once the post runs.
                view?.hideProgress()
            }
        }
        executor.shutdown()
    }
}
