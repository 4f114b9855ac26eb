/*
 * Lets the user type a free-text feedback reply in a titleless dialog. Confirm stays disabled
 * until the reply field holds text, then passes that text to listener, while Cancel only
 * dismisses. Confirm does not close the dialog itself, so the listener has to dismiss it.
 */
package at.renvevik.mvp.ui.message.details

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import at.renvevik.R

class FeedbackFreeTextDialog : DialogFragment() {
    private lateinit var cancel: Button
    private lateinit var confirm: Button
    private lateinit var caption: TextView
    private lateinit var reply: EditText

    var listener: FeedbackListener? = null

    companion object {
        const val TAG = "FeedbackFreeTextDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before the dialog gets its content view, so it is
        // done here and not in onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_feedback_freetext, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        initViews(v)
        initListeners()
    }

    private fun initViews(parent: View) {
        confirm = parent.findViewById(R.id.btnConfirm)
        // Starts disabled because the text watcher only runs on changes, so an untouched empty
        // field could otherwise be confirmed.
        confirm.setEnabled(false)

        cancel = parent.findViewById(R.id.btnCancel)
        caption = parent.findViewById(R.id.txtCaption)
        reply = parent.findViewById(R.id.txtReply)
    }

    private fun initListeners() {
        // If listener is null, a confirm click does nothing and the dialog stays open.
        confirm.setOnClickListener(View.OnClickListener { listener?.onFeedbackGiven(reply.getText().toString()) })

        cancel.setOnClickListener(View.OnClickListener { dismiss() })

        reply.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any character counts, so a single space enables confirm; clearing the field
                // disables it again.
                confirm.setEnabled(reply.length() != 0)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    interface FeedbackListener {
        fun onFeedbackGiven(feedback: String)
    }
}
