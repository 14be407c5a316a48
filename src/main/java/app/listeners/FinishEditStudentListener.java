/*
 * Dialog button handler that ends the student editor activity it was given, so confirming the
 * dialog leaves that screen; nothing is saved here.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

/**
 * Closes the EditStudent activity.
 */
public class FinishEditStudentListener implements DialogInterface.OnClickListener {

    private final EditStudent student;

    public FinishEditStudentListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
       student.finish();
    }

}
