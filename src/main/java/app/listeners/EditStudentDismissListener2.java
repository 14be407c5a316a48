/*
 * Dialog button listener with an empty body; the constructor ignores the student editor it
 * receives.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentDismissListener2 implements DialogInterface.OnClickListener {
    public EditStudentDismissListener2(EditStudent editStudent) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
