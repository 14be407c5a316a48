package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;


/**
 * Handles taps on items in the attendance popup menu: records the chosen
 * attendance state for a cell, persists the updated state array, and
 * refreshes the table views.
 *
 * The {@code position} (cell index) and {@code colors} array are captured
 * at construction time.
 */
public class AttendanceMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ProgressReport report;
    private final String[] labels;
    private final int position;
    private final int[] colors;

    public AttendanceMenuListener(ProgressReport report, String[] labels, int position, int[] colors) {
        this.report = report;
        this.labels = labels;
        this.position = position;
        this.colors = colors;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids index both labels and colors, so both arrays must follow menu order.
        // attendanceValues and attendanceLabels need at least 12 entries. If no value matches, the
        // cell keeps its old text but still gets the new color and state.
        for (int k = 0; k < 12; k++) {
            if (labels[item.getItemId()].equals(report.attendanceValues[k])) {
                // show selection
                report.attendanceViews[position].setText(report.attendanceLabels[k]);
            }
        }

        // Set the text entry color using the menu item color
        report.attendanceViews[position].setTextColor(colors[item.getItemId()]);

        // save the attendance state
        report.attendanceStates[position] = labels[item.getItemId()];
        // update the data array and save it to preferences
        String attendanceData = " ,";
        // Every day's state of this student is rewritten, not just this cell, so all attendanceCount
        // entries must be non-null.
        int counter = 0;
        while (counter < report.attendanceCount) {
            attendanceData = new StringBuilder(attendanceData).append(report.attendanceStates[counter]).append(",").toString();
            counter++;
        }
        attendanceData = attendanceData + " ";

        PreferenceWriter.putPreference(new StringBuilder("attendance").append(report.classIndex), report.classSuffix,
                report.prefsEditor, attendanceData);
        // The state is saved before the views are refreshed from it.
        report.prefsEditor.commit();
        report.refreshAttendanceFields();
        report.updateDisplay();
        return true;

    }

}
