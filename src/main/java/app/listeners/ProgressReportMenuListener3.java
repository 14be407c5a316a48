/*
 * Applies a score picked from a popup menu to one assignment of a ProgressReport, then persists
 * all scores and refreshes the point fields, summary, grades and display.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;


public class ProgressReportMenuListener3 implements PopupMenu.OnMenuItemClickListener {
    private final ProgressReport report;
    private final int index;
    private final String[] options;

    public ProgressReportMenuListener3(ProgressReport report, int index, String[] options) {
        this.report = report;
        this.index = index;
        this.options = options;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item ID indexes options directly, so the items must be created with IDs 0 to
        // options.length - 1.
        report.scores[index] = options[item.getItemId()];
        report.refreshPointFields();

        // Scores are joined as " ," then each score and a comma, then a trailing space, and stored
        // under "as" plus classIndex.
        String pref = " ,";
        for (int i = 0; i < report.assignmentCount; i++) {
            pref = new StringBuilder(pref).append(report.scores[i]).append(",").toString();
        }
        pref = pref + " ";
        PreferenceWriter.putPreference(new StringBuilder("as").append(report.classIndex), report.classSuffix, report.prefsEditor, pref);
        report.prefsEditor.commit();

        report.summaryView.setText(report.buildSummary());
        report.recalculateGrades();
        report.updateDisplay();

        return true;
    }
}
