/*
 * Shows a cancelable date picker whose starting date travels in the fragment's arguments Bundle.
 * ArgsBuilder fills that Bundle, newInstance attaches it, and onCreateDialog reads it back through
 * getArgs before building the dialog with the listener from setListener.
 */
package at.renvevik.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class DatePickerDialogFragment extends DialogFragment {

    public static final String TAG = "DatePickerDialogFragment";

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    /**
     * Used only when the fragment has no arguments Bundle at all, which newInstance never leaves
     * it without.
     */
    private int year = 1990;
    private int month = 1;
    private int day = 1;

    private DatePickerDialog.OnDateSetListener callback;

    public static DatePickerDialogFragment newInstance(ArgsBuilder argsBuilder) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(argsBuilder.build());
        return fragment;
    }

    /**
     * Call this before the dialog is created, because onCreateDialog reads the field then. The
     * listener is not stored in the arguments.
     */
    public void setListener(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        getArgs();
        // month is passed on unchanged, and DatePickerDialog counts months from zero, so 0 shows
        // January.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), callback, year, month, day);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void getArgs() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so a Bundle without one of these keys
            // sets that field to 0, not to its default.
            this.year = args.getInt(KEY_YEAR);
            this.month = args.getInt(KEY_MONTH);
            this.day = args.getInt(KEY_DAY);
        }
    }

    public static class ArgsBuilder {
        private int year;
        private int month;
        private int day;

        public ArgsBuilder putYear(int year) {
            this.year = year;
            return this;
        }

        public ArgsBuilder putMonth(int month) {
            this.month = month;
            return this;
        }

        public ArgsBuilder putDay(int day) {
            this.day = day;
            return this;
        }

        public Bundle build() {
            Bundle args = new Bundle();
            args.putInt(KEY_YEAR, year);
            args.putInt(KEY_MONTH, month);
            args.putInt(KEY_DAY, day);
            return args;
        }
    }
}
