package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the symbol popup with the current gradeAbsentValueView under the "missing2" key.
 */
public class AtRiskMissingListener implements View.OnClickListener {
    public final AtRiskStudents students;
    public AtRiskMissingListener(AtRiskStudents students) {
        this.students = students;
    }
    @Override
    public void onClick(View view) {
        students.showSymbolPopup(students.gradeAbsentValueView, "missing2");
    }
}
