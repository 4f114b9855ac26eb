/*
 * Logs in as the teacher, opens help from the drawer and checks that the screen shows the three
 * section headings and the first entry of the symbol and calendar string arrays. It waits first
 * for the fragment tag and then for the symbol list to have child views, because both appear
 * asynchronously. The last check ties the symbol adapter's item count to the length of the symbols
 * array, so each array entry yields exactly one row.
 */
package at.renvevik.help;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import at.renvevik.R;
import at.renvevik.presentation.help.HelpFragment;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Help: the drawer's entry opens the symbol, calendar and questions sections. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpShowsSymbolsCalendarAndQuestions() throws Exception {
        Activity activity = AppHost.logIn("teacher", "teacher123");
        AppHost.openFromDrawer(activity, R.string.menu_help);
        assertTrue(AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("HelpFragment") instanceof HelpFragment));
        View screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("HelpFragment").requireView();
        String[] symbols = activity.getResources().getStringArray(R.array.help_section_symbols_texts);
        String[] calendar = activity.getResources().getStringArray(R.array.help_section_calendar_descriptions);
        // Reading the texts before the recycler lays out its children would miss the symbol rows,
        // so the test waits for at least one child first.
        assertTrue(AppHost.await(() -> ((RecyclerView) screen.findViewById(R.id.rvHelpSymbolSectionList)).getChildCount() > 0));

        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.contains(activity.getString(R.string.ui_symbols)));
        assertTrue(texts.contains(symbols[0]));
        assertTrue(texts.contains(activity.getString(R.string.ui_calendar_colours)));
        assertTrue(texts.contains(calendar[0]));
        assertTrue(texts.contains(activity.getString(R.string.ui_questions)));
        assertTrue(texts.contains(activity.getString(R.string.ui_if_you_have_further_questions)));
        assertEquals(symbols.length, ((RecyclerView) screen.findViewById(R.id.rvHelpSymbolSectionList)).getAdapter().getItemCount());
    }
}
