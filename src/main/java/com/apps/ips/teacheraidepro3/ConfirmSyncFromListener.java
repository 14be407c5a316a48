package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Syncs this year's data and settings from every linked service: Dropbox when a token is set,
 * Drive when an account is selected. Both can run.
 */
public class ConfirmSyncFromListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore backupRestore;

    public ConfirmSyncFromListener(SettingsBackupRestore backupRestore) {
        this.backupRestore = backupRestore;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (backupRestore.dropboxToken != null) {

            backupRestore.new DropboxSyncFromTask().execute("hi", null, null);
        }

        if (backupRestore.mCredential.getSelectedAccount() != null) {

            backupRestore.new DriveSyncFromTask().execute("hi", null, null);
        }
    }
}
