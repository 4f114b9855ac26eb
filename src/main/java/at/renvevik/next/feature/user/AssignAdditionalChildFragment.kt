/*
 * Walks the user through assigning a child by registration code: the code is typed into a row of
 * single-character fields, verified through the view model, and after the child's name is shown,
 * the assignment is confirmed. onCreateView wires the fields and buttons to viewModel calls.
 * onViewCreated collects screenState to switch between the code step and the confirmation step and
 * to show the success dialog. It also collects errorUpdates to show dialogs or toasts, each of
 * which ends in consumeError. The binding exists only between onCreateView and onDestroyView, so
 * every listener and collector relies on the view being alive.
 */
package at.renvevik.next.feature.user

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.databinding.FragmentAssignAdditionalChildBinding
import at.renvevik.extensions.hideKeyboard
import at.renvevik.extensions.toastSh
import at.renvevik.next.extensions.collectWithLifecycle
import at.renvevik.next.feature.user.AssignAdditionalChildViewModel.AssignError
import at.renvevik.next.feature.user.AssignAdditionalChildViewModel.ScreenState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AssignAdditionalChildFragment : Hilt_AssignAdditionalChildFragment() {

    private val viewModel by viewModels<AssignAdditionalChildViewModel>()

    private var _binding: FragmentAssignAdditionalChildBinding? = null
    /**
     * The non-null assertion throws if this is read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * This is rebuilt from the container's children on every read, so each child must be an
     * EditText or the cast throws. Layout order sets the order of the digits in the key.
     */
    private val pinCodeFields get() = binding.registrationCodePin.children.map { it as EditText }.toList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAssignAdditionalChildBinding.inflate(inflater, container, false)
        binding.apply {
            // The index i is captured so that afterTextChanged can find the field that follows
            // this one.
            pinCodeFields.forEachIndexed { i, text ->
                // Focusing a pin field clears it so the digit can be re-entered
                text.setOnFocusChangeListener { view, hasFocus ->
                    if(hasFocus) {
                        val textView = view as EditText
                        textView.text?.clear()
                    }
                }
                text.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        text: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {}

                    override fun onTextChanged(
                        text: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {}

                    // Moves on to the next empty pin field, otherwise closes the keyboard
                    override fun afterTextChanged(s: Editable?) {
                        if(s.isNullOrEmpty()) return

                        // Suppose there are five fields. Typing into index 1 moves focus to index
                        // 2 only if index 2 is empty. Typing into index 4, or next to a filled
                        // field, clears focus and hides the keyboard instead.
                        if(i + 1 < pinCodeFields.size && pinCodeFields[i+1].text.isNullOrEmpty()) {
                            pinCodeFields[i + 1].requestFocus()
                        } else {
                            text.clearFocus()
                            hideKeyboard()
                        }
                    }
                })
            }
            verifyKey.setOnClickListener {
                // Empty fields add nothing to the key, so its length equals the number of filled
                // fields.
                val key = pinCodeFields.joinToString(separator = "") { it.text.toString() }
                // If only four fields are filled, the key has length 4, so a toast is shown and
                // verifyCode is never called.
                if (key.length < 5) {
                    toastSh(R.string.error_too_short_registration_key)
                } else {
                    viewModel.verifyCode(key)
                }
            }
            assignChild.setOnClickListener {
                viewModel.assignChild()
            }
            cancel.setOnClickListener {
                parentFragmentManager.popBackStack()
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection is tied to viewLifecycleOwner, so the binding accesses below only run while
        // the view exists.
        viewModel.screenState.collectWithLifecycle(viewLifecycleOwner) {
            if(it is ScreenState.RegistrationCode) {
                binding.apply {
                    firstStep.isVisible = true
                    secondStep.isGone = true
                    progressIndicator.isVisible = it.loading
                    // The button is disabled while a verification is loading, which keeps a second
                    // request from being sent.
                    verifyKey.isEnabled = !it.loading
                }
            } else if(it is ScreenState.Confirmation) {
                binding.apply {
                    firstStep.isGone = true
                    secondStep.isVisible = true
                    childName.text = it.childName
                    progressIndicator2.isVisible = it.loading
                    // Hiding both buttons during loading stops a second assignChild call, or
                    // leaving mid-request.
                    assignChild.isVisible = !it.loading
                    cancel.isVisible = !it.loading
                }
            } else if(it is ScreenState.Assigned) {
                // The fragment is popped from the back stack whether the user taps OK or cancels
                // the dialog. refreshTopBanner runs as soon as the dialog is shown, not when it
                // closes.
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(getString(R.string.settings_assign_child_child_was_assigned, it.childName))
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        parentFragmentManager.popBackStack()
                    }
                    .setOnCancelListener {
                        parentFragmentManager.popBackStack()
                    }
                    .show()
                (requireActivity() as MainActivity).refreshTopBanner()
            }
        }
        // Every handled error is cleared with consumeError: dialogs clear it when dismissed,
        // toasts clear it right away.
        viewModel.errorUpdates.collectWithLifecycle(viewLifecycleOwner) {
            when(it) {
                AssignError.INVALID_CODE -> {
                    MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.error_incorrect_registration_key)
                        .setOnDismissListener {
                            // The dismiss listener fires however the dialog closes, so the error
                            // is cleared on OK or on cancel alike.
                            viewModel.consumeError()
                        }
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }

                AssignError.ERROR_CODE_6 -> {
                    showRegistrationErrorDialog(6)

                }
                AssignError.ERROR_CODE_21 -> {
                    showRegistrationErrorDialog(21)
                }
                AssignError.NETWORK_ERROR -> {
                    toastSh(R.string.no_connection_error)
                    viewModel.consumeError()
                }
                AssignError.UNHANDLED_ERROR -> {
                    toastSh(R.string.unknown_error)
                    viewModel.consumeError()
                }

                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy while the fragment itself may stay on
        // the back stack.
        _binding = null
    }

    private fun showRegistrationErrorDialog(errorCode: Int) {
        // Message resource and the code quoted to support
        val errorDetails = when (errorCode) {
            6 -> Pair(
                R.string.registration_error_username_duplicate,
                "#FM1002"
            )
            21 -> Pair(
                R.string.registration_error_used_email,
                "#FM1001"
            )
            else -> Pair(
                0,
                ""
            )
        }

        // The first value of the pair is used as the message's string resource id.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(errorDetails.first)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(R.string.contact_support) { dialog, _ ->
                val success = sendErrorEmailToSupport(errorDetails.second)
                if (!success) {
                    toastSh(R.string.registration_error_no_mail_apps)
                }
                dialog.dismiss()
            }
            .setOnDismissListener {
                // Because this runs on any dismissal, it covers both buttons and cancelling the
                // dialog.
                viewModel.consumeError()
            }
            .show()
    }


    private fun sendErrorEmailToSupport(errorCode: String): Boolean {
        val subject = "Fehlerbericht"
        val body = """
            Hallo,

            In der App ist ein Fehler aufgetreten. Fehlercode: $errorCode. Hier sind die Details:
    
            [Optional: Geben Sie Ihre Angaben zum Fehler an]

            Ich danke Ihnen!
        """.trimIndent()

        // This ACTION_SEND intent carries the recipient, the subject, and a body that quotes the
        // given code.
        val intent = Intent(Intent.ACTION_SEND).apply {
            // This MIME type narrows the choice to apps that handle email.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        // startActivity throws ActivityNotFoundException when no app matches the intent. That case
        // is caught and turned into false.
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {
        const val TAG = "AssignAdditionalChildFragment"
    }

}
