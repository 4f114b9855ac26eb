package at.renvevik.services.firebase;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import at.renvevik.core.AppConfiguration;
import at.renvevik.services.RenvevikService;
import at.renvevik.services.RenvevikServiceNew;
import at.renvevik.util.Utils;
import at.renvevik.util.firebase.ServiceUtils;
import at.renvevik.util.firebase.WaitingServiceConnection;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

/**
 * Receives FCM pushes and token refreshes. While this service exists it stays bound to
 * RenvevikService, and ServiceUtils forwards pushes over that same connection.
 */
public class FirebaseService extends FirebaseMessagingService {
    private static final String TAG = FirebaseService.class.getSimpleName();
    public static final String KEY_FCM_TOKEN = "fcmtoken";
    public static final String KEY_PUSH_TOKEN = "push_token";
    private WaitingServiceConnection mConnection;
    private AppConfiguration appConfiguration;
    private ServiceUtils serviceUtils;
    private static final int JOB_SCHEDULER_OVERRIDE_DEADLINE = 1;
    private static final int JOB_SCHEDULER_MINIMUM_LATENCY = 1;


    @Override
    public void onCreate() {
        // setup connection service
        mConnection = new WaitingServiceConnection();

        appConfiguration = new AppConfiguration(getApplicationContext());
        // Binding happens before ServiceUtils is built, so both share one connection.
        // BIND_AUTO_CREATE starts RenvevikService if it isn't running. onDestroy releases the
        // binding.
        bindService(new Intent(getBaseContext(), RenvevikService.class), mConnection, Context.BIND_AUTO_CREATE);
        serviceUtils = new ServiceUtils(getApplicationContext(), mConnection);
        super.onCreate();
    }

    @Override
    public void onMessageReceived (RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        // check if the user is even logged in anymore
        String loggedIn = appConfiguration.get("loggedin");
        // A push is forwarded only when the stored flag is exactly "true". Any other value means
        // the push is logged and dropped.
        if (!loggedIn.isEmpty() && loggedIn.equals("true")) {
            serviceUtils.proceedPushNotification(remoteMessage);
        } else {
            Timber.tag(TAG).e("Received notification, but user is not logged in");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mConnection);
    }

    /**
     * Called when a new FCM token is generated. Stores the token and sends it to the server.
     */
    @Override
    public void onNewToken(String token) {
        // The token is stored locally first. The upload to the server happens later, in a
        // background job or service.
        appConfiguration.put(KEY_PUSH_TOKEN, token);
        sendRegistrationToServer(token);
    }

    /**
     * Schedules the background task that sends the token to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Send it to our server

        Bundle data = new Bundle();
        data.putString(KEY_FCM_TOKEN, token);
        // background task BACKGROUND_TASK_SEND_GCM_ID updates the FCM token
        Intent backgroundTaskIntent = Utils.prepareBackgroundTaskIntent(this,
                RenvevikService.BACKGROUND_TASK_SEND_GCM_ID, data);

        // On O and later the token goes out as JobScheduler job BACKGROUND_TASK_SEND_GCM_ID, run
        // by RenvevikServiceNew.
        // Older versions start the background-task intent directly. The intent is built on every
        // version but only used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) getApplicationContext()
                    .getSystemService(JOB_SCHEDULER_SERVICE);

            // Without a JobScheduler, nothing is scheduled and the token is not sent.
            if (jobScheduler != null) {
                // Drops any pending BACKGROUND_TASK_SEND_GCM_ID job, so an upload of an older token
                // does not run.
                jobScheduler.cancel(RenvevikService.BACKGROUND_TASK_SEND_GCM_ID);

                PersistableBundle bundle = new PersistableBundle();
                bundle.putString(KEY_FCM_TOKEN, token);
                // The 1 ms latency and the 1 ms override deadline make the job run almost at once.
                // Once the deadline passes, it runs even if no network is available.
                jobScheduler.schedule(new JobInfo.Builder(RenvevikService.BACKGROUND_TASK_SEND_GCM_ID,
                        new ComponentName(getApplicationContext(), RenvevikServiceNew.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setExtras(bundle)
                        .setMinimumLatency(JOB_SCHEDULER_MINIMUM_LATENCY)
                        .setOverrideDeadline(JOB_SCHEDULER_OVERRIDE_DEADLINE)
                        .build()
                );
            }
        } else {
            startService(backgroundTaskIntent);
        }
    }
}
