package at.renvevik.services;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Adult;
import at.renvevik.model.Institution;
import at.renvevik.model.Message;
import at.renvevik.model.PasswordResetResponse;
import at.renvevik.model.Person;
import at.renvevik.model.Preference;
import at.renvevik.util.ServerConfig;
import at.renvevik.util.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import org.apache.commons.net.util.Base64;
import org.json.JSONObject;

import timber.log.Timber;

public class RenvevikService {

    private static final String TAG;
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private DB db;
    private String token;
    private Context context;
    private AppConfiguration appConfig = null;
    private String platformVersion = "";

    private ObjectMapper mapper = null;
    private SSLContext sslContext;

    private Person personSelf = null;

    /**
     * Ids returned by the server together with the server timestamp that the next sync sends as
     * its starting point.
     */
    public static class IdsTimestampResult {
        public List<Long> ids;
        public long timestamp;
    }

    /**
     * One fetched message as handed to db.updateMessages. The related fields carry the same flags
     * as the plain ones.
     */
    public static class GetMessageResult {
        public long messageId;

        public Message object;

        public boolean read;
        public boolean acknowledged;
        public boolean adultCanAnswer;
        public boolean deleted;
        public String feedbackGiven;
        public String direction;

        public boolean relatedRead;
        public boolean relatedAcknowledged;
        public boolean relatedAdultCanAnswer;
        public boolean relatedDeleted;
        public String relatedFeedbackGiven;
        public String relatedDirection;
    }

    private boolean reportOpenedLink(long linkId) throws Exception {
        boolean success = true;
        HttpURLConnection con = appConfig.createServerConnection("api/linklist/openedLink/" + linkId, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            con.setDoOutput(true);
            con.setRequestMethod("PUT");

            // A PUT with no body. Success needs the response field "success" to equal the string
            // "true".
            InputStream is = con.getInputStream();

            Map<String, String> response = mapper.readValue(is, new TypeReference<HashMap<String, String>>() {
            });

            if(!response.containsKey("success") || !response.get("success").equals("true")) {
                Timber.tag(TAG).w("reportOpenedLink: failed");
                success = false;
            }

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }
        return success;
    }

    protected boolean synchronizeNewMessages(String markString) throws Exception {
        // A stored value of 0 means no sync has happened yet for this mark, which turns on paging
        // below. The key is lowercased, so marks that differ only in case share it.
        long lastSync = appConfig.getLong("sync_last_server_timestamp_" + markString.toLowerCase(), 0L);
        IdsTimestampResult result = idsTimestamp(lastSync, markString);
        if (result == null) {
            Timber.tag(TAG).e("synchronizeNewMessages: idsTimestamp returned null (with timestamp " + lastSync + ")");
            return false;
        }
        // The new server timestamp is saved before any message is fetched, so a later failure in
        // synchronizeMessages does not make the next call return these ids again.
        appConfig.put("sync_last_server_timestamp_" + markString.toLowerCase(), result.timestamp);
        List<Long> ids = result.ids;

        // Paging
        if(lastSync == 0 && ids.size() > 10) {
            // On a first sync (stored timestamp 0) only 10 messages are fetched now. For example,
            // 25 ids fetch 10 now and store the other 15 for synchronizePaginatedMessages.
            appConfig.put("messages_ids_" + markString.toLowerCase(), (new Gson()).toJson(ids.subList(10, ids.size())));
            ids = ids.subList(0, 10);
        }

        return synchronizeMessages(ids);
    }

    protected boolean synchronizePaginatedMessages(String markString) throws Exception {
        // Reads the ids left over from earlier paging and fetches at most 10 per call.
        List<Long> ids = (new Gson()).fromJson(appConfig.get("messages_ids_" + markString.toLowerCase()), List.class);

        if(ids.size() > 10) {
            // For example, 15 stored ids fetch 10 now and leave 5 for the next call.
            appConfig.put("messages_ids_" + markString.toLowerCase(), (new Gson()).toJson(ids.subList(10, ids.size())));
            ids = ids.subList(0, 10);
        } else {
            // With 10 or fewer ids all are fetched and an empty list is stored, so the next call
            // fetches nothing.
            appConfig.put("messages_ids_" + markString.toLowerCase(), (new Gson()).toJson(new ArrayList<Long>()));
        }

        return synchronizeMessages(ids);
    }

    public boolean synchronizeMessage(long messageId) throws Exception {
        return synchronizeMessages(Collections.singletonList(messageId));
    }

    protected boolean synchronizeMessages(List<Long> ids) throws Exception {
        boolean success;
        // An empty id list counts as success without contacting the server.
        if(ids.size() == 0) {
            success = true;
            // No messages to fetch
        } else {
            List<GetMessageResult> results = getMessages(ids);
            success = db.updateMessages(results);
        }
        return success;
    }

