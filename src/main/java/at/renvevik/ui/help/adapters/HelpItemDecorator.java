/*
 * Adds the same bottom gap under every row of the help list; Rect offsets are raw pixels, so the
 * gap does not scale with density.
 */
package at.renvevik.ui.help.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HelpItemDecorator extends RecyclerView.ItemDecoration {

    private static final int BOTTOM_MARGIN = 10;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = BOTTOM_MARGIN;
    }
}
