/*
 * Spinner adapter for Timeslot choices, showing each slot's time as formatted by Utils. The closed
 * view and the drop-down rows use the same layout and the same colouring: black when the slot's id
 * is not -1 and isEnabled allows the position, gray otherwise. isEnabled also decides which
 * drop-down entries can be picked.
 */
package at.renvevik.ui.ptd.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.renvevik.R;
import at.renvevik.model.Timeslot;
import at.renvevik.util.Utils;

import java.util.List;

public class PTDParentTimeSlotSpinnerAdapter extends ArrayAdapter<Timeslot> {


    public PTDParentTimeSlotSpinnerAdapter(Context context, int resId, List<Timeslot> objects) {
        super(context, resId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Timeslot item = getItem(position);
        // A recycled row is reused when given; the layout must contain a TextView with id text1.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.parent_timeslot_list_item, null);
        }

        TextView text = convertView.findViewById(android.R.id.text1);

        text.setText(Utils.formatTime(convertView.getContext(), item.getTime(), 5));

        // Example: id 7 with studentId 0 shows black; id 7 with relativeId and studentId both
        // nonzero shows gray.
        if (item.getId() != -1 && isEnabled(position)) {
            text.setTextColor(Color.BLACK);
        } else {
            text.setTextColor(Color.GRAY);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Timeslot item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.parent_timeslot_list_item, null);
        }

        TextView text = convertView.findViewById(android.R.id.text1);

        text.setText(Utils.formatTime(convertView.getContext(), item.getTime(), 5));

        if (item.getId() != -1 && isEnabled(position)) {
            text.setTextColor(Color.BLACK);
        } else {
            text.setTextColor(Color.GRAY);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Enabled when the id is -1 or lower, or when relativeId or studentId is 0. An entry with
        // an id of 0 or above and both of those set cannot be chosen.
        Timeslot item = getItem(position);

        return item.getId() <= -1 || item.getRelativeId() == 0 ||
                item.getStudentId() == 0;
    }
}
