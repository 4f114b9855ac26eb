package at.renvevik.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Pair;

import at.renvevik.RenvevikApplication;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Attachment;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.Event;
import at.renvevik.model.HomeWork;
import at.renvevik.model.Institution;
import at.renvevik.model.Person;
import at.renvevik.model.Student;
import at.renvevik.model.StudentRegistrationErrorResponse;
import at.renvevik.util.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

/**
 * Client for the server API. Every call opens its own connection through appConfig and disconnects
 * it in a finally block, whether the call succeeds or not.
 */
public class RenvevikService {

    private static final String TAG;

    private ObjectMapper mapper = null;

    private AppConfiguration appConfig = null;
    private SSLContext sslContext;

    private DB db;
    private Context context;

    private HashSet<String> roles;

    /**
     * Until the server says otherwise, a response reads as failed with code 0 and an empty
     * message.
     */
    public static class ServerResponse {
        public Boolean success = false;
        public Integer errorCode = 0;
        public String errorMessage = "";
    }

    public static class PrimaryRegistrationForm {
        public String firstname;
        public String lastname;
        public String email;
        public String sex;
        public String phone;
        public String password;
        public String registrationKey;
        public String language;
        public boolean smsCapable;
    }

    /**
     * Returns the server's verdict together with the new username. The username is null unless
     * registration succeeded.
     */
    public Pair<ServerResponse, String> registerPrimaryContact(PrimaryRegistrationForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/person/registerPrimaryContact2", sslContext, getResources());

        String username = null;

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // Request configuration
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult = mapper.readTree(conn.getInputStream());

            // A missing or non-boolean success field counts as failure.
            result.success = (serverResult.get("success") != null && serverResult.get("success").asBoolean(false));

            if (!result.success) {
                result.errorCode = serverResult.get("errorCode").asInt();
                result.errorMessage = serverResult.get("errorMessage").asText();
            } else {
                username = serverResult.get("username").asText();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // The error is logged and then rethrown, so callers still see the failure.
            throw e;
        } finally {
            conn.disconnect();
        }

        return new Pair<>(result, username);
    }

