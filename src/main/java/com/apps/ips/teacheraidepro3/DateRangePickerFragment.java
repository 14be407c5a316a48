/*
 * Opens a date picker for either the start or the end of a date range. onCreateDialog seeds the
 * dialog from the static year, month and day. On a pick, the listener stores the date in those
 * fields. While the callback's handled flag is false, it also writes the date to the outer object
 * chosen by pendingText. A "startDate" target gets local midnight of the picked day and an
 * "endDate" target gets 23:00 of it. Each target also updates its text label.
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

public class DateRangePickerFragment extends DialogFragment
{
    public static Context appContext;
    /**
     * Must be a SettingsCSVExport.DateListenerImpl; the listener casts it and reads its handled
     * flag and outer fields.
     */
    public static SettingsCSVExport.DateListener rangeCallback;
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
            DateRangePickerFragment.year = yearPicked;
            DateRangePickerFragment.month = monthPicked;
            DateRangePickerFragment.day = dayPicked;
            SettingsCSVExport.DateListenerImpl callback = (SettingsCSVExport.DateListenerImpl)DateRangePickerFragment.rangeCallback;

            // A pick takes effect only once. handled is set true even when pendingText matches
            // neither target, so later picks through the same callback are ignored while it stays
            // true.
            if (!callback.handled) {
                if (callback.outer.pendingText.equals("startDate")) {
                    Calendar c = Calendar.getInstance();
                    // Hour, minute and second are zeroed so selectedStartMS is the first second of
                    // the picked day in local time.
                    c.set(yearPicked, monthPicked, dayPicked, 0, 0, 0);
                    callback.outer.selectedStartMS = c.getTimeInMillis();
                    String dateString = (new SimpleDateFormat("d MMM yyyy", Locale.getDefault())).format(new Date(callback.outer.selectedStartMS));
                    callback.outer.startDate.setText(dateString);
                }
                if (callback.outer.pendingText.equals("endDate")) {
                    Calendar c = Calendar.getInstance();
                    c.set(yearPicked, monthPicked, dayPicked, 0, 0, 0);
                    // 23 hours later, near the end of the day
                    callback.outer.selectedEndMS = c.getTimeInMillis() + 82800000L;
                    // The label is formatted from selectedEndMS itself, which at 23:00 still lies
                    // on the picked day, so the shown date matches the pick.
                    String dateString = (new SimpleDateFormat("d MMM yyyy", Locale.getDefault())).format(new Date(callback.outer.selectedEndMS));
                    callback.outer.endDate.setText(dateString);
                }
                callback.handled = true;
            }
        }
    };
}
