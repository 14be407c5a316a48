package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Restores the student photos from every linked service: Dropbox when a token is set, Drive when
 * an account is selected. Both can run.
 */
public class ConfirmPhotoRestoreListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore backupRestore;

    public ConfirmPhotoRestoreListener(SettingsBackupRestore backupRestore) {
        this.backupRestore = backupRestore;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (backupRestore.dropboxToken != null) {

            backupRestore.new DropboxPhotoRestoreTask().execute("hi", null, null);
        }

        if (backupRestore.mCredential.getSelectedAccount() != null) {

            backupRestore.new DrivePhotoRestoreTask().execute("hi", null, null);
        }
    }
}
