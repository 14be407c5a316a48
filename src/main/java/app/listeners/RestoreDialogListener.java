/*
 * Takes the backup and restore settings screen in its constructor but stores nothing, and any
 * dialog button click runs no code.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class RestoreDialogListener implements DialogInterface.OnClickListener {

    public RestoreDialogListener(SettingsBackupRestore settingsBackupRestore) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
