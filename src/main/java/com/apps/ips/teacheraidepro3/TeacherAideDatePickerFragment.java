/*
 * Opens a date picker for an attendance grid. On a pick it either adds a new day column or changes
 * the date of an existing one, depending on isAddingDay. Adding raises entryCount and gives each
 * student's new cell an empty comment and a mark. The mark is "D" for inactive students, otherwise
 * the class's default status code or empty. It then stores the date at the old count's index,
 * sorts, and rebuilds the grid. Editing stores the date at lastSeenCount, then sorts and
 * refreshes. handled limits this to one pick per callback.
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

public class TeacherAideDatePickerFragment extends DialogFragment
{
    /**
     * Must be a TeacherAidePro.DateSelectionListenerImpl, or the cast in onDateSet throws
     * ClassCastException.
     */
    public static TeacherAidePro.DateSelectionListener teacherAideCallback;
    public static Context appContext;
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
            TeacherAideDatePickerFragment.year = yearPicked;
            TeacherAideDatePickerFragment.month = monthPicked;
            TeacherAideDatePickerFragment.day = dayPicked;
            TeacherAidePro.DateSelectionListenerImpl callback = (TeacherAidePro.DateSelectionListenerImpl)TeacherAideDatePickerFragment.teacherAideCallback;

            if (!callback.handled) {

                if (callback.outer.isAddingDay) {
                    // lastSeenCount keeps the old count, which is the index of the new column.
                    // With 5 entries, lastSeenCount becomes 5, entryCount becomes 6, and column 5
                    // is filled and selected.
                    callback.outer.lastSeenCount = callback.outer.entryCount;
                    callback.outer.entryCount++;
                    callback.outer.selectedColumn = callback.outer.entryCount - 1;
                    // attendanceComments, attendanceMarks and activeFlags need at least
                    // studentCount rows, and each mark and comment row needs room for index
                    // entryCount - 1. Otherwise this loop throws ArrayIndexOutOfBoundsException.
                    for (int studentIter = 0; studentIter < callback.outer.studentCount; studentIter++) {
                        callback.outer.attendanceComments[studentIter][callback.outer.entryCount - 1] = "";
                        // students marked as inactive get the code "D"
                        if (callback.outer.activeFlags[studentIter].equals("inactive"))
                            callback.outer.attendanceMarks[studentIter][callback.outer.entryCount - 1] = "D";
                        // active students get the default status code, if one is set
                        else {
                            // A classIndex of -1 means there is no default status code, so active
                            // students get an empty mark.
                            if (callback.outer.classIndex == -1)
                                callback.outer.attendanceMarks[studentIter][callback.outer.entryCount - 1] = "";
                            else
                                callback.outer.attendanceMarks[studentIter][callback.outer.entryCount - 1] = callback.outer.statusCodes[callback.outer.classIndex];
                        }
                    }
                    Calendar c = Calendar.getInstance();
                    // Only the date is replaced; the time of day stays at the current clock time.
                    c.set(yearPicked, monthPicked, dayPicked);
                    callback.outer.dateMillis[callback.outer.lastSeenCount] = c.getTimeInMillis();
                    callback.outer.sortStudents();
                    callback.outer.rebuildGrid(true);
                }

                else {
                    Calendar c = Calendar.getInstance();
                    c.set(yearPicked, monthPicked, dayPicked);
                    // When editing, lastSeenCount must already name the column being changed,
                    // because it isn't updated in this branch.
                    callback.outer.dateMillis[callback.outer.lastSeenCount] = c.getTimeInMillis();
                    callback.outer.sortStudents();
                    callback.outer.refreshView();
                }
                // handled is set after either branch, so a repeated pick through this callback
                // changes nothing while it stays true.
                callback.handled = true;
            }
        }
    };
}
