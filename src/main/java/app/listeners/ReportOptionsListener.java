/*
 * Copies six report option checkboxes into the ProgressReport's include flags when the dialog
 * button is pressed, then saves each flag under its own preference key so the choice persists.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * OnClickListener for the report options dialog that reads the selected
 * CheckBox states and updates the corresponding report configuration
 * flags and persisted preferences.
 */
public class ReportOptionsListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    private final CheckBox[] checkBoxes;

    public ReportOptionsListener(ProgressReport report, CheckBox[] checkBoxes) {
        this.report = report;
        this.checkBoxes = checkBoxes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The array order is fixed: indices 0 to 5 map to header, attendance legend, attendance,
        // assignments, charts and student notes, so the caller must build the checkboxes in that
        // order and supply at least six.
        if (checkBoxes[0].isChecked()){
            report.includeHeader = true;
        }
        else
            report.includeHeader= false;

        if (checkBoxes[1].isChecked()){
            report.includeAttendanceLegend = true;
        }
        else
            report.includeAttendanceLegend = false;

        if (checkBoxes[2].isChecked()){
            report.includeAttendance = true;
        }
        else
            report.includeAttendance = false;

        if (checkBoxes[3].isChecked()){
            report.includeAssignments = true;
        }
        else
            report.includeAssignments = false;

        if (checkBoxes[4].isChecked()){
            report.includeCharts = true;
        }
        else
            report.includeCharts = false;

        if (checkBoxes[5].isChecked()){
            report.includeStudentNotes = true;
        }
        else
            report.includeStudentNotes = false;

        // The flags are written in a different order than they were read, but each goes to its own
        // key, so the order does not matter.
        report.prefsEditor.putBoolean("reportIncludeHeader", report.includeHeader);
        report.prefsEditor.putBoolean("reportIncludeAttendanceLegend", report.includeAttendanceLegend);
        report.prefsEditor.putBoolean("reportIncludeAttendance", report.includeAttendance);
        report.prefsEditor.putBoolean("reportIncludeAssignments", report.includeAssignments);
        report.prefsEditor.putBoolean("reportIncludeStudentNotes", report.includeStudentNotes);
        report.prefsEditor.putBoolean("reportIncludeCharts", report.includeCharts);
        // commit writes the preferences synchronously before onClick returns.
        report.prefsEditor.commit();
    }
}
