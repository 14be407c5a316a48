/*
 * Click listener for a SettingsQuickNotes dialog that does nothing when pressed; its constructor
 * accepts the activity but keeps no reference to it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsQuickNotes;

public class SettingsQuickNotesNoOpListener implements DialogInterface.OnClickListener {
    public SettingsQuickNotesNoOpListener(SettingsQuickNotes settingsQuickNotes) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
