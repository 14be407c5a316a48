/*
 * Dialog button handler for the student editor that takes no action of its own, so a tap only lets
 * the alert dialog close as it does by default.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentNoOpDialogListener implements DialogInterface.OnClickListener {

	public EditStudentNoOpDialogListener(EditStudent student) {
	}

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // This function was intentionally left empty.
    }
}
