/*
 * Opens a date picker that serves three targets of a progress report, chosen by pickerTarget.
 * onCreateDialog opens the dialog on the static date. On a pick, the listener stores the date in
 * those fields and, while the callback's handled flag is false, updates the outer object. A
 * "notes" pick moves the note at noteIndex to the new day, keeping the current time of day, then
 * saves and refreshes the notes. "startDate" and "endDate" set the report range and its labels.
 * handled is then set so each pick is applied once.
 */
package com.apps.ips.teacheraidepro3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProgressReportDatePickerFragment extends DialogFragment
{
    public static Context appContext;
    /**
     * Must be a ProgressReport.ReportCallbackImpl, or the cast in onDateSet throws
     * ClassCastException.
     */
    public static ProgressReport.ReportCallback reportCallback;
    /**
     * Seed the dialog and hold the last picked date afterwards; month is zero-based as in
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
            ProgressReportDatePickerFragment.year = yearPicked;
            ProgressReportDatePickerFragment.month = monthPicked;
            ProgressReportDatePickerFragment.day = dayPicked;
            ProgressReport.ReportCallbackImpl callback = (ProgressReport.ReportCallbackImpl)ProgressReportDatePickerFragment.reportCallback;

            if (!callback.handled) {
                // This calendar supplies the current time of day for a notes pick; the other
                // branches replace it before use.
                Calendar c = Calendar.getInstance();
                // This is a note date picker
                if (callback.outer.pickerTarget.equals("notes")) {
                    // The clock time is taken from now and only the date changes. For example, a
                    // pick made at 09:30:15 stores the chosen day at 09:30:15.
                    int hours = c.get(Calendar.HOUR_OF_DAY);
                    int minutes = c.get(Calendar.MINUTE);
                    int seconds = c.get(Calendar.SECOND);
                    c = Calendar.getInstance();
                    c.set(yearPicked, monthPicked, dayPicked, hours, minutes, seconds);
                    // noteIndex selects the note being edited and must be within noteDates.
                    callback.outer.noteDates[callback.outer.noteIndex] = c.getTimeInMillis();
                    // Saving and refreshing come after the array write, so both see the changed
                    // date.
                    callback.outer.saveNotes();
                    callback.outer.refreshNotes();
                }
                // This is the report start date picker
                if (callback.outer.pickerTarget.equals("startDate")) {
                    c = Calendar.getInstance();
                    // Zeroing the time makes startMillis local midnight, the first second of the
                    // picked day.
                    c.set(yearPicked, monthPicked, dayPicked, 0, 0, 0);
                    callback.outer.startMillis = c.getTimeInMillis();
                    String dateString = (new SimpleDateFormat("d MMM yyyy", Locale.getDefault())).format(new Date(callback.outer.startMillis));
                    callback.outer.startDateView.setText(dateString);
                }
                // This is the report end date picker
                if (callback.outer.pickerTarget.equals("endDate")) {
                    c = Calendar.getInstance();
                    c.set(yearPicked, monthPicked, dayPicked, 0, 0, 0);
                    // 23 hours later, near the end of the day
                    callback.outer.endMillis = c.getTimeInMillis() + 82800000L;
                    // The label is formatted from endMillis, which at 23:00 still falls on the
                    // picked day, so the shown date matches the pick.
                    String dateString = (new SimpleDateFormat("d MMM yyyy", Locale.getDefault())).format(new Date(callback.outer.endMillis));
                    callback.outer.endDateView.setText(dateString);
                }
                // Set after any branch, or when pickerTarget matches no target, so further picks
                // through this callback are ignored while it stays true.
                callback.handled = true;
            }
        }
    };
}
