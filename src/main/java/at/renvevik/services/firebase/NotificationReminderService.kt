/*
 * Builds the push notification for a message reminder and fills in its title, ticker, text and
 * launch intent. initializePushNotification must run first, because every other method reads the
 * messagePushDto it stores. synchronize fetches the message through the waiting service connection
 * and reads its sender from the DB to build the ticker, which then becomes the notification text.
 * createIntent replaces the intent, so it must run before synchronize, or the failure flag that
 * synchronize sets is lost.
 */
package at.renvevik.services.firebase

import android.content.Intent

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.db.DB
import at.renvevik.dto.MessagePushDto
import at.renvevik.util.firebase.WaitingServiceConnection

import java.util.Locale

import timber.log.Timber

class NotificationReminderService(
    userId: Long?,
    waitingServiceConnection: WaitingServiceConnection,
    private val db: DB
) : NotificationAbstractService(userId, waitingServiceConnection), NotificationService {

    override fun initializePushNotification(dto: MessagePushDto) {
        // The DTO is stored and then changed in place, so later title, ticker and text edits land
        // on the caller's object.
        messagePushDto = dto

        // A push that carries its own text keeps its title, and only a text-less push gets the
        // reminder title.
        if (messagePushDto.text == null) {
            messagePushDto.title = messagePushDto.context.getString(
                R.string.notification_title_message_reminder
            )
        }
    }

    override fun synchronize() {
        // Throws if the extras lack "message_id" or if the value is not numeric.
        val messageId = messagePushDto.extras["message_id"]!!.toLong()

        // Stays "unknown" when the sync or the DB lookup throws.
        var senderName = UNKNOWN_SENDER
        try {
            waitingServiceConnection.synchronizeMessage(messageId)

            senderName = db.getMessageById(messageId).sender
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            // Tells the launched screen that the message could not be fetched, while the
            // notification is still shown.
            intent.putExtra("fetchingMessageFailed", true)
        }

        // A ticker that came with the push is kept, and only a missing one is built from the
        // sender and the subject extra.
        if (messagePushDto.ticker == null) {
            messagePushDto.ticker = String.format(
                Locale.getDefault(),
                messagePushDto.context.getString(R.string.notification_ticker_normal_message_ticker),
                senderName, messagePushDto.extras["subject"]
            )
        }
        // Always overwrites the text, so a reminder shows the ticker even when the push had its
        // own text.
        messagePushDto.text = messagePushDto.ticker
    }

    override fun createIntent() {
        intent = Intent(messagePushDto.context, MainActivity::class.java)
        intent.putExtra("fromNotification", true)
        intent.putExtra(messagePushDto.pushType, true)

        // A missing "message_id" puts a null extra here instead of throwing as synchronize does.
        intent.putExtra(KEY_OPEN_MESSAGE_WITH_ID, messagePushDto.extras["message_id"]?.toLong())
    }

    /**
     * Refreshes the stored message only and leaves the notification fields as they are.
     */
    override fun synchronizeUpdate() {
        val messageId = messagePushDto.extras["message_id"]!!.toLong()

        try {
            waitingServiceConnection.synchronizeMessage(messageId)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    companion object {
        private const val TAG = "NotificationNormalService"

        const val KEY_OPEN_MESSAGE_WITH_ID = "openMessageWithId"
        private const val UNKNOWN_SENDER = "unknown"
    }
}
