/*
 * Clears the student editor's birth date when the dialog button is pressed and puts the date label
 * back to its prompt text.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

/**
 * OnClickListener that clears the selected date in the student editor
 * and resets its label.
 */
public class ClearSelectedStudentListener implements DialogInterface.OnClickListener {

    private final EditStudent student;

    public ClearSelectedStudentListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty birthDate string stands for no date chosen; the label then shows the Select
        // prompt instead of a date.
        student.birthDate = "";
        student.birthDateView.setText(student.getString(R.string.Select));
        if (student.darkMode) {
            student.birthDateView.setTextColor(student.getColor(R.color.UAColor));
        } else {
            student.birthDateView.setTextColor(student.getColor(R.color.UAColor));
        }
    }
}
