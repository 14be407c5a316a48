/*
 * Maps the picked backup destination label to a fixed key and opens the backup options for that
 * destination.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupDestinationListener implements DialogInterface.OnClickListener {
    public final String[] options;
    public final SettingsBackupRestore restore;

    public BackupDestinationListener(SettingsBackupRestore restore, String[] options) {
        this.restore = restore;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Labels are compared with localized strings, but showBackupOptions receives the
        // untranslated key. The three checks are independent, and a label matching none of them
        // does nothing.
        if (options[which].equals(restore.getString(R.string.Device))) {
            restore.showBackupOptions("Device");
        }
        if (options[which].equals(restore.getString(R.string.Dropbox))) {
            restore.showBackupOptions("Dropbox");
        }
        if (options[which].equals(restore.getString(R.string.Drive))) {
            restore.showBackupOptions("Drive");
        }
    }
}
