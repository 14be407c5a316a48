/*
 * Hides the tips overlay on the at-risk students screen and clears tipsShown, so the flag matches
 * what is visible.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

public class HideBannerClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public HideBannerClickListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override 
    public void onClick(View v) {
        students.tipsOverlayLayout.setVisibility(View.GONE);
        students.tipsShown = false;
    }
}
