/*
 * Saves a score and a comment typed for one seated student on the seating chart. The score is
 * converted to its stored form, and both values are written into the current assignment's slot.
 * The student's full score and comment lists are then built again and committed to preferences,
 * the chart cell is updated and the keyboard is hidden.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatScoreSaveListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final EditText scoreInput;
    public final int seatIndex;
    public final EditText commentInput;

    public SeatScoreSaveListener(SeatingChartNew chart, EditText scoreInput, int seatIndex, EditText commentInput) {
        this.chart = chart;
        this.scoreInput = scoreInput;
        this.seatIndex = seatIndex;
        this.commentInput = commentInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String score = scoreInput.getText().toString();
        GradeCalculator calculator = new GradeCalculator();
        score = calculator.toStoredScore(chart, score, chart.classId);

        chart.assignmentScores[seatIndex][chart.currentAssignment] = score;
        String commentString = commentInput.getText().toString();
        // Commas become "*!" and line breaks become spaces, so the comment cannot split the
        // comma-separated list built below.
        commentString = commentString.replace(",", "*!").replace("\n", " ");
        chart.assignmentComments[seatIndex][chart.currentAssignment] = commentString;

        // Each list is " ," plus every assignment's value followed by a comma, then a trailing
        // space: scores "90" and "" give " ,90,, ".
        String listString = " ,";
        String comListString = " ,";
        // The loop variable runs over assignments, not seats, from 0 to assignmentCount.
        for (int seat = 0; seat < chart.assignmentCount; seat++) {
            listString = listString + chart.assignmentScores[seatIndex][seat] + ",";
            comListString = comListString + chart.assignmentComments[seatIndex][seat] + ",";
        }
        listString = listString + " ";
        comListString = comListString + " ";
        // The keys join classId, first name, last name and student ID with no separator.
        chart.prefsEditor.putString("as" + chart.classId + chart.firstNames[seatIndex] + chart.lastNames[seatIndex] + chart.studentIds[seatIndex], listString);
        chart.prefsEditor.putString("assignmentCom" + chart.classId + chart.firstNames[seatIndex] + chart.lastNames[seatIndex] + chart.studentIds[seatIndex], comListString);
        chart.prefsEditor.commit();
        chart.updateStudentScore(seatIndex, score);
        ((InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
    }
}
