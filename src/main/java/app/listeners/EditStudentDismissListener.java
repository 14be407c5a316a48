/*
 * Dialog click handler with an empty body, so a click does nothing beyond the dialog's own
 * handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentDismissListener implements DialogInterface.OnClickListener {

    public EditStudentDismissListener(EditStudent editStudent) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
