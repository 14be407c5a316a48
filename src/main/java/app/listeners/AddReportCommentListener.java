package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * OnClickListener for selecting a predefined comment from the list and
 * adding it to the current report as a new report item.
 */
public class AddReportCommentListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    private final String[] comments;

    public AddReportCommentListener(ProgressReport report, String[] comments) {
        this.report = report;
        this.comments = comments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The item is appended at itemCount, so the arrays must have room for one more entry.
        report.noteDates[report.noteCount] = System.currentTimeMillis();
        // store commas as *! and line breaks as |
        report.noteTexts[report.noteCount] = comments[which].replace(",", "*!").replace("\n", "|");
        report.noteLabels[report.noteCount] = "N";
        report.noteCount++;
        report.saveNotes();
        // The list is shown only when the first item arrives. After that it is just refreshed.
        if (report.noteCount == 1) {
            report.showNoteList();
        }
        report.refreshNotes();
    }
}
