/*
 * Turns a received Firebase push message into the app's push handling. For each message, it
 * collects the payload, its push type, the stored push token and the stored user id, then hands
 * them to the notification factory together with the database and the service connection. The
 * factory decides what action to take.
 */
package at.renvevik.util.firebase;

import android.content.Context;

import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.dto.MessagePushDto;
import at.renvevik.factory.NotificationServiceFactory;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ServiceUtils {

    /**
     * Payload key whose value chooses the kind of push; if the key is absent, the type passed on
     * is null.
     */
    private final static String KEY_PUSH_TYPE = "push_type";

    private final Context context;
    private final AppConfiguration appConfiguration;
    private WaitingServiceConnection waitingServiceConnection;

    public ServiceUtils(Context context, WaitingServiceConnection waitingServiceConnection){
        this.context = context;
        // Created once per instance and reused for every push handled by this object.
        appConfiguration = new AppConfiguration(context);
        this.waitingServiceConnection = waitingServiceConnection;
    }

    public void proceedPushNotification(RemoteMessage remoteMessage) {
        // Fetched on each call rather than kept as a field.
        DB database = DB.getInstance(context);
        // The full data map is given to the DTO as well, so handlers can read fields other than
        // the push type.
        Map<String, String> pushData = remoteMessage.getData();

        // The push token is read from configuration at each call, so the value in effect when the
        // push arrives is the one used.
        MessagePushDto messagePushDto = new MessagePushDto(context,
                pushData,
                pushData.get(KEY_PUSH_TYPE),
                appConfiguration.get("push_token"));

        // The user id is also read fresh for each push. The service connection is passed through
        // so that handlers can start service syncs.
        NotificationServiceFactory.proceedPushAction(messagePushDto,
                waitingServiceConnection,
                appConfiguration.getLong("user_id"),
                database);
    }

}
