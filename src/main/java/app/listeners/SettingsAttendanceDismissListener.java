/*
 * Dialog click handler with an empty body, so a click does nothing beyond the dialog's own
 * handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class SettingsAttendanceDismissListener implements DialogInterface.OnClickListener {

    public SettingsAttendanceDismissListener(SettingsAttendance settingsAttendance) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
