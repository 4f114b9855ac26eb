/*
 * Drives a sign-in screen. It binds two text inputs, two buttons and a progress bar, sends typed
 * credentials to LoginViewModel and reacts to what the view model publishes. Each text change
 * clears that field's error and asks the view model to re-validate both fields. The verdict comes
 * back through buttonState, which enables or disables the sign-in button. A sign-in click sends
 * both texts to login, and signInData then toggles the progress bar, opens MainActivity on success
 * or shows an error. The lateinit views are set only in initViews, so the observers and listeners
 * must not touch them before onViewReady has run it.
 */
package at.renvevik.presentation.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.extensions.toastSh
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoginFragment : BaseFragment<LoginViewModel>(
    R.layout.fragment_login
) {

    private lateinit var loginField: TextInputLayout
    private lateinit var passwordField: TextInputLayout
    private lateinit var loginButton: Button
    private lateinit var forgotPassButton: Button
    private lateinit var progressBar: LinearProgressIndicator

    override val viewModel: LoginViewModel by viewModels()

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        // Views are bound before listeners are attached because initListeners reads the lateinit
        // fields.
        initViews(inflatedView)
        initListeners()
    }

    override fun initViewModel() {
        viewModel.signInData.observe(viewLifecycleOwner) { signInData ->
            if (signInData is Resource.Loading) {
                // While loading, the button is disabled so repeated clicks cannot start a second
                // login.
                progressBar.visibility = View.VISIBLE
                loginButton.isEnabled = false
            } else if (signInData is Resource.Success) {
                progressBar.visibility = View.GONE

                val intent = Intent(requireContext(), MainActivity::class.java)
                // CLEAR_TASK combined with NEW_TASK starts MainActivity in a fresh task with the
                // existing activities removed, so Back does not return to this login screen.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else if (signInData is Resource.Error) {
                progressBar.visibility = View.GONE
                // The button is re-enabled after a failure so the user can retry.
                loginButton.isEnabled = true

                // A BadRequestError is shown inline under the login field; any other error appears
                // as a short toast with its message.
                if (signInData.error is ErrorEntity.BadRequestError) {
                    showLoginError(getString(R.string.error_login_failed))
                } else {
                    toastSh(signInData.error.msg)
                }
            }
        }

        // buttonState carries the result of validateInput and overwrites the enabled state set by
        // the signInData observer whenever it emits.
        viewModel.buttonState.observe(viewLifecycleOwner) {
            loginButton.isEnabled = it
        }
    }

    private fun initViews(view: View) {
        loginField = view.findViewById(R.id.tilLoginLoginField)
        passwordField = view.findViewById(R.id.tilLoginPasswordField)

        loginButton = view.findViewById(R.id.btnLoginSignIn)
        forgotPassButton = view.findViewById(R.id.btnLoginForgotPassword)

        progressBar = view.findViewById(R.id.lpiLoginProgress)
    }

    private fun initListeners() {
        loginButton.setOnClickListener {
            viewModel.login(
                loginField.editText?.text.toString(),
                passwordField.editText?.text.toString()
            )
        }

        loginField.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing the error on every edit removes the inline message set by
                // showLoginError as soon as the user changes the login text.
                loginField.isErrorEnabled = false
                validateFields()
            }
        })

        passwordField.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Editing the password also clears this field's error flag, though only loginField
                // ever receives an error in this class.
                passwordField.isErrorEnabled = false
                validateFields()
            }
        })

        forgotPassButton.setOnClickListener {
            // Navigates by the raw action id, which is the same action that
            // LoginFragmentDirections wraps.
            findNavController().navigate(
                R.id.action_loginFragment_to_forgotPasswordFragment
            )
        }
    }

    private fun validateFields() {
        viewModel.validateInput(
            loginField.editText?.text.toString(),
            passwordField.editText?.text.toString()
        )
    }

    private fun showLoginError(errorMessage: String) {
        // Error mode is turned on before the message is assigned, so the field shows the text set
        // next.
        loginField.isErrorEnabled = true
        loginField.error = errorMessage
    }
}
