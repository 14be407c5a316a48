package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Hides the popup panel and clears tipsOverlayShown, so the flag matches what is on screen.
 */
public class HidePanelClickListener implements View.OnClickListener {
    public final TeacherAidePro teacherAide;
    public HidePanelClickListener(TeacherAidePro teacherAide) {
        this.teacherAide = teacherAide;
    }
    @Override
    public void onClick(View view) {
        teacherAide.tipsOverlay.setVisibility(View.GONE);
        teacherAide.tipsOverlayShown = false;
    }
}
