package at.renvevik.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Branding;
import at.renvevik.model.Person;
import at.renvevik.model.Timeslot;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

/**
 * Runs numbered server tasks in the background. Each outcome is reported as a local broadcast with
 * category "at.renvevik.service", action "at.renvevik.service.result" and the original
 * taskId.
 */
public class RenvevikService {
    private static final String TAG;

    /**
     * The defaults describe a failure, so a response whose fields are never set reads as
     * unsuccessful, with error code 0 and an empty message.
     */
    public static class ServerResponse {
        public Boolean success = false;
        public Integer errorCode = 0;
        public String errorMessage = "";
    }

    /**
     * Formulardaten für Entschuldigung schließen
     */
    private static class CloseAbsenceForm {
        /**
         * TS, endgueltig bis wann das Kind abwesend war.
         */
        public Date bis;
        /**
         * Ob die Abwesenheit entschuldigt wurde (boolean).
         */
        public Boolean excused;
        /**
         * Id of the absence message being closed. Task 9 refreshes this message after a successful
         * close.
         */
        public long messageId;
    }

    /**
     * Daten für Passwort-Änderung
     */
    private static class ChangePasswordForm {
        public String password;
        public String newpassword;
    }

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private AppConfiguration appConfig = null;
    private Context context;
    private ProgressIndicatorStateListener progressIndicatorCallback;
    private HashSet<String> roles;
    private HashSet<String> modules;
    private String token;
    private Person personSelf = null;

    /**
     * Reports upload progress as local broadcasts with their own category and action, separate
     * from task results. Listeners tell files apart by the "filename" extra.
     */
    protected class BroadcastingUploadProgressListener implements UploadProgressListener {
        private File uploadFile = null;

        /**
         * This must run before any progress callback, because sendProgress reads the path of the
         * remembered file. The 0 percent broadcast marks the start of the upload.
         */
        public void onBeforeUpload(File file) {
            uploadFile = file;
            sendProgress(0);
        }

        public void onUploadProgress(int percent) {
            sendProgress(percent);
        }

        /**
         * This sends nothing. The task result broadcast reports the end of the upload.
         */
        public void onUploadSuccess() {
        }

