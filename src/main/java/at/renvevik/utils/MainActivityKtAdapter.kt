/*
 * Shows a registration error dialog whose message is chosen from an integer error code, and offers
 * a button that hands a prefilled support mail to another app. The dialog's negative button calls
 * the private mail helper, which reports failure through its return value so the dialog can fall
 * back to a toast. Both steps use the passed Context to build the dialog and start the activity.
 */
package at.renvevik.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import at.renvevik.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MainActivityKtAdapter {
    fun showRegistrationErrorDialog(errorCode: Int, context: Context) {
        // Set inside the when branches so the support button's lambda sends the tag that matches
        // the chosen message; for example, code 21 gives "#FM1001".
        var errorCodeForSupport: String = ""
        // Any code other than 6 or 21 yields 0, so the dialog shows no message and the support tag
        // stays empty.
        val messageRes = when (errorCode) {
            6 -> {
                errorCodeForSupport = "#FM1002"
                R.string.registration_error_username_duplicate
            }

            21 -> {
                errorCodeForSupport = "#FM1001"
                R.string.registration_error_used_email
            }

            else -> 0
        }

        MaterialAlertDialogBuilder(context)
            .apply { if (messageRes != 0) setMessage(messageRes) }
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(R.string.contact_support) { dialog, _ ->
                if (!sendErrorEmailToSupport(errorCodeForSupport, context)) {
                    Toast.makeText(
                        context,
                        R.string.registration_error_no_mail_apps,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Runs whether or not a mail app was started, so the dialog always closes after
                // the support button.
                dialog.dismiss()
            }
            .show()
    }

    private fun sendErrorEmailToSupport(
        errorCode: String,
        context: Context
    ): Boolean {
        val subject = "Fehlerbericht"
        // trimIndent strips the common leading whitespace so the mail text starts at column zero,
        // with the error code interpolated into the body.
        val body = """
            Hallo,

            In der App ist ein Fehler aufgetreten. Fehlercode: $errorCode. Hier sind die Details:
    
            [Optional: Geben Sie Ihre Angaben zum Fehler an]

            Ich danke Ihnen!
        """.trimIndent()

        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            // The "message/rfc822" type limits the choice to apps that handle mail messages.
            type = "message/rfc822"
            // EXTRA_EMAIL expects a String array, even for a single recipient.
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        // Returns false instead of throwing when starting it fails with
        // ActivityNotFoundException, so the caller can show a toast.
        try {
            context.startActivity(emailIntent)
            return true
        } catch (ex: ActivityNotFoundException) {
            return false
        }
    }
}
