/*
 * Bottom sheet for picking classes. The caller's earlier picks come in through the arguments, and
 * the full list of classes is requested through the activity's sync task. The reply arrives on the
 * event bus and is merged with those picks, sorted by name and shown with checkboxes. The select
 * button hands the checked items to the listener and closes the sheet. The bus stays registered
 * from onCreate to onDestroy, so the reply is received while the sheet is alive.
 */
package at.renvevik.ui.calendar.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.RenvevikApplication;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.services.RenvevikService;
import at.renvevik.ui.calendar.AffectedClassItem;
import at.renvevik.ui.calendar.adapters.SelectClassesAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectClassesBottomSheetDialog extends BottomSheetDialogFragment {

    public static final String TAG = "SelectClassesBottomSheetDialog";

    /**
     * Null whenever the no-argument constructor was used, so every use must check for null first.
     */
    private final OnClassesSelectedListener listener;

    private static final String KEY_PREVIOUSLY_SELECTED = "previously_selected_classes";

    private RecyclerView recyclerView;
    private RelativeLayout progressLayout;
    private Button selectClasses;

    private SelectClassesAdapter adapter;

    /**
     * Public no-argument constructor for the framework to use when it re-creates the fragment;
     * such an instance has no listener.
     */
    public SelectClassesBottomSheetDialog() {
        this.listener = null;
    }

    private SelectClassesBottomSheetDialog(OnClassesSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only this factory supplies a listener, so open the dialog through it rather than through the
     * constructor.
     */
    public static SelectClassesBottomSheetDialog newInstance(OnClassesSelectedListener listener, List<AffectedClassItem> previouslySelectedClasses) {
        SelectClassesBottomSheetDialog fragment = new SelectClassesBottomSheetDialog(listener);
        Bundle args = new Bundle();
        // Sets the flag on the caller's own items, which makes the earlier picks show up checked.
        updateIsSelectedValues(previouslySelectedClasses);
        // Copied into an ArrayList because putParcelableArrayList needs one.
        args.putParcelableArrayList(KEY_PREVIOUSLY_SELECTED, new ArrayList<>(previouslySelectedClasses));
        fragment.setArguments(args);
        return fragment;
    }

    private static void updateIsSelectedValues(List<AffectedClassItem> previouslySelectedClasses) {
        for (AffectedClassItem classItem : previouslySelectedClasses) {
            classItem.setSelected(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered from creation until destruction, so a classes result posted while paused
        // still reaches this dialog.
        RenvevikApplication.bus.register(this);
        // Recreated by the system, the dialog has lost its caller's listener, so it closes; the
        // user opens it again.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RenvevikApplication.bus.unregister(this);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.dialog_select_classes, null);
        dialog.setContentView(contentView);

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // Opens the sheet fully expanded, and a peek height of 0 leaves no half-open resting
        // state.
        BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheet);
        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
        bsb.setPeekHeight(0);

        //init views
        initViews(contentView);
        //init listeners
        initListeners();
        //load necessary data
        loadData();
    }

    private void initViews(View parent){
        this.progressLayout = parent.findViewById(R.id.progressLayout);
        this.recyclerView = parent.findViewById(R.id.recyclerView);
        this.selectClasses = parent.findViewById(R.id.selectClasses);
        final Context context = getContext();
        this.adapter = new SelectClassesAdapter();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(context, RecyclerView.VERTICAL));
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Falls back to an empty list when the arguments or the key are missing, so the merge step
     * always has a list to work with.
     */
    private ArrayList<AffectedClassItem> getPreviouslySelectedClassesFromArgs(){
        final Bundle args = getArguments();
        if(args != null){
            final ArrayList<AffectedClassItem> result = args.getParcelableArrayList(KEY_PREVIOUSLY_SELECTED);
            return result == null ? new ArrayList<>() : result;
        }
        return new ArrayList<>();
    }

    private void initListeners(){
        this.selectClasses.setOnClickListener(v -> {
            //update selected classes & dismiss dialog -> implemented listener in dialog creator
            if (listener != null) {
                listener.onClassesSelected(adapter.getSelectedItems());
            }
            SelectClassesBottomSheetDialog.this.dismiss();
        });
    }

    /**
     * Shows the spinner until the bus reply arrives; onClassesListReceivedEvent hides it again.
     */
    private void loadData(){
        this.progressLayout.setVisibility(View.VISIBLE);
        // request the classes available for creating calendar events
        ((MainActivity) requireActivity()).doDataSyncTask(RenvevikService.GET_CLASSES_FOR_CREATING_EVENT, null);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onClassesListReceivedEvent(RenvevikService.ClassesForCreatingEventResultEvent event) {
        List<AffectedClassItem> communicationGroups = new ArrayList<>();
        for (CommunicationGroup communicationGroup : event.getData()) {
            communicationGroups.add(new AffectedClassItem(communicationGroup.getId(), communicationGroup.getName()));
        }
        // Earlier picks come first and keep their selected flag. Fetched classes are added only if
        // no equal item is already there, which avoids duplicates.
        final ArrayList<AffectedClassItem> previouslySelectedClasses = getPreviouslySelectedClassesFromArgs();
        for (AffectedClassItem item : communicationGroups) {
            if (!previouslySelectedClasses.contains(item)) {
                previouslySelectedClasses.add(item);
            }
        }
        // For example, earlier picks [B] and fetched [A, B, C], if the two B items are equal,
        // merge to [B, A, C] and sort to [A, B, C] with only B checked.
        Collections.sort(previouslySelectedClasses, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        this.adapter.addData(previouslySelectedClasses);
        this.progressLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the checked items when the user confirms, and the list may be empty.
     */
    public interface OnClassesSelectedListener {
        void onClassesSelected(List<AffectedClassItem> classes);
    }
}
