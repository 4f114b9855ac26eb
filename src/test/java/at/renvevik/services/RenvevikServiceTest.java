/*
 * Tests RenvevikService, created through Robolectric, against the server that AppHost points the
 * app at: session recovery, message sync into the DB, a refused message's error code, and a
 * message passing from a teacher to a parent. startService runs before each test and gives it a
 * fresh service. logIn repeats the app's login steps, and subjects reads the message subjects back
 * from the DB.
 */
package at.renvevik.services;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The legacy service against the server stand-in: session, sync into the DB, error codes. */
@RunWith(RobolectricTestRunner.class)
public class RenvevikServiceTest {
    /**
     * An empty id array for the recipient groups a message does not use.
     */
    private static final Long[] NONE = new Long[0];
    private Application app;
    private RenvevikService service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        AppHost.pointAppAtServer(app);
        // create() runs the service's onCreate, so its methods can be called directly without
        // binding.
        service = Robolectric.buildService(RenvevikService.class).create().get();
    }

    @Test
    public void lostSessionLeadsToNewLoginAndRetry() throws Exception {
        assertTrue(logIn("parent", "parent123"));
        // A failed second login must not end the session that is already open.
        assertFalse(service.login("parent", "wrong", true));
        assertTrue(service.testLoggedIn());
        // The credentials are stored so the service can log in again by itself once the session is
        // lost.
        new AppConfiguration(app).put("username", "parent");
        new AppConfiguration(app).put("password", "parent123");

        // After dropSession, getSelf must log in again with the stored credentials, retry, return
        // the parent's record and leave a live session.
        AppHost.dropSession();
        assertFalse(service.testLoggedIn());
        assertEquals("Huber", service.getSelf().getLastname());
        assertTrue(service.testLoggedIn());
    }

    @Test
    public void messageSyncStoresTheServersMessagesInTheDb() throws Exception {
        assertTrue(logIn("parent", "parent123"));
        // The sync must report success and put the server's messages into the DB, where a known
        // subject is then looked up.
        assertTrue(service.synchronizeNewMessages("MSE"));
        assertTrue(subjects().contains("Ausflug morgen"));
    }

    @Test
    public void refusedMessageReportsTheServersErrorCode() throws Exception {
        assertTrue(logIn("parent", "parent123"));
        // Max Gruber (1010) is not the parent's child.
        RenvevikService.ServerResponse answer = service.sendNormalMessage(new Long[]{1010L}, NONE, NONE, NONE, NONE,
                "Frage", "Text", false, null, (Long) null, false, true);
        // Failure comes back through success and errorCode instead of an exception; the test
        // expects code 2 for a recipient who is not the sender's child.
        assertFalse(answer.success);
        assertEquals(Integer.valueOf(2), answer.errorCode);
    }

    /** A teacher's message, sent through the legacy service, is listed for the parent after the login and sync of the app. */
    @Test
    public void teachersMessageIsListedForTheParent() throws Exception {
        assertTrue(logIn("teacher", "teacher123"));
        // nanoTime makes the subject unique, so a message left by another test or run cannot
        // satisfy the checks below.
        String subject = "Elternsprechtag " + System.nanoTime();
        // To the parents of Lena Huber (1009).
        assertTrue(service.sendNormalMessage(new Long[]{1009L}, NONE, NONE, NONE, NONE, subject, "Bitte Termin buchen.",
                false, null, (Long) null, false, true).success);
        // The teacher's session ends before the parent logs in through the app.
        assertTrue(service.logout());

        Activity main = AppHost.logIn("parent", "parent123");
        // The subject must appear among the texts under the container, and also in the local DB.
        assertTrue(AppHost.await(() -> AppHost.texts(main.findViewById(R.id.container)).contains(subject)));
        assertTrue(subjects().contains(subject));
    }

    /** The legacy login's steps (mvp LoginPresenter): the user's web instance from the central server, then the session there. */
    private boolean logIn(String user, String password) throws Exception {
        JSONObject auth = service.authenticateAsUser(user, password);
        // setConfigurationWithUrl stores the instance URL taken from the central answer, so the
        // following login goes to that instance.
        new AppConfiguration(app).setConfigurationWithUrl(service.getInstanceUrl(auth, RenvevikService.GET_INSTANCE_URL_FROM_CURRENT_USER, null, null));
        return service.login(user, password, true);
    }

    private List<String> subjects() {
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing subject column.
        try (Cursor c = DB.getInstance(app).getMessagesAllListCursor()) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow("subject")));
        }
        return out;
    }
}
