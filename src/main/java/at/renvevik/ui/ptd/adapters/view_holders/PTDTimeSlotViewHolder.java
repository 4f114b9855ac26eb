/*
 * Binds one time slot of a teacher's PTD. It shows the slot's time converted to 12-hour form, plus
 * the text Utils.findParentIfSlotTaken builds from the teacher's additional data and the slot.
 */
package at.renvevik.ui.ptd.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDTeacher;
import at.renvevik.model.Timeslot;
import at.renvevik.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PTDTimeSlotViewHolder extends RecyclerView.ViewHolder {

    private final TextView parentName;
    private final TextView time;

    public PTDTimeSlotViewHolder(@NonNull View itemView) {
        super(itemView);
        time = itemView.findViewById(R.id.time);
        parentName = itemView.findViewById(R.id.parentName);
    }

    public void setData(PTDTeacher ptdTeacher, int position) {
        // position indexes getTimeSlots() directly, so it must be below that list's size, as the
        // adapter's item count ensures.
        Timeslot t = ptdTeacher.getTimeSlots().get(position);
        String finalValues = "no-time";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            // The stored time must match HH:mm:ss. For example, "14:30:00" becomes "2:30 PM" in an
            // English locale, while a parse failure leaves "no-time".
            Date d = sdf.parse(t.getTime());
            sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            finalValues = sdf.format(d);
        } catch (ParseException ignored) {

        }
        time.setText(finalValues);
        String parentString = Utils.findParentIfSlotTaken(parentName.getContext(), ptdTeacher.getAdditional(), t);
        parentName.setText(parentString);
    }
}
