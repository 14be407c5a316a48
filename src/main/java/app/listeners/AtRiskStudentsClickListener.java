/*
 * Opens the at-risk students' symbol popup for the missing-symbol view, passing the key
 * "missing1", whenever the attached view is clicked.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

public class AtRiskStudentsClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public AtRiskStudentsClickListener(AtRiskStudents atRiskStudents) {
        this.students = atRiskStudents;
    }

    @Override
    public void onClick(View v) {
        AtRiskStudents atRisk = students;
        atRisk.showSymbolPopup(atRisk.missingSymbolView, "missing1");
    }
}