    public void fetchAttachment(DB.AttachmentFields attachmentFields) throws Exception {
        String targetDirectory = Utils.getStorageRoot(context, 1);
        File targetFile = new File(targetDirectory, Utils.getUniqueFilename(attachmentFields.filename, attachmentFields.id));

        HttpURLConnection con = appConfig.createServerConnection("api/attachment/get/" + attachmentFields.id, sslContext, getResources());

        try {
            InputStream is = con.getInputStream();

            FileOutputStream os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int bufferpos = 0;

            // Copies in 8 KB chunks until read reports end of stream.
            while((bufferpos = is.read(buffer)) > 0) {
                os.write(buffer, 0, bufferpos);
            }
            os.flush();
            os.close();
            is.close();

            // The size is taken from the file on disk after the streams are closed.
            attachmentFields.fileSize = targetFile.length();
            attachmentFields.storageType = 1;

            db.updateAttachments(Collections.singletonList(attachmentFields));
        } catch (Exception e) {
            // Failures are only logged. The attachment record is then left unchanged and the
            // caller sees no exception.
            Timber.tag(TAG).e(e);
        } finally {
            con.disconnect();
        }

    }


    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    public JSONObject authenticateAsUser(String username, String password) throws Exception {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("username", username);
        postDataMap.put("password", password);
        postDataMap.put("grant_type", "password");

        return authenticate(postDataMap);
    }


    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    public JSONObject authenticateAsClient() throws Exception {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("grant_type", "client_credentials");
        return authenticate(postDataMap);
    }

    public JSONObject authenticateWithRefreshToken(String refreshToken) throws Exception {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("refresh_token", refreshToken);
        postDataMap.put("grant_type", "refresh_token");
        return authenticate(postDataMap);
    }

    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    private JSONObject authenticateWithURL(Map<String, String> postDataMap, String url) throws Exception {
        JSONObject result = null;
        HttpURLConnection con = appConfig.createServerConnection(url, sslContext, getResources());
        try {
            String credentials = ServerConfig.getAuthCredentials();
            if (TextUtils.isEmpty(credentials)) {
                credentials = "CLIENT_ID:CLIENT_SECRET";
            }

            // Client credentials go in a Basic header as Base64 of "id:secret". The user fields
            // travel in the form body.
            con.setRequestProperty("Authorization", "Basic " + new String(new Base64().encode(credentials.getBytes())));

            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            con.setDoOutput(true);
            con.setRequestMethod("POST");

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataMap));

            writer.flush();
            writer.close();
            os.close();

            // Reading the response code is what sends the finished form body and waits for the
            // answer.
            int responseCode = con.getResponseCode();

            // Only a 200 response is parsed. Any other code except 301 returns null.
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                result = new JSONObject(response.toString());
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                // On 301 the request is repeated with only the path of the Location header. The
                // host of the redirect is ignored and the configured server is used again. The
                // leading slash is dropped because connection paths are relative.
                String newUrl = con.getHeaderField("location");
                URL validUrl = new URL(newUrl);

