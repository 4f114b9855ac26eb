/*
 * Translates a batch of feedback messages in the background and hands them back together. setData
 * replaces the batch, and translate starts one single-thread executor per item, which asks
 * translator's listener to translate the text and posts the result to the main thread. Both
 * lateinit fields must be set before translate runs.
 */
package at.renvevik.mvp.ui.message.details

import android.os.Handler
import android.os.Looper
import android.text.Html
import at.renvevik.model.FeedbackItem
import java.util.LinkedList
import java.util.concurrent.Executors

class FeedbackTranslator {
    private val rawData: MutableList<FeedbackItem> = LinkedList()
    private val translatedData: MutableList<FeedbackItem> = LinkedList()


    lateinit var listener: FeedbackTranslationListener

    lateinit var translator: MessageDetailsFragment

    fun setData(data: List<FeedbackItem>) {
        rawData.clear()
        rawData.addAll(data)
        translatedData.clear()
    }

    fun translate() {

        val elementCount = rawData.size

        for (i in 0..<elementCount) {
            val orig = rawData.get(i).message.toString()

            translateMessage(orig, rawData.get(i))
        }
    }

    private fun addTranslation(translatedMessage: String?, feedbackItem: FeedbackItem) {
        feedbackItem.message = Html.fromHtml(translatedMessage ?: "").toString()

        translatedData.add(feedbackItem)

        // Results arrive in the order they finish, so the list may not match the input order. With
        // three items the callback fires on the third arrival, and with none it never fires.
        if (translatedData.size == rawData.size) {
            listener.onTranslationReceived(translatedData)
        }
    }

    private fun translateMessage(message: String, feedbackItem: FeedbackItem) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val res = translator.listener?.translateString(message)

            // Update UI (on the main/UI thread) after computation in the background thread finished
            Handler(Looper.getMainLooper()).post { addTranslation(res, feedbackItem) }
        }
        executor.shutdown()
    }
}
