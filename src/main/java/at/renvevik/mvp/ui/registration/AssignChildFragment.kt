/*
 * Shows a form that collects a username and password and submits them, together with a
 * registration code from the fragment arguments, through the host activity's Listener. Arguments
 * are read before the views are set up, because the description text formats the child name. A
 * click validates both fields, fills the shared form and shows a progress dialog. The listener
 * call then runs on a background thread, and its result is handled back on the main thread. Only a
 * response whose success is true disables the button and reports completion. Any other outcome
 * shows a toast.
 */
package at.renvevik.mvp.ui.registration

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import at.renvevik.R
import at.renvevik.services.RenvevikService

import com.google.android.material.textfield.TextInputEditText

import java.util.concurrent.Executors

import timber.log.Timber

class AssignChildFragment : Fragment() {
    private var listener: Listener? = null
    /**
     * Filled in two stages: getArgs sets registrationKey, and attemptAssignChild sets the
     * credentials only after validation passes. If no registration_code argument is given,
     * registrationKey keeps the form's own default.
     */
    private val assignChildForm: RenvevikService.AssignChildForm = RenvevikService.AssignChildForm()

    private var username: String? = null
    private var password: String? = null
    private var childName: String? = null

    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: TextInputEditText
    private lateinit var registerButton: Button

    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assign_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initViews, which formats childName into the description message.
        getArgs()
        initViews(view)
        initListeners()
    }

    private fun getArgs() {
        arguments?.let {
            it.getString("registration_code")?.let { code ->
                assignChildForm.registrationKey = code
            }
            childName = it.getString("child_name")
        }
    }

    private fun initViews(parent: View) {
        usernameEditText = parent.findViewById(R.id.txtUsername)
        passwordEditText = parent.findViewById(R.id.txtPassword)
        registerButton = parent.findViewById(R.id.btnRegister)

        val descriptionTextView = parent.findViewById<TextView>(R.id.message)
        // If no child_name argument was passed, null is handed to the format string.
        descriptionTextView.text = getString(R.string.parent_registration_assign_child_message, childName)
    }

    private fun initListeners() {
        usernameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clears a validation error as soon as the user edits the field.
                usernameEditText.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                passwordEditText.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        registerButton.setOnClickListener {
            attemptAssignChild()
        }
    }

    private fun attemptAssignChild() {
        usernameEditText.error = null
        passwordEditText.error = null

        // Removes every space, not just the ends, so " a b " becomes "ab". The same applies to the
        // password.
        username = usernameEditText.text.toString().replace(" ", "")
        password = passwordEditText.text.toString().replace(" ", "")

        var cancel = false
        var focusView: View? = null

        // Both fields are checked so both can show errors. If both are empty, focus ends on the
        // password field because it is checked last.
        if (TextUtils.isEmpty(username)) {
            usernameEditText.error = getString(R.string.error_field_required)
            focusView = usernameEditText
            cancel = true
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.error = getString(R.string.error_field_required)
            focusView = passwordEditText
            cancel = true
        }
        if (cancel) {
            focusView?.requestFocus()
        } else {
            assignChildForm.username = username
            assignChildForm.password = password

            // Dismissing the cancelable dialog only hides it; the background call keeps running.
            progressDialog = ProgressDialog(activity).apply {
                setTitle(getString(R.string.progress_dialog_title))
                setMessage(getString(R.string.progress_dialog_message))
                setCancelable(true)
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                show()
            }

            assignChild()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement Listener, otherwise attaching fails with a ClassCastException.
        if (context is Listener) {
            listener = context
        } else {
            throw ClassCastException("$context must implement AssignChildFragment.Listener")
        }
    }

    private fun assignChild() {
        // A new single-thread executor is made for each attempt. shutdown() below lets the queued
        // task finish, after which the thread ends.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // Blocks this background thread. If the fragment has no listener, response is null and
            // is handled as a failure.
            val response = listener?.assignChild(assignChildForm)

            // Views and toasts must be touched on the UI thread, so the result is handled via the
            // main looper.
            Handler(Looper.getMainLooper()).post {
                progressDialog?.dismiss()

                // A null response or null success gives a generic toast, false also logs
                // errorCode, and only true counts as success.
                if (response?.success == null) {
                    // isAdded guards requireActivity, which throws once the fragment is detached.
                    if (isAdded)
                        Toast.makeText(requireActivity(), R.string.error_registration_failed, Toast.LENGTH_LONG).show()
                } else if (response.success == false) {
                    if (isAdded)
                        Toast.makeText(requireActivity(), R.string.error_registration_failed, Toast.LENGTH_LONG).show()
                    Timber.tag(TAG).e("Unknown Error ${response.errorCode}")
                } else {
                    // Stops a second submission after a successful assignment.
                    registerButton.isEnabled = false

                    // Passes the space-stripped values saved in attemptAssignChild.
                    listener?.assignChildComplete(username, password)
                }
            }
        }
        executor.shutdown()
    }

    interface Listener {
        /**
         * Called off the main thread and may return null, so implementations can block.
         */
        fun assignChild(form: RenvevikService.AssignChildForm): RenvevikService.ServerResponse?
        fun assignChildComplete(username: String?, password: String?)
    }

    companion object {
        const val TAG = "AssignChildFragment"
    }
}
