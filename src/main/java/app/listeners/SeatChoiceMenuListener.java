/*
 * Records the attendance choice picked from a seat's popup menu for the current day, then writes
 * the student's whole attendance row back to preferences and redraws that student's view.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * PopupMenu listener that sets a student's attendance value for the
 * selected day, saves the student's attendance string and refreshes
 * that student's view.
 */
public class SeatChoiceMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final SeatingChartNew seatingChart;
    private final int row;
    private final String[] names;

    public SeatChoiceMenuListener(SeatingChartNew seatingChart, int row, String[] names) {
        this.seatingChart = seatingChart;
        this.row = row;
        this.names = names;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String test;
        // The menu item id doubles as the index into names, so ids must run from 0 in the same
        // order.
        seatingChart.attendanceValues[row][seatingChart.currentIndex] = names[item.getItemId()];
        // Example: dateCount 2 with values P and A gives " ,P,A, ", a leading and trailing blank
        // around comma-ended entries.
        String joinedNames = " ,";
        for (int i = 0; i < seatingChart.dateCount; i++) {
            joinedNames = joinedNames + seatingChart.attendanceValues[row][i] + ",";
        }
        joinedNames = joinedNames + " ";
        PreferenceWriter.putPreference(new StringBuilder("attendance").append(seatingChart.classId).append(seatingChart.firstNames[row]).append(seatingChart.lastNames[row]), seatingChart.studentIds[row], seatingChart.prefsEditor, joinedNames);
        seatingChart.prefsEditor.commit();
        test = seatingChart.attendanceLabels[item.getItemId()];
        seatingChart.updateAttendanceView(row);
        return true;
    }
}
