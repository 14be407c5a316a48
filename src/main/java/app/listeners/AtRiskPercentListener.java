package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the count popup with the current gradePercentValueView under the "PercentInt" key.
 */
public class AtRiskPercentListener implements View.OnClickListener {
    public final AtRiskStudents students;
    public AtRiskPercentListener(AtRiskStudents students) {
        this.students = students;
    }
    @Override
    public void onClick(View view) {
        students.showCountPopup(students.gradePercentValueView, "PercentInt");
    }
}
