/*
 * Click handler that hides the tablet's tip overlay with GONE, so it takes no layout space, and
 * clears tipShown so the flag matches the hidden overlay.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

public class HideOverlayListener implements View.OnClickListener {
    private final ViewStudentTablet tablet;

    public HideOverlayListener(ViewStudentTablet tablet) {
        this.tablet = tablet;
    }

    @Override public void onClick(View view) {
        tablet.tipOverlay.setVisibility(View.GONE);
        tablet.tipShown = false;
    }
}
