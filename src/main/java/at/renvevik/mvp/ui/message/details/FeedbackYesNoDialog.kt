/*
 * Asks a yes-or-no feedback question in a titleless dialog. Yes and No pass the fixed strings
 * "yes" and "no" to listener and then dismiss, while Cancel dismisses without reporting anything.
 */
package at.renvevik.mvp.ui.message.details

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import at.renvevik.R

class FeedbackYesNoDialog : DialogFragment() {
    private lateinit var feedbackYesButton: Button
    private lateinit var feedbackNoButton: Button
    private lateinit var feedbackCancelButton: Button

    /**
     * May be null; answers are then dropped, but the yes and no buttons still close the dialog.
     */
    var listener: OnConfirmListener? = null

    companion object {
        const val TAG = "FeedbackYesNoDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Requested here, before the dialog gets its content, since requestFeature throws once
        // content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_feedback_yesno, container, false)

        return v
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        initViews(v)

        initListeners()
    }

    private fun initViews(parent: View) {
        feedbackYesButton = parent.findViewById(R.id.feedbackYesButton)
        feedbackNoButton = parent.findViewById(R.id.feedbackNoButton)
        feedbackCancelButton = parent.findViewById(R.id.feedbackCancelButton)
    }

    private fun initListeners() {
        feedbackCancelButton.setOnClickListener(View.OnClickListener { dismiss() })

        feedbackYesButton.setOnClickListener(View.OnClickListener {
            // The listener runs before dismiss, so it is called while the dialog is still
            // attached.
            listener?.selectedAnswerId("yes")
            dismiss()
        })

        feedbackNoButton.setOnClickListener(View.OnClickListener {
            listener?.selectedAnswerId("no")
            dismiss()
        })
    }

    interface OnConfirmListener {
        fun selectedAnswerId(reply: String)
    }
}
