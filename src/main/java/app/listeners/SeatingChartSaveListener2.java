package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;


/**
 * Stores the entered value and comment for each selected seat of the
 * seating chart and persists the updated data.
 */
public class SeatingChartSaveListener2 implements DialogInterface.OnClickListener {

    private final SeatingChartNew chart;
    private final EditText text;
    private final EditText text1;

    public SeatingChartSaveListener2(SeatingChartNew chart, EditText text, EditText text1) {
        this.chart = chart;
        this.text = text;
        this.text1 = text1;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The score is converted once and reused for every selected chart.
        String pointType = text.getText().toString();
        pointType = new GradeCalculator().toStoredScore(chart, pointType, chart.classId);
        String commText = text1.getText().toString();

        int counter2 = 0;
        // Every selected chart gets the same score and comment in column selectedSeat; unselected
        // charts are left untouched.
        while (counter2 < chart.studentCount) {
            if (chart.selected[counter2]) {
                chart.assignmentScores[counter2][chart.currentAssignment] = pointType;
                // Commas are escaped and newlines flattened because each row is saved as one
                // comma-joined string.
                chart.assignmentComments[counter2][chart.currentAssignment] = commText.replace(",", "*!").replace("\n", " ");

                // save the changes
                String pointsData = " ,";
                String commentsData = " ,";
                int counter1 = 0;
                // The whole row of seatsPerChart entries is rewritten for each chart that changed.
                while (counter1 < chart.assignmentCount) {
                    pointsData = new StringBuilder(pointsData).append(chart.assignmentScores[counter2][counter1]).append(",").toString();
                    commentsData = new StringBuilder(commentsData).append(chart.assignmentComments[counter2][counter1]).append(",").toString();
                    counter1++;
                }
                pointsData = pointsData + " ";
                commentsData = commentsData + " ";
                // The key adds the student's first name, last name and id to classId, so each
                // student keeps its own score and comment rows.
                PreferenceWriter.putPreference(new StringBuilder("as").append(chart.classId).append(chart.firstNames[counter2]).append(chart.lastNames[counter2]), chart.studentIds[counter2],
                        chart.prefsEditor, pointsData);
                PreferenceWriter.putPreference(new StringBuilder("assignmentCom").append(chart.classId).append(chart.firstNames[counter2]).append(chart.lastNames[counter2]), chart.studentIds[counter2],
                        chart.prefsEditor, commentsData);

                chart.updateStudentScore(counter2, pointType);
            }
            counter2++;
        }

        // A single commit after the loop stores the edits for all charts at once.
        chart.prefsEditor.commit();
        chart.refreshChart();
        chart.selectionMode = 0;

        // finish and clear it
        chart.actionMode.finish();
        // finish() must run before the reference is cleared, and any later use of chart.actionMode
        // must expect null.
        chart.actionMode = null;

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
