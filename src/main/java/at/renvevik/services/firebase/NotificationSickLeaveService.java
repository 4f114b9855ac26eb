/*
 * Shows sick-leave pushes with a fixed title and a reason/child sentence as both text and ticker,
 * then syncs the referenced message. It reuses NotificationNormalService's message-opening intent
 * and has the same sync as the emergency handler.
 */
package at.renvevik.services.firebase;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.firebase.WaitingServiceConnection;

import java.util.Locale;

import timber.log.Timber;

public class NotificationSickLeaveService extends NotificationNormalService implements NotificationService {
    private static final String TAG = NotificationSickLeaveService.class.getSimpleName();

    public NotificationSickLeaveService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection, db);
    }

    @Override
    public void initializePushNotification(MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;
        String reason = this.messagePushDto.getExtras().get(KEY_REASON);
        String child = this.messagePushDto.getExtras().get(KEY_CHILD);

        this.messagePushDto.setText(String.format(
                Locale.getDefault(),
                messagePushDto.getContext().getString(R.string.notification_ticker_x_reason_y_child),
                reason,
                child
        ));
        this.messagePushDto.setTicker(this.messagePushDto.getText());
        this.messagePushDto.setTitle(messagePushDto.getContext().getString(R.string.notification_title_sickleave_message));
    }

    @Override
    public void synchronize(){
        // intent is non-null here because createIntent runs first. createIntent already parsed
        // message_id, so failures caught here come mostly from the message sync, and the flag is
        // added to the tap intent.
        try {
            Long messageId = Long.parseLong(this.messagePushDto
                    .getExtras()
                    .get(KEY_MESSAGE_ID));
            this.waitingServiceConnection.synchronizeMessage(messageId);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            this.intent.putExtra(KEY_FETCHING_MESSAGE_FAILED, true);
        }
    }
}
