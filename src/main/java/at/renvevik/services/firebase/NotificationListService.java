/*
 * Handles list pushes with a fixed "list created" title and the list title inside the ticker and
 * text. Sync highlights the list and then reloads lists through the service connection.
 */
package at.renvevik.services.firebase;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.firebase.WaitingServiceConnection;

import java.util.Locale;

import timber.log.Timber;

public class NotificationListService extends NotificationAbstractService implements NotificationService {
    private static final String TAG = NotificationListService.class.getSimpleName();
    /**
     * Same value as the inherited KEY_LIST_ID, which it shadows.
     */
    private static final String KEY_LIST_ID = "list_id";
    private final DB db;

    public NotificationListService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection);
        this.db = db;
    }

    /**
     * The id is parsed before the try, so a missing or non-numeric list_id propagates out and
     * aborts proceedCreatePushAction before the notification is posted. Only highlight and reload
     * failures are logged.
     */
    @Override
    public void synchronize(){

        // get the list id from FCM string to long
        Long listId = Long.parseLong(this.messagePushDto
                .getExtras()
                .get(KEY_LIST_ID));
        try {
            this.db.highlightList(listId);
            //load information
            this.waitingServiceConnection.synchronizeLists();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    @Override
    public void initializePushNotification(MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;
        String list_title = this.messagePushDto.getExtras().get(KEY_LIST_TITLE);
        this.messagePushDto.setTitle(messagePushDto.getContext().getString(R.string.list_created));
        this.messagePushDto.setTicker(String.format(
                Locale.getDefault(),
                messagePushDto.getContext().getString(R.string.push_list_created_text),
                list_title
        ));
        this.messagePushDto.setText(messagePushDto.getTicker());
    }
}
