/*
 * Helpers shared by the calendar tests. pickClass finds the open bottom-sheet picker through
 * sheet, waits until it lists the wanted class, ticks that row and confirms.
 */
package at.renvevik.calendar;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertTrue;

/** What the calendar and homework tests do on the app's screens: the class pickers. */
public final class AppScreens {
    private AppScreens() {
    }

    /** Ticks a class in the class picker the screen opened (a bottom sheet) and confirms it. */
    public static void pickClass(FragmentManager fm, String name) throws Exception {
        // A one-element array lets the lambda keep the dialog it found, since a Java lambda can't
        // assign a local variable. loaded is polled through await up to twice before the assertion
        // fails.
        Dialog[] sheet = new Dialog[1];
        java.util.function.BooleanSupplier loaded = () -> (sheet[0] = sheet(fm)) != null
                && AppHost.texts(sheet[0].findViewById(R.id.recyclerView)).contains(name);
        assertTrue(AppHost.await(loaded) || AppHost.await(loaded));
        RecyclerView list = sheet[0].findViewById(R.id.recyclerView);
        // The name's index among the list's texts is used as the child index, so each shown row
        // must give exactly one text for the right row to be clicked.
        list.getChildAt(AppHost.texts(list).indexOf(name)).performClick();
        sheet[0].findViewById(R.id.selectClasses).performClick();
        AppHost.idle();
    }

    private static Dialog sheet(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth-first, child fragment managers included; returns null when no bottom
            // sheet with a dialog is found.
            if (f instanceof BottomSheetDialogFragment && ((DialogFragment) f).getDialog() != null) return ((DialogFragment) f).getDialog();
            Dialog inner = sheet(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

}
