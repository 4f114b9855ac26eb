package at.renvevik.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.renvevik.core.AppConfiguration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.DataOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

/**
 * @brief Job service that registers the FCM token with the server
 * in the background.
 */
public class RenvevikServiceNew extends JobService {

    // @brief The HTTP request method
    private static final String METHOD_POST = "POST";
    private AppConfiguration mConfig = null;
    private SSLContext sslContext;
    private ObjectMapper mapper = null;

    /**
     * @brief Whenever the Service is started for the first time,
     * it can initialize all the components
     * @see Service
     */
    @Override
    public void onCreate() {
        this.mConfig = new AppConfiguration(this.getApplicationContext());

        this.mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // One process-wide cookie store, kept if there is one already, so HttpURLConnection keeps
        // the session cookie between the login test and the token post.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) CookieHandler.setDefault(new CookieManager());

        // initialized SSLContext for https
        try {
            this.sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source; if
            // this fails, sslContext stays null and is still passed on.
            this.sslContext.init(null, null, null);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * @return true, as the work goes on in a background task
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // The network calls must run off the main thread, so the work goes to an AsyncTask.
        JobTask task = new JobTask(RenvevikServiceNew.this);
        task.execute(params);
        // True keeps the job open until jobFinished is called in onPostExecute.
        return true;
    }

    /**
     * @return true is successful, otherwise false
     * @throws Exception if the request fails
     * @brief adds an fcm token to the server for push message
     */
    public boolean addToken(String fcmToken) throws Exception {
        // Costs an extra request; a non-200 reply returns false without posting the token.
        if (this.testLoggedIn()) {
            HttpURLConnection connection = mConfig.createServerConnection("api/mir_manager/merge_device_token", this.sslContext, this.getResources());
            try {
                RenvevikService.TokenFields tokenFields = new RenvevikService.TokenFields();
                tokenFields.token = fcmToken;
                tokenFields.platform = "android";
                tokenFields.device_id = mConfig.getDeviceId();
                byte[] jsonPayload = mapper.writeValueAsBytes(tokenFields);

                // prepare to communicate with the server
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Content-Type", "application/json");
                // Length in bytes of the UTF-8 payload, not in characters.
                connection.setRequestProperty("Content-Length", String.valueOf(jsonPayload.length));
                connection.setRequestMethod(METHOD_POST);
                connection.setDoOutput(true);

                // write the payload into the rest interface
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(jsonPayload);
                wr.flush();

                JsonNode idpResponse = mapper.readTree(connection.getInputStream());
                // Only a boolean-like body counts as success; a JSON object or missing value
                // yields false.
                return idpResponse.asBoolean(false);
            } catch (Exception e) {
                Timber.e(e);
                // Rethrown after logging so the caller logs "Success: false"; finally still
                // disconnects.
                throw e;
            } finally {
                connection.disconnect();
            }
        } else //user has to log in first
        {
            Timber.w("AddToken: User is not logged in");
            return false;
        }

    }

    public boolean testLoggedIn() throws Exception {
        boolean result = false;
        HttpURLConnection connection = mConfig.createServerConnection("api/session/testloggedin", this.sslContext, this.getResources());
        try {
            // @todo manage timeout
            // prepare to communicate with the server
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            // Reading the response code sends the request, using the default GET method.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Timber.d("http connection " + connection.getResponseCode());
                JsonNode testloggedInResult = mapper.readTree(connection.getInputStream());
                // With no "message" field, get(0) throws, so the method throws instead of
                // returning false.
                String userdevicename = testloggedInResult.findValuesAsText("message").get(0);
                Timber.d("http response code is " + connection.getResponseCode() + " " + userdevicename);
                result = true;
            } else {
                Timber.d("http response code is " + connection.getResponseCode() + " you are not logged in");
            }
        } catch (Exception e) {
            Timber.e(e);
            throw e;
        } finally {
            connection.disconnect();
        }
        return result;
    }

    /**
     * @brief will be called if the system stops the job before it finished;
     * the job is not rescheduled.
     * @see JobService
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Runs one job: shows the indicator, posts the token, then ends the job.
     */
    private class JobTask extends AsyncTask<JobParameters, Void, JobParameters> {

        private final JobService jobService;

        private JobTask(JobService jobService) {
            this.jobService = jobService;
        }

        /**
         * @brief will be called, before the job run in the background
         * @see AsyncTask
         */
        @Override
        protected void onPreExecute() {
            Intent i = new Intent();
            i.addCategory("at.renvevik.longrunning.indication");
            i.setAction("at.renvevik.longrunning.indication.result");
            i.putExtra("showIndicator", true);
            // Runs on the main thread before doInBackground starts.
            LocalBroadcastManager.getInstance(RenvevikServiceNew.this.getApplicationContext()).sendBroadcast(i);
        }

        /**
         * @brief will be called in a background thread
         * @see AsyncTask
         */
        @Override
        protected JobParameters doInBackground(JobParameters... params) {
            JobParameters jobParameter = params[0];
            int taskId = jobParameter.getJobId();
            try {
                // Only job id BACKGROUND_TASK_SEND_GCM_ID is handled; any other id is just logged
                // and finished.
                if (taskId == RenvevikService.BACKGROUND_TASK_SEND_GCM_ID) {
                    // A missing extra gives null, which is posted as the token value.
                    String fcmToken = jobParameter.getExtras().getString("fcmtoken");
                    if (RenvevikServiceNew.this.addToken(fcmToken)) {
                        Timber.w("Success: true");

                    }
                } else {
                    Timber.w("unknown taskId: " + taskId);
                }
            } catch (Exception e) {
                Timber.e(e);
                Timber.w("Success: false");
            }

            // Always returned, even after an exception, so onPostExecute always ends the job.
            return jobParameter;
        }

        /**
         * @brief will be called after the job finished
         * @see AsyncTask
         */
        @Override
        protected void onPostExecute(JobParameters result) {
            Intent i = new Intent();
            i.addCategory("at.renvevik.longrunning.indication");
            i.setAction("at.renvevik.longrunning.indication.result");
            i.putExtra("showIndicator", false);
            LocalBroadcastManager.getInstance(RenvevikServiceNew.this.getApplicationContext()).sendBroadcast(i);
            // False asks for no reschedule, so a failed token post is not retried.
            this.jobService.jobFinished(result, false);
        }


    }

}
