/*
 * Click listener that does nothing: the constructor ignores its activity and onClick is empty, so
 * a button using it adds no action.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class EmptyAssignmentDialogListener implements DialogInterface.OnClickListener {
    public EmptyAssignmentDialogListener(EditAssignment activity) {

    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
    }
}
