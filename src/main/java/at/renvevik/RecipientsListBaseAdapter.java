/*
 * Common ArrayAdapter<Object> base for the recipient list adapters, built from just a row layout.
 */
package at.renvevik;

import android.content.Context;
import android.widget.ArrayAdapter;

public abstract class RecipientsListBaseAdapter extends ArrayAdapter<Object> {
    public RecipientsListBaseAdapter(Context context, int resource) {
        super(context, resource);
    }

}
