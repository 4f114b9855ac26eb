/*
 * Binds the dialog_open_template layout, whose single required child is a RecyclerView under a
 * FrameLayout root. inflate creates the tree and delegates to bind, which finds the list and
 * returns a holder or throws if it is absent.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogOpenTemplateBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Looked up in bind by the id recyclerview_temlates; the field keeps that spelling.
     */
    @NonNull
    public final RecyclerView recyclerviewTemlates;

    private DialogOpenTemplateBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView recyclerviewTemlates) {
        this.rootView = rootView;
        this.recyclerviewTemlates = recyclerviewTemlates;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogOpenTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogOpenTemplateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Root params come from parent when one is given; attaching happens separately below.
        View root = inflater.inflate(R.layout.dialog_open_template, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogOpenTemplateBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // With a single lookup, the exception path can only name recyclerview_temlates, giving
        // "Missing required view with ID: at.renvevik:id/recyclerview_temlates".
        missingId: {
            id = R.id.recyclerview_temlates;
            RecyclerView recyclerviewTemlates = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewTemlates == null) {
                break missingId;
            }

            // The root must be a FrameLayout or the cast throws ClassCastException.
            return new DialogOpenTemplateBinding((FrameLayout) rootView, recyclerviewTemlates);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
