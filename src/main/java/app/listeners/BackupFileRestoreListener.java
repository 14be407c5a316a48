/*
 * Handles a pick from a list of backup files. The tapped position indexes the same File array the
 * list was built from, so both must be in the same order. The file's settings are written back,
 * and then a confirmation is shown.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.File;

/**
 * Restores the settings from the file chosen in the device's SettingsBackup folder.
 */
public class BackupFileRestoreListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restore;
    public final File[] files;

    public BackupFileRestoreListener(SettingsBackupRestore restore, File[] files) {
        this.restore = restore;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The restore finishes before the alert is built, so the alert appears only after the
        // stored settings have been updated.
        new BackupSettingsWriter().restoreSettings(files[which].getPath(), restore);
        restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.SettingsUpdated));
    }
}
