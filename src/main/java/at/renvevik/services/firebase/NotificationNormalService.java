/*
 * Handles ordinary message pushes and is the base for the emergency and sick-leave handlers. The
 * title falls back to a fixed string, the ticker is built from sender and subject only when it is
 * absent, and the text always ends up equal to the ticker. Tapping opens MainActivity with the
 * message id to open.
 */
package at.renvevik.services.firebase;

import android.content.Intent;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.firebase.WaitingServiceConnection;

import java.util.Locale;

import timber.log.Timber;

public class NotificationNormalService extends NotificationAbstractService implements NotificationService {
    private static final String TAG = NotificationNormalService.class.getSimpleName();
    public static final String KEY_OPEN_MESSAGE_WITH_ID = "openMessageWithId";

    /**
     * The DB argument is not stored.
     */
    public NotificationNormalService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection);
    }

    @Override
    public void initializePushNotification(MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;
        // The fallback title applies only when the push carried no text; otherwise the DTO keeps
        // its existing title.
        if (messagePushDto.getText() == null) {
            messagePushDto.setTitle(this.messagePushDto.getContext().getString(R.string.notification_title_normal_message));
        }
    }

    @Override
    public void synchronize(){
        String sender = this.messagePushDto
                .getExtras()
                .get(KEY_SENDER);
        String subject = this.messagePushDto
                .getExtras()
                .get(KEY_SUBJECT);
        // Filled here rather than in initializePushNotification. This still happens before
        // posting, because proceedCreatePushAction calls synchronize before sendNotification.
        if (messagePushDto.getTicker() == null) {

            messagePushDto.setTicker(String.format(
                    Locale.getDefault(),
                    messagePushDto.getContext().getString(R.string.notification_ticker_normal_message_ticker),
                    sender,
                    subject
            ));
        }
        // Overwrites any text the push carried with the ticker.
        messagePushDto.setText(messagePushDto.getTicker());
    }

    @Override
    public void createIntent(){
        intent = new Intent(this.messagePushDto.getContext(), MainActivity.class);
        intent.putExtra(KEY_FROM_NOTIFICATION, true);
        intent.putExtra(this.messagePushDto.getPushType(), true);
        intent.putExtra(KEY_OPEN_MESSAGE_WITH_ID, Long.valueOf(this.messagePushDto.getExtras().get(KEY_MESSAGE_ID)));
    }

    @Override
    public void synchronizeUpdate() {
        // get the message id from FCM string to long
        Long messageId = Long.parseLong(this.messagePushDto
                .getExtras()
                .get(KEY_MESSAGE_ID));
        try {
            this.waitingServiceConnection.synchronizeMessage(messageId);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }
}