                result = authenticateWithURL(postDataMap, (validUrl.getPath().replaceFirst("/", "")));
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }

        return result;
    }

    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    private JSONObject authenticate(Map<String, String> postDataMap) throws Exception {
        return authenticateWithURL(postDataMap, "oauth/token");
    }

    @kotlin.Deprecated(message = "Methods for getting web instance moved to CentralRemoteDataSource")
    private String getInstanceUrlWithResource(JSONObject authJson, String resource) throws Exception {
        String result = "";
        HttpURLConnection con = appConfig.createServerConnection(resource, sslContext, getResources());
        try {
            con.setRequestProperty("Authorization", "Bearer " + authJson.getString("access_token"));
            con.setRequestProperty("Accept", "application/json");

            // Registration lookups need the versioned media type. Setting Accept again replaces
            // the earlier value.
            if (resource.startsWith("registrations/")) {
                con.setRequestProperty("Accept", "application/at.renvevik.renvevik.central-v3.0+json");
            }

            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { // 200 OK
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                result = response.toString();

                JSONObject jResult = new JSONObject(result);
                if (jResult.has("type")) {
                    // The registration type decides whether the app registers the user as an
                    // adult.
                    appConfig.put("is_registering_as_adult", jResult.getString("type").equals("ADULT"));
                }
                result = jResult
                    .getJSONObject("instance")
                    .getString("url");
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // On 401 the token is refreshed and the person lookup (type 1) is used, whatever
                // resource was first asked for.
                JSONObject newAuthJson = authenticateWithRefreshToken(authJson.getString("refresh_token"));
                result = getInstanceUrl(newAuthJson, 1, null, null);
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String newUrl = con.getHeaderField("location");
                URL validUrl = new URL(newUrl);

                result = getInstanceUrlWithResource(authJson, (validUrl.getPath().replaceFirst("/", "")));
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }

        return result;
    }

    @kotlin.Deprecated(message = "Methods for getting web instance moved to CentralRemoteDataSource")
    public String getInstanceUrl(JSONObject authJson, int requestingType, String registrationCode, String email) throws Exception {
        String url = "";
        // requestingType is 1 for the own person, 2 for a registration code and 3 for an email.
        // Any other value leaves the resource path empty.
        switch (requestingType) {
            case 1:
                url = "person";
                break;
            case 2:
                url = "registrations/" + registrationCode;
                break;
            case 3:
                url = "person/" + email;
                break;
        }

        return getInstanceUrlWithResource(authJson, url);
    }

    @kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
    public PasswordResetResponse requestPasswordReset(String email) throws Exception {
        HttpURLConnection con = appConfig.createServerConnection("api/session/requestPasswordReset/" + email, sslContext, getResources());
        con.setRequestMethod("GET");

        try {
            InputStream proxyStream = con.getInputStream();
            return mapper.readValue(proxyStream, new TypeReference<PasswordResetResponse>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }
    }

    @kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
    public boolean login(String username, String password, boolean handleInstanceRedirect) throws Exception {
        boolean result = true;
        Map<String, String> clientPostDataMap = new HashMap<String, String>();
        clientPostDataMap.put("username", username);
        clientPostDataMap.put("password", password);
        clientPostDataMap.put("platform", "android");
        clientPostDataMap.put("platform_version", platformVersion);
        clientPostDataMap.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));

        HttpURLConnection con = appConfig.createServerConnection("api/session/login", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            con.setDoOutput(true);
            mapper.writeValue(con.getOutputStream(), clientPostDataMap);

            InputStream is = con.getInputStream();
            Map<String, String> response = mapper.readValue(is, new TypeReference<HashMap<String, String>>() {
            });

            if (response.containsKey("success") && response.get("success").equals("true")) {
                // Crash reports are tagged with the username only after a successful login.
                crashlytics.setUserId(username);
            } else {
                // The redirect is handled only when the caller allows it and the server answers
                // success "false" with errorCode "-2" and a redirectURL. Every other failure
                // returns false.
                if(handleInstanceRedirect && response.containsKey("success") && response.get("success").equals("false") && response.containsKey("errorCode") && response.containsKey("redirectURL")) {

                    if(response.get("errorCode").equals("-2")) {
                        String redirectURL = response.get("redirectURL");

                        // The old server settings are read first so that a failed or throwing
                        // retry can put them all back.
                        int selectedServer = appConfig.getInt("selected_server_config", ServerConfig.getDefault());
                        String oldServerHostname = appConfig.get("server_hostname" + selectedServer);
                        Boolean oldServerUseSsl = appConfig.getBoolean("server_use_ssl");
                        String oldServerPort = appConfig.get("server_port");
                        String oldServerBaseURL = appConfig.get("server_baseurl");

                        Uri uri = Uri.parse(redirectURL);
                        appConfig.put("server_hostname" + selectedServer, uri.getHost());
                        int port = uri.getPort();
                        appConfig.put("server_port", port + "");

                        String schema = uri.getScheme();
                        if(!TextUtils.isEmpty(schema)) {
                            // Any scheme other than "https", including "HTTPS" in other case,
                            // turns SSL off.
                            boolean useSsl = schema.equals("https");
                            appConfig.put("server_use_ssl", useSsl);
                            // Uri.getPort returns -1 when the redirect URL has no explicit port.
                            // The scheme default (443 or 80) then replaces the "-1" stored just
                            // above. Without a scheme, "-1" stays.
                            if(port == -1) {
                                // set default port
                                appConfig.put("server_port", useSsl ? "443" : "80");
                            }
                        }

                        String path = uri.getPath();
                        // The base URL is stored without its leading slash, like the other
                        // relative paths given to createServerConnection.
                        if(path != null && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        appConfig.put("server_baseurl", path);
                        // Local data is wiped before the retry. Restoring the old server settings
                        // on failure does not bring this data back.
                        db.wipe();
                        try {
                            // The retry passes false for handleInstanceRedirect, so a second
                            // redirect answer from the new server ends as a failed login instead
                            // of another server switch.
                            result = login(username, password, false);
                            if(!result) {
                                // Reset settings to old values
                                appConfig.put("server_hostname" + selectedServer, oldServerHostname);
                                appConfig.put("server_baseurl", oldServerBaseURL);
                                appConfig.put("server_port", oldServerPort);
                                appConfig.put("server_use_ssl", oldServerUseSsl);
                            }
                        } catch(Exception e) {
                            // Reset settings to old values
                            appConfig.put("server_hostname" + selectedServer, oldServerHostname);
                            appConfig.put("server_baseurl", oldServerBaseURL);
                            appConfig.put("server_port", oldServerPort);
                            appConfig.put("server_use_ssl", oldServerUseSsl);
                            throw e;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }

        return result;
    }

    public boolean logout() throws Exception {
        boolean result = false;
        // The device id in the path tells the server which device session to end.
        HttpURLConnection clientCon = appConfig.createServerConnection("api/session/logout/" + appConfig.getDeviceId(), sslContext, getResources());
        try {
            clientCon.setRequestProperty("Accept", "application/json");
            clientCon.setRequestProperty("Content-Type", "application/json");

            InputStream proxyStream = clientCon.getInputStream();
            HashMap<String, String> jsonResult = mapper.readValue(proxyStream, new TypeReference<HashMap<String, String>>() { });

            if(jsonResult.containsKey("success") && jsonResult.get("success").equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            clientCon.disconnect();
        }
        return result;
    }

    public boolean ensureLoggedIn() throws Exception {
        boolean refreshed = false;
        boolean loggedIn =  testLoggedIn();
        if(!loggedIn) {
            try {
                // Logs in again with the stored credentials and allows a server redirect. An
                // exception is logged and leaves the result false.
                refreshed = login(appConfig.get("username"), appConfig.get("password"), true);
                if(refreshed) {
                    updateBranding();
                    updateUserEmail();
                }
                loggedIn = refreshed;
            } catch(Exception e) {
                Timber.tag(TAG).e(e);
            }
        } else if(token != null) {
            // When already logged in, a pending token is sent. The return value still reports only
            // the login state.
            refreshed = addToken(token);
            if(refreshed) {
                Timber.tag(TAG).w("ensureLoggedIn(): token was successfully sent to the server");
            }
            Timber.tag(TAG).d("ensureLoggedIn(): already logged in");
        } else {
            Timber.tag(TAG).d("ensureLoggedIn(): already logged in");
        }
        return loggedIn;
    }

    @kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
    public Person getSelf() throws Exception {
        // Once filled, the cached person is returned for the lifetime of this instance without
        // asking the server.
        if(personSelf != null) {
            return personSelf;
        }

        Person result = null;

        HttpURLConnection con = appConfig.createServerConnection("api/session/user", sslContext, getResources());

        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            InputStream is = con.getInputStream();
            result = mapper.readValue(is, Person.class);

            db.updatePersons(result);
            // The config comes from whichever institution the set yields first. An empty set
            // throws here.
            db.updateConfig(result.getAssignedToInstitutions().iterator().next().getConfig());

            List<Institution> list = new ArrayList<>(result.getAssignedToInstitutions());
            // Sorting by id makes first_institution_id the lowest id. The value is taken from the
            // list, because the HashSet built from it does not keep that order.
            Collections.sort(list, (Institution l, Institution r) -> l.getId().compareTo(r.getId()));
            result.setAssignedToInstitutions(new HashSet<>(list));
            appConfig.put("first_institution_id", list.get(0).getId());
            for (Preference p : result.getPreferences()) {
                // Each server preference is stored under the prefix "schoolupdate_" plus its key.
                appConfig.put("schoolupdate_" + p.getKey(), p.getValue());
            }

            if (result instanceof Adult) {
                appConfig.put("headed_comm_groups_size", ((Adult)result).getHeadedCommGroups().size());
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // Only a 403 leads to a new login and one retry per successful login. Any other
            // failure is logged and null is returned.
            if(con.getResponseCode() == 403) {
                boolean refreshed = ensureLoggedIn();
                if(refreshed) {
                    result = getSelf();
                } else {
                    throw e;
                }
            }
        } finally {
            con.disconnect();
        }

        // A null result leaves the cache empty, so the next call asks the server again.
        personSelf = result;
        return result;
    }


    public IdsTimestampResult idsTimestamp(long timestamp, String markString) throws Exception {
        IdsTimestampResult result = null;
        HttpURLConnection con = appConfig.createServerConnection("api/messages/ids/" + markString + "/" + timestamp, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            InputStream is = con.getInputStream();
            result = mapper.readValue(is, new TypeReference<IdsTimestampResult>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // Same retry rule as in getSelf. Non-403 failures return null, which
            // synchronizeNewMessages treats as failure.
            if(con.getResponseCode() == 403) {
                boolean refreshed = ensureLoggedIn();
                if(refreshed) {
                    result = idsTimestamp(timestamp, markString);
                } else {
                    throw e;
                }
            }
        } finally {
            con.disconnect();
        }

        return result;
    }

}
