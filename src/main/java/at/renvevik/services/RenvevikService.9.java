package at.renvevik.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import at.renvevik.RenvevikApplication;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Attachment;
import at.renvevik.model.Branding;
import at.renvevik.model.BrandingImage;
import at.renvevik.model.BrandingImageSet;
import at.renvevik.model.ConfigEntity;
import at.renvevik.model.HomeWorkResponse;
import at.renvevik.model.InfoForm;
import at.renvevik.model.LinkList;
import at.renvevik.model.PTD;
import at.renvevik.model.Timeslot;
import at.renvevik.util.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

public class RenvevikService {

    private static final String TAG;

    /**
     * Carries the slots changed by a take or free call together with the PTD they belong to.
     */
    public static class TimeSlotUpdatedEvent {
        private List<Timeslot> timeSlots;
        private long ptdId;

        public TimeSlotUpdatedEvent(Timeslot ts, long ptdId) {
            // A single slot is wrapped in an immutable one-element list, so getTimeSlots is
            // uniform for both constructors.
            this.timeSlots = Collections.singletonList(ts);
            this.ptdId = ptdId;
        }

        public TimeSlotUpdatedEvent(List<Timeslot> ts, long ptdId) {
            this.timeSlots = ts;
            this.ptdId = ptdId;
        }

        public List<Timeslot> getTimeSlots() {
            return timeSlots;
        }

        public long getPtdId() {
            return ptdId;
        }
    }
    /**
     * Defaults describe a failed call with no error details: false, 0 and "".
     */
    public static class ServerResponse {
        public Boolean success = false;
        public Integer errorCode = 0;
        public String errorMessage = "";
    }
    private static class ChangePasswordForm {
        public String newpassword;
        public String password;
    }
    public static class PTDListReceivedEvent {
        private List<PTD> ptdList;

        public PTDListReceivedEvent(List<PTD> data) {
            this.ptdList = data;
        }

        public List<PTD> getPtdList() {
            return this.ptdList;
        }
    }
    /**
     * Reused as the reply shape for both homework and list-option responses.
     */
    public static class RespondHomeWorkResult {
        public HomeWorkResponse response;
        public boolean success;
    }

    public static class LinksReceivedEvent{
        private final List<LinkList> data;

        public LinksReceivedEvent(List<LinkList> data) {
            this.data = data;
        }

        public List<LinkList> getData() {
            return this.data;
        }
    }


    private DB db;
    private Context context;
    private SSLContext sslContext;

    private AppConfiguration appConfig = null;
    private HashSet<String> roles;

    private ObjectMapper mapper = null;

    public static class BrandingUpdatedEvent {
    }

    @kotlin.Deprecated(message = "Request moved to EducationRemoteDataSource")
    public void synchronizeLinks() throws Exception {
        roles = db.getUserRoles();

        List<LinkList> linksList = new LinkedList<>();

        HttpURLConnection conn = appConfig.createServerConnection("api/linklist/getAll", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            linksList.addAll(
                    mapper.readValue(conn.getInputStream(), new TypeReference<List<LinkList>>() {})
            );

            db.updateLinks(linksList);

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // On 403 the call is retried once ensureLoggedIn succeeds; if login fails, the
            // original exception is rethrown. Other errors are only logged.
            if (conn.getResponseCode() == 403) {
                if (!ensureLoggedIn())
                    throw (e);
                else
                    synchronizeLinks();
            }
        } finally {
            conn.disconnect();
        }

        // Bus events are posted on the main looper, so listeners run on the UI thread. The network
        // calls in this class must therefore run on another thread.
        new Handler(Looper.getMainLooper()).post(() ->
                RenvevikApplication.bus.post(new LinksReceivedEvent(linksList))
        );
    }

