/*
 * Binds a list of Adult recipients to recipient rows, showing each formatted name and, in
 * multi-select mode, a checkbox. The overridden getCount and getItem serve items from the
 * adapter's own list rather than from ArrayAdapter storage. getView recycles rows through a
 * ViewHolder kept in the view tag.
 */
package at.renvevik;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import at.renvevik.model.Adult;
import at.renvevik.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecipientsAdultListAdapter extends RecipientsListBaseAdapter {
    private static final int RECIPIENTS_LAYOUT_ID = R.layout.row_recipients;

    private LayoutInflater inflater;

    /**
     * Backing list. The three-argument constructor keeps the caller's list rather than copying it,
     * and getAdults returns this same instance.
     */
    private List<Adult> adults;

    /**
     * Defaults to true; when false, the checkbox is hidden in every row.
     */
    private boolean isSelectMultiple = true;

    public RecipientsAdultListAdapter(Context context) {
        super(context, RECIPIENTS_LAYOUT_ID);

        // The context must be an Activity, since its inflater is obtained by a cast.
        inflater = ((Activity) context).getLayoutInflater();
        adults = new ArrayList<>();
    }

    public RecipientsAdultListAdapter(Context context, List<Adult> adults, boolean isSelectMultiple) {
        super(context, RECIPIENTS_LAYOUT_ID);

        this.inflater = ((Activity) context).getLayoutInflater();
        this.adults = adults;
        this.isSelectMultiple = isSelectMultiple;
    }

    @Override
    public int getCount() {
        return adults.size();
    }

    public List<Adult> getAdults() {
        return adults;
    }

    @Override
    public Adult getItem(int position) {
        return adults.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The row is inflated and its views looked up only when there is no recycled view to
        // reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_recipients, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtName);
            holder.chkSelected = convertView.findViewById(R.id.chkSelected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Adult recipientItem = getItem(position);

        if (recipientItem != null) {
            String recipientName = Utils.formatPersonName(recipientItem);
            holder.txtTitle.setText(recipientName);
        }

        if (!isSelectMultiple) {
            holder.chkSelected.setVisibility(View.GONE);
        } else {
            holder.chkSelected.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView txtTitle;
        CheckBox chkSelected;
    }
}
