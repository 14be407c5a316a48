/*
 * Supplies the student editing screen with a dialog click handler that ignores the activity it is
 * built with.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

// Listener whose click does nothing.
public class EditStudentNoOpListener implements DialogInterface.OnClickListener {
    public EditStudentNoOpListener(EditStudent activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
