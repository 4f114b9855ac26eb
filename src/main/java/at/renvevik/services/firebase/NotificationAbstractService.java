/*
 * Turns one push into a posted system notification and leaves the message-type details to
 * subclasses. proceedCreatePushAction runs the steps in this order: wait for the service
 * connection, report the push, apply localization, let the subclass fill the title, ticker and
 * text, build the MainActivity intent, run the subclass sync, then post.
 * initializePushNotification is the step that stores the DTO in messagePushDto, so createIntent,
 * synchronize and the update path depend on it having run first.
 */
package at.renvevik.services.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import at.renvevik.MainActivity;
import at.renvevik.core.AppConfiguration;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.model.PushReceived;
import at.renvevik.util.Localizer;
import at.renvevik.util.Utils;
import at.renvevik.util.firebase.WaitingServiceConnection;

import timber.log.Timber;

public abstract class NotificationAbstractService implements NotificationService {
    private static final String TAG = NotificationAbstractService.class.getSimpleName();
    public static final String KEY_TICKER = "ticker";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SENDER = "sender";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_FROM_NOTIFICATION = "fromNotification";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_REASON = "reason";
    public static final String KEY_CHILD = "child";
    public static final String KEY_CLASS_NAME = "class_name";
    public static final String KEY_DEADLINE = "deadline";
    public static final String KEY_TEACHER_NAME = "teacher_name";
    public static final String KEY_FETCHING_MESSAGE_FAILED = "fetchingMessageFailed";
    public static final String KEY_HOMEWORK_ID = "homework_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_MESSAGE_SUBJECT = "message_subject";
    public static final String KEY_LIST_TITLE = "list_title";
    public static final String KEY_LIST_ID = "list_id";
    public static final String KEY_PTD_ID = "ptd_id";
    public static final String KEY_PTD_DATE = "ptd_date";

    private static final String KEY_RECIPIENT_ID = "recipient_id";

    protected Long userId;
    protected WaitingServiceConnection waitingServiceConnection;
    /**
     * Built by createIntent; some subclasses add extras to it in synchronize, and
     * proceedCreatePushAction adds the ticker before wrapping it in a PendingIntent.
     */
    protected Intent intent;
    /**
     * Set only by a subclass's initializePushNotification and null until then.
     */
    protected MessagePushDto messagePushDto;

    NotificationAbstractService(final Long userId, final WaitingServiceConnection waitingServiceConnection) {
        this.waitingServiceConnection = waitingServiceConnection;
        this.userId = userId;
    }

    @Override
    public void proceedCreatePushAction(MessagePushDto messagePushDto){
        // Failures while waiting are only logged and the flow goes on, so later calls on an
        // unbound connection rely on the subclasses' own try blocks.
        waitConnection();
        sendPushTokenDebug(messagePushDto);
        // Runs before initializePushNotification so the strings loaded there follow the
        // localization this call applies.
        translateNotification(messagePushDto);
        initializePushNotification(messagePushDto);
        // createIntent must come before synchronize, because some subclasses add a failure flag to
        // the intent during synchronize.
        createIntent();
        synchronize();



        String recipientIdString = this.messagePushDto
                .getExtras()
                .get(KEY_RECIPIENT_ID);
        // the recipient id is only parsed, the notification is sent without it
        if (!TextUtils.isEmpty(recipientIdString)) {
            // A non-numeric value makes parseLong throw here, so no notification is posted.
            Long.parseLong(recipientIdString);
        }

        Context context = messagePushDto.getContext();
        intent.putExtra(KEY_TICKER, this.messagePushDto.getTicker());
        // Request code 0 and the same MainActivity target make every call resolve to one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with this intent's. Android
        // 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Utils.sendNotification(
                context,
                this.messagePushDto.getTitle(),
                this.messagePushDto.getTicker(),
                this.messagePushDto.getText(),
                null,
                pendingIntent
        );
    }

    private void translateNotification(final MessagePushDto messagePushDto) {
        AppConfiguration appConfiguration = new AppConfiguration(messagePushDto.getContext());
        Localizer.Companion.updateApplicationLocalization(
                appConfiguration,
                messagePushDto.getContext()
        );
    }

    /**
     * Sends the push token and the extras map's toString to the bound service. Any exception is
     * logged, so this report cannot stop the notification.
     */
    private void sendPushTokenDebug(final MessagePushDto messagePushDto) {
        PushReceived pushReceived = new PushReceived();
        pushReceived.setPlatform("android");
        pushReceived.setToken(messagePushDto.getPushToken());
        pushReceived.setPayload(messagePushDto.getExtras().toString());

        try {
            this.waitingServiceConnection.pushReceived(pushReceived);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    private void waitConnection(){
        //wait for binding again
        try {
            this.waitingServiceConnection.waitUntilConnected();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    /**
     * Needs messagePushDto from an earlier initializePushNotification on this instance, because
     * every subclass's update path reads it.
     */
    public void proceedUpdatePushAction(){
        synchronizeUpdate();
    }

    public void synchronizeUpdate(){
        synchronize();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP delivers the tap to an existing MainActivity and closes the
     * activities above it, instead of stacking a new instance.
     */
    public void createIntent(){
        intent = new Intent(messagePushDto.getContext(), MainActivity.class);
        intent.putExtra(KEY_FROM_NOTIFICATION, true);
        intent.putExtra(messagePushDto.getIntentExtraNameProperty(), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
