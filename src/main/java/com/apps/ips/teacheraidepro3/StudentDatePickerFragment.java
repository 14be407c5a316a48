/*
 * Opens a DatePickerDialog on the static year, month and day. On a pick, while the callback's
 * pending flag is false, it stores the student's birth date as "yyyy-MM-dd" text and shows it as
 * "d MMM yyyy" in a theme color. The student object's darkMode field chooses only the text color.
 */
package com.apps.ips.teacheraidepro3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Birth-date picker. All of its inputs are static fields that must be set before the dialog is
 * created.
 */
public class StudentDatePickerFragment extends DialogFragment
{
    /**
     * Must be an EditStudentListener, or the cast in onDateSet throws ClassCastException.
     */
    public static EditStudent.Callback studentCallback;
    public static Context appContext;
    public static int year;
    public static int month;
    public static int day;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DatePickerDialog picker = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        picker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        return picker;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int yearPicked, int monthPicked, int dayPicked)
        {
            StudentDatePickerFragment.year = yearPicked;
            StudentDatePickerFragment.month = monthPicked;
            StudentDatePickerFragment.day = dayPicked;

            EditStudentListener listener = (EditStudentListener)studentCallback;

            if (!listener.pending) {
                Calendar c = Calendar.getInstance();
                // Only the date is set; hour, minute and second stay at the current time, which
                // neither formatted string shows.
                c.set(yearPicked, monthPicked, dayPicked);
                // DateFormat.format(Object) accepts the long millisecond value as well as a Date,
                // so both calls here produce the same day.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                listener.student.birthDate = df.format(c.getTimeInMillis());
                df = new SimpleDateFormat("d MMM yyyy");
                listener.student.birthDateView.setText(df.format(c.getTime()));
                // The text color follows the student screen's darkMode, picking the matching
                // toolbar color.
                if (listener.student.darkMode)
                    listener.student.birthDateView.setTextColor(listener.student.getColor(R.color.ToolBarColorDark));
                else
                    listener.student.birthDateView.setTextColor(listener.student.getColor(R.color.ToolBarColor));
                // pending is set true, so a repeated onDateSet leaves the birth date unchanged
                // while it stays true.
                listener.pending = true;
            }
        }
    };
}