    public Pair<ServerResponse, String> registerStudent(PrimaryRegistrationForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/student", sslContext, getResources());

        String username = null;

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            // Asks the server for an uncompressed body.
            conn.setRequestProperty("Accept-Encoding", "identity");

            // Request configuration
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult;

            // HttpURLConnection throws on getInputStream for error status codes, so any non-200
            // body is read from the error stream instead.
            if (conn.getResponseCode() == 200) {
                serverResult = mapper.readTree(conn.getInputStream());

                // This endpoint has no success flag. A non-empty username is what counts as
                // success.
                result.success = (serverResult.get("username") != null && !serverResult.get("username").asText().isEmpty());

                if (!result.success) {
                    result.errorCode = serverResult.get("errorCode").asInt();
                    result.errorMessage = serverResult.get("errorMessage").asText();
                } else {
                    username = serverResult.get("username").asText();
                }
            } else {
                serverResult = mapper.readTree(conn.getErrorStream());

                StudentRegistrationErrorResponse errResponse = mapper.convertValue(serverResult, StudentRegistrationErrorResponse.class);

                result.errorCode = errResponse.getCode();
                // Only the first developer message is passed on as the error text.
                result.errorMessage = errResponse.getDeveloperMessage().get(0).getMessage();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return new Pair<>(result, username);
    }

    public static class AssignChildForm {
        public String username;
        public String registrationKey;
        public String password;
    }

    /**
     * Reports success only through the server's success flag. Error code and message are copied
     * only on failure.
     */
    public ServerResponse assignChild(AssignChildForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/person/assignChild", sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // Request configuration
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult = mapper.readTree(conn.getInputStream());

            result.success = (serverResult.get("success") != null && serverResult.get("success").asBoolean(false));

            if (!result.success) {
                result.errorCode = serverResult.get("errorCode").asInt();
                result.errorMessage = serverResult.get("errorMessage").asText();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return result;
    }

    private static class CloseAbsenceForm {
        public long messageId;
        public Boolean excused;
        public Date bis;
    }

    public ServerResponse closeAbsence(CloseAbsenceForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/message/closeabsence", sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // Request configuration
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult = mapper.readTree(conn.getInputStream());

            // Only the success flag is read here. Error code and message keep their defaults.
            result.success = (serverResult.get("success") != null && serverResult.get("success").asBoolean(false));
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return result;
    }

    /**
     * Collects holiday and institution events into one set and stores it in a single update at the
     * end.
     */
    public void synchronizeCalendar() throws Exception {
        Person currentAccount = getSelf();

        roles = db.getUserRoles();

        String calendarConfig = (String) db.getConfig().get("enable_holiday_calendar");

        boolean enableHolidays;

        // A missing or empty setting enables holidays. Any value other than the exact string
        // "false" enables them as well.
        if (TextUtils.isEmpty(calendarConfig))
            enableHolidays = true;
        else
            enableHolidays = !calendarConfig.equals("false");

        // The zone is read once so every event in this run is shifted against the same zone.
        String timeZoneId = Calendar.getInstance().getTimeZone().getID();

        HashSet<Event> selectedEvents = new HashSet<>();

        if (enableHolidays) {
            HashSet<Event> events;

            // Holidays are fetched only for the first institution the set's iterator yields. The
            // loop below covers every institution.
            HttpURLConnection conn = appConfig.createServerConnection("api/calendar/getHolidays/" + currentAccount.getAssignedToInstitutions().iterator().next().getId(), sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                events = mapper.readValue(conn.getInputStream(), new TypeReference<HashSet<Event>>() {
                });

                at.renvevik.model.Calendar ownCal = new at.renvevik.model.Calendar();
                // The negative ids keep the two sources apart: -1 for holidays, -2 for institution
                // events.
                ownCal.setId(-1L);

                for (Event e : events) {
                    e.setCalendar(ownCal);

                    // All-day holidays are moved back by the local zone offset so they start at
                    // local midnight. For example, at an offset of +1h (3,600,000 ms), a start of
                    // 00:00 UTC becomes 23:00 UTC of the day before, which is 00:00 local.
                    if (e.isAllDay()) {
                        int timeDiff = TimeZone.getTimeZone(timeZoneId).getOffset(e.getStartDate().getTime());

                        long defaultTime = e.getStartDate().getTime();
                        long exactStartTime = defaultTime - timeDiff;

                        e.setStartDate(new Date(exactStartTime));
                    }

                    selectedEvents.add(e);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeCalendar();
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        for (Institution i : currentAccount.getAssignedToInstitutions()) {
            HttpURLConnection conn = appConfig.createServerConnection("api/calendar/getInstitutionEvents/" + i.getId(), sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                HashSet<Event> events = mapper.readValue(conn.getInputStream(), new TypeReference<HashSet<Event>>() {
                });

                at.renvevik.model.Calendar ownCal = new at.renvevik.model.Calendar();
                ownCal.setId(-2L);

                for (Event e : events) {
                    e.setCalendar(ownCal);

                    // Institution events are always shifted, whether all-day or not. The offset is
                    // taken at the start instant and reused for the end, so an event spanning a
                    // daylight-saving change gets an end one hour off from its own local offset.
                    int timeDiff = TimeZone.getTimeZone(timeZoneId).getOffset(e.getStartDate().getTime());

                    long defaultStartTime = e.getStartDate().getTime();
                    long exactStartTime = defaultStartTime - timeDiff;

                    e.setStartDate(new Date(exactStartTime));

                    long exactEndTime;

                    if (e.getEndDate() != null) {
                        long defaultEndTime = e.getEndDate().getTime();
                        exactEndTime = defaultEndTime - timeDiff;

                        e.setEndDate(new Date(exactEndTime));
                    }

                    selectedEvents.add(e);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeCalendar();
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        // The set stored here holds whatever both sources delivered during this run.
        db.updateCalendarEvents(selectedEvents);
    }

    /**
     * Downloads the attachment when it has no database row (id -1) or its file is gone from disk.
     * Otherwise it returns the stored row untouched. If the download fails, it returns the row
     * read before the attempt, which may still carry id -1.
     */
    private DB.AttachmentFields synchronizeAttachment(Attachment attachment) throws Exception {
        DB.AttachmentFields result = db.getAttachment(attachment.getId());

        if ((result.id == -1) || checkForLackAttachment(attachment)) {
            // This path must be built the same way as in checkForLackAttachment, or an existing
            // file would look missing and be fetched again.
            String attachmentPath = Utils.getStorageRoot(context, 1) + File.separator + Utils.getUniqueFilename(attachment.getFilename(), attachment.getId());

            File file = new File(attachmentPath);

            HttpURLConnection conn = appConfig.createServerConnection("api/attachment/get/" + attachment.getId(), sslContext, getResources());

            try {
                // Create an input stream to read the bytes from the server.
                InputStream in = conn.getInputStream();

                FileOutputStream os = new FileOutputStream(file);

                byte[] buffer = new byte[8192];

                int bytesRead;
                // InputStream.read returns -1 at end of stream and, with a non-empty buffer, never
                // 0, so this copies the whole body.
                while ((bytesRead = in.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }

                os.flush();
                os.close();
                in.close();

                // The row is built and stored only after the file has been fully written and
                // closed, so fileSize reflects the complete download.
                result = db.new AttachmentFields();

                result.id = attachment.getId();
                result.mimeType = attachment.getMimetype();
                result.filename = attachment.getFilename();
                result.fileSize = file.length();
                // Storage type 1 matches the storage root the file was written under.
                result.storageType = 1;

                db.updateAttachments(Collections.singletonList(result));
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
            } finally {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * True when the attachment's file is not on disk at its expected path.
     */
    private boolean checkForLackAttachment(Attachment attachment) {
        String attachmentPath = Utils.getStorageRoot(context, 1) + File.separator + Utils.getUniqueFilename(attachment.getFilename(), attachment.getId());

        File file = new File(attachmentPath);

        return (!file.exists());
    }

    public static class GetTeacherHomeworkResult {
        public String commGroupName;
        public CommunicationGroup commGroup;
        public List<HomeWork> homework;

        public Map<Long, List<GetTeacherHomeworkResultResponse>> responders;
        public Map<Long, List<Student>> nonResponders;
    }

    public static class TeacherHomeworkEvent {
        private List<GetTeacherHomeworkResult> data;

        public TeacherHomeworkEvent(List<GetTeacherHomeworkResult> data) {
            this.data = data;
        }

        public List<GetTeacherHomeworkResult> getData() {
            return data;
        }
    }

    public static class ParentHomeworkEvent {
        public final HashMap<Long, List<HomeWork>> data;

        public ParentHomeworkEvent(HashMap<Long, List<HomeWork>> data) {
            this.data = data;
        }
    }

    /**
     * Fetches homework for each role the user holds. A user with both parent or student and
     * teacher roles gets both results, and each is posted as its own event.
     */
    public void synchronizeHomework() throws Exception {
        HashSet<String> roles = db.getUserRoles();

        HashMap<Long, List<HomeWork>> parentResult = new HashMap<>();
        List<GetTeacherHomeworkResult> teacherResult = new ArrayList<>();

        // If this request fails without a 403, parentResult stays empty, and an empty map is what
        // gets stored and posted.
        if (roles.contains("relative") || roles.contains("student")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/homework/getParentOrStudent", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                parentResult = mapper.readValue(conn.getInputStream(), new TypeReference<HashMap<Long, List<HomeWork>>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeHomework();
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        if (roles.contains("teacher")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/homework/getTeacher", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                teacherResult = mapper.readValue(conn.getInputStream(), new TypeReference<List<GetTeacherHomeworkResult>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeHomework();
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        // Each attachment record is added to its homework even when its id is -1. Only records
        // with a real id are linked in the database.
        for (Long id : parentResult.keySet()) {
            for (HomeWork hw : parentResult.get(id)) {
                if (hw.getAttachments() == null)
                    continue;

                for (Attachment attachment : hw.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    hw.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateHomeworkAttachment(hw.getId(), attachmentAccess.id);
                    }
                }
            }
        }

        // Same attachment handling as for the parent results, over every homework of every teacher
        // group.
        for (GetTeacherHomeworkResult result : teacherResult)
            for (HomeWork hw : result.homework) {
                if (hw.getAttachments() == null)
                    continue;

                for (Attachment attachment : hw.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    hw.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateHomeworkAttachment(hw.getId(), attachmentAccess.id);
                    }
                }
            }

        db.updateHomework(parentResult, teacherResult);

        if (roles.contains("teacher")) {
            // The copy is needed because teacherResult is reassigned above, and a lambda may only
            // capture effectively final locals.
            List<GetTeacherHomeworkResult> ret = teacherResult;

            // Posting through the main looper makes bus subscribers receive the event on the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TeacherHomeworkEvent(ret)));
        }

        if (roles.contains("relative") || roles.contains("student")) {
            HashMap<Long, List<HomeWork>> ret = parentResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new ParentHomeworkEvent(ret)));
        }
    }

    public static class ParentListsEvent {
        public final HashMap<Long, List<at.renvevik.model.List>> data;

        public ParentListsEvent(HashMap<Long, List<at.renvevik.model.List>> data) {
            this.data = data;
        }
    }

    public static class TeacherListsEvent {
        private List<GetTeacherListsResult> data;

        public TeacherListsEvent(List<GetTeacherListsResult> data) {
            this.data = data;
        }

        public List<GetTeacherListsResult> getData() {
            return data;
        }
    }

    public static class GetTeacherListsResult {
        public int index;
        public List<at.renvevik.model.List> lists;
        public String name;
        public CommunicationGroup commGroup;
        public Institution institution;
    }

    /**
     * Same flow as synchronizeHomework, but over lists and with a wider set of teacher-side roles.
     */
    public void synchronizeLists() throws Exception {
        HashSet<String> roles = db.getUserRoles();

        HashMap<Long, List<at.renvevik.model.List>> parentResult = new HashMap<>();
        List<GetTeacherListsResult> teacherResult = new ArrayList<>();

        if (roles.contains("relative") || roles.contains("student")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/lists/getParentOrStudent", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                parentResult = mapper.readValue(conn.getInputStream(), new TypeReference<HashMap<Long, List<at.renvevik.model.List>>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeLists();
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        // Lists go to administration and pto as well as teachers, while homework only goes to
        // teachers.
        if (roles.contains("administration") || roles.contains("teacher") || roles.contains("pto")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/lists/getTeacher", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                teacherResult = mapper.readValue(conn.getInputStream(), new TypeReference<List<GetTeacherListsResult>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeLists();
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        // Attachments are synced before the lists are stored, so every list already carries its
        // attachment records when updateLists runs.
        for (Long id : parentResult.keySet()) {
            for (at.renvevik.model.List list : parentResult.get(id)) {
                if (list.getAttachments() == null)
                    continue;

                for (Attachment attachment : list.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    list.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateListsAttachment(list.getId(), attachmentAccess.id);
                    }
                }
            }
        }

        for (GetTeacherListsResult result : teacherResult)
            for (at.renvevik.model.List list : result.lists) {
                if (list.getAttachments() == null)
                    continue;

                for (Attachment attachment : list.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    list.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateListsAttachment(list.getId(), attachmentAccess.id);
                    }
                }
            }

        db.updateLists(parentResult, teacherResult);

        if (roles.contains("relative") || roles.contains("student")) {
            HashMap<Long, List<at.renvevik.model.List>> ret = parentResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new ParentListsEvent(ret)));
        }

        if (roles.contains("administration") || roles.contains("teacher") || roles.contains("pto")) {
            List<GetTeacherListsResult> ret = teacherResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TeacherListsEvent(ret)));
        }
    }
}
