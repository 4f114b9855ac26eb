/*
 * Collects a free-text error message and an email address in a dialog and, once both pass
 * validation, hands them to a SendErrorListener and closes. The caller sets the email and listener
 * through the setters before the view is created. onViewCreated then looks up the fields, prefills
 * the email and wires the buttons. Send runs validateInputFields, which either marks the first bad
 * field or reports, while cancel just dismisses.
 */
package at.renvevik.mvp.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import at.renvevik.R

/**
  * Dialog to send Errors/Feedback
  */
class SendErrorDialog : DialogFragment() {

  /**
   * Prefill for the email field, read only once in initViews, so setting it after the view exists
   * changes nothing on screen.
   */
  private var userEmail: String? = null
  private lateinit var errorMessageEditText: EditText
  private lateinit var userEmailEditText: EditText
  private lateinit var sendReportButton: Button
  private lateinit var cancelButton: Button
  private var listener: SendErrorListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Recreated by the system, the dialog has lost its caller's listener and email, so it closes;
    // its caller or the user opens it again.
    if (savedInstanceState != null) dismiss()
  }

  override fun onResume() {
    // Stretches the dialog window to full width while its height follows the content; if there is
    // no dialog or window, nothing happens.
    dialog?.window?.setLayout(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    super.onResume()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_send_error, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews(view)
    initListeners()
  }

  private fun initViews(parent: View) {
    errorMessageEditText = parent.findViewById(R.id.errorMessage)
    userEmailEditText = parent.findViewById(R.id.userEmail)
    userEmailEditText.setText(userEmail)
    userEmailEditText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
      ) {
      }

      override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
      ) {
      }

      override fun afterTextChanged(s: Editable) {
        // Any edit of the email clears its validation error, so the mark disappears as soon as the
        // user starts correcting; the message field has no such watcher.
        userEmailEditText.error = null
      }
    })
    sendReportButton = parent.findViewById(R.id.sendReport)
    cancelButton = parent.findViewById(R.id.cancel)
  }

  private fun initListeners() {
    sendReportButton.setOnClickListener { validateInputFields() }
    cancelButton.setOnClickListener { dismiss() }
  }

  private fun validateInputFields() {
    val message = errorMessageEditText.text.toString()
    if (TextUtils.isEmpty(message)) {
      errorMessageEditText.error = getString(R.string.error_field_required)
      errorMessageEditText.requestFocus()
      return
    }

    val email = userEmailEditText.text.toString().replace(" ", "")
    if (TextUtils.isEmpty(email)) {
      userEmailEditText.error = getString(R.string.error_field_required)
      userEmailEditText.requestFocus()
      return
    }

    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      userEmailEditText.error = getString(R.string.error_invalid_email)
      userEmailEditText.requestFocus()
      return
    }

    sendErrorReport(message, email)
  }

  private fun sendErrorReport(message: String, email: String) {
    // With no listener set, the report is dropped but the dialog still closes.
    listener?.onSendError(message, email)
    dismiss()
  }

  fun setUserEmail(userEmail: String?) {
    this.userEmail = userEmail
  }

  fun setListener(listener: SendErrorListener) {
    this.listener = listener
  }

  companion object {

    const val TAG = "SendErrorDialog"
  }

  interface SendErrorListener {

    fun onSendError(userMessage: String, email: String)
  }
}
