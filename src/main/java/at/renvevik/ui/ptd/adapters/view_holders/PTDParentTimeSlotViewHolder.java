/*
 * Binds one student row of the parent's PTD view to a spinner of time slots and turns each real
 * change of selection into a request. setData fills the spinner and picks the start position with
 * getPositionOfReservedTime. Only when the PTD is available does it attach a listener, which
 * remembers the last position it acted on. Each change builds a result intent and a service intent
 * that carry the slot ids as extras, then broadcasts the service intent locally.
 */
package at.renvevik.ui.ptd.adapters.view_holders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDStudent;
import at.renvevik.model.Timeslot;
import at.renvevik.services.RenvevikService;
import at.renvevik.ui.ptd.adapters.PTDParentTimeSlotSpinnerAdapter;

import java.util.List;

/**
 * Row for one student: a spinner of the teacher's time slots, preselected with the slot this
 * parent (selfId) already holds for the student. Changing the selection sends a request to
 * RenvevikService through a local broadcast.
 */
public class PTDParentTimeSlotViewHolder extends RecyclerView.ViewHolder {
    private final TextView txtStudentName;
    private final Spinner spnTimeSlot;
    private final boolean isPTDAvailable;

    public PTDParentTimeSlotViewHolder(@NonNull View itemView, boolean isPTDAvailable) {
        super(itemView);
        this.isPTDAvailable = isPTDAvailable;
        this.txtStudentName = itemView.findViewById(R.id.txtStudentName);
        this.spnTimeSlot = itemView.findViewById(R.id.spnTimeslot);
    }

    public void setData(PTDStudent student, List<Timeslot> timeslots, long selfId) {

        txtStudentName.setText(student.getFirstName() + " " + student.getLastName());

        // A fresh spinner adapter over the same timeslots list is installed on every bind, so
        // spinner positions match the list indexes used in the listener.
        spnTimeSlot.setAdapter(new PTDParentTimeSlotSpinnerAdapter(spnTimeSlot.getContext(), android.R.layout.simple_list_item_1, timeslots));

        // Position 0 is also the fallback when no slot matches, so a student with no reservation
        // starts on the first entry.
        int initialSelectedPosition = getPositionOfReservedTime(timeslots, selfId, student.getId());
        spnTimeSlot.setSelection(initialSelectedPosition, false);

        // If the ptd is not Available disable the spinner
        if(isPTDAvailable) {
            spnTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Starts at the preselected index, so a callback that reports that same position,
                // such as the spinner announcing its initial selection, returns before any intent
                // is built.
                private int heldPosition = initialSelectedPosition;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    Bundle args = new Bundle();
                    //If the item is still the same, exit the action
                    if (position == heldPosition) {
                        return;
                    }
                    // resultIntent travels inside serviceIntent as an extra. Its taskId names the
                    // result task, while args carry the request task.
                    Intent resultIntent = new Intent();
                    resultIntent.addCategory("at.renvevik.service");
                    resultIntent.setAction("at.renvevik.service.result");

                    // It is sent with LocalBroadcastManager rather than startService, so it
                    // reaches only receivers in this process whose filter matches its action and
                    // category.
                    Intent serviceIntent = new Intent(adapterView.getContext(), RenvevikService.class);
                    serviceIntent.putExtra("resultIntent", resultIntent);
                    serviceIntent.addCategory("at.renvevik.service");
                    serviceIntent.setAction("at.renvevik.service.result");

                    // Moving back to position 0 from another slot sends the ids of the previously
                    // selected slot, without a studentId, as task BACKGROUND_TASK_FREE_TIMESLOT_HACK
                    // with result task BACKGROUND_TASK_FREE_TIMESLOT.
                    if (position == 0 && heldPosition != 0) {
                        // For example, moving from index 3 back to 0 sends the ids of
                        // timeslots.get(3), not those of entry 0.
                        Timeslot t = timeslots.get(heldPosition);
                        args.putLong("ptdId", t.getParentTeacherDayId());
                        args.putLong("ptdTeacherId", t.getTeacherInfoId());
                        args.putLong("timeslotId", t.getId());
                        args.putInt("taskId", RenvevikService.BACKGROUND_TASK_FREE_TIMESLOT_HACK);
                        resultIntent.putExtra("taskId", RenvevikService.BACKGROUND_TASK_FREE_TIMESLOT);
                    } else {
                        // Any other change, including a move from 0 to a slot, sends the newly
                        // chosen slot and the student id. timeSlotPrevious carries the Timeslot at
                        // heldPosition, which is entry 0 when nothing was reserved.
                        Timeslot t = timeslots.get(position);
                        args.putLong("ptdId", t.getParentTeacherDayId());
                        args.putLong("ptdTeacherId", t.getTeacherInfoId());
                        args.putLong("timeslotId", t.getId());
                        args.putLong("studentId", student.getId());
                        args.putSerializable("timeSlotPrevious", timeslots.get(heldPosition));
                        args.putInt("taskId", RenvevikService.BACKGROUND_TASK_SELECT_TIMESLOT_HACK);
                        resultIntent.putExtra("taskId", RenvevikService.BACKGROUND_TASK_SELECT_TIMESLOT);
                    }
                    // All request values become top-level extras of serviceIntent, whose taskId is
                    // the _HACK task. The nested resultIntent keeps the plain task id.
                    serviceIntent.putExtras(args);
                    LocalBroadcastManager.getInstance(adapterView.getContext().getApplicationContext()).sendBroadcast(serviceIntent);
                    // Updated only after a broadcast, so the next callback compares against the
                    // slot that was just requested.
                    heldPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // The disabled spinner still shows the preselected slot but cannot be changed, and no
            // listener is attached, so this row sends no requests.
            spnTimeSlot.setEnabled(false);
        }
    }

    /**
     * Scans the slots in order and returns the first index whose relative id equals selfId and
     * whose student id matches. It returns 0 when nothing matches or the list is empty. Example:
     * selfId 5 and studentId 9 with slot 1 holding relative 5 and student 9 gives 1.
     */
    private int getPositionOfReservedTime(List<Timeslot> timeslots, Long selfId, int studentId){
        int allreadyReservedTimeSlot = 0;
        for(int i = 0; i < timeslots.size(); i++){
            Timeslot t = timeslots.get(i);
            if(t.getRelativeId() == selfId.longValue() && t.getStudentId() == studentId){
                allreadyReservedTimeSlot = i;
                break;
            }
        }
        return allreadyReservedTimeSlot;
    }
}
