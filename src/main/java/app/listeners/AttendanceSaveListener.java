/*
 * Applies the attendance status picked in a dialog to every selected seat on the seating chart,
 * rewriting and saving each student's full attendance row, then leaves selection mode.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;


public class AttendanceSaveListener implements DialogInterface.OnClickListener
{
    public final SeatingChartNew chart;
    public final String[] names;

    public AttendanceSaveListener(SeatingChartNew chart, String[] names)
    {
        this.chart = chart;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        for (int i=0; i<chart.studentCount; i++)
        {
            if (chart.selected[i])
            {
                // names[which] is the stored value, written into the column of the date currently
                // shown.
                chart.attendanceValues[i][chart.currentIndex] = names[which];

                // Rebuilds the whole row as " ,v1,...,vn, " across all dateCount columns, not just
                // the changed one.
                String markingString = " ,";
                for (int a=0; a<chart.dateCount; a++)
                    markingString = new StringBuilder(markingString).append(chart.attendanceValues[i][a]).append(",").toString();

                markingString = markingString + " ";

                // Key prefix is "attendance" + classId + first + last name, with the student id
                // passed separately.
                PreferenceWriter.putPreference(new StringBuilder("attendance").append(chart.classId)
                                .append(chart.firstNames[i]).append(chart.lastNames[i]),
                        chart.studentIds[i], chart.prefsEditor, markingString);

                String marking = chart.attendanceLabels[which];
                chart.updateAttendanceView(i);
            }
        }

        // A single commit covers all selected students, and the chart is redrawn afterwards.
        chart.prefsEditor.commit();
        chart.refreshChart();
        // Clears selection mode before finishing the action mode; actionMode must still be
        // non-null here, and it is nulled afterwards.
        chart.selectionMode = 0;
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
