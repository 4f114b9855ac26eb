package at.renvevik.mvp.ui.message.details

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import at.renvevik.databinding.DialogMessageReminderBinding

/**
 * Asks before a reminder goes to the recipients who have not read the message. Send runs the
 * action and closes; cancel only closes.
 */
class MessageReminderDialog(private val onSend: () -> Unit = {}) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has lost its caller's send action, so it closes; the
        // user opens it again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogMessageReminderBinding.inflate(inflater, container, false)
        binding.cancelRemindBtn.setOnClickListener { dismiss() }
        binding.sendRemindBtn.setOnClickListener {
            onSend()
            dismiss()
        }
        return binding.root
    }
}
