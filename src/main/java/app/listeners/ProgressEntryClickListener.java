/*
 * Appends the chosen preset text as a new progress note, stamped with the current time and the
 * label "P", then saves the notes and refreshes the list.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressEntryClickListener implements DialogInterface.OnClickListener {
    public final ProgressReport report;
    public final String[] items;
    public ProgressEntryClickListener(ProgressReport report, String[] items) {
        this.report = report;
        this.items = items;
    }
    @Override
    public void onClick(DialogInterface dialog, int item) {
        // noteCount must be below the length of the note arrays before this append.
        report.noteDates[report.noteCount] = System.currentTimeMillis();
        report.noteTexts[report.noteCount] = items[item].replace(",", "*!").replace("\n", "|");
        report.noteLabels[report.noteCount] = "P";
        report.noteCount++;
        report.saveNotes();
        // The note list is shown only when this append created the first note, which is when
        // noteCount is 1.
        if (report.noteCount == 1) { report.showNoteList(); }
        report.refreshNotes();
    }
}
