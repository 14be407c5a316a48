/*
 * A tap handler for the at-risk students screen; it keeps no state of its own and passes each tap
 * on to that screen's showCountPopup.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the count popup on missingAssignmentsValue under the "AssignmentMissingInt" key.
 */
public class AtRiskCountListener implements View.OnClickListener {
    public final AtRiskStudents students;
    public AtRiskCountListener(AtRiskStudents students) {
        this.students = students;
    }
    @Override
    public void onClick(View view) {
        // missingAssignmentsValue is read when the tap happens, so any change made to it after
        // construction is still seen.
        students.showCountPopup(students.missingAssignmentsValue, "AssignmentMissingInt");
    }
}
