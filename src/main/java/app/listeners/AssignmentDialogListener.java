/*
 * Dialog click handler whose constructor keeps nothing from the EditAssignment it gets, and whose
 * onClick returns without any effect.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class AssignmentDialogListener implements DialogInterface.OnClickListener {
    public AssignmentDialogListener(EditAssignment editAssignment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
