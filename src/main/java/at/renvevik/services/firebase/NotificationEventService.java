/*
 * Handles event pushes. A new event posts a "created" notification with the event title and
 * refreshes the calendar. The update path refreshes the calendar, highlights the event and posts a
 * separate "deleted" notification. The tap intent comes from the abstract base.
 */
package at.renvevik.services.firebase;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.Utils;
import at.renvevik.util.firebase.WaitingServiceConnection;

import timber.log.Timber;

public class NotificationEventService extends NotificationAbstractService implements NotificationService {
    private static final String TAG = NotificationEventService.class.getSimpleName();
    /**
     * These have the same values as the inherited constants of the same names, which they shadow.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_TITLE = "title";
    private final DB db;

    public NotificationEventService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection);
        this.db = db;
    }

    @Override
    public void synchronize(){
        try {
            waitingServiceConnection.synchronizeCalendar();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    @Override
    public void initializePushNotification (MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;

        String title = this.messagePushDto.getExtras().get(KEY_TITLE);
        this.messagePushDto.setTitle(this.messagePushDto.getContext().getString(R.string.event_created));
        this.messagePushDto.setTicker(title);
        this.messagePushDto.setText(this.messagePushDto.getTicker());

    }

    /**
     * Requires an earlier initializePushNotification. The deleted notification passes null where
     * the create path passes a PendingIntent.
     */
    @Override
    public void proceedUpdatePushAction() {
        super.proceedUpdatePushAction();

        String title = messagePushDto.getExtras().get(KEY_TITLE);

        String textTitle = messagePushDto.getContext().getString(R.string.event_deleted);

        Utils.sendNotification(messagePushDto.getContext(), textTitle, title, title, null, null);
    }

    @Override
    public void synchronizeUpdate() {
        // Parsed outside the try, so a missing or non-numeric event_id escapes this method and no
        // deleted notification is posted. If the calendar sync throws, the highlight is skipped.
        Long eventId = Long.parseLong(this.messagePushDto.getExtras().get(KEY_EVENT_ID));
        try {
            waitingServiceConnection.synchronizeCalendar();
            db.highlightEvent(eventId);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }
}
