package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/*
 * fills every empty grade in the column with the entered value
*/
@SuppressWarnings("unused")
public class ClassCellEditListener implements DialogInterface.OnClickListener {

    private final EditText input;
    private final TeacherAidePro teacherAidePro;
    private final int cellRow;

    /**
     * cellRow is the second index into scoreGrid: one assignment across all students.
     */
    public ClassCellEditListener(TeacherAidePro teacherAidePro, EditText input, int cellRow) {
        this.teacherAidePro = teacherAidePro;
        this.input = input;
        this.cellRow = cellRow;
    }

    /**
     * save the entered value into the empty grades and update the displayed grades
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        // set the empty grades of all students for the assignment to the value in the text box "input"
        String value = input.getText().toString();
        // for all students
        for (int i = 0; i < teacherAidePro.studentCount; i++) {
            // if student's grade is empty
            if (teacherAidePro.scoreGrid[i][cellRow].equals("")) {
                // set it to new value
                teacherAidePro.scoreGrid[i][cellRow] = value;
                // Each filled student is saved to the editor, and the single commit below writes
                // them all at once.
                teacherAidePro.saveAssignmentScores(i);
            }
        }
        teacherAidePro.prefsEditor.commit();
        // The view refreshes only after the commit, so it shows stored values.
        teacherAidePro.refreshView();

        // hide the software keyboard
        InputMethodManager inputManager = (InputMethodManager)
                teacherAidePro.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
