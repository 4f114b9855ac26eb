package at.renvevik.lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import at.renvevik.R;
import at.renvevik.testing.AppHost;
import at.renvevik.ui.lists.ListsListFragment;

import static org.junit.Assert.assertTrue;

/** Lists: a parent answers an option for the child; a teacher sees who answered. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void parentAnswersOptionForChild() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        View screen = openLists(activity);
        View kuchen = expandAndFind(screen, "Kuchen");
        ToggleButton check = row(kuchen).findViewById(R.id.checkButton);
        boolean before = check.isChecked();

        check.performClick();
        assertTrue("answer shown", AppHost.await(() -> {
            ToggleButton now = row(find(screen, "Kuchen")).findViewById(R.id.checkButton);
            return now.isChecked() != before;
        }));
        JsonNode kuchenOption = option(call("parent", "parent123", "GET", "lists/getParentOrStudent").get("1009").get(0), "Kuchen");
        assertTrue("the stand-in holds the answer", kuchenOption.get("haveResponded").asBoolean() != before);

        row(find(screen, "Kuchen")).findViewById(R.id.checkButton).performClick();   // the second tap withdraws it
        assertTrue(AppHost.await(() -> ((ToggleButton) row(find(screen, "Kuchen")).findViewById(R.id.checkButton)).isChecked() == before));
    }

    @Test
    public void teacherSeesWhoAnswered() throws Exception {
        JsonNode list = call("parent", "parent123", "GET", "lists/getParentOrStudent").get("1009").get(0);
        String respond = "lists/respond/" + list.get("id").asLong() + "/" + option(list, "Obst").get("id").asLong() + "/1009";
        call("parent", "parent123", "POST", respond);
        try {
            Activity activity = AppHost.logIn("teacher", "teacher123");
            View screen = openLists(activity);
            View obst = expandAndFind(screen, "Obst");
            assertTrue(AppHost.texts(row(obst)).contains("1"));
            obst.performClick();   // the option name opens who answered
            AppHost.idle();
            assertTrue(String.join("|", AppHost.texts(row(obst))), AppHost.texts(row(obst)).stream().anyMatch(t -> t.contains("Peter Huber")));
        } finally {
            call("parent", "parent123", "POST", respond);   // withdraws the answer again
        }
    }

    private static View openLists(Activity activity) throws Exception {
        ListView drawer = activity.findViewById(R.id.navigation_drawer_listView);
        String title = activity.getString(R.string.menu_lists);
        assertTrue("drawer shows Lists", AppHost.await(() -> AppHost.texts(drawer).contains(title)));
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (AppHost.texts(drawer.getChildAt(i)).contains(title)) drawer.performItemClick(drawer.getChildAt(i), i, i);
        assertTrue(AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(ListsListFragment.TAG) != null));
        View screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(ListsListFragment.TAG).requireView();
        RecyclerView cards = screen.findViewById(R.id.recyclerView);
        assertTrue("list shown " + AppHost.texts(screen), AppHost.await(() -> cards.getChildCount() > 0));
        return screen;
    }

    private static View expandAndFind(View screen, String option) throws Exception {
        screen.findViewById(R.id.expandCollapseLayout).performClick();
        assertTrue("option " + option + " shown", AppHost.await(() -> find(screen, option) != null));
        return find(screen, option);
    }

    /** The shown TextView whose text is exactly text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The table row that holds the view. */
    private static View row(View view) {
        View row = view;
        while (row.findViewById(R.id.checkButton) == null && row.findViewById(R.id.respondersLayout) == null) row = (View) row.getParent();
        return row;
    }

    private static JsonNode option(JsonNode list, String name) {
        for (JsonNode o : list.get("options")) if (name.equals(o.get("name").asText())) return o;
        throw new AssertionError("no option " + name);
    }

    /** One call to the stand-in's web instance as the given user, for what the test sets up and checks. */
    private static JsonNode call(String user, String password, String method, String path) throws Exception {
        String base = "https://localhost:" + AppHost.server().port() + "/school/api/";   // not 127.0.0.1: the app's cookie jar stays out of it
        HttpURLConnection login = (HttpURLConnection) new URL(base + "session/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Cookie", cookie);
        return new ObjectMapper().readTree(conn.getInputStream());
    }
}
