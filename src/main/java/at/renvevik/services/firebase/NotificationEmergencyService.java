/*
 * Shows emergency pushes with a fixed title and a reason/child sentence used as both ticker and
 * text, then syncs the referenced message. It inherits NotificationNormalService's intent, which
 * opens the message by id, but replaces that class's title and sync logic.
 */
package at.renvevik.services.firebase;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.firebase.WaitingServiceConnection;

import java.util.Locale;

import timber.log.Timber;

public class NotificationEmergencyService extends NotificationNormalService implements NotificationService {
    private static final String TAG = NotificationEmergencyService.class.getSimpleName();

    public NotificationEmergencyService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection, db);
    }

    @Override
    public void initializePushNotification(MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;
        String reason = this.messagePushDto.getExtras().get(KEY_REASON);
        String child = this.messagePushDto.getExtras().get(KEY_CHILD);

        messagePushDto.setTitle(messagePushDto.getContext().getString(R.string.notification_title_emergency_message));
        messagePushDto.setTicker(String.format(
                Locale.getDefault(),
                messagePushDto.getContext().getString(R.string.notification_ticker_x_reason_y_child),
                reason,
                child
        ));
        messagePushDto.setText(messagePushDto.getTicker());
    }

    @Override
    public void synchronize(){
        // intent is non-null here because createIntent runs first. createIntent has already parsed
        // message_id, so failures caught here come mostly from the message sync, and the flag is
        // then carried in the tap intent.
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
