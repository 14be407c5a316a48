/*
 * Dialog button handler that takes a SettingsAdvisors screen but keeps no reference to it and does
 * nothing when clicked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

public class AdvisorsCancelListener implements DialogInterface.OnClickListener {

    public AdvisorsCancelListener(SettingsAdvisors advisors) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
