/*
 * Dialog button listener with an empty body; the restore screen passed to the constructor is not
 * stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class RestoreNoOpListener implements DialogInterface.OnClickListener {
    public RestoreNoOpListener(SettingsBackupRestore settingsBackupRestore) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
