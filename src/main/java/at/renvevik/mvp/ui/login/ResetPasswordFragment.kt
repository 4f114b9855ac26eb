/*
 * Shows the password reset screen, where the user types a credential and this fragment passes it
 * to its presenter and shows the presenter's callbacks as a progress bar, a field error, an alert
 * or a toast. The presenter is created with the fragment. In onViewCreated it gets this view and
 * the context before the views and listeners are bound. attachService must be called before any
 * confirm click, because the presenter sends the request through that service. Pressing OK on the
 * alert hands control back to the host through its Listener.
 */
package at.renvevik.mvp.ui.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import at.renvevik.R
import at.renvevik.mvp.contracts.ResetPasswordContract
import at.renvevik.services.RenvevikService

import com.google.android.material.textfield.TextInputLayout

class ResetPasswordFragment : Fragment(), ResetPasswordContract.View {

    private lateinit var inputField: TextInputLayout
    private lateinit var confirmButton: Button
    private lateinit var progressBar: View
    private lateinit var listener: ResetPasswordContract.Listener

    /**
     * The presenter lives as long as the fragment instance, while its view is attached and
     * detached with each view lifecycle.
     */
    private val presenter: ResetPasswordContract.Presenter = ResetPasswordPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_reset_pass, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttachView(this)
        presenter.attachContext(requireContext())
        initViews(view)
        initListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the Listener, so a wrong host fails here at attach time instead
        // of later, when the alert's OK button is pressed.
        listener = try {
            context as ResetPasswordContract.Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement RegistrationCodeListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After detaching, the presenter's view?. calls from a late background result do nothing,
        // so they never touch destroyed widgets.
        presenter.onDetachView()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
        // The confirm button stays disabled while a request is running, so it cannot start a
        // second request in parallel.
        confirmButton.isEnabled = false
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
        confirmButton.isEnabled = true
    }

    override fun showInputError() {
        inputField.error = getString(R.string.error_field_required)
    }

    /**
     * A true result shows the "reset sent" message and a false one shows "already in process". The
     * dialog cannot be cancelled, so every path through it ends on the login screen.
     */
    override fun showAlert(success: Boolean) {
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(if (success) R.string.password_reset_sent_message else R.string.password_reset_already_in_process)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                listener.showLoginScreen()
            }.create().show()
    }

    override fun showMessage(messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * The presenter keeps the service and uses it on its worker thread for the instance lookup and
     * the reset request.
     */
    fun attachService(service: RenvevikService) {
        presenter.attachService(service)
    }

    private fun initViews(v: View) {
        inputField = v.findViewById(R.id.resetPassInputField)
        confirmButton = v.findViewById(R.id.resetPassConfirmButton)
        progressBar = v.findViewById(R.id.resetPassProgressBar)
    }

    private fun initListeners() {
        confirmButton.setOnClickListener {
            // Spaces are stripped from the entered credential
            presenter.onConfirmButtonClick(inputField.editText?.text.toString().replace(" ",""))
        }

        inputField.editText?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears an error shown earlier, and the error is only switched off while
                // it is enabled.
                if(inputField.isErrorEnabled) inputField.isErrorEnabled = false
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    companion object {
        const val TAG = "ResetPasswordFragment"
    }
}
