/*
 * Dialog click handler whose constructor keeps nothing from the SettingsTermNames it gets, and
 * whose onClick returns without any effect.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNamesDialogListener implements DialogInterface.OnClickListener {

    public TermNamesDialogListener(SettingsTermNames settingsTermNames) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
