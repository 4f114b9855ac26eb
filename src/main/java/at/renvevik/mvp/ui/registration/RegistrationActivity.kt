/*
 * Hosts the registration flow in a navigation graph and serves the calls its fragments make to the
 * backend. On creation it sets the layout, starts an asynchronous security-provider update and
 * binds the service. It then picks the graph's first screen: the relogin screen when both redirect
 * web-instance values are non-blank, otherwise the welcome screen. Each listener method wraps one
 * call on renvevikService and turns any exception into a logged null. When registration finishes,
 * signUpComplete logs in on a background thread, stores the user's data and posts the outcome to
 * the main thread. Provider-install results set a retry flag that onPostResume consumes.
 */
package at.renvevik.mvp.ui.registration

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.widget.Toast

import androidx.core.util.Pair
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment

import at.renvevik.BaseActivity
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.db.DB
import at.renvevik.model.EmailCheckResponse
import at.renvevik.model.LanguageItem
import at.renvevik.presentation.registration.AssignChildFragment
import at.renvevik.presentation.registration.AssignChildFragmentArgs
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import at.renvevik.services.RenvevikService

import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.concurrent.Executors

import timber.log.Timber

class RegistrationActivity : BaseActivity(), ProviderInstaller.ProviderInstallListener,
    RegistrationParentFragment.Listener {

    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set only in onActivityResult for ERROR_DIALOG_REQUEST_CODE, then read and cleared in
     * onPostResume, so one activity result causes at most one retry.
     */
    private var mRetryProviderInstall = false

    /**
     * Resolved on first access, which comes after setContentView in onCreate; if the container
     * held no fragment, the cast to a non-null NavHostFragment would throw.
     */
    private val navHostFragment: NavHostFragment by lazy {
        supportFragmentManager.findFragmentById(
            R.id.registrationContainer
        ) as NavHostFragment
    }

    private val navController: NavController by lazy {
        navHostFragment.navController
    }

    /**
     * Inflated once, so the start destination changed in setStartDestination is set on the same
     * graph instance that is then handed to navController.
     */
    private val rootGraph: NavGraph by lazy {
        navController.navInflater.inflate(R.navigation.welcome_graph)
    }

    companion object {
        const val KEY_CHILD_NAME = "child_name"
        /**
         * KEY_TERMS_ACCEPTED is the appConfig key that signUpComplete sets to 1L.
         */
        const val KEY_REGISTRATION_CODE = "registration_code"
        const val KEY_TERMS_ACCEPTED = "terms_accepted"

        private const val TAG = "RegistrationActivity"
        /**
         * Compared in onActivityResult to decide whether the provider install should be retried.
         */
        private const val ERROR_DIALOG_REQUEST_CODE = 812341
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // fix outdated security provider
        ProviderInstaller.installIfNeededAsync(this, this)

        // The config is loaded before the two redirect keys are read, and the start screen depends
        // on what those keys hold at that point. For example, a URL with a blank data value still
        // leads to the welcome screen.
        appConfig.loadServerConfig()
        bindToService()
        val webInstanceUrl = appConfig.get("redirect_web_instance_url")
        val webInstanceData = appConfig.get("redirect_web_instance_data")
        if (!webInstanceUrl.isNullOrBlank() && !webInstanceData.isNullOrBlank()) {
            setStartDestination(R.id.reloginFragment)
        } else {
            setStartDestination(R.id.welcomeFragment)
        }
    }

    private fun setStartDestination(fragmentId: Int, args: Bundle? = null) {
        // The start destination has to be set before setGraph, because setting the graph navigates
        // to its start destination. When args is null, both branches make the same call.
        rootGraph.setStartDestination(fragmentId)
        if (args != null) {
            navController.setGraph(rootGraph, args)
        } else {
            navController.setGraph(rootGraph, null)
        }
    }

    /**
     * Nothing needs to happen when the service becomes available; each call checks renvevikService
     * itself through the !! operator.
     */
    override fun serviceReady() {}

    val service: RenvevikService
        get() = renvevikService

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Returning false keeps the options menu from being shown.
        return false
    }

    /**
     * A call made before the service is bound fails the !! check with a NullPointerException. That
     * exception is caught and logged like any other, so the fragment only gets null and must treat
     * it as failure. The other listener methods below follow the same pattern.
     */
    override fun registerPrimaryContact(form: RenvevikService.PrimaryRegistrationForm): Pair<RenvevikService.ServerResponse?, String?>? {
        return try {
            renvevikService!!.registerPrimaryContact(form)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    override fun registerStudent(form: RenvevikService.PrimaryRegistrationForm): Pair<RenvevikService.ServerResponse?, String?>? {
        return try {
            renvevikService!!.registerStudent(form)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations switches off the transition when this activity is left.
        overridePendingTransition(0, 0)
    }

    override fun registrationComplete(username: String?, password: String?) {
        signUpComplete(username, password)
    }

    /**
     * The assign-child screen does not go through the navigation graph. A fragment transaction
     * places it in the same container, and its tag lets onBackPressed detect it. Adding it to the
     * back stack means a back press removes it again.
     */
    override fun onShowAssignChild(registrationData: RegistrationCodeResultDTO) {
        val fragment = AssignChildFragment()
        val args = AssignChildFragmentArgs(registrationData = registrationData).toBundle()
        fragment.arguments = args

        supportFragmentManager.beginTransaction()
            .replace(R.id.registrationContainer, fragment, "AssignChildFragment")
            .addToBackStack(null)
            .commit()
    }

    override fun getTermOfUseURL(): String? {
        return try {
            renvevikService!!.termsOfUseURL
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    override fun checkEmailForExistence(email: String, registrationCode: String): EmailCheckResponse? {
        return try {
            renvevikService!!.checkEmailForExistence(email, registrationCode)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    override fun loadLanguageList(): List<LanguageItem>? {
        return try {
            renvevikService!!.loadLanguageList()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    private fun signUpComplete(username: String?, password: String?) {
        // Terms acceptance is stored before the login attempt, so it stays recorded even if the
        // login fails.
        appConfig.put(KEY_TERMS_ACCEPTED, 1L)
        val activity = this
        // A new single-thread executor is created for each call. shutdown() still lets the already
        // queued login task run to completion.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // Three outcomes: true means logged in with all data stored, false means the server
            // refused the login, and null means an exception or missing self, roles or modules.
            // Both false and null lead to the same failure toast.
            var successful: Boolean?
            try {
                successful = renvevikService!!.login(username, password, true)
                if (successful == true) {
                    appConfig.deleteTimestamps()
                    appConfig.put("username", username)
                    appConfig.put("password", password)
                    // Each of self, roles and modules must be non-null. If any of them is missing,
                    // the result becomes null even though the login itself succeeded.
                    if (null != renvevikService!!.self) {
                        val person = renvevikService!!.self
                        appConfig.put("user_id", person!!.id)
                        if (renvevikService!!.roles != null) {
                            val roles =
                                renvevikService!!.roles
                            val db = DB.getInstance(activity)
                            db.updateUserRoles(roles)
                            if (renvevikService!!.modules != null) {
                                val modules =
                                    renvevikService!!.modules
                                // Student accounts lose the "ptd" module before the modules are
                                // stored. For example, roles [student] with modules [ptd, news]
                                // stores only [news].
                                if (roles?.contains("student") == true) {
                                    modules?.remove("ptd")
                                }
                                db.updateModules(modules!!)
                                renvevikService?.updateUserEmail()
                                renvevikService?.updateBranding()
                            } else {
                                successful = null
                            }
                        } else {
                            successful = null
                        }
                    } else {
                        successful = null
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                successful = null
            }
            // The result is copied into a val so the posted lambda captures a fixed value.
            val finalSuccessful = successful
            // Toasts, setResult and startActivity are posted to the main looper, since the login
            // ran on the executor thread.
            Handler(Looper.getMainLooper()).post {
                if (finalSuccessful == null) {
                    Toast.makeText(
                        applicationContext,
                        R.string.login_request_failed,
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else if (finalSuccessful) {
                    val data = Intent()
                    data.putExtra("loginSuccess", true)
                    // The result carrying the loginSuccess extra is set before finish(), so any
                    // caller of this activity receives it. The logged-in flag is stored as the
                    // string "true".
                    setResult(Activity.RESULT_OK, data)
                    appConfig.put("loggedin", "true")
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    Toast.makeText(
                        applicationContext,
                        R.string.login_request_failed,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        }
        executor.shutdown()
    }

    override fun onProviderInstalled() {
        Timber.d("Provider is up to date!")
    }

    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        // Whether the dialog was already shown is kept in appConfig, so it appears at most once
        // across launches. The flag is written as soon as the dialog is shown, and written again
        // when OK is pressed.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Recoverable error: tell the user once that Google Play services are not supported.
            if (!appConfig.getBoolean("is_gs_dialog_shown", false)) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.google_services_not_supported)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        appConfig.put("is_gs_dialog_shown", true)
                        onProviderInstallerNotAvailable()
                    }
                    .setCancelable(false)
                    .create()
                    .show()
                appConfig.put("is_gs_dialog_shown", true)
            }
        } else {
            // Google Play services is not available.
            onProviderInstallerNotAvailable()
        }
    }

    private fun onProviderInstallerNotAvailable() {
        Timber.tag(TAG).e("Security Provider cannot be updated!")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // Retry the provider installation once the activity has resumed.
            mRetryProviderInstall = true
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        if (mRetryProviderInstall) {
            // We can now safely retry installation.
            ProviderInstaller.installIfNeededAsync(this, this)
        }
        // The flag is cleared on every resume, whether or not a retry was started.
        mRetryProviderInstall = false
    }

    override fun onBackPressed() {
        // A shown assign-child screen is left through the default back behaviour. Otherwise pops
        // the navigation back stack first; the default back behaviour runs only when nothing
        // is left to pop.
        if (supportFragmentManager.findFragmentByTag("AssignChildFragment") != null) {
            // super.onBackPressed pops the fragment transaction that added the assign-child
            // screen, which the navigation controller does not track.
            super.onBackPressed()
        } else if (!navController.popBackStack()) {
            super.onBackPressed()
        }
    }
}
