/*
 * Binds CommunicationGroup recipients to recipient rows by name, with a checkbox on each row only
 * in multi-select mode. Count and items come from the adapter's own list through the overridden
 * getCount and getItem, bypassing ArrayAdapter's storage. getView reuses recycled rows through a
 * ViewHolder stored as the view tag.
 */
package at.renvevik;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import at.renvevik.model.CommunicationGroup;

import java.util.ArrayList;
import java.util.List;

public class RecipientsCommGroupListAdapter extends RecipientsListBaseAdapter {
    private static final int RECIPIENTS_LAYOUT_ID = R.layout.row_recipients;

    private LayoutInflater inflater;

    /**
     * Backing list. The list-taking constructor stores the caller's instance without copying it,
     * and getCommunicationGroups returns that instance, so changes made through either reference
     * are what getCount and getItem see.
     */
    private List<CommunicationGroup> communicationGroups;

    /**
     * Defaults to true; the list-taking constructor can turn the checkbox off.
     */
    private boolean isSelectMultiple = true;

    public RecipientsCommGroupListAdapter(Context context) {
        super(context, RECIPIENTS_LAYOUT_ID);

        // The context is cast to Activity to get its inflater, so any other kind of context fails
        // here.
        inflater = ((Activity) context).getLayoutInflater();
        communicationGroups = new ArrayList<>();
    }

    public RecipientsCommGroupListAdapter(Context context, List<CommunicationGroup> communicationGroups, boolean selectMultiple) {
        super(context, RECIPIENTS_LAYOUT_ID);

        this.inflater = ((Activity) context).getLayoutInflater();
        this.communicationGroups = communicationGroups;
        this.isSelectMultiple = selectMultiple;
    }

    @Override
    public int getCount() {
        return communicationGroups.size();
    }

    public List<CommunicationGroup> getCommunicationGroups() {
        return communicationGroups;
    }

    @Override
    public CommunicationGroup getItem(int position) {
        return communicationGroups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_recipients, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtName);
            holder.chkSelected = convertView.findViewById(R.id.chkSelected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommunicationGroup communicationGroup = getItem(position);
        // A null item leaves name null, which clears any text left on a recycled row.
        String name = null;

        if (communicationGroup != null) {
            name = communicationGroup.getName();
        }
        holder.txtTitle.setText(name);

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
