/*
 * Opens a date picker dialog for an assignment's due date. onCreateDialog starts it on the static
 * year, month and day. dateSetListener writes the picked date back to those fields and, while the
 * callback's pending flag is false, also writes it into the assignment held by that callback.
 */
package com.apps.ips.teacheraidepro3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class AssignmentDueDatePickerFragment extends DialogFragment
{
    /**
     * Must be an EditAssignmentListener, or the cast in onDateSet throws ClassCastException.
     */
    public static EditAssignment.Listener assignmentCallback;
    public static Context appContext;
    /**
     * Seed the dialog's initial date and are overwritten by each pick. Month is zero-based, as in
     * Calendar.
     */
    public static int year;
    public static int month;
    public static int day;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean darkMode = sharedPreferences.getBoolean("darkMode", false);

        DatePickerDialog picker = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        picker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        if (darkMode) picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return picker;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int yearPicked, int monthPicked, int dayPicked)
        {
            AssignmentDueDatePickerFragment.year = yearPicked;
            AssignmentDueDatePickerFragment.month = monthPicked;
            AssignmentDueDatePickerFragment.day = dayPicked;
            EditAssignmentListener listener = (EditAssignmentListener)assignmentCallback;
            // A pick is applied only once: pending is set true at the end, so a later onDateSet
            // through the same listener changes nothing while pending stays true.
            if (!listener.pending) {
                // The current hour, minute and second are kept, so only the calendar date changes.
                // For example, picking a new day at 14:05:10 stores that day at 14:05:10 local
                // time.
                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                int seconds = c.get(Calendar.SECOND);
                c = Calendar.getInstance();
                c.set(yearPicked, monthPicked, dayPicked, hours, minutes, seconds);
                listener.assignment.dueDate = c.getTimeInMillis();
                listener.assignment.updateDateText();
                listener.pending = true;
            }
        }
    };
}
