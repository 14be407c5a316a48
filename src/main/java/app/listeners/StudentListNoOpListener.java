/*
 * Dialog button listener that does nothing; the student list screen given to the constructor is
 * not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class StudentListNoOpListener implements DialogInterface.OnClickListener {
    public StudentListNoOpListener(ManageStudentList manageStudentList) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
