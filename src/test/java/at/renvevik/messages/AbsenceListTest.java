/*
 * A parent reports an absence for the two days before now through a PUT to message/sickleave. A
 * teacher then finds it in the absence list, opens it and closes it as not excused. The test
 * checks the row icons before and after closing, the screen title, and the server's finalBis and
 * excused fields.
 */
package at.renvevik.messages;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The absence list and closing an absence from its details. */
@RunWith(RobolectricTestRunner.class)
public class AbsenceListTest {

    @Test
    public void teacherClosesAnAbsenceFromTheAbsenceList() throws Exception {
        // day is one day in milliseconds. von is two days before now and bis one day before now,
        // so the whole absence lies in the past.
        long day = 86_400_000L, now = System.currentTimeMillis();
        long id = AppHost.call("parent", "parent123", "PUT", "message/sickleave", "{\"child\":" + Screens.LENA
                + ",\"reason\":\"sickness\",\"details\":\"Fieber\",\"von\":" + (now - 2 * day) + ",\"bis\":" + (now - day) + "}").get("messageId").asLong();
        Activity activity = AppHost.logIn("teacher", "teacher123");
        AppHost.openFromDrawer(activity, R.string.menu_sick_leave);

        View row = Screens.awaitRow(activity, id);
        assertNotNull("absence listed", row);
        assertEquals(activity.getString(R.string.menu_sick_leave), ((TextView) activity.findViewById(R.id.tvMessagesListScreenTitle)).getText().toString());
        assertTrue("open absence icon", Screens.showsIcon(row, R.id.imgSickLeave));
        assertFalse(Screens.showsIcon(row, R.id.imgSickLeaveExcused));
        Screens.tap(activity, row);
        assertTrue(AppHost.await(() -> Screens.top(activity).findViewById(R.id.btnCloseAbsence).isShown()
                && Screens.top(activity).findViewById(R.id.btnCloseAbsence).isEnabled()));
        // the button works once the details have come (GET_MESSAGE_DETAILS)
        assertTrue("close screen", AppHost.await(() -> {
            // Each poll ends once the excuse radio group is on top; otherwise it taps the close
            // button again, because a tap made before the details arrive leads nowhere.
            if (Screens.top(activity).findViewById(R.id.rdExcuse) != null) return true;
            Screens.top(activity).findViewById(R.id.btnCloseAbsence).performClick();
            return false;
        }));

        View close = Screens.top(activity);
        RadioGroup excuse = close.findViewById(R.id.rdExcuse);
        // After this tap the excuse choice is made on the same close screen, so the test expects
        // the screen to stay in place.
        close.findViewById(R.id.btnCloseAbsence).performClick();   // no choice yet: nothing is sent
        AppHost.idle();
        // Child 1 of the radio group is the choice that the later excused=false check relies on.
        excuse.getChildAt(1).performClick();   // not excused
        close.findViewById(R.id.btnCloseAbsence).performClick();

        assertTrue("closed on the server", AppHost.await(() -> !Screens.seenBy("teacher", "teacher123", id).get("object").get("finalBis").isNull()));
        assertFalse("closed as chosen", Screens.seenBy("teacher", "teacher123", id).get("object").get("excused").asBoolean());
        assertTrue("excused in the list", AppHost.await(() -> Screens.row(activity, id) != null
                && Screens.showsIcon(Screens.row(activity, id), R.id.imgSickLeaveExcused)));
        // Once the absence is closed, its row must no longer show the open-absence icon.
        assertFalse(Screens.showsIcon(Screens.row(activity, id), R.id.imgSickLeave));
    }
}