        private void sendProgress(int percent) {
            Intent intent = new Intent();

            intent.addCategory("at.renvevik.upload");
            intent.setAction("at.renvevik.upload.result");

            intent.putExtra("progress", percent);
            intent.putExtra("filename", uploadFile.getAbsolutePath());

            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * @param taskId  Id der Aufgabe, kommt automatisch mit retour
     * @param extras  Zusätzliche Parameter
     */
    public void runTask(final int taskId, final Bundle extras) {
        // The indicator is shown on the calling thread before the work starts. It is hidden again
        // only by the main-thread post at the end, and only while the context is set.
        progressIndicatorCallback.showIndicator();

        // Each call gets its own single-thread executor, so tasks from separate calls may run at
        // the same time and finish in any order. Receivers match results by the "taskId" extra.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The handler is bound to the main looper whatever thread calls this, so hiding the
        // indicator and broadcasting happen on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            Intent intent = new Intent();
            intent.addCategory("at.renvevik.service");
            intent.setAction("at.renvevik.service.result");

            // Every result carries the taskId. Many branches set "success" only when the task
            // succeeds, so a missing "success" extra means the task did not report success.
            intent.putExtra("taskId", taskId);

            try {
                if (taskId == 1) {
                    // "MSE" applies only when the caller passes no type. Task 26 has no such
                    // default.
                    String requestedMessages = extras.getString("messages_types", "MSE");

                    Boolean success = synchronizeNewMessages(requestedMessages);
                    if (success) {
                        intent.putExtra("success", true);
                    }
                } else if (taskId == 2) {
                    // The token is kept in the field even when the login check fails and nothing
                    // is sent.
                    token = extras.getString("fcmtoken");

                    if (testLoggedIn()) {
                        Boolean success = addToken(token);
                        if (success) {
                            intent.putExtra("success", true);
                        }
                    }
                } else if (taskId == 3 || taskId == 333) {
                    List<Long> attachmentIds;

                    @SuppressWarnings("unchecked")
                    List<Long> personIds = (ArrayList<Long>) extras.getSerializable("students");
                    @SuppressWarnings("unchecked")
                    List<Long> groupIds = (ArrayList<Long>) extras.getSerializable("groups");
                    @SuppressWarnings("unchecked")
                    List<Long> teacherIds = (ArrayList<Long>) extras.getSerializable("teachers");
                    @SuppressWarnings("unchecked")
                    List<Long> institutionIds = (ArrayList<Long>) extras.getSerializable("institutions");
                    @SuppressWarnings("unchecked")
                    List<Long> contactIds = (ArrayList<Long>) extras.getSerializable("ccs");
                    String subject = extras.getString("subject");
                    String text = extras.getString("details");
                    boolean ack = extras.getBoolean("acknowledgementRequested", false);
                    String feedbackMode = extras.getString("feedbackMode");
                    List<File> files = null;

                    // Task 333 reads a list of files under "attachment" and passes every uploaded
                    // id. Task 3 reads at most one File and passes only the single id, which stays
                    // null when there is no attachment.
                    if (taskId == 333) {
                        @SuppressWarnings("unchecked")
                        List<File> messageFiles = (ArrayList<File>) extras.getSerializable("attachment");
                        files = messageFiles;
                    } else {
                        File file = (File) extras.getSerializable("attachment");
                        files = new ArrayList<>();
                        if (file != null) {
                            files.add(file);
                        }
                    }

                    attachmentIds = new ArrayList<>();
                    Long attachmentId = null;
                    boolean allAttachmentsSuccessfulDownload = true;
                    // After the first failed upload, no further ids are collected and the message
                    // is not sent, but the remaining files are still uploaded. The error extras
                    // name the last file that failed.
                    for (File file : files) {

                        // Upload attachment from extras
                        BroadcastingUploadProgressListener progressListener = new BroadcastingUploadProgressListener();
                        DB.AttachmentFields attachment = uploadAttachment(file, progressListener);
                        if (attachment != null) {
                            attachmentId = attachment.id;
                        } else {
                            allAttachmentsSuccessfulDownload = false;
                            Timber.tag(TAG).e("Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                            intent.putExtra("success", false);
                            intent.putExtra("errorMessage", "Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                        }

                        if (allAttachmentsSuccessfulDownload)
                            attachmentIds.add(attachmentId);
                    }

                    if (allAttachmentsSuccessfulDownload) {
                        Boolean forStudent = extras.getBoolean("message_for_student", false);
                        Boolean forParent = extras.getBoolean("message_for_parent", false);
                        ServerResponse response;
                        // Both calls take the same recipients and differ only in sending the id
                        // list or the single id. A null recipient list makes toArray throw, and
                        // the outer catch reports that as failure.
                        if (taskId == 333)
                            response = sendNormalMessage(
                                    personIds.toArray(new Long[0]),
                                    groupIds.toArray(new Long[0]),
                                    teacherIds.toArray(new Long[0]),
                                    institutionIds.toArray(new Long[0]),
                                    contactIds.toArray(new Long[0]),
                                    subject, text, ack, feedbackMode, attachmentIds, forStudent, forParent);
                        else
                            response = sendNormalMessage(
                                    personIds.toArray(new Long[0]),
                                    groupIds.toArray(new Long[0]),
                                    teacherIds.toArray(new Long[0]),
                                    institutionIds.toArray(new Long[0]),
                                    contactIds.toArray(new Long[0]),
                                    subject, text, ack, feedbackMode, attachmentId, forStudent, forParent);

                        if (response.success) {
                            intent.putExtra("success", true);
                            crashlytics.log(TAG + ": Normal message was sent succesfully");
                        } else {
                            intent.putExtra("success", false);
                            intent.putExtra("errorCode", response.errorCode);
                            intent.putExtra("errorMessage", response.errorMessage);
                            crashlytics.log(TAG + ": Normal message sending error: " + response.errorCode + ": " + response.errorMessage);
                        }
                    }
                } else if (taskId == 4 || taskId == 444) {
                    long childId = extras.getLong("childId", -1);
                    String reason = extras.getString("reason");
                    Date dateFrom = (Date) extras.getSerializable("date_from");
                    Date dateTo = (Date) extras.getSerializable("date_to");
                    String text = extras.getString("details");
                    boolean selfCreatedAbsence = extras.getBoolean("selfCreatedAbsence", false);

                    Long attachmentId = null;
                    boolean allAttachmentsSuccessfulDownload = true;
                    // Files are uploaded for 444 as well. The flag only chooses between a list of
                    // files with the id list, and one optional file with a single id.
                    boolean alreadyUploadedAttachments = taskId == 444;
                    List<File> files;
                    List<Long> attachmentIds = new ArrayList<>();

                    // Upload single attachment
                    if (!alreadyUploadedAttachments) {
                        files = new ArrayList<>();
                        File file = (File) extras.getSerializable("attachment");
                        if (file != null) {
                            files.add(file);
                        }
                    } else {
                        files = (ArrayList<File>) extras.getSerializable("attachment");
                    }

                    for (File file : files) {
                        BroadcastingUploadProgressListener progressListener = new BroadcastingUploadProgressListener();
                        DB.AttachmentFields attachment = uploadAttachment(file, progressListener);
                        if (attachment != null) {
                            attachmentId = attachment.id;
                        } else {
                            allAttachmentsSuccessfulDownload = false;
                            Timber.tag(TAG).e("Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                            intent.putExtra("success", false);
                            intent.putExtra("errorMessage", "Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                        }

                        if (allAttachmentsSuccessfulDownload)
                            attachmentIds.add(attachmentId);
                    }

                    if (allAttachmentsSuccessfulDownload) {
                        // Sick Leave Message
                        Pair<ServerResponse, ?> response;
                        if (!alreadyUploadedAttachments)
                            response = sendSickLeaveMessage(childId, reason, dateFrom, dateTo, text, attachmentId, selfCreatedAbsence);
                        else
                            response = sendSickLeaveMessage(childId, reason, dateFrom, dateTo, text, attachmentIds, selfCreatedAbsence);

                        // A successful response is not enough on its own. The second element of
                        // the pair must also be non-null.
                        if (response.first.success && response.second != null) {
                            intent.putExtra("success", true);
                            crashlytics.log(TAG + ": Absence message was sent succesfully");
                        } else {
                            intent.putExtra("success", false);
                            intent.putExtra("errorCode", response.first.errorCode);
                            intent.putExtra("errorMessage", response.first.errorMessage);
                            crashlytics.log(TAG + ": Normal message sending error: " + response.first.errorCode + ": " + response.first.errorMessage);
                        }
                    }
                } else if (taskId == 5) {
                    @SuppressWarnings("unchecked")
                    List<Long> studentIds = (ArrayList<Long>) extras.getSerializable("students");
                    String classname = extras.getString("reason");
                    String details = extras.getString("details");

                    // The response starts as a failure, so an empty student list reports success
                    // false.
                    ServerResponse response = new ServerResponse();
                    // The loop stops at the first failed child. Messages already sent for earlier
                    // children stay sent, and only that failure is reported.
                    for (Long childId : studentIds) {
                        response = sendEmergencyMessage(childId, classname, details);

                        if (!response.success) {
                            break;
                        }
                    }

                    if (response.success) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": Emergency message was sent succesfully");
                    } else {
                        intent.putExtra("success", false);
                        intent.putExtra("errorCode", response.errorCode);
                        intent.putExtra("errorMessage", response.errorMessage);
                        crashlytics.log(TAG + ": Emergency message sending error: " + response.errorCode + ": " + response.errorMessage);
                    }
                } else if (taskId == 6) {
                    // The default here is 0, while task 7 uses -1, and this branch has no guard.
                    // On failure no "success" extra is added.
                    long messageId = extras.getLong("messageId", 0);

                    // Mark message as read
                    if (markMessageRead(messageId)) {

                        // Quick update message in the database
                        synchronizeMessage(messageId);

                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": Message with id " + messageId + " was successfully marked as read");
                    } else {
                        Timber.tag(TAG).e("Message with id " + messageId + " was not successfully marked as read");
                    }
                } else if (taskId == 32) {
                    long messageId = extras.getLong("messageId", 0);

                    // Mark reminder as read
                    if (markMessageReminderRead(messageId)) {

                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": Reminder with id " + messageId + " was successfully marked as read");
                    } else {
                        Timber.tag(TAG).e("Reminder with id " + messageId + " was not successfully marked as read");
                    }
                } else if (taskId == 7) {
                    long messageId = extras.getLong("messageId", -1L);

                    // -1 means no id was given. In that case nothing is sent and no "success"
                    // extra is set.
                    if (messageId != -1L) {
                        // Mark message as acknowledged
                        if (markMessageAcknowledged(messageId)) {

                            // Quick update message in the database
                            synchronizeMessage(messageId);

                            intent.putExtra("success", true);
                        } else {
                            Timber.tag(TAG).e("Message with id " + messageId + " was not successfully marked as acknowledged");
                            crashlytics.log(TAG + ": Message with id " + messageId + " was not successfully marked as acknowledged");
                        }
                    }
                } else if (taskId == 8) {
                    long messageId = extras.getLong("messageId", -1L);
                    String feedback = extras.getString("feedback", null);

                    // Both an id and a feedback text are required. Otherwise the task ends without
                    // a "success" extra.
                    if (messageId != -1L && feedback != null) {
                        // Send feedback for the message
                        if (feedbackMessage(messageId, feedback)) {

                            // Quick update message in the database
                            synchronizeMessage(messageId);

                            intent.putExtra("success", true);
                            crashlytics.log(TAG + ": Message with id " + messageId + " has been successfully given feedback");
                        } else {
                            Timber.tag(TAG).d("Message with id " + messageId + " has not been successfully given feedback");
                            crashlytics.log(TAG + ": Message with id " + messageId + " has not been successfully given feedback");
                        }
                    }
                } else if (taskId == 9) {
                    CloseAbsenceForm data = new CloseAbsenceForm();

                    data.messageId = extras.getLong("messageId", -1L);
                    // "finalBis" is in seconds, but Date takes milliseconds, so 60 becomes 60000.
                    // A missing value gives 0, which is the epoch.
                    data.bis = new Date(extras.getLong("finalBis", 0) * 1000L);
                    data.excused = extras.getBoolean("excused", false);

                    ServerResponse response = closeAbsence(data);
                    if (response.success) {
                        // Quick update message in the database
                        synchronizeMessage(data.messageId);

                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User successfully closed absence with id: " + data.messageId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't close absence with id: " + data.messageId);
                    }
                } else if (taskId == 10) {
                    synchronizeCalendar();

                    intent.putExtra("success", true);
                } else if (taskId == 13) {
                    synchronizeLinks();
                    intent.putExtra("success", true);
                } else if (taskId == 14) {
                    long linkId = extras.getLong("linkId", -1);
                    // The URL is echoed back whether or not the report succeeds, so the receiver
                    // can still open it.
                    intent.putExtra("url", extras.getString("url"));

                    if (reportOpenedLink(linkId))
                        intent.putExtra("success", true);
                    else
                        intent.putExtra("success", false);
                } else if (taskId == 11) {
                    ChangePasswordForm data = new ChangePasswordForm();
                    data.password = extras.getString("password");
                    data.newpassword = extras.getString("newpassword");

                    ServerResponse response = changePassword(data);
                    if (response.success) {
                        intent.putExtra("success", true);

                        // The password is stored only after the server accepted the change, so the
                        // saved password keeps matching the server.
                        appConfig.put("password", data.newpassword);

                        crashlytics.log(TAG + ": User successfully changed password");
                    } else {
                        intent.putExtra("success", false);
                        intent.putExtra("errorCode", response.errorCode);
                        intent.putExtra("errorMessage", response.errorMessage);
                        crashlytics.log(TAG + ": User couldn't change password: " + response.errorCode + ": " + response.errorMessage);
                    }
                } else if (taskId == 12) {
                    long messageId = extras.getLong("messageId", -1L);
                    if (deleteMessage(messageId)) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User deleted message with id: " + messageId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't delete message with id: " + messageId);
                    }
                } else if (taskId == 15) {
                    synchronizeHomework();

                    intent.putExtra("success", true);
                } else if (taskId == 17) {
                    synchronizeLists();

                    intent.putExtra("success", true);
                } else if (taskId == 16) {
                    long homeworkId = extras.getLong("homeworkId", -1);
                    if (respondToHomework(homeworkId)) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User successfully responded to homework with id: " + homeworkId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't respond to homework with id: " + homeworkId);
                    }
                } else if (taskId == 18) {
                    long listId = extras.getLong("listId", -1);
                    long optionId = extras.getLong("optionId", -1);
                    long studentId = extras.getLong("studentId", -1);

                    if (respondToListOption(listId, optionId, studentId)) {
                        intent.putExtra("success", true);

                        // The positions are echoed only on success, so the receiver can update the
                        // row that was tapped. They are -1 when the caller gave none.
                        intent.putExtra("list_item_position", extras.getInt("list_item_position", -1));
                        intent.putExtra("list_item_row_position", extras.getInt("list_item_row_position", -1));

                        crashlytics.log(TAG + ": User successfully responded to list with id: " + listId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't respond to list with id: " + listId);
                    }
                } else if (taskId == 19) {
                    synchronizePTD();
                    intent.putExtra("success", true);
                } else if (taskId == 20) {
                    long ptdId = extras.getLong("ptdId", -1);
                    long ptdTeacherId = extras.getLong("ptdTeacherId", -1);
                    long timeslotId = extras.getLong("timeslotId", -1);
                    long studentId = extras.getLong("studentId", -1);
                    Timeslot timeSlotPrevious = (Timeslot) extras.getSerializable("timeSlotPrevious");

                    if (selectTimeSlot(ptdId, ptdTeacherId, timeslotId, studentId, timeSlotPrevious)) {
                        intent.putExtra("success", true);
                    } else {
                        intent.putExtra("success", false);
                    }
                } else if (taskId == 27) {
                    long ptdId = extras.getLong("ptdId", -1);
                    long ptdTeacherId = extras.getLong("ptdTeacherId", -1);
                    long timeslotId = extras.getLong("timeslotId", -1);

                    if (freeTimeSlot(ptdId, ptdTeacherId, timeslotId)) {
                        intent.putExtra("success", true);
                    } else {
                        intent.putExtra("success", false);
                    }
                } else if (taskId == 22) {
                    // When the user is not logged in, no request goes out and no "success" extra
                    // is set.
                    if (testLoggedIn()) {
                        Branding branding = getBranding();
                        if (branding != null) {
                            synchronizeBranding(branding);
                            intent.putExtra("success", true);
                        } else {
                            intent.putExtra("success", false);
                        }
                    }
                    else {
                        Timber.tag(TAG).w("Branding: User is not logged in, getBranding() request wasn't sent");
                    }
                } else if (taskId == 26) {
                    String requestedMessages = extras.getString("messages_types");
                    Boolean success = synchronizePaginatedMessages(requestedMessages);
                    if (success) {
                        intent.putExtra("success", true);
                    }
                } else if (taskId == 23) {
                    if (logout()) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User successfully logged out");
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't log out");
                    }

                    // Cached user data is dropped whether or not the server confirmed the logout.
                    personSelf = null;
                    roles = null;
                    modules = null;
                } else if (taskId == 30) {
                    getMaxSize();

                    intent.putExtra("success", true);
                } else if (taskId == 44) {
                    // New event
                    getClassesForCreatingEvent();

                    intent.putExtra("success", true);
                } else if (taskId == 45) {
                    // Create calendar event
                    Boolean success = createNewCalendarEvent(extras);

                    // Pass information about the success/failure of creating the event
                    intent.putExtra("success", success);
                } else if (taskId == 46) {
                    // New homework
                    boolean allAttachmentsSuccessfulDownload = true;
                    List<Long> attachmentIds = new ArrayList<>();
                    // A null list makes the loop throw, and the outer catch reports that as
                    // failure.
                    List<File> attachments = (ArrayList<File>) extras.getSerializable("attachments");

                    for (File file : attachments) {
                        // Upload all attachments for homework
                        BroadcastingUploadProgressListener progressListener = new BroadcastingUploadProgressListener();
                        DB.AttachmentFields attachment = uploadAttachment(file, progressListener);
                        // The id is reset for each file, so a failed upload leaves null instead of
                        // the previous file's id.
                        Long attachmentId = null;
                        if (attachment != null) {
                            attachmentId = attachment.id;
                        } else {
                            allAttachmentsSuccessfulDownload = false;
                            Timber.tag(TAG).e("Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                            intent.putExtra("success", false);
                            intent.putExtra("errorMessage", "Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                        }

                        if (allAttachmentsSuccessfulDownload)
                            attachmentIds.add(attachmentId);
                    }

                    // Pass information about the success/failure of creating the homework
                    if (allAttachmentsSuccessfulDownload) {
                        // Ids reach this call only when every upload succeeded, so none is null
                        // and toPrimitive can turn them into a long array. For example, ids 5 and
                        // 9 become {5, 9}.
                        Boolean success = createNewHomework(extras, ArrayUtils.toPrimitive(attachmentIds.toArray(new Long[attachmentIds.size()])));
                        intent.putExtra("success", success);
                    }
                } else if (taskId == 47) {
                    // Load message details
                    long messageId = extras.getLong("messageId", -1L);
                    Boolean success = getMessageDetails(messageId);
                    intent.putExtra("success", success);
                } else {
                    // An unknown id still produces a broadcast, carrying the taskId and no
                    // "success" extra.
                    Timber.tag(TAG).w("unknown taskId: " + taskId);
                }

            } catch (Exception e) {
                Timber.tag(TAG).e(e);
                intent.putExtra("success", false);
                // The exception travels inside the intent, which works because every Throwable is
                // Serializable.
                intent.putExtra("exception", e);
            }

            handler.post(() -> {
                // If the context was cleared in the meantime, the indicator is not hidden and no
                // result is sent.
                if (context != null) {
                    progressIndicatorCallback.hideIndicator();
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                }
            });
        });
    }

}
