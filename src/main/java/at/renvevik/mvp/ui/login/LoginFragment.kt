/*
 * Shows the login form and passes user actions to a LoginPresenter that calls back through the
 * View methods. On view creation it attaches itself, the context and the hosting activity's
 * service to the presenter, wires listeners, then asks the presenter to restore earlier input.
 * Field errors are cleared on each click and on every edit, and the presenter is detached when the
 * view is destroyed.
 */
package at.renvevik.mvp.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import at.renvevik.R
import at.renvevik.mvp.contracts.LoginContract
import at.renvevik.mvp.ui.registration.RegistrationActivity
import com.google.android.material.textfield.TextInputLayout

@Deprecated("All UI moved to at.renvevik.presentation.login.LoginFragment")
class LoginFragment : Fragment(), LoginContract.View {

    private lateinit var loginField: TextInputLayout
    private lateinit var passwordField: TextInputLayout
    private lateinit var loginButton: Button
    private lateinit var forgotPassButton: Button

    private lateinit var progressBar: View
    /**
     * Created with the fragment and kept across view recreation. It is attached and detached in
     * the view callbacks.
     */
    private val presenter: LoginContract.Presenter =
        LoginPresenter()

    companion object {
        const val TAG = "LoginFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is attached before context, service or restore, so presenter callbacks
        // triggered by those steps can reach this fragment.
        presenter.onAttachView(this)
        val context = requireContext()

        presenter.attachContext(context)

        // The cast requires the hosting activity to be a RegistrationActivity. Any other host
        // throws ClassCastException.
        val regActivity = (requireActivity() as RegistrationActivity)
        presenter.attachService(regActivity.service)

        //View init
        initViews(view)
        // Listeners use the widget fields, so this has to come after initViews.
        initListeners()

        // Restore last entered credentials if present
        presenter.restoreLogin()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here lets the presenter drop its reference to a view that no longer exists.
        presenter.onDetachView()
    }

    private fun initViews(view: View) {
    }

    private fun initListeners() {
        loginButton.setOnClickListener {
            // Old errors are cleared before the presenter validates again and may set new ones.
            loginField.setErrorEnabled(false)
            passwordField.setErrorEnabled(false)

            val login = loginField.editText?.text.toString().trim()
            // Surrounding spaces are removed, so "  secret " is sent as "secret".
            val password = passwordField.editText?.text.toString().trim()

            presenter.onLoginClick(login, password)
        }

        loginField.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the login error, even an edit that leaves the field empty.
                loginField.isErrorEnabled = false
            }
        })

        passwordField.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                passwordField.isErrorEnabled = false
            }
        })

        // The forgot-password screen is reached through the navigation graph action, not by
        // creating it here.
        forgotPassButton.setOnClickListener { findNavController().navigate(R.id.action_loginFragment_to_forgotPasswordFragment) }
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showLoginError() {
        loginField.error = getString(R.string.error_field_required)
    }

    override fun showPasswordError() {
        passwordField.error = getString(R.string.error_field_required)
    }

    override fun changeLoginBtnState(state: Boolean) {
        loginButton.isEnabled = state
    }

    override fun showMessage(messageId: Int) {
        // Uses the fragment's nullable context, and shows a short toast of the given string
        // resource.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }
}
