/*
 * Routes an incoming push message to a notification service chosen by its push type.
 * proceedPushAction reads the type from the MessagePushDto, builds a fresh service of the matching
 * kind from the same user type, service connection and database handle, may fill in or tag fields
 * on the dto, and then hands the dto to that service. Create-style types go through
 * proceedCreatePushAction with the dto as argument; the two update-style types call
 * initializePushNotification and then the argument-less proceedUpdatePushAction. Each service
 * lives only for one call, so nothing is shared between pushes except what the caller passes in.
 */
package at.renvevik.factory;

import android.content.Context;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.services.firebase.NotificationEmergencyService;
import at.renvevik.services.firebase.NotificationEventService;
import at.renvevik.services.firebase.NotificationHomeworkService;
import at.renvevik.services.firebase.NotificationListService;
import at.renvevik.services.firebase.NotificationNormalService;
import at.renvevik.services.firebase.NotificationPtdService;
import at.renvevik.services.firebase.NotificationReminderService;
import at.renvevik.services.firebase.NotificationService;
import at.renvevik.services.firebase.NotificationSickLeaveService;
import at.renvevik.util.firebase.WaitingServiceConnection;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class NotificationServiceFactory {

    /**
     * These four values are set as the intent extra name on the dto before it reaches the event,
     * list, PTD and homework services.
     */
    public static final String CALENDAR = "calendar";
    public static final String LIST = "list";
    public static final String PTD = "ptd";
    public static final String HOMEWORK = "homework";
    /**
     * These three serve directly as case labels below, which Java allows because they are
     * compile-time constant strings; changing a value changes which incoming push type is matched.
     */
    public static final String MESSAGE_NORMAL = "normal_message";
    public static final String MESSAGE_EMERGENCY = "emergency_message";
    public static final String MESSAGE_SICK_LEAVE = "sickleave_message";

    /**
     * The dto itself must be non-null because getContext is called on it before any check; its
     * context is only used by the cases that load string resources, and userType and dbAdapter are
     * only passed through to the service constructors.
     */
    public static void proceedPushAction(MessagePushDto messagePushDto, WaitingServiceConnection remoteServiceConnection,
                                         Long userType, DB dbAdapter) {
        Context context = messagePushDto.getContext();
        // A switch on a null string throws NullPointerException, so this guard keeps null, empty
        // and whitespace-only push types out of the switch; such pushes are dropped without the
        // debug log that unknown types get.
        if (StringUtils.isNoneBlank(messagePushDto.getPushType())) {
            switch (messagePushDto.getPushType()) {
                // Reminders pass the dto through unchanged, with no intent extra name set.
                case "reminder_message":
                    NotificationService reminderNotificationService =
                            new NotificationReminderService(userType, remoteServiceConnection, dbAdapter);
                    reminderNotificationService.proceedCreatePushAction(messagePushDto);
                    break;
                // The update action takes no push data, so the push is handed over by
                // initializing first, as for event_deleted.
                case "message_updated":
                    // Updates reuse the same service class as normal messages.
                    NotificationService updateNotificationService =
                            new NotificationNormalService(userType, remoteServiceConnection, dbAdapter);
                    updateNotificationService.initializePushNotification(messagePushDto);
                    updateNotificationService.proceedUpdatePushAction();
                    break;
                case "homework_created":
                    NotificationHomeworkService homeworkNotificationService =
                            new NotificationHomeworkService(userType, remoteServiceConnection, dbAdapter);
                    // Set before the hand-off so the service receives the dto already tagged with
                    // HOMEWORK; list_created and ptd_invite follow the same pattern with LIST and
                    // PTD.
                    messagePushDto.setIntentExtraNameProperty(HOMEWORK);
                    homeworkNotificationService.proceedCreatePushAction(messagePushDto);
                    break;
                case "list_created":
                    NotificationListService listNotificationService =
                            new NotificationListService(userType, remoteServiceConnection, dbAdapter);
                    messagePushDto.setIntentExtraNameProperty(LIST);
                    listNotificationService.proceedCreatePushAction(messagePushDto);
                    break;
                case "ptd_invite":
                    NotificationPtdService ptdNotificationService =
                            new NotificationPtdService(userType, remoteServiceConnection, dbAdapter);
                    messagePushDto.setIntentExtraNameProperty(PTD);
                    ptdNotificationService.proceedCreatePushAction(messagePushDto);
                    break;
                case "message_acknowledged":
                    NotificationNormalService notificationAcknowledgementService =
                            new NotificationNormalService(userType, remoteServiceConnection, dbAdapter);
                    // The acknowledgement texts come from string resources and overwrite any
                    // ticker, title and text the push carried; the text is read back from the
                    // ticker, so setTicker must stay before setText.
                    messagePushDto.setTicker(context.getString(R.string.notification_ticker_acknowledgement));
                    messagePushDto.setTitle(context.getString(R.string.notification_title_acknowledgement));
                    messagePushDto.setText(messagePushDto.getTicker());
                    notificationAcknowledgementService.proceedCreatePushAction(messagePushDto);
                    break;
                case "message_read":
                    NotificationNormalService notificationMessageReadService =
                            new NotificationNormalService(userType, remoteServiceConnection, dbAdapter);
                    messagePushDto.setTicker(context.getString(R.string.notification_ticker_message_read));
                    messagePushDto.setTitle(context.getString(R.string.reading_confirmation));
                    // Here the text copies the title rather than the ticker; the feedback case
                    // below does the same, so both show the title string as the body.
                    messagePushDto.setText(messagePushDto.getTitle());
                    notificationMessageReadService.proceedCreatePushAction(messagePushDto);
                    break;
                case "message_feedback":
                    NotificationNormalService notificationFeedbackService =
                            new NotificationNormalService(userType, remoteServiceConnection, dbAdapter);
                    messagePushDto.setTicker(context.getString(R.string.notification_ticker_feedback));
                    messagePushDto.setTitle(context.getString(R.string.notification_title_feedback));
                    messagePushDto.setText(messagePushDto.getTitle());
                    notificationFeedbackService.proceedCreatePushAction(messagePushDto);
                    break;
                // Events are tagged with CALENDAR, the only push type mapped to that constant.
                case "event_created":
                    NotificationEventService notificationEventService =
                            new NotificationEventService(userType, remoteServiceConnection, dbAdapter);
                    messagePushDto.setIntentExtraNameProperty(CALENDAR);
                    notificationEventService.proceedCreatePushAction(messagePushDto);
                    break;
                // Same service class as event_created, but on the update path and without the
                // CALENDAR tag.
                case "event_deleted":
                    NotificationEventService notificationEventDeleteService =
                            new NotificationEventService(userType, remoteServiceConnection, dbAdapter);
                    notificationEventDeleteService.initializePushNotification(messagePushDto);
                    notificationEventDeleteService.proceedUpdatePushAction();
                    break;
                // Sick-leave, emergency and normal messages are matched through the constants
                // above and handed over without any change to the dto.
                case MESSAGE_SICK_LEAVE:
                    NotificationSickLeaveService sickLeaveService =
                            new NotificationSickLeaveService(userType, remoteServiceConnection, dbAdapter);
                    sickLeaveService.proceedCreatePushAction(messagePushDto);
                    break;
                case "ptd_published":
                    NotificationPtdService notificationPtdPublishService =
                            new NotificationPtdService(userType, remoteServiceConnection, dbAdapter);
                    // The title is loaded first because the ticker is then copied from it; the
                    // text comes from its own resource, and the PTD tag is set as for ptd_invite.
                    messagePushDto.setTitle(context.getString(R.string.ptd_push_published_title));
                    messagePushDto.setTicker(messagePushDto.getTitle());
                    messagePushDto.setText(context.getString(R.string.ptd_push_published_text));
                    messagePushDto.setIntentExtraNameProperty(PTD);
                    notificationPtdPublishService.proceedCreatePushAction(messagePushDto);
                    break;
                case MESSAGE_EMERGENCY:
                    NotificationEmergencyService emergencyNotificationService =
                            new NotificationEmergencyService(userType, remoteServiceConnection, dbAdapter);
                    emergencyNotificationService.proceedCreatePushAction(messagePushDto);
                    break;
                case MESSAGE_NORMAL:
                    NotificationNormalService normalService =
                            new NotificationNormalService(userType, remoteServiceConnection, dbAdapter);
                    normalService.proceedCreatePushAction(messagePushDto);
                    break;
                // Any other non-blank type is logged at debug level and otherwise ignored, so a
                // new push type does nothing until a case is added here.
                default:
                    Timber.d("Push: received unknown push type : " + messagePushDto.getPushType());
                    break;
            }
        }
    }
}
