/*
 * Receives the feedback items once every one has been translated.
 */
package at.renvevik.mvp.ui.message.details

import at.renvevik.model.FeedbackItem

interface FeedbackTranslationListener {
    fun onTranslationReceived(translatedData: List<FeedbackItem>)
}
