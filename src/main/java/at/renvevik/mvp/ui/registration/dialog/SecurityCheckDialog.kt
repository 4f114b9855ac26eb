/*
 * Asks for an admin password and tells an optional SecurityCheckCallback whether the typed text
 * matches ADMIN_PASSWORD. On a match it calls onSuccess, hides the soft keyboard and closes. On a
 * mismatch it calls onFailure and stays open, so the user can try again. The callback is passed
 * through the constructor, normally via newInstance, and may be null; with no callback the check
 * still runs but no one is told the result.
 */
package at.renvevik.mvp.ui.registration.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import at.renvevik.R
import at.renvevik.util.Utils
import com.google.android.material.textfield.TextInputLayout

/**
 * The null default provides the no-argument constructor used when the framework recreates the
 * fragment; that instance has no callback, and onCreate closes it.
 */
class SecurityCheckDialog(private val callback: SecurityCheckCallback? = null) : DialogFragment() {

  //_______________________________________________________________________________________________
  //Members
  //_______________________________________________________________________________________________
  private lateinit var passwordField: TextInputLayout
  private lateinit var confirmBtn: View


  //_______________________________________________________________________________________________
  //Fragment Lifecycle
  //_______________________________________________________________________________________________
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Recreated by the system, the dialog has lost its caller's callback, so it closes; the user
    // opens it again.
    if (savedInstanceState != null) dismiss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.setTitle(R.string.enter_admin_password)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.dialog_security_check, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews(view)
    initListeners()
  }


  //_______________________________________________________________________________________________
  //Init
  //_______________________________________________________________________________________________
  private fun initViews(parent: View) {
    passwordField = parent.findViewById(R.id.securityPassField)
    confirmBtn = parent.findViewById(R.id.securityConfirmBtn)
  }

  private fun initListeners() {
    confirmBtn.setOnClickListener {
      // If editText is null, the safe call yields null and toString turns it into the text "null",
      // which is then compared like any other input.
      if (passwordField.editText?.text.toString() == ADMIN_PASSWORD) {
        callback?.onSuccess()
        // The keyboard is hidden before dismiss, while the activity and the field are still
        // available to the call.
        Utils.hideSoftInput(requireActivity(), passwordField)
        dismiss()
      } else {
        // The dialog is not dismissed on failure, so the field keeps the entered text for another
        // attempt.
        callback?.onFailure()
      }
    }
  }

  companion object {
    const val TAG = "SecurityCheckDialog"
    const val ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER"

    @JvmStatic
    fun newInstance(callback: SecurityCheckCallback) : SecurityCheckDialog {
      return SecurityCheckDialog(callback)
    }
  }

  interface SecurityCheckCallback {
    fun onSuccess()
    fun onFailure()
  }
}
