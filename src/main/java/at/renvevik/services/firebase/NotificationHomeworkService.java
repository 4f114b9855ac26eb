/*
 * Handles homework pushes. The title names the teacher, and the ticker and text give the class and
 * deadline. Sync marks the homework for highlighting and then reloads homework through the service
 * connection. The update path falls back to the same synchronize.
 */
package at.renvevik.services.firebase;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.util.firebase.WaitingServiceConnection;

import java.util.Locale;

import timber.log.Timber;

public class NotificationHomeworkService extends NotificationAbstractService implements NotificationService{
    private static final String TAG = NotificationHomeworkService.class.getSimpleName();
    private static final String KEY_HOMEWORK_ID = "homework_id";
    private final DB db;

    public NotificationHomeworkService(Long userId, WaitingServiceConnection mConnection, DB db) {
        super(userId, mConnection);
        this.db = db;
    }

    @Override
    public void synchronize(){
        try {
            // A missing or non-numeric homework_id throws inside the try, so neither the highlight
            // nor the reload happens and the error is only logged.
            Long homeworkId = Long.parseLong(
                    this.messagePushDto.getExtras().get(KEY_HOMEWORK_ID));
            // The highlight is recorded before the reload, so a failing reload still leaves the
            // homework marked.
            this.db.highlightHomework(homeworkId);
            //load information
            this.waitingServiceConnection.synchronizeHomework();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    @Override
    public void initializePushNotification(MessagePushDto messagePushDto){
        this.messagePushDto = messagePushDto;
        String deadline      = this.messagePushDto.getExtras().get(KEY_DEADLINE);
        String teacher_name  = this.messagePushDto.getExtras().get(KEY_TEACHER_NAME);
        String class_name    = this.messagePushDto.getExtras().get(KEY_CLASS_NAME);

        this.messagePushDto.setTitle(String.format(
                Locale.getDefault(),
                messagePushDto.getContext().getString(R.string.push_homework_created),
                teacher_name
        ));
        messagePushDto.setTicker(String.format(
                Locale.getDefault(),
                messagePushDto.getContext().getString(R.string.push_homework_created_text),
                class_name,
                deadline
        ));
        messagePushDto.setText(messagePushDto.getTicker());
    }
}
