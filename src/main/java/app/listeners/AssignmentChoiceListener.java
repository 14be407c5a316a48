/*
 * Copies each tick or untick from a multi-choice dialog into the parent EditAssignment's
 * copySelected array, at the clicked item's index, so the array follows what the dialog shows.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class AssignmentChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final EditAssignment assignment;

    public AssignmentChoiceListener(EditAssignment parent) {
        this.assignment = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            assignment.copySelected[which] = true;
        } else {
            assignment.copySelected[which] = false;
        }
    }
}
