/*
 * Popup menu handler for one note row of a ProgressReport, fixed to that row's position. Item 0
 * opens the date picker for the note, item 1 opens the note dialog, and item 2 deletes the note
 * and saves the shortened list.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ProgressReport report;
    public final int position;

    public ProgressReportMenuListener(ProgressReport progressReport, int itemPosition) {
        report = progressReport;
        position = itemPosition;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            report.pickerTarget = "notes";
            report.noteIndex = position;
            // A date of 0 means none was set, so the calendar keeps its current value.
            if (report.noteDates[position] != 0) {
                report.calendar.setTimeInMillis(report.noteDates[position]);
            }
            report.showDatePicker();
        }

        if (item.getItemId() == 1) {
            report.showNoteDialog(false, position);
        }

        if (item.getItemId() == 2) {
            // remove the note by shifting the following entries down
            for (int x = position; x < report.noteCount - 1; x++) {
                report.noteDates[x] = report.noteDates[x + 1];
                report.noteTexts[x] = report.noteTexts[x + 1];
                report.noteLabels[x] = report.noteLabels[x + 1];
            }
            // Deleting position 1 of 3 moves entry 2 into slot 1, and noteCount becomes 2. The old
            // last slot keeps its copy, and only noteCount limits what is read.
            report.noteCount = report.noteCount - 1;
            report.saveNotes();
            // When no notes are left, the empty placeholder is shown before the refresh.
            if (report.noteCount == 0) {
                report.showEmptyNotes();
            }
            report.refreshNotes();
        }

        return true;
    }
}
