package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;


/**
 * Saves the user-entered points and comment for a single cell in the
 * Progress Report, persists the updated score/comment arrays to
 * SharedPreferences and refreshes the dependent views.
 *
 * Fields captured at construction time: the cell's index ({@code index})
 * and the two EditText views of the dialog ({@code nameInput},
 * {@code valueInput}).
 */
public class ProgressReportSaveListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    private final EditText nameInput;
    private final int index;
    private final EditText valueInput;

    public ProgressReportSaveListener(ProgressReport report, EditText nameInput, int index, EditText valueInput) {
        this.report = report;
        this.nameInput = nameInput;
        this.index = index;
        this.valueInput = valueInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // GradeCalculator converts the trimmed text into the stored score form for this class
        // before it goes into the scores array.
        String pointType = nameInput.getText().toString().trim();
        pointType = new GradeCalculator().toStoredScore(report, pointType, report.classIndex);
        report.scores[index] = pointType;
        String commentText = valueInput.getText().toString();
        // Commas become "*!" and newlines become spaces because all comments are saved as one
        // comma-joined string, where a raw comma would split a comment into extra entries. The
        // field still shows the unescaped text.
        report.comments[index] = commentText.replace(",", "*!").replace("\n", " ");
        report.commentViews[index].setText(commentText);

        // save the changes
        String pointsData = " ,";
        String commData = " ,";

        // Only the first assignmentCount entries are written, so every saved slot up to that count
        // must be non-null.
        for (int i = 0; i < report.assignmentCount; i++) {
            pointsData = new StringBuilder(pointsData).append(report.scores[i]).append(",").toString();
            commData = new StringBuilder(commData).append(report.comments[i]).append(",").toString();
        }
        pointsData = pointsData + " ";
        commData = commData + " ";

        // Keys are "as" and "assignmentCom" plus classIndex. SeatingChartSaveListener2 builds the
        // same prefixes but appends period and section, so the two keys stay distinct.
        PreferenceWriter.putPreference(new StringBuilder("as").append(report.classIndex), report.classSuffix,
                report.prefsEditor, pointsData);
        PreferenceWriter.putPreference(new StringBuilder("assignmentCom").append(report.classIndex), report.classSuffix,
                report.prefsEditor, commData);
        // commit() writes synchronously, so the data is stored before the grades and views are
        // rebuilt from it.
        report.prefsEditor.commit();

        // recalculate grades
        report.recalculateGrades();

        // update the points fields
        report.refreshPointFields();

        // update comments
        report.refreshCommentFields();

        // update summary
        report.summaryView.setText(report.buildSummary());

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) report.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

}
