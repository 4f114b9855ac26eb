/*
 * Robolectric tests that take the parts of FCM, Android's service binding and JobScheduler around
 * the app's push handling. The main test logs in a parent, gives FirebaseService a new token and
 * runs the pending job that sends it. The teacher then creates an event with a push, and the test
 * fetches the push queued for that token and delivers it on a worker thread. It checks the event
 * in the local database, the notification, the badge count, and that the notification's intent
 * opens the calendar, a screen the user can leave and keep across pause and resume. The second
 * test has no login and expects a delivered push to post nothing.
 */
package at.renvevik.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import at.renvevik.CalendarEventsFragment;
import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.mvp.ui.homework.HomeworkListFragment;
import at.renvevik.services.RenvevikService;
import at.renvevik.services.RenvevikServiceNew;
import at.renvevik.services.firebase.FirebaseService;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push token, an incoming push and the tap on its notification, as FCM and Android drive them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void newTokenIsSentAndAPushSyncsNotifiesAndOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points the app at the test server before any service talks to it.
        AppHost.pointAppAtServer(app);
        // Android's part of bindService: the running RenvevikService hands out its binder.
        RenvevikService bound = Robolectric.buildService(RenvevikService.class).create().get();
        // With the binder registered, the app's bindService connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RenvevikService.class), bound.onBind(null));
        FirebaseService fcm = Robolectric.buildService(FirebaseService.class).create().get();

        AppHost.logIn("parent", "parent123");
        assertTrue(AppHost.await(() -> messagesInDb() > 0)); // the app's own session is up

        // nanoTime keeps the token and the event title unique, so pushes and rows from other runs
        // cannot match.
        String token = "fcm-token-" + System.nanoTime();
        fcm.onNewToken(token);
        // The new token is stored in AppConfiguration under push_token.
        assertEquals(token, new AppConfiguration(app).get("push_token"));
        // The token is sent by a scheduled job; running it here lets the server know the token
        // before the push is created.
        runJob(app.getSystemService(JobScheduler.class).getPendingJob(2));

        String title = "Wandertag " + System.nanoTime();
        teacherCreatesEventWithPush(title);
        // Picks the event_created push out of any others queued for this token.
        Map<String, String> data = awaitPush(token, "event_created");
        deliver(fcm, data);

        // Handling the push made the app sync, so the event is already in the local database.
        assertTrue(rowExists("SELECT _id FROM event WHERE title = ?", title));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.event_created), shown.extras.getString(Notification.EXTRA_TITLE));
        // The one notification raises the stored badge count to 1.
        assertEquals(1, new AppConfiguration(app).getInt("shortcut_badger_count", 0));

        // The PendingIntent's saved intent is what Android would launch on a tap; it must carry
        // fromNotification.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("fromNotification", false));
        // Starting MainActivity with that intent is what the tap does; setup takes it through to
        // resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity opened = controller.get();
        AppHost.idle();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalendarEventsFragment);

        // the user goes on to the homework and leaves the app for a moment: back, the homework stays
        AppHost.openFromDrawer(opened, R.string.menu_homework);
        // Pausing and resuming must not send the user back to the screen the notification opened.
        controller.pause().resume();
        AppHost.idle();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeworkListFragment);
    }

    /** A push that arrives once the user has logged out is dropped: no notification. */
    @Test
    public void pushWithoutLoginPostsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RenvevikService.class),
                Robolectric.buildService(RenvevikService.class).create().get().onBind(null));
        FirebaseService fcm = Robolectric.buildService(FirebaseService.class).create().get();
        // A normal_message push; with no login in this test, the app must drop it.
        deliver(fcm, Map.of("push_type", "normal_message", "message_id", "1", "sender", "x", "subject", "y"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** JobScheduler's part: runs the scheduled job in its JobService until the service finishes it. */
    private static void runJob(JobInfo job) throws Exception {
        RenvevikServiceNew service = Robolectric.buildService(RenvevikServiceNew.class).create().get();
        // JobParameters is built by hand with the job's id and extras; every other argument is
        // null, 0 or false.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // onStartJob may return before the work is done, so the test waits until the service
        // reports the job finished.
        assertTrue(AppHost.await(() -> shadowOf(service).getIsJobFinished()));
    }

    private static int messagesInDb() {
        // Counts every message row; try-with-resources closes the cursor.
        try (Cursor c = DB.getInstance(RuntimeEnvironment.getApplication()).getMessagesAllListCursor()) {
            return c.getCount();
        }
    }

    /** FCM calls onMessageReceived on a worker thread; the main looper keeps running meanwhile. */
    private static void deliver(FirebaseService fcm, Map<String, String> data) throws Exception {
        // Appending "" turns a missing push_id into the message id "null" rather than a null
        // argument.
        RemoteMessage message = new RemoteMessage.Builder("1234@fcm.googleapis.com").setMessageId(data.get("push_id") + "").setData(data).build();
        // A separate thread matches how FCM calls the handler; await waits until that thread has
        // ended.
        Thread worker = new Thread(() -> fcm.onMessageReceived(message));
        worker.start();
        assertTrue(AppHost.await(() -> !worker.isAlive()));
        // Idle afterwards, so work the handler posted to the main thread runs before the checks.
        AppHost.idle();
    }

    private static Map<String, String> awaitPush(String token, String type) throws Exception {
        // A one-element array lets the lambda record the match, since a lambda cannot assign a
        // local variable.
        Map<String, String>[] found = new Map[1];
        AppHost.await(() -> {
            List<Map<String, String>> queued = AppHost.server().pushes(token);
            // If several pushes of the type are queued, the last one wins.
            for (Map<String, String> p : queued) if (type.equals(p.get("push_type"))) found[0] = p;
            return found[0] != null;
        });
        // The result of await is ignored; this assertion reports a timeout together with the push
        // type.
        assertNotNull("no " + type + " push queued for the token", found[0]);
        return found[0];
    }

    private static boolean rowExists(String sql, String arg) {
        try (Cursor c = DB.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            // moveToFirst is true exactly when the query returned at least one row.
            return c.moveToFirst();
        }
    }

    /** The teacher, on another device, creates a school event for everyone with a push. */
    private static void teacherCreatesEventWithPush(String title) throws Exception {
        // Three days ahead, so the event lies in the future; start and end fall on that date,
        // 08:00 to 12:00.
        String day = LocalDate.now().plusDays(3).toString();
        // The title goes into the JSON unescaped, so it must not contain quotes or backslashes.
        String body = "{\"institutionId\":1001,\"commGroupIds\":[],\"event\":{\"title\":\"" + title + "\",\"allDay\":false,\"startDateStr\":\""
                + day + " 08:00:00\",\"endDateStr\":\"" + day + " 12:00:00\",\"absenceDay\":false,\"sendPush\":true}}";
        JsonNode created = AppHost.call("teacher", "teacher123", "PUT", "calendar/createInstitutionEvent", body);
        // If success is false, the response's text becomes the failure message.
        assertTrue(created.toString(), created.get("success").asBoolean());
    }
}
