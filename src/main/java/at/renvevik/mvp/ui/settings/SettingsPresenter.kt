/*
 * Runs the settings screen. onFirstTimeViewCreated stores the context and listener, opens the
 * database and configuration, and shows the assign button or version label depending on the user's
 * roles and a developer flag. Most click handlers pass straight through to the listener. Sending
 * feedback builds a report body on a background thread, hands it to the listener with the latest
 * log file path, and posts a success or error message back on the main thread.
 * onFirstTimeViewCreated must run before any other handler, because it sets the lateinit fields
 * those handlers read.
 */
package at.renvevik.mvp.ui.settings

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.db.DB
import at.renvevik.mvp.contracts.settings.SettingsContract
import at.renvevik.mvp.ui.base.BasePresenter
import at.renvevik.util.Utils
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class SettingsPresenter : BasePresenter<SettingsContract.View>(), SettingsContract.Presenter {

    /**
     * These are set only in onFirstTimeViewCreated, so a handler called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var db: DB
    private lateinit var callback: SettingsContract.Listener
    private lateinit var appConfig: AppConfiguration

    override fun onFirstTimeViewCreated(context: Context, callback: SettingsContract.Listener) {
        this.context = context
        this.callback = callback
        this.db = DB.getInstance(context)
        this.appConfig = AppConfiguration(context)

        // Show assign to additional relative option
        if (db.userRoles.contains("relative")) {
            view?.showAssignButton()
        }

        // Show version number if we are in developer mode
        if (appConfig.getBoolean(AppConfiguration.KEY_IS_DEVELOPER)) {
            // The package info is read for this app's own package with no flags, and only its
            // versionName is shown.
            view?.showVersion(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        }
    }

    override fun onChangePasswordClick() {
        callback.onShowChangePasswordForm()
    }

    override fun onGiveFeedbackClick() {
        view?.showFeedbackDialog(appConfig[AppConfiguration.KEY_USER_EMAIL])
    }

    override fun onSendFeedbackClick(email: String, message: String) {
        // Each click gets a new single-thread executor. Calling shutdown right after execute still
        // lets the queued task finish, so the thread ends once the report is handled.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // This becomes true if building the body or the listener's send throws, and it picks
            // which message string is shown.
            var fail = false
            try {
                // The body is always built as confidential here. It therefore omits the thank-you
                // preamble and includes system information and the configuration dump.
                val body = generateBody(true, email, message)
                val logfile = "${context.filesDir}/logs/log-latest.txt"
                callback.sendBugMessage(email, body, logfile)
            } catch (e: Exception) {
                Timber.tag("SettingsFragment").e(e)
                fail = true
            }
            // View updates must run on the main looper. The view is read again when the post runs,
            // so if it is null by then, no message appears.
            Handler(Looper.getMainLooper()).post {
                view?.showMessage(if (fail) R.string.report_problem_error_sending else R.string.report_problem_send_ok)
            }
        }
        executor.shutdown()
    }

    override fun onAssignChildClick() {
        callback.onShowAssignAdditionalChild()
    }

    override fun onChangeLanguageClick(locale: Locale) {
        callback.onChangeLanguageClicked(locale)
    }

    override fun onStorageUsageClick() {
        callback.showDataUsageScreen()
    }


    /**
     * Builds the report in a fixed order: optional thank-you text, user message, identity, app
     * version, then system data and settings for confidential reports. With an empty email, the
     * identity line is just "id, name" with no parentheses.
     */
    private fun generateBody(confidential: Boolean, email: String, message: String): String {
        var body = ""

        if (!confidential) {
            body += context.getString(R.string.thanks_for_your_problem_report_mailbody) + "\n\n"
        }

        // Add user message
        body += "Report by the user (if entered):\n$message\n"

        // Add user information
        body += "\nWho am I:\n"
        val self: DB.PersonFields = db.self
        body += "${self.id}, ${self.name}"
        if (email.isNotEmpty()) {
            body += " ($email)"
        }
        body += "\n"

        // Add version information
        body += "\nApp version:\n"
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // trimIndent drops the blank first and last lines and the shared indentation. The result
        // is "versionName, build versionCode" followed by exactly one newline.
        body += """
            ${packageInfo.versionName}, build ${packageInfo.versionCode}
            
            """.trimIndent()

        // Add system data for confidential reports
        if (confidential) {
            body += "\nSystem information:\n"
            val current: Locale = context.resources.configuration.locale
            // The pattern produces date, time and time-zone abbreviation, formatted with the
            // device's current configuration locale.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", current)
            body += "   OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL.toString() + ")"
            body += "\n   OS API Level: " + Build.VERSION.SDK_INT.toString()
            body += "\n   Device: " + Build.DEVICE
            body += "\n   Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT.toString() + ")"
            body += "\n   Device time: " + date.format(Date())
            // Storage type 0 is the public root, 1 the private one
            body += "\n   Storage dir (public): " + Utils.getStorageRoot(context, Utils.STORAGE_PUBLIC)
            body += "\n   Storage dir (private): " + Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE)

            // Add application settings
            body += "\nDefaults:\n"
            // The configuration dump is appended last, so it ends the body.
            body += appConfig.dump()
        }
        return body
    }
}
