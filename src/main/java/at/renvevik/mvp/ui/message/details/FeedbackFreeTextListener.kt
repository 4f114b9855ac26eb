/*
 * Sends the dialog's free-text reply as feedback on the fragment's current message, then closes
 * the dialog.
 */
package at.renvevik.mvp.ui.message.details

class FeedbackFreeTextListener(private val fragment: MessageDetailsFragment, private val dlg: FeedbackFreeTextDialog) :
    FeedbackFreeTextDialog.FeedbackListener {
    override fun onFeedbackGiven(feedback: String) {
        // send the feedback
        fragment.sendFeedback(fragment.messageId, feedback)

        // close the dialog
        dlg.dismiss()
    }
}
