/*
 * Click handler bound to a SettingsAdvisors screen: each click sets that screen's help layout to
 * GONE, which removes it from both view and layout.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

import java.util.Objects;

public class AdvisorsClickListener implements View.OnClickListener {

    public final SettingsAdvisors advisors;

    public AdvisorsClickListener(SettingsAdvisors settingsAdvisors) {
        advisors = settingsAdvisors;
    }

    @Override
    public void onClick(View view) {
        advisors.helpLayout.setVisibility(View.GONE);
        Objects.requireNonNull(advisors);

    }
}
