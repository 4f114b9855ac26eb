package at.renvevik.mvp.ui.message.details

import android.os.Bundle
import at.renvevik.services.RenvevikService

/**
 * Defers a doDataSync call. The same args from construction are used on every run.
 */
class DataSyncTask(private val fragment: MessageDetailsFragment, private val args: Bundle) {

    fun run() {
        fragment.doDataSync(RenvevikService.GET_MESSAGE_DETAILS, args)
    }
}

/**
 * Asks for the message's details (GET_MESSAGE_DETAILS); the answer comes back as a
 * MessageDetailsReceivedEvent.
 */
fun updateMessageDetails(fragment: MessageDetailsFragment, args: Bundle) = DataSyncTask(fragment, args).run()
