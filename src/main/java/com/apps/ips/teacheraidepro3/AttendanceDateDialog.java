/*
 * Shows a date picker and, when a date is chosen, adds an attendance column for that date to the
 * seating chart held in the static chartState. The picker opens on the static year, month and day,
 * and the listener writes the chosen date back into them. Adding a column fills each student's
 * entry for it, re-sorts all columns by date, rewrites the stored date, title, attendance and
 * comment lists, then refreshes the chart. The applied flag on chartState lets this happen only
 * once.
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

public class AttendanceDateDialog extends DialogFragment {

    /**
     * Month is zero-based, as Calendar and DatePicker use it; these statics are both the picker's
     * starting date and the last date chosen.
     */
    public static int year;
    public static int month;
    public static int day;
    public static Context context;
    /**
     * Shared chart state that onDateSet edits; it must be set, and be a SeatingChartListener,
     * before a date is picked, or the cast below fails.
     */
    public static SeatingChartNew.SeatingChartEditState chartState;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences sharedPref = getActivity().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Dark mode is read from the "UserDB" preferences and is false when never saved.
        boolean darkMode = sharedPref.getBoolean("darkMode", false);
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        DatePicker picker = dateDialog.getDatePicker();
        picker.setFirstDayOfWeek(Calendar.MONDAY);
        // In dark mode the dialog window's default background is cleared to transparent.
        if (darkMode) {
            dateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dateDialog;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedDay, int monthOfYr,
                                      int dayOfMo) {

                    // The picker passes year, month and day in that order, so selectedDay receives
                    // the year.
                    year = selectedDay;
                    month = monthOfYr;
                    day = dayOfMo;

                    SeatingChartListener chartState = (SeatingChartListener) AttendanceDateDialog.chartState;
                    // applied guards the edit so it runs once per chartState; later calls only
                    // update the statics above.
                    if (!chartState.applied) {

                        int defaultAttendance;
                        // The stored index picks the label given to active students, 0 when unset;
                        // it must be a valid index into attendanceLabels.
                        defaultAttendance = chartState.chart.prefs.getInt("defaultAttendanceIntValue", 0);

                        long dateTime;

                        Calendar c = Calendar.getInstance();
                        // Calendar.getInstance starts at now and set keeps the current time of
                        // day, so the stored millis are the chosen date at the moment of picking;
                        // the sort below compares these values.
                        c.set(selectedDay, monthOfYr, dayOfMo);
                        dateTime = c.getTimeInMillis();

                        // The new column goes at index dateCount, so every per-date array needs
                        // room for one more entry.
                        chartState.chart.dateTimes[chartState.chart.dateCount] = dateTime;
                        chartState.chart.dateTitles[chartState.chart.dateCount] = "";

                        for (int i = 0; i < chartState.chart.studentCount; i++) {
                            // Students not marked "active" get "D" for the new date instead of the
                            // default label.
                            if (chartState.chart.studentStatuses[i].equals("active")) {
                                chartState.chart.attendanceValues[i][chartState.chart.dateCount] = chartState.chart.attendanceLabels[defaultAttendance];
                            } else {
                                chartState.chart.attendanceValues[i][chartState.chart.dateCount] = "D";
                            }
                            chartState.chart.attendanceComments[i][chartState.chart.dateCount] = "";
                        }

                        // Post-increment: the new column's index is the old count, then the count
                        // grows; with 3 dates the new one is index 3 and dateCount becomes 4.
                        chartState.chart.currentIndex = chartState.chart.dateCount++;

                        // Keep the dates in order; the current index follows its column
                        boolean swapped = true;
                        // Bubble sort over adjacent columns that moves times, titles, attendance
                        // and comments together, repeating passes until one makes no swap. With
                        // times [1, 5, 3] and the new 3 at index 2, 5 > 3 swaps and currentIndex
                        // goes from 2 to 1; the next pass swaps nothing.
                        while (swapped) {
                            swapped = false;
                            Long date;
                            String dateTitle;
                            for (int i = 0; i < (chartState.chart.dateCount - 1); i++) {
                                if (chartState.chart.dateTimes[i] > chartState.chart.dateTimes[i + 1]) {
                                    if (chartState.chart.currentIndex == i) {
                                        chartState.chart.currentIndex++;
                                    } else if (chartState.chart.currentIndex == i + 1) {
                                        chartState.chart.currentIndex--;
                                    }
                                    date = chartState.chart.dateTimes[i + 1];
                                    chartState.chart.dateTimes[i + 1] = chartState.chart.dateTimes[i];
                                    chartState.chart.dateTimes[i] = date;
                                    dateTitle = chartState.chart.dateTitles[i + 1];
                                    chartState.chart.dateTitles[i + 1] = chartState.chart.dateTitles[i];
                                    chartState.chart.dateTitles[i] = dateTitle;
                                    for (int j = 0; j < chartState.chart.studentCount; j++) {
                                        String att = chartState.chart.attendanceValues[j][i + 1];
                                        chartState.chart.attendanceValues[j][i + 1] = chartState.chart.attendanceValues[j][i];
                                        chartState.chart.attendanceValues[j][i] = att;
                                        String attComment = chartState.chart.attendanceComments[j][i + 1];
                                        chartState.chart.attendanceComments[j][i + 1] = chartState.chart.attendanceComments[j][i];
                                        chartState.chart.attendanceComments[j][i] = attComment;
                                    }
                                    swapped = true;
                                }
                            }
                        }

                        // Stored lists are padded at both ends so empty entries survive splitting
                        String dateString = " ,";
                        // With times A and B this yields " ,A,B, "; titles are built the same way.
                        String classDateTitles = " ,";

                        for (int i = 0; i < chartState.chart.dateCount; i++) {
                            dateString = dateString + chartState.chart.dateTimes[i] + ",";
                            classDateTitles = classDateTitles + chartState.chart.dateTitles[i] + ",";
                        }

                        dateString = dateString + " ";
                        classDateTitles = classDateTitles + " ";

                        // Dates and titles are stored per class under "date" and "classNotes"
                        // followed by classId.
                        chartState.chart.prefsEditor.putString("date" + chartState.chart.classId, dateString);
                        chartState.chart.prefsEditor.putString("classNotes" + chartState.chart.classId, classDateTitles);

                        // Each student's attendance and comment rows are rebuilt in full over all
                        // dateCount columns, in the sorted order.
                        for (int l = 0; l < chartState.chart.studentCount; l++) {

                            String allAttendance = " ,";
                            String allAttendanceComments = " ,";

                            for (int m = 0; m < chartState.chart.dateCount; m++) {

                                allAttendance += chartState.chart.attendanceValues[l][m] + ",";
                                allAttendanceComments += chartState.chart.attendanceComments[l][m] + ",";
                            }
                            allAttendance = allAttendance + " ";
                            allAttendanceComments = allAttendanceComments + " ";

                            // Each student has one entry, keyed by class id plus that student's
                            // first name, last name and id.
                            chartState.chart.prefsEditor.putString("attendance" + chartState.chart.classId + chartState.chart.firstNames[l] + chartState.chart.lastNames[l] + chartState.chart.studentIds[l], allAttendance);
                            chartState.chart.prefsEditor.putString("attendanceCom" + chartState.chart.classId + chartState.chart.firstNames[l] + chartState.chart.lastNames[l] + chartState.chart.studentIds[l], allAttendanceComments);
                        }
                        // commit writes all the edits above synchronously, before the chart is
                        // redrawn.
                        chartState.chart.prefsEditor.commit();
                        // currentIndex is saved and restored around updateSeatPositions so the new
                        // date stays current whatever that call sets.
                        int chartIndex = chartState.chart.currentIndex;
                        chartState.chart.updateSeatPositions();
                        chartState.chart.currentIndex = chartIndex;
                        chartState.chart.refreshChart();
                        // Marks the state as applied, so a repeated onDateSet does not add the
                        // date again.
                        chartState.applied = true;
                    }
                }
            };
}
