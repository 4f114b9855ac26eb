/*
 * Handles PTD pushes by choosing between two texts that both include the ptd_date extra. Sync
 * highlights the PTD and then reloads through the service connection.
 */
package at.renvevik.services.firebase;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.firebase.WaitingServiceConnection;

import timber.log.Timber;

public class NotificationPtdService extends NotificationAbstractService implements NotificationService {
    private static final String TAG = NotificationPtdService.class.getSimpleName();
    private static final String KEY_PTD_ID = "ptd_id";
    private final DB db;

    public NotificationPtdService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection);
        this.db = db;
    }

    @Override
    public void synchronize(){
        // Any parse, highlight or reload failure is logged. A failed parse skips both the
        // highlight and the reload.
        try {
            // get the ptd id from FCM string to long
            Long ptdId = Long.parseLong(this.messagePushDto
                    .getExtras()
                    .get(KEY_PTD_ID));
            this.db.highlightPTD(ptdId);
            //load information
            this.waitingServiceConnection.synchronizePTD();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    @Override
    public void initializePushNotification(MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;
        String ptdDate = this.messagePushDto.getExtras().get(KEY_PTD_DATE);

        // A push without text is treated as an invitation, and title, ticker and text are all set.
        // When text is present, only the text is replaced with the published wording, and the
        // DTO's title and ticker stay.
        if (messagePushDto.getText() == null) {
            this.messagePushDto.setTitle(messagePushDto.getContext().getString(R.string.ptd_invitation_received_title));
            this.messagePushDto.setTicker(messagePushDto.getTitle());
            this.messagePushDto.setText(messagePushDto.getContext().getString(R.string.push_ptd_invitation_received_text, ptdDate));
        } else {
            this.messagePushDto.setText(messagePushDto.getContext().getString(R.string.push_ptd_push_published_text, ptdDate));
        }
    }
}
