/*
 * Drives the sign-in screen. It checks the typed credentials, runs the network sign-in on a
 * one-off background thread and posts the outcome back to the main thread, where the view is
 * updated or the main activity is started. attachContext must run before login or restoreLogin,
 * because it creates the stored configuration that every step reads and writes. attachService
 * supplies the service that every request goes through. The background steps read these fields at
 * the moment they run, so clearing them in onDetachView turns the remaining null-safe calls into
 * no-ops.
 */
package at.renvevik.mvp.ui.login

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.core.Configuration
import at.renvevik.db.DB
import at.renvevik.model.Person
import at.renvevik.mvp.contracts.LoginContract
import at.renvevik.mvp.ui.base.BasePresenter
import at.renvevik.services.RenvevikService
import org.json.JSONObject
import timber.log.Timber
import java.util.HashSet
import java.util.concurrent.Executors

@Deprecated(message = "Logic moved to at.renvevik.presentation.login.LoginViewModel")
class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {
    private var appConfig: Configuration? = null
    private var service: RenvevikService? = null
    private var context: Context? = null

    override fun attachService(service: RenvevikService) {
        this.service = service
    }

    override fun onDetachView() {
        super.onDetachView()
        this.context = null
        this.appConfig = null
        this.service = null
    }

    /**
     * Signs in again with the credentials the last successful login saved. It does nothing if
     * either value is missing or empty, which includes the case where no context has been attached
     * yet.
     */
    override fun restoreLogin() {
        val email: String? = appConfig?.get("username")
        val password: String? = appConfig?.get("password")
        if (email != null && email.isNotEmpty() && password != null && password.isNotEmpty()) {
            login(email, password)
        }
    }

    override fun attachContext(context: Context) {
        this.context = context
        this.appConfig = AppConfiguration(context)
    }

    /**
     * The login is checked first, so when both fields are blank only the login error is shown. The
     * non-null assertions below hold because both validators reject null.
     */
    override fun onLoginClick(login: String?, password: String?) {
        if (!validateLogin(login)) {
            this.view?.showLoginError()
            return
        }
        if (!validatePassword(password)) {
            this.view?.showPasswordError()
            return
        }
        this.login(login!!, password!!)
    }

    private fun validateLogin(email: String?): Boolean {
        return !email.isNullOrBlank()
    }

    private fun validatePassword(password: String?): Boolean {
        return !password.isNullOrBlank()
    }

    /**
     * Disables the button and shows progress before the work starts. The block posted at the end
     * undoes both on every outcome.
     */
    private fun login(email: String, password: String) {
        this.view?.changeLoginBtnState(false)
        this.view?.showProgress()
        // A new single-thread executor is created for each attempt. Calling shutdown right after
        // execute still lets the queued task run to completion, then releases the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // true = logged in, false = rejected, null = request failed
            var success: Boolean? = true
            // The instance URL lookup runs only until a URL has once been stored. A missing flag
            // counts as not obtained.
            val instanceObtained: Boolean? = appConfig?.getBoolean("instance_obtained")
            try {
                if (instanceObtained == null || !instanceObtained) {
                    val data: JSONObject? = service?.authenticateAsUser(email, password)
                    if (data != null) {
                        val instanceUrl: String? = service?.getInstanceUrl(data, RenvevikService.GET_INSTANCE_URL_FROM_CURRENT_USER, null, null)
                        // An empty or missing URL counts as a rejected login rather than a failed
                        // request.
                        if (instanceUrl == null || instanceUrl.isEmpty()) {
                            success = false
                        } else {
                            appConfig?.setConfigurationWithUrl(instanceUrl)
                            appConfig?.put("instance_obtained", true)
                        }
                    } else {
                        success = false
                    }
                }
                // success is still true or false at this point, so the assertion cannot fail; null
                // is assigned only further down.
                if (success!!) {
                    success = service?.login(email, password, true) ?: false
                    if (success!!) {
                        // Credentials are saved only after the service accepts them, so
                        // restoreLogin never replays a rejected pair.
                        appConfig?.deleteTimestamps()
                        appConfig?.put("username", email)
                        appConfig?.put("password", password)
                        // From here on, a missing user, role set or module set marks the request
                        // as failed rather than rejected and skips the remaining steps.
                        val self: Person? = service?.self
                        if (self == null) {
                            success = null
                        } else {
                            appConfig?.put("user_id", self.id)
                            val roles: HashSet<String>? = service?.roles
                            if (roles == null) {
                                success = null
                            } else {
                                val db = DB.getInstance(context)
                                db.updateUserRoles(roles)
                                val modules: HashSet<String>? = service?.modules
                                if (modules == null) {
                                    success = null
                                } else {
                                    // Students never get the ptd module stored. For example, roles
                                    // {student} with modules {ptd, x} stores just {x}.
                                    if (roles.contains("student")) {
                                        modules.remove("ptd")
                                    }
                                    db.updateModules(modules)
                                    service?.updateUserEmail()
                                    service?.updateBranding()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception is reported as a failed request, even after some values have
                // already been stored.
                Timber.tag(LoginPresenter::class.java.simpleName).e(e)
                success = null
            }
            // View and activity calls must run on the main thread, so the result is handed to the
            // main looper.
            Handler(Looper.getMainLooper()).post {
                if (success == null) {
                    this.view?.showMessage(R.string.login_request_failed)
                } else if (success == true) {
                    appConfig?.put("loggedin", "true")
                    if (context != null) {
                        val intent = Intent(context, MainActivity::class.java)
                        // Clearing the task keeps the back button from returning to the login
                        // screen. The new-task flag is required because the stored context is not
                        // necessarily an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        context!!.startActivity(intent)
                    }
                } else {
                    this.view?.showMessage(R.string.error_login_failed)
                }
                this.view?.changeLoginBtnState(true)
                this.view?.hideProgress()
            }
        }
        executor.shutdown()
    }
}
