package at.renvevik.services;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Pair;

import at.renvevik.RenvevikApplication;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Attachment;
import at.renvevik.model.Message;
import at.renvevik.model.PushReceived;
import at.renvevik.model.Student;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class RenvevikService {
    private final static String TAG = RenvevikService.class.getSimpleName();

    // Configuration data
    private AppConfiguration appConfig = null;
    private SSLContext sslContext;
    private ObjectMapper mapper = null;
    private DB db;

    /**
     * Body of the merge_device_token request. platform is always "android" and device_id comes
     * from the app configuration.
     */
    public static class TokenFields {
        public String device_id;
        public String platform;
        public String token;
    }

    /**
     * Body of the sickleave request. von and bis receive the start and end dates, and attachmentId
     * is a single id or null.
     */
    private static class SickLeaveForm {
        public long child;
        public String reason;
        public Date von;
        public Date bis;
        public String details;
        public Long attachmentId;
        public boolean selfCreatedAbsence;
    }

    /**
     * Body of the sickleave2 request. It has the same fields as SickLeaveForm, but attachmentId is
     * a list.
     */
    private static class SickLeaveFormMultiFiles {
        public long child;
        public String reason;
        public Date von;
        public Date bis;
        public String details;
        public List<Long> attachmentId;
        public boolean selfCreatedAbsence;
    }

    /**
     * Body of the emergency request. It carries no dates and no attachments.
     */
    private static class EmergencyForm {
        public long child;
        public String reason;
        public String details;
    }

    /**
     * Starts as a failure: success false, errorCode 0 and errorMessage empty. Callers receive
     * these defaults when a failure other than 403 is swallowed.
     */
    public static class ServerResponse {
        public Boolean success = false;
        public Integer errorCode = 0;
        public String errorMessage = "";
    }

    /**
     * Body of the normal4 request, shared by both sendNormalMessage overloads. attachmentId is
     * always serialized as a list field.
     */
    private static class NormalFormMultiFiles {
        public Long[] children;
        public List<Long> attachmentId;
        public Long[] commgroups;
        public Long[] teachers;
        public Long[] institutions;
        public Long[] ccs;
        public String subject;
        public String details;
        public boolean acknowledgementRequested;
        /**
         * Boxed so that null can be sent when the caller passes no choice.
         */
        public Boolean messageForStudent;
        public Boolean messageForParent;
        public String feedbackMode;
    }

    public List<GetMessageResult> getMessages(List<Long> ids) throws Exception {
        // Make POST
        HttpURLConnection con = appConfig.createServerConnection("api/message/get_list", sslContext, getResources());
        try {
            // The request body is the JSON array of ids, for example [12,15].
            byte[] ids_data = this.mapper.writeValueAsBytes(ids);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            // Content-Length must match the byte count written below, which is why the ids are
            // serialized to a byte array first.
            con.setRequestProperty("Content-Length", String.valueOf(ids_data.length));
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(ids_data);
            wr.flush();

            return this.mapper.readValue(con.getInputStream(), new TypeReference<List<GetMessageResult>>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);

            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {

                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    // A 403 is the only failure that gets a second attempt, and only after
                    // ensureLoggedIn reports true. The retry opens its own connection, and the
                    // finally block below still closes this one.
                    return getMessages(ids);
                } else {
                    throw ex;
                }
            }
        } finally {
            con.disconnect();
        }
        // Reached when a failure other than 403 was logged and swallowed, so callers must treat
        // null as "no data" rather than as an empty list.
        return null;
    }

    public boolean getMessageDetails(Long messageId) throws Exception {
        // We were succesful, if we could parse the data
        GetMessageDetailsResult result = null;

        // Make a POST
        HttpURLConnection con = appConfig.createServerConnection("api/message/get_single/" + messageId, sslContext, getResources());
        try {
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            result = this.mapper.readValue(con.getInputStream(), new TypeReference<GetMessageDetailsResult>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (!ensureLoggedIn()) {
                    throw ex;
                }
                // Called again once the login has been ensured. The outcome of this attempt is
                // still judged by result below.
                getMessageDetails(messageId);
                Timber.tag(TAG).w("User does not have permission to access the message " + messageId);
            }
        } finally {
            con.disconnect();
        }

        if (result != null && result.object != null) {
            if (result.object.getAttachments() != null) {
                for (Attachment attachment : result.object.getAttachments()) {
                    long attachmentId = attachment.getId();

                    // Synchronize the attachment data if it is not in the database yet
                    if (db.getAttachment(attachmentId).id == -1) {
                        synchronizeAttachment(attachment);
                        db.updateMessageAttachment(messageId, attachmentId);
                    } else {
                        // An attachment that is already stored is linked only when the link is
                        // missing, so loading the same details again does not add the link twice.
                        if (!db.isAttachmentConnectedToMessage(messageId, attachmentId)) {
                            db.updateMessageAttachment(messageId, attachmentId);
                        }
                    }
                    // Runs for new attachments and for known ones alike, after the link to the
                    // message exists.
                    if (checkForLackAttachment(attachment)) {
                        // Synchronize the attachment data
                        synchronizeAttachment(attachment);
                    }
                }
            }

            // Save result into DB.
            db.updateMessage(result);
        }

        // Success depends only on whether a result was parsed. A result whose object is null still
        // counts as success, but it skips both the attachment loop and the database update.
        boolean success = result != null;
        // The lambda below captures this final copy.
        final boolean finalSuccess = success;
        // Make sure to send result message on UI thread
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> {
            // Post an event to indicate wether we were successfull
            RenvevikApplication.bus.post(new MessageDetailsReceivedEvent(finalSuccess));
        });
        return success;
    }

    public boolean addToken(String token) throws Exception {
        // Make a POST
        HttpURLConnection con = appConfig.createServerConnection("api/mir_manager/merge_device_token", sslContext, getResources());
        try {
            TokenFields fields = new TokenFields();
            fields.token = token;
            fields.platform = "android";
            fields.device_id = appConfig.getDeviceId();
            byte[] tfs = this.mapper.writeValueAsBytes(fields);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", String.valueOf(tfs.length));
            con.setRequestMethod("POST");
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(tfs);
            wr.flush();

            // Obtain success response
            JsonNode result = this.mapper.readTree(con.getInputStream());

            // Only a value that Jackson reads as true gives true, such as JSON true, a nonzero
            // number or the text "true". An object, an array or JSON null gives false.
            return result.asBoolean(false);
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Token registration has no 403 retry, so every failure reaches the caller as an
            // exception.
            throw ex;
        } finally {
            con.disconnect();
        }
    }

    public boolean pushReceived(PushReceived pushReceived) throws Exception {
        // Make a POST
        HttpURLConnection con = appConfig.createServerConnection("api/session/pushReceived", sslContext, getResources());
        try {
            byte[] resultData = this.mapper.writeValueAsBytes(pushReceived);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", String.valueOf(resultData.length));
            con.setRequestMethod("POST");
            // The push confirmation is written as a prepared byte array, so its length is known
            // before sending.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(resultData);
            wr.flush();

            // Obtain success response
            JsonNode result = this.mapper.readTree(con.getInputStream());

            return result.asBoolean(false);
        } catch (Exception ex) {
            Timber.e(ex);
            // Access denied?
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return pushReceived(pushReceived);
                } else {
                    throw ex;
                }
            }
        } finally {
            con.disconnect();
        }
        // Failures other than 403 end here and report false instead of throwing.
        return false;
    }

    /**
     * Overload for at most one attachment. It wraps the id in a one-element list before sending.
     */
    public ServerResponse sendNormalMessage(Long[] children, Long[] commgroups, Long[] teachers,
                                            Long[] institutions, Long[] ccs, String subject,
                                            String details, boolean acknowledgementRequested,
                                            String feedbackMode, Long attachmentId,
                                            Boolean messageForStudent, Boolean messageForParent) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/normal4", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            NormalFormMultiFiles fields = new NormalFormMultiFiles();
            fields.children = children;
            fields.commgroups = commgroups;
            fields.teachers = teachers;
            fields.institutions = institutions;
            fields.ccs = ccs;
            fields.subject = subject;
            fields.details = details;
            fields.acknowledgementRequested = acknowledgementRequested;
            fields.feedbackMode = feedbackMode;
            // A missing attachment is sent as an empty list, so the normal4 form always carries an
            // array for attachmentId.
            if (attachmentId == null) {
                fields.attachmentId = new ArrayList<>();
            } else {
                fields.attachmentId = Collections.singletonList(attachmentId);
            }
            fields.messageForParent = messageForParent;
            fields.messageForStudent = messageForStudent;

            this.mapper.writeValue(con.getOutputStream(), fields);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            // A missing or non-true "success" counts as failure. Only in that case are errorCode
            // and errorMessage read from the body.
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (!result.success) {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendNormalMessage(children, commgroups, teachers, institutions, ccs,
                            subject, details, acknowledgementRequested, feedbackMode, attachmentId, messageForStudent, messageForParent);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }
        return result;
    }

    /**
     * Overload for any number of attachments.
     */
    public ServerResponse sendNormalMessage(Long[] children, Long[] commgroups, Long[] teachers,
                                            Long[] institutions, Long[] ccs, String subject,
                                            String details, boolean acknowledgementRequested,
                                            String feedbackMode, List<Long> attachmentId,
                                            Boolean messageForStudent, Boolean messageForParent) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/normal4", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            NormalFormMultiFiles fields = new NormalFormMultiFiles();
            fields.children = children;
            fields.commgroups = commgroups;
            fields.teachers = teachers;
            fields.institutions = institutions;
            fields.ccs = ccs;
            fields.subject = subject;
            fields.details = details;
            fields.acknowledgementRequested = acknowledgementRequested;
            fields.feedbackMode = feedbackMode;
            // The list is passed on as given. A null list is not replaced with an empty one,
            // unlike in the single-attachment overload.
            fields.attachmentId = attachmentId;
            fields.messageForParent = messageForParent;
            fields.messageForStudent = messageForStudent;
            this.mapper.writeValue(con.getOutputStream(), fields);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (!result.success) {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendNormalMessage(children, commgroups, teachers, institutions, ccs,
                            subject, details, acknowledgementRequested, feedbackMode, attachmentId, messageForStudent, messageForParent);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }
        return result;
    }

    /**
     * Returns the server response together with the new message id.
     */
    public Pair<ServerResponse, Long> sendSickLeaveMessage(Long child, String reason, Date date_from,
                                                           Date date_to, String details,
                                                           Long attachmentId, boolean selfCreatedAbsence) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();
        // The id stays 0 when the request did not succeed. It becomes null when the server
        // reported success but gave no usable messageId.
        Long messageId = 0L;

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/sickleave", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            SickLeaveForm sf = new SickLeaveForm();
            // child is unboxed into a primitive field, so a null child fails here before any body
            // is written.
            sf.child = child;
            sf.reason = reason;
            sf.von = date_from;
            sf.bis = date_to;
            sf.details = details;
            sf.attachmentId = attachmentId;
            sf.selfCreatedAbsence = selfCreatedAbsence;
            // The form is serialized twice: once to a string for the debug log and once straight
            // into the request body.
            String jsonString = this.mapper.writeValueAsString(sf);
            Timber.d(jsonString);
            this.mapper.writeValue(con.getOutputStream(), sf);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (result.success) {
                // asLong(-1) falls back to -1 for a value that cannot be read as a number. For
                // example, "messageId":"abc" gives -1, which is turned into null below.
                messageId = obj.get("messageId").asLong(-1);
                if (messageId == -1) {
                    messageId = null;
                }
            } else {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendSickLeaveMessage(child, reason, date_from, date_to, details, attachmentId, selfCreatedAbsence);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }

        return new Pair<>(result, messageId);
    }

    public Pair<ServerResponse, Long> sendSickLeaveMessage(Long child, String reason, Date date_from,
                                                           Date date_to, String details,
                                                           List<Long> attachmentIds, boolean selfCreatedAbsence) throws Exception {

        // Default error response
        ServerResponse result = new ServerResponse();
        // Same id convention as the single-attachment overload: 0 means not successful, null means
        // success without a usable id.
        Long messageId = 0L;

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/sickleave2", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            SickLeaveFormMultiFiles sf = new SickLeaveFormMultiFiles();
            sf.child = child;
            sf.reason = reason;
            sf.von = date_from;
            sf.bis = date_to;
            sf.details = details;
            sf.attachmentId = attachmentIds;
            sf.selfCreatedAbsence = selfCreatedAbsence;
            String jsonString = this.mapper.writeValueAsString(sf);
            Timber.d(jsonString);
            this.mapper.writeValue(con.getOutputStream(), sf);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (result.success) {
                messageId = obj.get("messageId").asLong(-1);
                if (messageId == -1) {
                    messageId = null;
                }
            } else {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendSickLeaveMessage(child, reason, date_from, date_to, details, attachmentIds, selfCreatedAbsence);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }

        return new Pair<>(result, messageId);
    }

    /**
     * Errors follow the same rules as the other PUT calls: a 403 is retried after login, and any
     * other failure returns the default response.
     */
    public ServerResponse sendEmergencyMessage(Long child, String reason, String details) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/emergency", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            EmergencyForm ef = new EmergencyForm();
            // child is unboxed into a primitive field, so a null child fails here before any body
            // is written.
            ef.child = child;
            ef.reason = reason;
            ef.details = details;
            this.mapper.writeValue(con.getOutputStream(), ef);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (!result.success) {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendEmergencyMessage(child, reason, details);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }

        return result;
    }

    /**
     * Returns null for an empty query or when a failure other than 403 occurs.
     */
    public List<Student> getStudentsOfOwnClasses(String query) throws Exception {
        // A null or empty query returns null without contacting the server.
        if (TextUtils.isEmpty(query))
            return null;

        // Convert to URL safe string
        String encodedQuery = URLEncoder.encode(query, "UTF-8");

        // Try to make the server request
        HttpURLConnection con = appConfig.createServerConnection("api/person/searchStudentsOfOwnClasses?q=" + encodedQuery, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("GET");
            return this.mapper.readValue(con.getInputStream(), new TypeReference<List<Student>>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return getStudentsOfOwnClasses(query);
                } else {
                    throw ex;
                }
            }
            // Failures other than 403 return null here, and the finally block still disconnects.
            return null;
        } finally {
            con.disconnect();
        }
    }

    public List<Student> getStudentsOfAdministratedSchools(String query) throws Exception {
        if (TextUtils.isEmpty(query))
            return null;

        // Convert to URL safe string
        String encodedQuery = URLEncoder.encode(query, "UTF-8");

        // Try to make the server request
        HttpURLConnection con = appConfig.createServerConnection("api/person/searchStudentsOfAdministratedSchools?q=" + encodedQuery, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("GET");
            return this.mapper.readValue(con.getInputStream(), new TypeReference<List<Student>>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return getStudentsOfAdministratedSchools(query);
                } else {
                    throw ex;
                }
            }
        } finally {
            con.disconnect();
        }

        // Reached after a failure other than 403 was logged and swallowed.
        return null;
    }

    /**
     * Adds reminder and acknowledgement data to the list entry. The whole object is handed to
     * db.updateMessage.
     */
    public static class GetMessageDetailsResult extends GetMessageResult {
        public boolean reminded;

        public List<AcknowledgedByFields> acknowledgedBy;
    }

    /**
     * One entry of the get_list response. object holds the message itself and may be null.
     */
    public static class GetMessageResult {
        public long messageId;
        public boolean read;
        public boolean deleted;
        public String direction;
        public String feedbackGiven;
        public boolean adultCanAnswer;
        public boolean acknowledged;

        public boolean relatedRead;
        public boolean relatedDeleted;
        public String relatedDirection;
        public boolean relatedAdultCanAnswer;
        public boolean relatedAcknowledged;
        public String relatedFeedbackGiven;

        public Message object;
    }

    /**
     * Posted on the main thread after every getMessageDetails call, whether or not it succeeded.
     */
    public static class MessageDetailsReceivedEvent {
        private boolean isSuccess;

        public MessageDetailsReceivedEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess() {
            return this.isSuccess;
        }
    }

}
