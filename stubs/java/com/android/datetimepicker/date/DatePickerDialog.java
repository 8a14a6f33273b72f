package com.android.datetimepicker.date;

import android.app.DialogFragment;

/**
 * Stand-in for the DateTimePicker library's DatePickerDialog (not served): the dialog type and
 * its listener interface only; the app never shows it.
 */
public class DatePickerDialog extends DialogFragment {

    /** Receives the picked date; month is zero-based. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
