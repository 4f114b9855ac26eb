/*
 * Binds the dialog_select_classes layout: a RelativeLayout root holding a nested progressLayout, a
 * RecyclerView and a selectClasses button. inflate creates the tree and passes it to bind. bind
 * finds the three views in that order and wraps them with the root in an immutable holder, or
 * throws naming the first missing one.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogSelectClassesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * A RelativeLayout found under the root, distinct from rootView even though both have the same
     * type.
     */
    @NonNull
    public final RelativeLayout progressLayout;

    /**
     * Found by R.id.recyclerView anywhere below the root, not only among its direct children.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Button selectClasses;

    private DialogSelectClassesBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout progressLayout, @NonNull RecyclerView recyclerView,
            @NonNull Button selectClasses) {
        this.rootView = rootView;
        this.progressLayout = progressLayout;
        this.recyclerView = recyclerView;
        this.selectClasses = selectClasses;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelectClassesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelectClassesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the layout root is what reaches bind; the manual addView below
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_select_classes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelectClassesBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Example: if progressLayout and selectClasses are both missing, the first lookup breaks
        // out and the message names progressLayout only.
        missingId: {
            id = R.id.progressLayout;
            RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.selectClasses;
            Button selectClasses = ViewBindings.findChildViewById(rootView, id);
            if (selectClasses == null) {
                break missingId;
            }

            // The cast needs the layout root to be a RelativeLayout, otherwise ClassCastException.
            return new DialogSelectClassesBinding((RelativeLayout) rootView, progressLayout,
                    recyclerView, selectClasses);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
