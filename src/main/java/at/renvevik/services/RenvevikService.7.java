package at.renvevik.services;

import android.content.Context;
import android.util.Log;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Attachment;
import at.renvevik.model.KeyRegistrationResponse;
import at.renvevik.model.Language;
import at.renvevik.model.MessageTemplate;
import at.renvevik.util.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

import timber.log.Timber;

/**
 * Client for the school server's message, template, attachment, bug report and registration
 * endpoints. Most calls that fail with 403 call ensureLoggedIn and, if that succeeds, repeat the
 * whole request on a fresh connection. If ensureLoggedIn fails, the original exception is
 * rethrown.
 */
public class RenvevikService {
    private final static String TAG;
    private AppConfiguration appConfig = null;
    private ObjectMapper mapper = null;
    private Context context;
    private DB db;
    private SSLContext sslContext;
    /**
     * Callbacks for uploadAttachment, called in this order: onBeforeUpload, then
     * onUploadProgress(100), then onUploadSuccess. They are called only when a listener is given.
     */
    public interface UploadProgressListener {
        void onBeforeUpload(File file);
        void onUploadProgress(int progress);
        void onUploadSuccess();
    }

    public List<MessageTemplate> fetchMessageTemplates() throws Exception {
        List<MessageTemplate> messageTemplates = null;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template", sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            messageTemplates = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<List<MessageTemplate>>() {
                });
        } catch (Exception e) {
            // HttpURLConnection throws from getInputStream for 4xx and 5xx responses, so a 403
            // lands here. It is then retried once the login is restored. Any other failure is
            // logged and swallowed, and null is returned.
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    messageTemplates = fetchMessageTemplates();
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return messageTemplates;
    }

    public boolean deleteMessageTemplate(Long messageTemplateId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/" + URLEncoder.encode(String.valueOf(messageTemplateId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("DELETE");

            // Only 200 counts as success. getResponseCode reports other codes without throwing, so
            // a 403 here returns false rather than reaching the retry below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = deleteMessageTemplate(messageTemplateId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    public boolean createMessageTemplate(String name, String subject, String text) throws Exception {
        boolean success = false;
        // Unlike the update and delete paths, this one posts to the collection path with a
        // trailing slash.
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/", sslContext, getResources());

        HashMap<String, String> requestData = new HashMap<>();

        requestData.put("name", name);
        requestData.put("subject", subject);
        requestData.put("text", text);

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            mapper.writeValue(connection.getOutputStream(), requestData);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = createMessageTemplate(name, subject, text);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    public boolean updateMessageTemplate(Long messageTemplateId, String name, String subject, String text) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/" + URLEncoder.encode(String.valueOf(messageTemplateId), "UTF-8"), sslContext, getResources());

        HashMap<String, String> requestData = new HashMap<>();

        requestData.put("name", name);
        requestData.put("subject", subject);
        requestData.put("text", text);

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("PUT");
            mapper.writeValue(connection.getOutputStream(), requestData);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = updateMessageTemplate(messageTemplateId, name, subject, text);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * Returns the id of the first template whose name matches, or null.
     */
    public Long checkIfTemplateExists(String name) throws Exception {
        Long messageTemplateId = null;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/searchers", sslContext, getResources());

        // The search sends {"filters": {"name": ...}, "limit": 1}, so at most one match comes
        // back.
        ObjectNode searchFilters = mapper.createObjectNode();
        ObjectNode filters = mapper.createObjectNode();

        filters.put("name", name);
        searchFilters.set("filters", filters);
        searchFilters.put("limit", 1);

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            mapper.writeValue(connection.getOutputStream(), searchFilters);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JsonNode responseData = mapper.readTree(connection.getInputStream());
                // An empty result array means no template has that name, and null is returned.
                if (responseData.size() > 0) {
                    messageTemplateId = responseData.get(0).get("id").asLong();
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    messageTemplateId = checkIfTemplateExists(name);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return messageTemplateId;
    }

    /**
     * Names are translated in place. The first failure stops the loop, so later entries keep their
     * untranslated names and earlier ones keep the new values.
     */
    public void translateLanguageNames(List<Language> translations) {
        try {
            for (Language translation : translations) {
                translation.setName(translateString(translation.getName()));
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    public boolean markMessageRead(long messageId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message/read/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            // A body without a "success" field fails inside the try, and the call then ends as
            // false.
            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = markMessageRead(messageId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    public Boolean markMessageReminderRead(long reminderId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/messages/readReminders/"
                + URLEncoder.encode(String.valueOf(reminderId), "UTF-8"), sslContext, getResources());
        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            // The body is read only so that an error status throws before the status check. Its
            // contents are discarded.
            mapper.readTree(connection.getInputStream());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = markMessageReminderRead(reminderId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    public boolean deleteMessage(long messageId) throws Exception {
        boolean success = false;

        HttpURLConnection connection = appConfig.createServerConnection("api/message/delete/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("DELETE");

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();

            // The local row is marked deleted only when the server reports success.
            if (success) {
                db.setMessageDeleted(messageId);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = deleteMessage(messageId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * @param msgIds ids of the messages to delete
     * @return returns true if deleting messages was successful, otherwise false
     * @throws Exception
     */
    public boolean deleteMessageList(List<Long> msgIds) throws Exception{
        boolean success = false;

        HttpURLConnection connection = appConfig.createServerConnection("api/messages/deleteMultipleMessages", sslContext, getResources());
        try {
            // The body is serialized first so its length is known before any header is sent. For
            // example, ids [1, 2, 3] serialize to "[1,2,3]", giving a Content-Length of 7.
            byte[] data = mapper.writeValueAsBytes(msgIds);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));

            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            outputStream.write(data);
            outputStream.flush();

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();

            // Local rows are flagged as deleted only after the server confirms success, so a
            // failed request leaves the local state unchanged.
            if (success) {
                db.setMessageListDeleted(msgIds);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = deleteMessageList(msgIds);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    public boolean markMessageAcknowledged(long messageId) throws Exception {
        boolean success = false;

        HttpURLConnection connection = appConfig.createServerConnection("api/message/acknowledge/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());
        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = markMessageAcknowledged(messageId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * This call has no 403 retry and no catch. Any exception propagates, and only a 200 counts as
     * success.
     */
    public boolean sendMessageReminder(long messageId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/messages/createReminder/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());
        connection.setRequestMethod("PUT");
        success = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        connection.disconnect();
        return success;
    }

    public boolean feedbackMessage(long messageId, String feedback) throws Exception {
        boolean success = false;

        // The request body is {"feedback": ...}.
        HashMap<String, String> dataMap = new HashMap();

        dataMap.put("feedback", feedback);
        HttpURLConnection connection = appConfig.createServerConnection("api/message/feedback/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            mapper.writeValue(connection.getOutputStream(), dataMap);

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = feedbackMessage(messageId, feedback);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * Uploads one file and records it locally. Returns null if the upload fails for any reason
     * other than 403.
     */
    private DB.AttachmentFields uploadAttachment(File file, UploadProgressListener progressListener) throws Exception {
        DB.AttachmentFields attachment = null;

        // Backslashes and quotes are escaped so the name fits inside the quoted filename parameter
        // of the part header. For example, a"b.txt becomes a\"b.txt. This escaped form is also
        // what gets stored and used for the local copy's name.
        String filename = file.getName().replace("\\", "\\\\").replace("\"", "\\\"");

        HttpURLConnection connection = appConfig.createServerConnection("api/attachment/upload_several", sslContext, getResources());

        try {
            if (progressListener != null) {
                progressListener.onBeforeUpload(file);
            }

            FileInputStream fileInputStream = new FileInputStream(file);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary here must match the literal "--*****" delimiter lines written below, or
            // the server cannot split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            request.writeBytes("--*****\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n");
            request.writeBytes("Content-Type: " + Utils.getMimeType(file));
            request.writeBytes("\r\n");
            request.writeBytes("\r\n");

            // The buffer is sized from the first available() value, so it never exceeds 8192
            // bytes. A 3000-byte file gets a 3000-byte buffer, and a 20000-byte file gets 8192.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 8192;
            int bytesPerRead = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bytesPerRead];

            int r = fileInputStream.read(buffer, 0, bytesPerRead);

            // The loop stops once available() reports 0, because a read of length 0 returns 0
            // rather than -1.
            while (r > 0) {
                request.write(buffer, 0, bytesPerRead);
                bytesAvailable = fileInputStream.available();
                bytesPerRead = Math.min(bytesAvailable, maxBufferSize);

                r = fileInputStream.read(buffer, 0, bytesPerRead);
            }

            request.writeBytes("\r\n");
            request.writeBytes("\r\n");
            request.writeBytes("--*****--\r\n");

            fileInputStream.close();

            request.flush();
            request.close();

            List<Attachment> attachments = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<List<Attachment>>() {});

            // Progress is reported as 100 only once the server response has been parsed, and
            // before the local copy is made.
            if (progressListener != null) {
                progressListener.onUploadProgress(100);
                progressListener.onUploadSuccess();
            }

            // Bookkeeping starts only after the server has returned the new attachment id. The
            // first entry of the returned list is taken as this file's record.
            attachment = db.new AttachmentFields();
            attachment.id = attachments.get(0).getId();
            attachment.fileSize = file.length();
            attachment.mimeType = Utils.getMimeType(file);
            // Storage type 1 selects the storage root used for the local copy below.
            attachment.storageType = 1;
            attachment.filename = filename;

            // copy the file to renvevik storage, using the unique attachment id
            FileUtils.copyFile(file, new File(Utils.getStorageRoot(context, attachment.storageType) + File.separator + Utils.getUniqueFilename(attachment.filename, attachment.id)));
            db.updateAttachments(Collections.singletonList(attachment));
            file.delete();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    attachment = uploadAttachment(file, progressListener);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return attachment;
    }

    public void sendBugReport(String recipientMail, String feedback, String logFileRelativePath) throws Exception {
        HttpURLConnection connection = appConfig.createServerConnection("api/bug_reports", sslContext, getResources());
        try {
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            connection.setRequestProperty("Connection", "Keep-Alive");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entityBuilder.addTextBody("Content-Type", "multipart/form-data");

            // The whole database file and log file are read into memory before anything is sent.
            FileInputStream fileInputStream = new FileInputStream(db.getDatabasePath());
            ByteArrayBody byteArrayBody = new ByteArrayBody(IOUtils.toByteArray(fileInputStream), "database");

            entityBuilder.addPart("database", byteArrayBody);

            FileInputStream logFileInputStream = new FileInputStream(logFileRelativePath);
            ByteArrayBody logFileByteArray = new ByteArrayBody(IOUtils.toByteArray(logFileInputStream), "logFile");
            // This must stay equal to the boundary in the Content-Type header set above, since the
            // entity is written to a connection whose header was fixed beforehand.
            entityBuilder.setBoundary("*****");
            entityBuilder.addPart("logFile", logFileByteArray);

            // Feedback and recipient parts are added only when non-blank, so null, empty or
            // whitespace-only values are left out.
            if (StringUtils.isNoneBlank(feedback)) {
                entityBuilder.addTextBody("feedback", feedback, ContentType.create("text/plain", Consts.UTF_8));
            }
            if (StringUtils.isNoneBlank(recipientMail)) {
                entityBuilder.addTextBody("recipientMail", recipientMail, ContentType.create("text/plain", Consts.UTF_8));
            }
            OutputStream outputStream = connection.getOutputStream();
            entityBuilder.build().writeTo(outputStream);
            outputStream.close();
            connection.connect();
            // The outcome is only logged. The method does not report success to the caller.
            Log.e("BugReport", "Response code: " + connection.getResponseCode() + ", response message: " + connection.getResponseMessage());
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    sendBugReport(recipientMail, feedback, logFileRelativePath);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Registration checks have no login retry, so any failure is rethrown to the caller.
     */
    public KeyRegistrationResponse verifyRegistrationKeyParent(String code) throws Exception {
        KeyRegistrationResponse response;

        HttpURLConnection connection = appConfig.createServerConnection("api/registration_code/parent/" + URLEncoder.encode(code, "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            response = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<KeyRegistrationResponse>() {
                });
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            connection.disconnect();
        }

        // The adult flag is set locally after parsing: true for the parent endpoint and false for
        // the student one.
        response.setAdult(true);

        return response;
    }

    public KeyRegistrationResponse verifyRegistrationKeyStudent(String code) throws Exception {
        KeyRegistrationResponse response;

        HttpURLConnection connection = appConfig.createServerConnection("api/registration_code/student/" + URLEncoder.encode(code, "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            response = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<KeyRegistrationResponse>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            connection.disconnect();
        }

        // Students are always marked as not adult, whatever the server returned.
        response.setAdult(false);

        return response;
    }
}
