/*
 * Implements EditAssignment.Listener, holding its EditAssignment and a pending flag that starts
 * false.
 */
package com.apps.ips.teacheraidepro3;

public class EditAssignmentListener implements EditAssignment.Listener {

    public final EditAssignment assignment;
    public boolean pending;

    public EditAssignmentListener(EditAssignment assignment) {
        this.assignment = assignment;
        pending = false;
    }
}
