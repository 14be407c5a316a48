/*
 * Turns a dialog pick into an assignment index counted from the end, then redraws the main view;
 * with assignmentCount2 of 5, pick 0 selects 4 and pick 4 selects 0.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProChoiceListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro teacherAide;

    public TeacherAideProChoiceListener(TeacherAidePro teacherAidePro) {
        this.teacherAide = teacherAidePro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        teacherAide.selectedAssignmentIndex = (teacherAide.assignmentCount2 - 1) - which;
        teacherAide.refreshView();
    }
}
