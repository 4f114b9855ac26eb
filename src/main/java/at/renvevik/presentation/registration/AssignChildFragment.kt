/*
 * Collects a username and password for linking a child to a registration, sends them to the view
 * model together with the registration code from the navigation arguments, and mirrors two
 * LiveData streams in the UI. The assignment stream drives the progress bar, the button state and
 * the error dialogs. The sign-in stream either restores the form or opens the main screen. The
 * error dialog can start an email app with a support code attached.
 */
package at.renvevik.presentation.registration

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.domain.Resource
import at.renvevik.extensions.toastL
import at.renvevik.extensions.toastSh
import at.renvevik.services.RenvevikService

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AssignChildFragment : BaseFragment<AssignChildViewModel>(R.layout.fragment_assign_child) {

    companion object {
        const val TAG = "AssignChildFragment"
    }

    override val viewModel: AssignChildViewModel by viewModels()

    /**
     * Only its registrationKey is used here: initArgs sets it and attemptAssignChild reads it back
     * on every click.
     */
    private val assignChildForm = RenvevikService.AssignChildForm()

    /**
     * Null until initArgs runs, and initViews reads it for the description text.
     */
    private var childName: String? = null

    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: TextInputEditText

    private lateinit var registerButton: Button

    private lateinit var progressBar: LinearProgressIndicator

    private val args: AssignChildFragmentArgs by navArgs()

    /**
     * The order matters: initArgs must fill childName before initViews formats it into the
     * description, and initViews must assign the lateinit views before initListeners attaches to
     * them.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initArgs()
        initViews(inflatedView)
        initListeners()
    }

    override fun initViewModel() {

        // Loading disables the button so the same credentials cannot be sent twice while a request
        // is pending, and Error enables it again. Success does nothing here, so the button stays
        // disabled and only signInData moves the screen on.
        viewModel.assignChildData.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Loading -> {
                    progressBar.visibility = View.VISIBLE
                    registerButton.isEnabled = false
                }
                is Resource.Error -> {
                    progressBar.visibility = View.GONE
                    registerButton.isEnabled = true
                    // The error message is read as a number, so "21" or "6" opens the matching
                    // dialog. Any other code, or text that is not a number (toIntOrNull gives
                    // null), falls through to a generic long toast.
                    when (it.error.msg.toIntOrNull()) {
                        21 -> {
                            showErrorDialog(21)
                        }
                        6 -> {
                            showErrorDialog(6)
                        }
                        else -> {
                            val msg = getString(R.string.error_registration_failed)
                            toastL(msg)
                        }
                    }
                }
                is Resource.Success -> {

                }
                else -> {}
            }
        }

        // Success opens the main screen; an error hides the progress bar and enables the button again.
        viewModel.signInData.observe(viewLifecycleOwner) {
            // On success the button is left disabled. CLEAR_TASK combined with NEW_TASK makes
            // MainActivity the root of a fresh task, so Back cannot return to the registration
            // screens.
            if (it is Resource.Error) {
                progressBar.visibility = View.GONE
                registerButton.isEnabled = true
                toastL(getString(R.string.error_registration_failed))
            } else if (it is Resource.Success) {
                progressBar.visibility = View.GONE

                val intent = Intent(requireContext(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    private fun initArgs() {
        // Create child full name
        childName = "${args.registrationData.student.firstName} ${args.registrationData.student.lastName}"
        assignChildForm.registrationKey = args.registrationData.code
    }

    private fun initViews(parent: View) {
        usernameEditText = parent.findViewById(R.id.etAssignChildUsernameField)
        passwordEditText = parent.findViewById(R.id.etAssignChildPasswordField)
        registerButton = parent.findViewById(R.id.btnAssignChildComplete)
        // The resource's format argument receives childName, so this needs initArgs to have run
        // first.
        parent.findViewById<TextView>(R.id.tvAssignChildDescription).text = getString(R.string.parent_registration_assign_child_message, childName)
        progressBar = parent.findViewById(R.id.lpiAssignChildProgress)
    }

    private fun initListeners() {
        // Remove error when user types again
        usernameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            // Any edit clears the field's error, even an edit that does not fix the problem.
            override fun afterTextChanged(s: Editable?) { usernameEditText.error = null }
        })
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { passwordEditText.error = null }
        })

        registerButton.setOnClickListener {
            attemptAssignChild()
        }

    }

    /**
     * Attempts to assign the child with the entered credentials.
     */
    private fun attemptAssignChild() {
        // The field texts are read when the button is clicked and passed on without checks, so
        // empty input still reaches the view model.
        viewModel.assignChild(
                assignChildForm.registrationKey,
                usernameEditText.text.toString(),
                passwordEditText.text.toString()
        )
    }

    /**
     * Shows the dialog for a registration error, offering to contact support.
     */
    private fun showErrorDialog(errorCode: Int) {
        // Only 21 and 6 set real values. Any other code would leave messageRes at 0 and
        // errorCodeForSupport empty, but initViewModel never passes another code.
        var messageRes = 0
        var errorCodeForSupport = ""
        when (errorCode) {
            21 -> {
                messageRes = R.string.registration_error_used_email
                errorCodeForSupport = "#FM1001"
            }
            6 -> {
                messageRes = R.string.registration_error_username_duplicate
                errorCodeForSupport = "#FM1002"
            }
        }

        MaterialAlertDialogBuilder(requireContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.contact_support) { dialog, _ ->
                    if(!sendErrorEmailToSupport(errorCodeForSupport))
                        // Shown only when sendErrorEmailToSupport returns false, and the dialog is
                        // dismissed in either case.
                        toastSh(R.string.registration_error_no_mail_apps)

                    dialog.dismiss()
                }.show()
    }

    private fun sendErrorEmailToSupport(errorCode: String): Boolean {
        val body = """
            Hallo,

            In der App ist ein Fehler aufgetreten. Fehlercode: $errorCode. Hier sind die Details:
    
            [Optional: Geben Sie Ihre Angaben zum Fehler an]

            Ich danke Ihnen!
        """.trimIndent()

        // The message/rfc822 type limits the chooser to apps that handle email. The support code
        // is placed inside the body text, while the recipient and subject are fixed.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Fehlerbericht")
            putExtra(Intent.EXTRA_TEXT, body)
        }

        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        // That is turned into false, so the caller can show a toast instead of crashing.
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

}
