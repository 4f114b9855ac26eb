/*
 * Backs a settings screen with two state flows: one holds button visibility derived from the
 * stored user roles, the other tracks the feedback dialog. prepareFeedbackDialog opens the dialog
 * with the configured email. sendFeedback then moves it to Sending, and finally to Sent or Error,
 * while it records a Crashlytics report, builds a plain-text diagnostic body and passes that body
 * to a worker supplied by the caller. The configuration and database objects are created lazily
 * from the application context on first use.
 */
package at.renvevik.next.feature.settings

import android.content.Context
import android.os.Build

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.renvevik.core.AppConfiguration
import at.renvevik.db.DB
import at.renvevik.util.Utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.hilt.android.qualifiers.ApplicationContext

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel @Inject constructor(
    @ApplicationContext context: Context,
) : ViewModel() {
    /**
     * Created on first access, so nothing is read from storage until the dialog is prepared or a
     * body is built.
     */
    private val appConfig by lazy {
        AppConfiguration(context)
    }

    private val db by lazy {
        DB.getInstance(context)
    }

    private val _uiStateFlow = MutableStateFlow(UiState())
    val uiStateFlow: StateFlow<UiState> = _uiStateFlow.asStateFlow()

    sealed interface FeedbackDialogState {
        data object None : FeedbackDialogState
        data object Sending : FeedbackDialogState
        data object Error : FeedbackDialogState
        data object Sent : FeedbackDialogState
        data class Displayed(val email: String) : FeedbackDialogState
    }

    /**
     * Internal so other code in this module can set the state, for example back to None, which
     * this class never does itself.
     */
    internal val _feedbackDialogStateFlow = MutableStateFlow<FeedbackDialogState>(FeedbackDialogState.None)
    val feedbackDialogStateFlow: StateFlow<FeedbackDialogState> = _feedbackDialogStateFlow.asStateFlow()

    fun prepareFeedbackDialog() {
        _feedbackDialogStateFlow.value =
            FeedbackDialogState.Displayed(email = appConfig.get("user_email"))
    }

    /**
     * Any exception from Crashlytics, from building the body or from the worker ends in Error. The
     * worker also receives the path of the latest log file.
     */
    fun sendFeedback(
        email: String,
        message: String,
        worker: (
            fromEmail: String,
            bodyText: String,
            logPath: String,
        ) -> Unit,
        context: Context,
    ) {
        viewModelScope.launch {
            _feedbackDialogStateFlow.value = FeedbackDialogState.Sending

            withContext(Dispatchers.IO) {
                // withContext waits for this child job, so the outer coroutine resumes only after
                // the send has finished on the IO dispatcher.
                launch {
                    try {
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("email", email)
                        crashlytics.setCustomKey("message", message)
                        // The synthetic throwable makes the report appear as a non-fatal issue
                        // carrying the two custom keys.
                        crashlytics.recordException(Throwable("Feedback report"))

                        val bodyText = generateBody(email, message, context)
                        worker(
                            email,
                            bodyText,
                            "${context.filesDir}/logs/log-latest.txt",
                        )

                        // MutableStateFlow accepts writes from any thread, so setting it from the
                        // IO dispatcher is allowed.
                        _feedbackDialogStateFlow.value = FeedbackDialogState.Sent
                    } catch (_: Exception) {
                        _feedbackDialogStateFlow.value = FeedbackDialogState.Error
                    }
                }
            }
        }
    }

    private fun initData() {
        viewModelScope.launch {
            // Roles ["relative"] show both buttons, while ["administration"] hides both.
            val userRoles = db.getUserRoles()
            _uiStateFlow.update {
                it.copy(
                    assignButtonVisible = userRoles.contains("relative"),
                    deleteAccountButtonVisible = !userRoles.contains("administration"),
                )
            }
        }
    }

    private fun generateBody(
        email: String,
        message: String,
        context: Context,
    ): String {
        // The sections are appended in a fixed order: message, user, app version, system,
        // defaults.
        var bodyText = ""

        // Report body
        bodyText += "Report by the user (if entered):\n${message}\n"

        // User info
        bodyText += "\nWho am I:\n"
        db.self.let {
            bodyText += "${it.id}, ${it.name}"
            // An empty email gives just "id, name" with no parentheses.
            if (email.isNotEmpty()) {
                bodyText += " ($email)"
            }
            bodyText += "\n"
        }

        // App
        bodyText += "\nApp version:\n"
        context.packageManager.getPackageInfo(context.packageName, 0).let {
            // trimIndent drops the blank first and last lines, leaving "versionName, build N"
            // followed by one newline.
            bodyText += """
            ${it.versionName}, build ${it.versionCode}
            
            """.trimIndent()
        }

        // System
        bodyText += "\nSystem information:\n"

        // The device time is formatted with the device locale and its time zone name.
        val format: DateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", context.resources.configuration.locale)

        bodyText += "   OS Version: ${System.getProperty("os.version")}" + "(${Build.VERSION.INCREMENTAL})"
        bodyText += "\n   OS API Level: ${Build.VERSION.SDK_INT}"
        bodyText += "\n   Device: ${Build.DEVICE}"
        bodyText += "\n   Model (and Product): ${Build.MODEL} (${Build.PRODUCT})"
        bodyText += "\n   Device time: ${format.format(Date())}"
        bodyText += "\n   Storage dir (public): ${Utils.getStorageRoot(context, Utils.STORAGE_PUBLIC)}"
        bodyText += "\n   Storage dir (private): ${Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE)}"
        bodyText += "\n"

        // Defaults
        bodyText += "\nDefaults:\n"
        // The full configuration dump is the final section.
        bodyText += appConfig.dump()

        return bodyText
    }

    /**
     * Runs after the property initializers above, so _uiStateFlow already exists when initData
     * updates it.
     */
    init {
        initData()
    }

    data class UiState(
        val assignButtonVisible: Boolean = false,
        val deleteAccountButtonVisible: Boolean = false,
    )
}
