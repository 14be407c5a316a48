package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Syncs with every linked service: Dropbox when a token is set, Drive when an account is selected.
 * Both can run.
 */
public class ConfirmSyncListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore backupRestore;

    public ConfirmSyncListener(SettingsBackupRestore backupRestore) {
        this.backupRestore = backupRestore;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (backupRestore.dropboxToken != null) {

            backupRestore.new DropboxSyncTask().execute("hi", null, null);
        }

        if (backupRestore.googleCredential.getSelectedAccount() != null) {

            backupRestore.new DriveSyncTask().execute("hi", null, null);
        }
    }
}
