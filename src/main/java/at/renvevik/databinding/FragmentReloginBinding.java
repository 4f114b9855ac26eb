/*
 * Wraps a layout whose LinearLayout root has no named children, so bind only checks the root for
 * null and casts it.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.renvevik.R;

public final class FragmentReloginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private FragmentReloginBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentReloginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentReloginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_relogin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentReloginBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at runtime, so a null argument is rejected here with the
        // parameter name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other view type fails this cast with ClassCastException.
        return new FragmentReloginBinding((LinearLayout) rootView);
    }
}
