/*
 * A dialog without a title that shows the given email in a message and offers a single button,
 * which calls the caller's EmailActionListener.onChangeEmail and then closes the dialog. The
 * caller must create the dialog with the email and call setListener before the user can tap the
 * button. The listener is lateinit, so a tap without it throws
 * UninitializedPropertyAccessException. The button and the message are set up in onViewCreated,
 * right after onCreateView inflates the layout.
 */
package at.renvevik.mvp.ui.registration.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import at.renvevik.R

/**
 * The empty default gives the class a no-argument constructor for recreation by the framework;
 * onCreate dismisses any such recreated instance.
 */
class StudentRegistrationEmailUsedDialog(
  private val email: String = ""
) : DialogFragment() {

  //_______________________________________________________________________________________________
  //Members
  //_______________________________________________________________________________________________
  private lateinit var listener: EmailActionListener
  private lateinit var changeEmail: Button


  //_______________________________________________________________________________________________
  //Fragment Lifecycle
  //_______________________________________________________________________________________________
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Recreated by the system, the dialog has lost its caller's listener, so it closes; the user
    // opens it again.
    if (savedInstanceState != null) dismiss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // This is requested here because the window feature must be set before any content is added to
    // the dialog.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.dialog_student_registration_email_used, container, false)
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
    changeEmail = parent.findViewById(R.id.changeEmail)
    val message = parent.findViewById<TextView>(R.id.messageText)
    // The message uses the same string resource as ParentRegistrationEmailActionDialog, with the
    // email as its format argument.
    message.text = getString(R.string.parent_registration_email_action_dialog_message, email)
  }

  private fun initListeners() {
    changeEmail.setOnClickListener {
      // The callback runs before dismiss, while the fragment is still attached.
      listener.onChangeEmail()
      dismiss()
    }
  }

  //_______________________________________________________________________________________________
  //None Private Methods
  //_______________________________________________________________________________________________
  fun setListener(listener: EmailActionListener) {
    this.listener = listener
  }

  //_______________________________________________________________________________________________
  //Listeners
  //_______________________________________________________________________________________________
  interface EmailActionListener {
    /**
     * Called once for each tap on the change-email button, just before the dialog closes.
     */
    fun onChangeEmail()
  }
  

  companion object {
    const val TAG = "StudentRegistrationEmailUsedDialog"
  }
}
