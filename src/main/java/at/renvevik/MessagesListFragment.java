/*
 * Shows a loader-backed list of either messages or absences, chosen by the "contentUri" fragment
 * argument, and lets the user open, create, search, page and bulk-delete entries. Lifecycle
 * callbacks drive the flow: onCreate reads the URI, and onViewCreated configures the views for it
 * and requests a server sync through the host MainActivity. onActivityCreated then starts a
 * DatabaseLoader whose cursor feeds MessagesListCursorAdapter. Navigation and deletion go to the
 * host activity through the Listener interface. Edit mode is toggled by changeUIEditMode, and the
 * adapter reports selection counts back while the fragment is resumed.
 */
package at.renvevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.renvevik.core.AppConfiguration;
import at.renvevik.core.Configuration;
import at.renvevik.db.DatabaseLoader;
import at.renvevik.services.RenvevikService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessagesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, MessagesListCursorAdapter.OnMessageSelectionChangedListener {
    public static final String TAG = MessagesListFragment.class.getSimpleName();
    public static final String TAG_ABSENCE = MessagesListFragment.class.getSimpleName() + "_ABSENCE";

    /**
     * Breadcrumb log for user actions: each button click records a line here so crash reports
     * carry the steps that led up to them.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private MessagesListCursorAdapter messagesListCursorAdapter;

    /**
     * Loader source key, which also decides the buttons, title and menu item the screen uses;
     * onCreate sets it before any view setup reads it.
     */
    private String contentUri;
    private FloatingActionButton deleteMessagesButton;
    private FloatingActionButton createMessageButton;
    private FloatingActionButton createAbsenceButton;
    private ListView listView;
    private Button loadMoreMessagesButton;
    private Button loadMoreAbsencesButton;
    private TextView listEmptyTextView;
    private TextView screenTitleTextView;
    private View searchIcon;
    private View exitEditModeButton;
    private View editMessageListButton;

    /**
     * Title shown whenever nothing is selected; initViews sets it to the messages or sick-leave
     * string.
     */
    private int titleResId;
    /**
     * Selection count mirrored from the adapter; it feeds the delete dialog text and is reset to 0
     * when edit mode ends.
     */
    private int selectedMessages;
    /**
     * Host activity, cast in onAttach; it receives navigation requests and performs deletions.
     */
    private Listener listener;

    /**
     * True unless the URI is the absence list; it tells changeUIEditMode which FAB and search
     * state to restore.
     */
    private boolean isNormalMessages;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MessagesListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A missing "contentUri" key falls back to the all-messages URI.
        Bundle args = getArguments();
        if (args != null) {
            contentUri = args.getString("contentUri", "at.renvevik.db.messages.all");
        }
    }

    /**
     * Runs after the views exist. Sync is on unless the "sync" argument is explicitly false. It
     * asks the service to sync this list's message type and, when a non-empty push token is
     * stored, forwards it under "fcmtoken". The host must be MainActivity, because doDataSyncTask
     * is called on it.
     */
    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            contentUri = args.getString("contentUri", "at.renvevik.db.messages.all");

            boolean sync = args.getBoolean("sync", true);
            if (sync) {
                AppConfiguration appConfig = new AppConfiguration(requireActivity());
                // Re-reads the argument with the same default, so the all-messages URI syncs "MER"
                // and any other URI, absences included, syncs "S".
                fetchMessagesInBackground(args.getString("contentUri", "at.renvevik.db.messages.all").equals("at.renvevik.db.messages.all"));

                String pushToken = appConfig.get("push_token");
                if (pushToken != null && !pushToken.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fcmtoken", pushToken);
                    ((MainActivity) requireActivity()).doDataSyncTask(RenvevikService.BACKGROUND_TASK_SEND_GCM_ID, bundle);
                }
            }
        }
    }

    /**
     * Queues a sync task whose type string is "MER" when allMessages is true and "S" otherwise.
     */
    private void fetchMessagesInBackground(boolean allMessages) {
        Bundle bundle = new Bundle();
        bundle.putString("messages_types", allMessages ? "MER" : "S");
        ((MainActivity) requireActivity()).doDataSyncTask(RenvevikService.BACKGROUND_TASK_SYNC_MESSAGES, bundle);
    }

    /**
     * Queues a pagination task for the given type; the load-more buttons call it with "MER" for
     * messages and "S" for absences.
     */
    private void onClickButtonMessage(String messagesType) {
        Bundle bundle = new Bundle();
        bundle.putString("messages_types", messagesType);
        ((MainActivity) requireActivity()).doDataSyncTask(RenvevikService.BACKGROUND_TASK_PAGINATE_MESSAGES, bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages_list, container, false);
    }

    /**
     * Order matters: initViews must run first because initListeners uses the view fields it
     * assigns. initData runs last, so sync starts only once the screen is configured.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();
        sendBroadcastViewRestored();

        initData();
    }

    private void initViews(View view) {
        // android.R.id.list is the id that ListFragment binds its list to.
        listView = view.findViewById(android.R.id.list);
        listView.setVisibility(View.VISIBLE);

        // footer view
        View footerView = requireActivity().getLayoutInflater().inflate(R.layout.row_message_load_button, null);
        // Inflated with no parent because the list attaches it; it is added here, before
        // onActivityCreated sets the adapter.
        listView.addFooterView(footerView);

        // empty list view should be hidden at first
        listEmptyTextView = view.findViewById(R.id.txtListEmpty);
        listEmptyTextView.setVisibility(View.GONE);

        // Load messages button should be hidden at first
        loadMoreMessagesButton = view.findViewById(R.id.btnLoadMessages);
        loadMoreMessagesButton.setVisibility(View.GONE);

        // Load more Absences button should be hidden at first
        loadMoreAbsencesButton = view.findViewById(R.id.btnLoadAbscences);
        loadMoreAbsencesButton.setVisibility(View.GONE);

        // Search icon visible
        searchIcon = view.findViewById(R.id.messagesSearchIcon);

        // Edit Messages list button visible
        editMessageListButton = view.findViewById(R.id.ivEditMessageListBtn);

        // Cancel edit button hidden
        exitEditModeButton = view.findViewById(R.id.tvExitEditModeButton);
        exitEditModeButton.setVisibility(View.GONE);

        // Add message FAB should be hidden at first
        createMessageButton = view.findViewById(R.id.btnCreateMessage);
        createMessageButton.setVisibility(View.GONE);

        // Add absence FAB should be hidden at first
        createAbsenceButton = view.findViewById(R.id.btnCreateAbsence);
        createAbsenceButton.setVisibility(View.GONE);

        // Delete messages FAB should be hidden at first
        deleteMessagesButton = view.findViewById(R.id.btnDeleteSelectedMessagesBtn);
        deleteMessagesButton.setVisibility(View.GONE);

        // Title of Screen
        screenTitleTextView = view.findViewById(R.id.tvMessagesListScreenTitle);

        // There are three cases. The all-messages URI and any unrecognised URI both get the
        // message FAB, the messages title and search. Only the absence URI gets the absence FAB,
        // the sick-leave title and no search.
        if (contentUri.equals("at.renvevik.db.messages.all")) {
            createMessageButton.setVisibility(View.VISIBLE);
            titleResId = R.string.messages;

            searchIcon.setVisibility(View.VISIBLE);

            isNormalMessages = true;
        } else {
            if (contentUri.equals("at.renvevik.db.absence.all")) {
                createAbsenceButton.setVisibility(View.VISIBLE);
                titleResId = R.string.menu_sick_leave;

                searchIcon.setVisibility(View.GONE);

                isNormalMessages = false;
            } else {
                createMessageButton.setVisibility(View.VISIBLE);
                titleResId = R.string.messages;

                searchIcon.setVisibility(View.VISIBLE);

                isNormalMessages = true;
            }
        }
        screenTitleTextView.setText(titleResId);
    }

    /**
     * Wires the clicks: the create and search buttons call the host Listener, delete opens the
     * confirmation dialog, the load-more buttons queue pagination, and the edit buttons toggle
     * edit mode.
     */
    private void initListeners() {
        loadMoreMessagesButton.setOnClickListener(v -> onClickButtonMessage("MER"));

        loadMoreAbsencesButton.setOnClickListener(v -> onClickButtonMessage("S"));

        createAbsenceButton.setOnClickListener(view1 -> {
            crashlytics.log(TAG + ": User clicked 'Create Absence' button.");
            listener.onOpenCreateAbsenceForm();
        });

        createMessageButton.setOnClickListener(view1 -> {
            crashlytics.log(TAG + ": User clicked 'Create Message' button.");
            listener.onOpenMessageSelector();
        });

        deleteMessagesButton.setOnClickListener(view1 -> {
            crashlytics.log(TAG + ": User clicked 'Delete selected messages' button.");
            showDeleteMessagesDialog();
        });

        exitEditModeButton.setOnClickListener(v -> {
            crashlytics.log(TAG + ": User clicked 'Exit edit mode' button.");
            changeUIEditMode(false);
        });

        searchIcon.setOnClickListener(v -> {
            crashlytics.log(TAG + ": User clicked 'Search messages' button.");
            listener.onOpenSearchMessages();
        });

        editMessageListButton.setOnClickListener(v -> {
            crashlytics.log(TAG + ": User clicked 'Edit message list' button.");
            changeUIEditMode(true);
        });
    }

    /**
     * Entering edit mode hides search and both create FABs, and shows the delete and exit buttons.
     * Leaving resets the count through onSelectedMessagesNumChanged(0), which disables delete and
     * restores the title, then shows the FAB that matches isNormalMessages. Relies on the adapter
     * created in onActivityCreated.
     */
    private void changeUIEditMode(boolean canSelectMessages) {
        messagesListCursorAdapter.setEditMode(canSelectMessages);

        if (canSelectMessages) {
            searchIcon.setVisibility(View.GONE);
            createAbsenceButton.setVisibility(View.GONE);
            createMessageButton.setVisibility(View.GONE);

            deleteMessagesButton.setVisibility(View.VISIBLE);
            exitEditModeButton.setVisibility(View.VISIBLE);
            editMessageListButton.setVisibility(View.GONE);
        } else {
            selectedMessages = 0;
            onSelectedMessagesNumChanged(selectedMessages);

            if (isNormalMessages) {
                searchIcon.setVisibility(View.VISIBLE);

                createMessageButton.setVisibility(View.VISIBLE);
            } else {
                searchIcon.setVisibility(View.GONE);

                createAbsenceButton.setVisibility(View.VISIBLE);
            }
            deleteMessagesButton.setVisibility(View.GONE);
            exitEditModeButton.setVisibility(View.GONE);
            editMessageListButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Announces through a local broadcast which menu item this screen corresponds to: 1 for the
     * all-messages URI and 2 for every other URI.
     */
    private void sendBroadcastViewRestored() {
        Intent intent = new Intent();
        intent.addCategory("at.renvevik.menu");
        intent.setAction("at.renvevik.menu.update");
        intent.putExtra("menuItem", (contentUri.equals("at.renvevik.db.messages.all")) ? 1 : 2);
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
    }

    /**
     * Binds the host as Listener; a host that does not implement it fails at once with a message
     * naming the required interface.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        try {
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement " + TAG + ".Listener");
        }
    }

    /**
     * Unregisters from the main-thread bus and detaches the selection callback, so neither events
     * nor selection changes reach a paused fragment; onResume reverses both.
     */
    @Override
    public void onPause() {
        super.onPause();

        RenvevikApplication.bus.unregister(this);

        messagesListCursorAdapter.setOnMessageSelectionChangedListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        RenvevikApplication.bus.register(this);

        messagesListCursorAdapter.setOnMessageSelectionChangedListener(this);
    }

    /**
     * Creates the adapter with no cursor and starts loader 0 with this fragment as callbacks; the
     * list stays empty until onLoadFinished swaps data in. initLoader reuses an existing loader
     * with the same id, for example after rotation.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        messagesListCursorAdapter = new MessagesListCursorAdapter(getActivity(), null, false);

        getLoaderManager().initLoader(0, null, this);

        setListAdapter(messagesListCursorAdapter);
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loader bound to the current contentUri.
        return new DatabaseLoader(getActivity(), contentUri);
    }

    /**
     * Opens the tapped entry by its _ID. A tap on the footer gets null from getItemAtPosition and
     * is only logged, and a row with a null _ID is ignored. The URI passed on is read from the
     * arguments, which must be present.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        if (cursor != null) {
            final int idIndex = cursor.getColumnIndex(BaseColumns._ID);
            if (!cursor.isNull(idIndex)) {
                final long itemId = cursor.getLong(idIndex);
                final String contentUri = requireArguments().getString("contentUri", "at.renvevik.db.messages.all");
                listener.onOpenMessage(itemId, contentUri);
            }
        } else {
            crashlytics.log(TAG + ": Cursor on item at position " + position + " = null!");
        }
    }

    /**
     * The loader keeps ownership of the cursor, since swapCursor does not close the old one. An
     * empty result hides the list and shows the empty text. Otherwise a load-more button appears
     * only when its stored id list is non-empty. For example, the messages URI with a non-empty
     * "messages_ids_mer" shows the messages button, and any URI other than messages or absences
     * shows neither.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        messagesListCursorAdapter.swapCursor(cursor);

        if (cursor.getCount() == 0) {
            listEmptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            MainActivity activity = (MainActivity) requireActivity();
            Configuration appConfig = activity.appConfig;
            String messagesIdsMer = appConfig.get("messages_ids_mer");
            String messagesIdsS = appConfig.get("messages_ids_s");

            if (contentUri.equals("at.renvevik.db.messages.all") && messagesIdsMer != null && messagesIdsMer.length() > 0) {
                loadMoreMessagesButton.setVisibility(View.VISIBLE);
            } else if (contentUri.equals("at.renvevik.db.absence.all") && messagesIdsS != null && messagesIdsS.length() > 0) {
                loadMoreAbsencesButton.setVisibility(View.VISIBLE);
            }

            listEmptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the adapter's reference before the loader releases the cursor.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        messagesListCursorAdapter.swapCursor(null);
    }

    /**
     * Adapter callback. With 3 selected, delete is enabled and the title becomes
     * selected_n_messages formatted with 3; with 0, delete is disabled and titleResId is restored.
     */
    @Override
    public void onSelectedMessagesNumChanged(int messageSelectedNum) {
        selectedMessages = messageSelectedNum;

        if (messageSelectedNum == 0) {
            deleteMessagesButton.setEnabled(false);
            screenTitleTextView.setText(titleResId);
        } else {
            deleteMessagesButton.setEnabled(true);
            screenTitleTextView.setText(getString(R.string.selected_n_messages, messageSelectedNum));
        }
    }

    /**
     * Asks for confirmation using the current selectedMessages count; only the positive button
     * deletes.
     */
    private void showDeleteMessagesDialog() {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.delete_messages_header)
                .setMessage(getString(R.string.delete_messages_content, selectedMessages))
                .setPositiveButton(R.string.delete_button, (dialog1, which) -> deleteMessagesList())
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.show();
    }

    /**
     * Runs the deletion through the host Listener on a new background thread, so the host's
     * deleteSelectedMessage is called off the main thread. The result is posted back to the main
     * looper because toasts and view changes need it. Edit mode ends whether or not the deletion
     * succeeded.
     */
    private void deleteMessagesList() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The selection is read from the adapter when the task runs, after the user has
            // confirmed.
            List<Long> selectedMessages = messagesListCursorAdapter.getSelectedMessages();
            boolean success = listener.deleteSelectedMessage(selectedMessages);

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> {
                // The fragment may have been left while the delete ran; requireContext would throw.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    Toast.makeText(requireContext(), R.string.deleting_message_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
                changeUIEditMode(false);
            });
        });
    }

    /**
     * Implemented by the host activity. deleteSelectedMessage is called from a background thread
     * and returns whether the deletion succeeded.
     */
    public interface Listener {
        void onOpenMessage(long messageId, String contentUri);
        void onOpenMessageSelector();
        void onOpenCreateAbsenceForm();
        void onOpenSearchMessages();
        boolean deleteSelectedMessage(List<Long> selectedMessageIds);
    }
}
