/*
 * Lets a user ask for a password reset for the text typed into one input field, and shows the
 * outcome. A click sends that text to the view model and disables the button. The observed
 * resetPasswordData stream then drives the progress bar and re-enables the button. It also shows
 * either an error on the field or a blocking dialog that leaves the screen. Edits to the field
 * control whether the button is enabled and clear any shown error.
 */
package at.renvevik.presentation.welcome

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import at.renvevik.R
import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResetPasswordResultEntity
import at.renvevik.domain.error.entities.ErrorEntity
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ResetPasswordFragment : BaseFragment<ResetPasswordViewModel>(R.layout.fragment_reset_password) {

    /**
     * The viewModels() delegate scopes the view model to this fragment, so observed state survives
     * configuration changes.
     */
    override val viewModel: ResetPasswordViewModel by viewModels()

    /**
     * These lateinit views are assigned in initViews, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var credentialsInputLayout: TextInputLayout
    private lateinit var progressIndicator: LinearProgressIndicator
    private lateinit var resetPasswordButton: Button

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        // Views are bound before listeners are attached because every listener reads the lateinit
        // fields.
        initViews(inflatedView)
        initListeners()
    }

    override fun initViewModel() {
        viewModel.resetPasswordData.observe(
            viewLifecycleOwner
        ) { it: Resource<ResetPasswordResultEntity> ->
            when (it) {
                is Resource.Loading -> {
                    // Loading only shows the bar, and the button stays disabled from the click
                    // handler.
                    progressIndicator.visibility = View.VISIBLE
                }
                is Resource.Error -> {
                    // An unknown account gets the same message as a successful reset
                    if (it.error is ErrorEntity.NotFoundError) {
                        showAlert(getString(R.string.password_reset_sent_message))
                    } else {
                        showInputError("Something went wrong. Please try later")
                    }
                    // Both error branches hide progress and re-enable the button so the user can
                    // retry.
                    progressIndicator.visibility = View.GONE
                    resetPasswordButton.isEnabled = true
                }
                is Resource.Success -> {
                    progressIndicator.visibility = View.GONE
                    resetPasswordButton.isEnabled = true
                    // Success is checked before errorCode, so a successful result never reaches
                    // the code checks. Codes 3210 and -5 get their own messages, and any other
                    // failure falls through to the generic credentials error.
                    if (it.data.success) {
                        showAlert(getString(R.string.password_reset_sent_message))
                    } else if (it.data.errorCode == 3210) {
                        showAlert(getString(R.string.password_reset_already_in_process))

                    } else if (it.data.errorCode == -5) {
                        showInputError(getString(R.string.password_reset_email_error))
                    } else {
                        showInputError("Something went wrong. Please check credentials")
                    }
                }
            }
        }
    }

    private fun initViews(view: View) {
        credentialsInputLayout = view.findViewById(R.id.tilResetPasswordInputLayout)
        resetPasswordButton = view.findViewById(R.id.btnResetPassword)
        progressIndicator = view.findViewById(R.id.lpiResetPasswordProgress)
    }

    private fun initListeners() {
        resetPasswordButton.setOnClickListener {
            viewModel.resetPassword(credentialsInputLayout.editText?.text.toString())
            // The button stays off until the observer sees Error or Success.
            resetPasswordButton.isEnabled = false
        }
        credentialsInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // "ab" (length 2) keeps the button disabled and "abc" enables it. A null Editable
                // counts as length 0.
                resetPasswordButton.isEnabled = (s?.length ?: 0) > 2
                credentialsInputLayout.isErrorEnabled = false
            }
        })
    }

    private fun showInputError(msg: String) {
        credentialsInputLayout.isErrorEnabled = true
        credentialsInputLayout.error = msg
    }


    private fun showAlert(msg: String) {
        // The dialog is not cancelable, so only OK closes it, and OK also pops this fragment off
        // the back stack.
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                findNavController().popBackStack()
            }.create().show()
    }
}