    public void synchronizePTD() throws Exception {
        roles = db.getUserRoles();
        List<PTD> studentList;

        HttpURLConnection conn = appConfig.createServerConnection("api/ptds", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            studentList = mapper.readValue(conn.getInputStream(), new TypeReference<List<PTD>>() {
            });
            // The event is posted before the database write, so listeners get the list even if
            // updatePTD throws.
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new PTDListReceivedEvent(studentList)));
            db.updatePTD(studentList);

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // Same 403 handling as synchronizeLinks: retry after a successful login, rethrow
            // otherwise.
            if (conn.getResponseCode() == 403) {
                if (!ensureLoggedIn())
                    throw (e);
                else
                    synchronizePTD();
            }
        } finally {
            conn.disconnect();
        }
    }

    public ServerResponse changePassword(ChangePasswordForm item) throws Exception {
        ServerResponse ret = new ServerResponse();
        HttpURLConnection conn = appConfig.createServerConnection("api/session/changePassword", sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), item);

            JsonNode tree = mapper.readTree(conn.getInputStream());
            // A missing or non-boolean "success" counts as failure. A missing errorCode or
            // errorMessage keeps the default 0 or "".
            ret.success = (tree.get("success")!=null && tree.get("success").asBoolean(false));
            if (tree.get("errorMessage")!=null)
                ret.errorMessage = tree.get("errorMessage").textValue();
            if (tree.get("errorCode")!=null)
                ret.errorCode = tree.get("errorCode").intValue();


        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return ret;
    }

    public boolean respondToHomework(long id) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/homework/respond/" + id, sslContext, getResources());
        boolean success = false;
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");

            RespondHomeWorkResult result = mapper.readValue(conn.getInputStream(),
                    new TypeReference<RespondHomeWorkResult>() {});

            success = result.success;

            // The local record is marked as responded only when the server reports success.
            if (success) {
                db.setHomeworkResponded(id);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return success;
    }

    public boolean respondToListOption(long listId, long optionId, long childId) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/lists/respond/" + listId + "/" + optionId + "/" + childId, sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");

            RespondHomeWorkResult result = mapper.readValue(conn.getInputStream(),
                    new TypeReference<RespondHomeWorkResult>() {
                    });
            return result.success;
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    public boolean selectTimeSlot(long ptdId, long ptdTeacherId, long timeSlotId, long studentId, Timeslot prevTimeSlot) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection(
                String.format(Locale.getDefault(), "api/ptds/%d/teachers_infos/%d/time_slots/%d/take",
                        ptdId, ptdTeacherId, timeSlotId),
                sslContext,
                getResources());
        boolean ret = false;

        // The id is sent as a JSON string, not a number: 42 becomes {"studentId": "42"}.
        String postData = String.format(Locale.getDefault(), "{\"studentId\": \"%d\"}", studentId);
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");

            byte[] data = postData.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();

            List<Timeslot> ts = mapper.readValue(conn.getInputStream(), new TypeReference<List<Timeslot>>() {
            });
            // A null or empty reply re-posts prevTimeSlot so listeners can restore the previous
            // state, and the method returns false.
            if (ts != null && !ts.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(ts, ptdId)));
                ret = true;
            } else {
                new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(prevTimeSlot, ptdId)));
            }

        } catch (Exception e) {
            // The previous slot is also re-posted before the exception is rethrown.
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(prevTimeSlot, ptdId)));
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
        return ret;
    }

    public boolean freeTimeSlot(long ptdId, long ptdTeacherId, long timeSlotId) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection(
                String.format(Locale.getDefault(), "api/ptds/%d/teachers_infos/%d/time_slots/%d/free",
                        ptdId, ptdTeacherId, timeSlotId),
                sslContext,
                getResources());

        boolean success = false;
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("DELETE");

            Timeslot ts = mapper.readValue(conn.getInputStream(), new TypeReference<Timeslot>() {
            });
            // A null reply posts no event and returns false.
            if (ts != null) {
                new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(ts, ptdId)));
                success = true;
            }


        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
        return success;
    }

    @kotlin.Deprecated(message = "Method moved to UserRemoteDataSource")
    public Branding getBranding() throws Exception {

        HttpURLConnection conn = appConfig.createServerConnection("api/session/branding", "/renvevik-efb759645a77b127496a497bdfe88f363d8cd24c", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            Branding ret = mapper.readValue(conn.getInputStream(), new TypeReference<Branding>() {});

            return ret;
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

    }

    /**
     * The prefix may include the extension dot to pin an exact id.
     */
    private boolean isDirContainsFileWithPrefix(File dir, String prefix) {
        return getFilesWithPrefix(dir, prefix).length > 0;
    }

    private File[] getFilesWithPrefix(File dir, String prefix) {
        return dir.listFiles((dir1, name) ->
                name.startsWith(prefix)
        );
    }

    private boolean downloadAttachment(Attachment a, File imageFile) {

        try {
            HttpURLConnection conn = appConfig.createServerConnection("api/attachment/get/" + a.getId().toString(), sslContext, getResources());
            try {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(imageFile);
                int len;
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                return true;

            } catch (Exception e) {
                Timber.tag(TAG).e(e);
                // Any failure after the file is opened removes the partial file. Failures even
                // before the connection exists also end in a false return rather than an
                // exception.
                imageFile.delete();
            }finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }

        return false;
    }

    public String getTermsOfUseURL() throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/session/terms_of_use", sslContext, getResources());
        try {
            // Only the first line of the body is returned; it is null when the body is empty.
            String s = new BufferedReader(new InputStreamReader(conn.getInputStream())).readLine();
            return s;
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    @kotlin.Deprecated(message = "Method moved to UserRemoteDataSource")
    private boolean synchronizeHeaderImageBranding(File headerImageFolder, List<BrandingImageSet> headerLogos) {

        HashMap<String,String> mimeTypeMap = new HashMap<>();
        mimeTypeMap.put("image/png", "png");
        mimeTypeMap.put("image/jpeg", "jpg");
        mimeTypeMap.put("image/gif", "gif");
        // True only when a file was newly written, by download or copy. Files kept unchanged or
        // only deleted leave it false.
        boolean ret = false;
        if (headerLogos != null && headerLogos.size() > 0) {

            ArrayList<File> oldImages = new ArrayList<>(Arrays.asList(headerImageFolder.listFiles()));

            //Search for existing images, which can be reused
            HashMap<Long,File> attMap = new HashMap<>();
            // Captures the digits between "_" and the next ".", the attachment id in names written
            // below. For example, "2_1234.png" maps to id 1234. Names without that shape are left
            // out of the map but stay in oldImages, so the cleanup deletes them.
            Pattern extractAttID = Pattern.compile("(?:_(\\d+)\\.)");
            for (File f : oldImages) {
                Matcher m = extractAttID.matcher(f.getName());
                try {
                    if (m.find())
                        attMap.put(Long.parseLong(m.group(1)), f);
                } catch (Exception e) {
                    Timber.tag(TAG).e(e);
                }
            }

            int no = 0;
            for (BrandingImageSet hl : headerLogos) {
                // A set with null platforms applies to every platform.
                if (hl.getPlatforms() == null || new HashSet<>(Arrays.asList(hl.getPlatforms())).contains("android")) {
                    Attachment a = hl.getImage().getAttachment();

                    // The prefix is the position among the sets that apply to android, not the
                    // index in headerLogos. For example, the third applicable set with attachment
                    // 57 of type image/png becomes "2_57.png". Unknown mime types get no
                    // extension.
                    String fname = no + "_" + a.getId();
                    String extension = mimeTypeMap.get(a.getMimetype());
                    if (extension != null)
                        fname += "." + extension;

                    File logoFile = new File(headerImageFolder, fname);

                    File oldFile = attMap.get(a.getId());
                    if (oldFile == null) {
                        if (downloadAttachment(a, logoFile))
                            ret = true;
                    } else {
                        //Keep image file
                        if (oldFile.getName().equals(logoFile.getName())) {
                            oldImages.remove(oldFile);
                        } else {
                            try {
                                FileUtils.copyFile(oldFile, logoFile);
                                ret = true;
                            } catch (Exception e) {
                                Timber.tag(TAG).e(e);
                            }

                        }
                    }
                    no++;
                }
            }
            //Cleanup. Delete unused header logos
            for (File f : oldImages) {
                f.delete();
            }
        }

        return ret;
    }

    @kotlin.Deprecated(message = "Method moved to UserRemoteDataSource")
    private void synchronizeBranding(Branding branding) {

        File brandingDir = new File(context.getFilesDir(), "branding");
        boolean updated = false;

        HashMap<String,String> mimeTypeMap = new HashMap<>();
        mimeTypeMap.put("image/png", "png");
        mimeTypeMap.put("image/jpeg", "jpg");
        mimeTypeMap.put("image/gif", "gif");
        BrandingImage logoSmall = branding.getLogoSmall();
        if (logoSmall != null) {
            Attachment logo = branding.getLogoSmall().getAttachment();
            // The prefix ends in "." so that id 12 does not match "logoSmall_123.png".
            if (!isDirContainsFileWithPrefix(brandingDir, "logoSmall_" + logo.getId() + ".")) {
                // Old logos are listed before the download, so the new file is never in this list.
                // They are deleted only after a successful download, so a failed download leaves
                // the previous logo in place.
                File[] oldLogos = getFilesWithPrefix(brandingDir, "logoSmall_");

                String fname = "logoSmall_" + logo.getId();
                String extension = mimeTypeMap.get(logo.getMimetype());
                if (extension != null)
                    fname += "." + extension;

                File logoFile = new File(brandingDir, fname);

                if (downloadAttachment(logo, logoFile)) {
                    updated = true;
                    //Cleanup. Delete all old logos
                    for (File f : oldLogos) {
                        f.delete();
                    }
                }

            }
        }

        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_administration"), branding.getHeaderLogosAdmin()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_teacher"), branding.getHeaderLogosTeacher()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_parent"), branding.getHeaderLogosParent()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_pto"), branding.getHeaderLogosPTO()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_student"), branding.getHeaderLogosStudent()))
            updated = true;

        // Listeners are notified only when some image file was written.
        if (updated) {
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new BrandingUpdatedEvent()));
        }
    }

    public String checkVersion() throws Exception {
        PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
        URL url = new URL(createServerURL("app/android/" + pInfo.versionName));
        HttpURLConnection conn = appConfig.createServerConnectionWithUrl(sslContext, getResources(), url);

        conn.setRequestProperty("Accept", "application/at.renvevik.renvevik.central-v2.0+json");
        conn.setRequestMethod("GET");

        StringBuilder ret = new StringBuilder();
        // Any status other than 200 yields an empty string instead of an exception.
        if (conn.getResponseCode() == 200) {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = reader.readLine()) != null) {
                ret.append(line);
            }
        }
        return ret.toString();

    }

    public List<ConfigEntity> getInstitutionConfig() throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/institution/get_configs", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            return mapper.readValue(
                    conn.getInputStream(), new TypeReference<List<ConfigEntity>>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // A 403 is retried after a successful login. Every other failure, or a failed login,
            // returns null.
            if (conn.getResponseCode() == 403) {
                if (ensureLoggedIn()) {
                    return getInstitutionConfig();
                }
            }
            return null;
        }
    }

    public InfoForm getInformationForm() {
        try {
            HttpURLConnection conn = appConfig.createServerConnectionWithUrl(sslContext, getResources(), new URL(createServerURL("information/get")));
            return mapper.readValue(conn.getInputStream(), new TypeReference<InfoForm>() {});
        } catch (Exception e) {
            Timber.tag(TAG).i("No info form found");
            return null;
        }
    }

    public boolean getInfoFormImage(String name) {
        HttpURLConnection conn = null;
        try {
            File imagePath = new File(Utils.getStorageRoot(context, 1), name);
            // The trailing "." makes this path canonicalise to the storage root itself. A name
            // such as "../other.png" then resolves outside the root and is rejected before any
            // request is made or file opened.
            File storageRoot = new File(Utils.getStorageRoot(context, 1), ".");
            if (!isInsideDirectory(storageRoot, imagePath)) {
                Timber.tag(TAG).e("Invalid info form image name: %s", name);
                return false;
            }

            conn = appConfig.createServerConnectionWithUrl(sslContext, getResources(), new URL(createServerURL("file/" + name)));
            InputStream is = conn.getInputStream();

            FileOutputStream fos = new FileOutputStream(imagePath);
            int len;
            byte[] buffer = new byte[8192];
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return true;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so the prefix test compares real
     * locations. The separator is appended so that a sibling sharing the prefix does not pass: for
     * dir "/data/files", "/data/filesX/a.png" fails because the prefix tested is "/data/files/".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
