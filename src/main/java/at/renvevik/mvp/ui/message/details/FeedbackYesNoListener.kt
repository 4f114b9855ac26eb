/*
 * Sends the dialog's answer string as feedback on the fragment's current message.
 */
package at.renvevik.mvp.ui.message.details

class FeedbackYesNoListener(private val fragment: MessageDetailsFragment) : FeedbackYesNoDialog.OnConfirmListener {
    override fun selectedAnswerId(reply: String) {
        // send the selected answer
        fragment.sendFeedback(fragment.messageId, reply)
    }
}
