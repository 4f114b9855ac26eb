/*
 * Stores one fully built message through DB.updateMessages and reads it back with two
 * DatabaseLoader queries. The inbox query must return it with id 42, its subject and a read value
 * of 0, and the absence query must return no rows. The write and both reads use the same
 * Robolectric application context, so the loaders read the database that DB.getInstance wrote to.
 */
package at.renvevik.db;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import at.renvevik.model.Adult;
import at.renvevik.model.NormalMessage;
import at.renvevik.services.RenvevikService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLoaderTest {

    @Test
    public void storedMessageIsListedInInboxNotInAbsences() {
        Context context = RuntimeEnvironment.getApplication();
        NormalMessage message = new NormalMessage();
        message.setId(42L);
        message.setType("M");
        message.setCreated(new Date(1_700_000_000_000L));
        message.setSubject("Excursion on Friday");
        message.setDetails("We leave at eight.");
        Adult teacher = new Adult();
        teacher.setId(7L);
        teacher.setFirstname("Anna");
        teacher.setLastname("Berger");
        message.setSender(teacher);
        // Each collection field gets an empty set, so the stored message carries no feedback,
        // readers, acknowledgements, recipients or attachments.
        message.setFeedback(new HashSet<>());
        message.setReadBy(new HashSet<>());
        message.setAcknowledgedBy(new HashSet<>());
        message.setRecipients(new HashSet<>());
        message.setAttachments(new HashSet<>());
        // The wrapper pairs messageId with the message object. Both hold 42, the value the inbox
        // row must report in its _id column.
        RenvevikService.GetMessageResult result = new RenvevikService.GetMessageResult();
        result.messageId = 42L;
        result.object = message;

        assertTrue(DB.getInstance(context).updateMessages(Collections.singletonList(result)));

        try (Cursor inbox = new DatabaseLoader(context, DatabaseLoader.MESSAGES_ALL_URI).loadInBackground()) {
            assertTrue(inbox.moveToFirst());
            assertEquals(42L, inbox.getLong(inbox.getColumnIndex("_id")));
            assertEquals("Excursion on Friday", inbox.getString(inbox.getColumnIndex("subject")));
            assertEquals(0, inbox.getInt(inbox.getColumnIndex("read")));
        }
        // moveToFirst returns false only on an empty cursor, so a message of type "M" must not
        // appear among absences.
        try (Cursor absences = new DatabaseLoader(context, DatabaseLoader.ABSENCE_ALL_URI).loadInBackground()) {
            assertFalse(absences.moveToFirst());
        }
    }
}
