/*
 * One message list row as plain data without Jackson annotations: the sender and optional texts,
 * plus read, feedback, acknowledgement, answer and executed flags.
 */
package at.renvevik.model

data class MessageListItem (
        val id: Long,
        val type: String,
        val senderName: String,
        val subject: String?,
        val reason: String?,
        val regards: String?,
        val read: Boolean,
        val feedbackMode: String?,
        val feedbackGiven: Boolean,
        val acknowledgementRequested: Boolean,
        val acknowledged: Boolean,
        val adultCanAnswer: Boolean,
        val executed: Boolean
)
