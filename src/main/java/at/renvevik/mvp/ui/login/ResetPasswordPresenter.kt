/*
 * Checks the credential, then runs on a one-off background thread. If the configuration has not
 * yet recorded an instance, it authenticates as a client and looks up and stores the instance URL
 * for the credential, then asks for the password reset. The result is posted back to the main
 * thread and turned into an alert or a toast. attachContext and attachService must both run before
 * onConfirmButtonClick. The view from BasePresenter may be null after detaching, and then the
 * results are dropped.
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

class ResetPasswordPresenter : BasePresenter<ResetPasswordContract.View>(), ResetPasswordContract.Presenter {

    private lateinit var service: RenvevikService

    private lateinit var context: Context
    private lateinit var appConfig: Configuration

    override fun attachContext(context: Context) {
        this.context = context
        // The configuration is built from the context and holds the instance flag and URL that
        // sendCredential reads and writes.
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
        // validateCredential has already rejected null, so the !! cannot throw here.
        sendCredential(credential!!)
    }

    /**
     * null, "" and whitespace-only strings such as "  " are all rejected.
     */
    private fun validateCredential(credential: String?): Boolean = !credential.isNullOrBlank()

    private fun sendCredential(credential: String) {
        view?.showProgress()
        // A new executor is made for each click, and the shutdown below lets the submitted task
        // finish before its thread ends.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            var response: PasswordResetResponse? = null
            try {
                var instanceReady = true
                val obtainedInstance: Boolean? = appConfig.getBoolean("instance_obtained")
                // A missing or false flag starts the lookup. Once it is stored as true, later
                // requests skip straight to the reset.
                if (obtainedInstance == null || !obtainedInstance) {
                    // A null auth result or an empty URL leaves instanceReady false, so no reset
                    // is requested and the user sees the failure toast.
                    val clientAuth = service.authenticateAsClient()
                    clientAuth?.let { authObject ->
                        val instanceUrl = service.getInstanceUrl(authObject, RenvevikService.GET_INSTANCE_URL_FROM_USERNAME, null, credential)
                        if(instanceUrl.isEmpty()) instanceReady = false
                        else {
                            appConfig.setConfigurationWithUrl(instanceUrl)
                            appConfig.put("instance_obtained", true)
                        }
                    } ?: run {
                        instanceReady = false
                    }
                }

                // An exception, including one from reading a lateinit field that was never set, is
                // logged and reported as the generic failure.
                if (instanceReady) response = service.requestPasswordReset(credential)

            } catch (ex: Exception) {
                Timber.tag("ResetPasswordPresenter").e(ex)
                response = null
            }
            // View callbacks touch widgets, so they are posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                // A success shows showAlert(true). A failure with code 3210 shows
                // showAlert(false). Any other failure, or no response at all, shows the failure
                // toast.
                response?.let { res ->
                    if (!res.isSuccess) {
                        // 3210: a password reset is already in process
                        if (res.errorCode == 3210) {
                            view?.showAlert(false)
                        } else view?.showMessage(R.string.password_reset_request_failed)
                    } else view?.showAlert(true)
                } ?: run {
                    view?.showMessage(R.string.password_reset_request_failed)
                }
                // hideProgress runs on every outcome, so the confirm button is enabled again.
                view?.hideProgress()
            }
        }
        executor.shutdown()
    }
}
