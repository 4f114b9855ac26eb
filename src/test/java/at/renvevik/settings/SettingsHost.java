package at.renvevik.settings;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.testing.AppHost;
import stubserver.SchoolServer;

import static org.junit.Assert.assertTrue;

/** What the settings tests share: a stand-in of their own (these jobs change accounts), the drawer, dialogs and toasts. */
abstract class SettingsHost {
    private SchoolServer shared;

    @Before
    public void ownServer() throws Exception {
        shared = swapServer(null);
    }

    @After
    public void sharedServer() throws Exception {
        SchoolServer mine = swapServer(shared);
        if (mine != null) mine.stop();
    }

    static SchoolServer swapServer(SchoolServer next) throws Exception {
        Field f = AppHost.class.getDeclaredField("server");
        f.setAccessible(true);
        SchoolServer old = (SchoolServer) f.get(null);
        f.set(null, next);
        return old;
    }

    /** Logs in and opens a drawer entry the way a user does: a click on its row. */
    static MainActivity openFromDrawer(String user, String password, int title) throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn(user, password);
        AppHost.openFromDrawer(a, title);
        return a;
    }

    static MainActivity openSettings(String user, String password) throws Exception {
        MainActivity a = openFromDrawer(user, password, R.string.menu_settings);
        assertTrue(AppHost.await(() -> a.findViewById(R.id.changePasswordButton) != null));
        return a;
    }

    /** The newest shown dialog that holds the view (start-up dialogs of other kinds may show as well). */
    static Dialog awaitDialog(int viewId) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        assertTrue(AppHost.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            return found[0] != null;
        }));
        return found[0];
    }

    /** Picks the entry with the text in the shown list dialog that offers it. */
    static void pickItem(String text) throws InterruptedException {
        ListView[] list = {null};
        int[] row = {-1};
        assertTrue(AppHost.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof androidx.appcompat.app.AlertDialog && (list[0] = ((androidx.appcompat.app.AlertDialog) d).getListView()) != null
                        && (row[0] = AppHost.position(list[0], text)) >= 0) return true;
            }
            return false;
        }));
        list[0].performItemClick(null, row[0], row[0]);
        AppHost.idle();
    }

    static boolean toastShown(Activity a, int text) {
        return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    static void type(Activity a, int field, String text) {
        ((TextInputLayout) a.findViewById(field)).getEditText().setText(text);
    }

    /** The shown dialog whose message is the given text, if any. */
    static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

}
