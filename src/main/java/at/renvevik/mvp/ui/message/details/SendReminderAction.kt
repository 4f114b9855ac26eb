/*
 * Function object that makes the fragment send its reminder when invoked.
 */
package at.renvevik.mvp.ui.message.details

class SendReminderAction(private val fragment: MessageDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.sendReminder()
    }
}
