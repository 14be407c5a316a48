/*
 * Opens a date picker whose result goes to a PDFTextReports.DateSetListener. newInstance stores
 * the context, the callback and the calendar's year, month and day in static fields, and
 * onCreateDialog opens the dialog on that date. Each pick overwrites the static date and is passed
 * straight to the callback's accept.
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

public class GenericDatePickerFragment extends DialogFragment
{
    public static PDFTextReports.DateSetListener reportCallback;
    public static Context appContext;
    public static int year;
    public static int month;
    public static int day;

    /**
     * Because the state is static, calling newInstance again replaces the callback and date for
     * every instance, including one already shown. Only the application context is kept, not the
     * passed activity.
     */
    public static GenericDatePickerFragment newInstance(Context context, PDFTextReports.DateSetListener callback, Calendar calendar)
    {
        GenericDatePickerFragment dpf = new GenericDatePickerFragment();
        appContext = context.getApplicationContext();
        reportCallback = callback;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        // The arguments bundle is empty; onCreateDialog reads the static fields instead.
        dpf.setArguments(args);
        return dpf;
    }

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
        public void onDateSet(DatePicker view, int yearPicked, int monthPicked, int dayPicked) {
            GenericDatePickerFragment.year = yearPicked;
            GenericDatePickerFragment.month = monthPicked;
            GenericDatePickerFragment.day = dayPicked;
            // The callback receives the raw picked values, with month zero-based as DatePicker
            // reports it.
            GenericDatePickerFragment.reportCallback.accept(yearPicked, monthPicked, dayPicked);
        }
    };
}
