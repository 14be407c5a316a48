/*
 * Dialog button listener whose handler is empty; the backup screen passed to the constructor is
 * not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreNoOpListener implements DialogInterface.OnClickListener {
    public BackupRestoreNoOpListener(SettingsBackupRestore settingsBackupRestore) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
