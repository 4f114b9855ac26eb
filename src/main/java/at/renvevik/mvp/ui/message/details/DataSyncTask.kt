package at.renvevik.mvp.ui.message.details

import android.os.Bundle

/**
 * Defers a doDataSync call. The same args from construction are used on every run.
 */
class DataSyncTask(private val fragment: MessageDetailsFragment, private val args: Bundle) {

    fun run() {
        fragment.doDataSync(47, args)
    }
}
