/*
 * Builds the drawer's rows from the user's roles, the institution's modules and the unread counts
 * read from DB, and reports row clicks to the host activity through NavigationDrawerCallbacks.
 * refresh() rebuilds the rows on start, on setUp and on every local broadcast of a menu or DB
 * update received while started; a menu update also moves the highlight. The item numbers double
 * as indexes into bindRow's title and counter tables, so the constants and those tables must stay
 * aligned.
 */
package at.renvevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import at.renvevik.databinding.FragmentNavigationDrawerBinding;
import at.renvevik.databinding.NavigationDrawerRowBinding;
import at.renvevik.db.DB;
import at.renvevik.ui.DrawerLayout;
import at.renvevik.util.Utils;

/**
 * The drawer of MainActivity: one row per screen the user's roles and the institution's modules
 * allow, with the unread counts, the current screen highlighted.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The attached context must implement this, or onAttach throws ClassCastException.
     */
    public interface NavigationDrawerCallbacks {
        void onOpenMessagesList();

        void onOpenAbsenceList();

        void onOpenCalendar();

        void onOpenHomework();

        void onOpenLinks();

        void onOpenLists();

        void onOpenPTD();

        void onOpenSettings();

        void onOpenHelp();

        void onOpenLogout();
    }

    /** Menu items, numbered as the screens announce themselves on at.renvevik.menu.update. */
    static final int MESSAGES = 1, ABSENCES = 2, CALENDAR = 3, HOMEWORK = 4, LINKS = 5, LISTS = 6, PTD = 7,
            SETTINGS = 8, HELP = 9, LOGOUT = 10;

    private FragmentNavigationDrawerBinding binding;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private NavigationDrawerCallbacks callbacks;
    /**
     * The adapter's backing list: refresh() edits it in place, so it must never be replaced by
     * another list.
     */
    private final List<Integer> items = new ArrayList<>();
    /**
     * Unread counts by key, e.g. "M" for messages and "E" for emergency; replaced by a new map on
     * each refresh.
     */
    private HashMap<String, Integer> unread = new HashMap<>();
    /**
     * The highlighted item; starts at MESSAGES and is never set to LOGOUT by a click.
     */
    private int selected = MESSAGES;
    private ArrayAdapter<Integer> adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("at.renvevik.menu.update".equals(intent.getAction())) {
                // Keeps the current highlight when the broadcast has no menuItem extra.
                selected = intent.getIntExtra("menuItem", selected);
            }
            // Both registered actions rebuild the rows.
            refresh();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentNavigationDrawerBinding.inflate(inflater, container, false);
        adapter = new ArrayAdapter<Integer>(requireContext(), R.layout.navigation_drawer_row, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Recycled rows are rebound rather than reinflated; bindRow resets every view, so
                // nothing from the previous item stays visible.
                NavigationDrawerRowBinding row = convertView == null
                        ? NavigationDrawerRowBinding.inflate(getLayoutInflater(), parent, false)
                        : NavigationDrawerRowBinding.bind(convertView);
                bindRow(row, items.get(position));
                return row.getRoot();
            }
        };
        binding.navigationDrawerListView.setAdapter(adapter);
        // Clicks are resolved to an item number, not a position, since positions shift with the
        // modules shown.
        binding.navigationDrawerListView.setOnItemClickListener((parent, view, position, id) -> selectItem(items.get(position)));
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter menu = new IntentFilter("at.renvevik.menu.update");
        menu.addCategory("at.renvevik.menu");
        IntentFilter update = new IntentFilter("at.renvevik.update");
        update.addCategory("at.renvevik.db");
        // The receiver is registered twice, once per filter; unregisterReceiver in onStop removes
        // both registrations.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, menu);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, update);
        // Picks up changes made while stopped, when no broadcasts were received.
        refresh();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        super.onStop();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the container up in the activity, so the fragment must already be attached.
        this.fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        refresh();
    }

    public void setProgressBarEnabled(boolean enabled) {
        // Null before onCreateView, so calls made earlier are ignored.
        if (binding != null) {
            binding.progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Reads roles, modules and unread counts from the DB and rebuilds the rows. */
    void refresh() {
        // Before onCreateView there are no views or adapter, so nothing is built.
        if (binding == null) {
            return;
        }
        DB db = DB.getInstance(requireContext());
        HashSet<String> roles = db.getUserRoles();
        HashSet<String> modules = db.getModules();
        unread = db.getUnreadMessageCounts();
        // Users with only the pto role see neither absences nor homework.
        boolean ptoOnly = Utils.hasOnlyRole(roles, "pto");
        // The order is fixed: messages first, then module screens, then settings, help and logout.
        // Example: modules {calendar, lists} with only the pto role give [1, 3, 6, 8, 9, 10].
        items.clear();
        items.add(MESSAGES);
        if (modules.contains("absence") && !ptoOnly) items.add(ABSENCES);
        if (modules.contains("calendar")) items.add(CALENDAR);
        if (modules.contains("homework") && !ptoOnly) items.add(HOMEWORK);
        if (modules.contains("recommendations")) items.add(LINKS);
        if (modules.contains("lists")) items.add(LISTS);
        if (modules.contains("ptd")) items.add(PTD);
        items.add(SETTINGS);
        items.add(HELP);
        items.add(LOGOUT);
        adapter.notifyDataSetChanged();
    }

    private void bindRow(NavigationDrawerRowBinding row, int item) {
        // Indexed by item number; slot 0 is unused because numbering starts at 1.
        int[] titles = {0, R.string.messages, R.string.menu_sick_leave, R.string.menu_calendar, R.string.menu_homework,
                R.string.menu_links, R.string.menu_lists, R.string.menu_ptd, R.string.menu_settings, R.string.menu_help,
                R.string.menu_logout};
        // Unread-count keys by item number. Items 8 to 10 lie past the end and show no count; for
        // SETTINGS (8), the check 8 < 8 below fails.
        String[] counters = {null, "M", "S", "events", "homework", null, "lists", "ptd"};
        row.txtTitle.setText(titles[item]);
        row.getRoot().setActivated(item == selected);
        row.getRoot().setBackgroundResource(item == selected ? R.color.drawer_selected : android.R.color.transparent);
        // Icons are hidden on every bind, so a recycled row shows none of them.
        row.imgIcon.setVisibility(View.GONE);
        row.imgIcon2.setVisibility(View.GONE);
        row.txtIcon.setVisibility(View.GONE);
        row.txtIcon2.setVisibility(View.GONE);
        showCount(row.txtIconMessageCount, item < counters.length ? counters[item] : null);
        row.txtIconEmercency.setVisibility(View.GONE);
        // Unread emergency messages are counted beside the messages row.
        boolean emergency = item == MESSAGES && count("E") > 0;
        row.txtIconEmercency2.setVisibility(emergency ? View.VISIBLE : View.GONE);
        // Example: unread {"M": 3, "E": 1} gives the messages row a count of 3 and, beside it, the
        // emergency badge with 1.
        showCount(row.txtIconMessageCount2, emergency ? "E" : null);
    }

    private int count(String key) {
        // A null key and a key with no entry both count as 0.
        Integer n = key == null ? null : unread.get(key);
        return n == null ? 0 : n;
    }

    private void showCount(android.widget.TextView view, String key) {
        int n = count(key);
        view.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so it always holds the current number.
        view.setText(String.valueOf(n));
    }

    void selectItem(int item) {
        // Closes the drawer by its content view once setUp has run, otherwise by the start edge.
        if (drawerLayout != null && fragmentContainerView != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        } else if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Without a host, e.g. after onDetach, the drawer closes but no screen opens.
        if (callbacks == null) {
            return;
        }
        // Logout keeps the previous highlight.
        if (item != LOGOUT) {
            selected = item;
            adapter.notifyDataSetChanged();
        }
        switch (item) {
            case MESSAGES: callbacks.onOpenMessagesList(); break;
            case ABSENCES: callbacks.onOpenAbsenceList(); break;
            case CALENDAR: callbacks.onOpenCalendar(); break;
            case HOMEWORK: callbacks.onOpenHomework(); break;
            case LINKS: callbacks.onOpenLinks(); break;
            case LISTS: callbacks.onOpenLists(); break;
            case PTD: callbacks.onOpenPTD(); break;
            case SETTINGS: callbacks.onOpenSettings(); break;
            case HELP: callbacks.onOpenHelp(); break;
            // Any value other than 1 to 9 lands here, LOGOUT included.
            default: callbacks.onOpenLogout(); break;
        }
    }
}
