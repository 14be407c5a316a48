package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Uploads the student photos to every linked service: Dropbox when a token is set, Drive when an
 * account is selected. With both linked, both tasks start.
 */
public class ConfirmPhotoBackupListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore backupRestore;

    public ConfirmPhotoBackupListener(SettingsBackupRestore backupRestore) {
        this.backupRestore = backupRestore;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (backupRestore.dropboxToken != null) {

            backupRestore.new DropboxPhotoUploadTask().execute("hi", null, null);
        }

        if (backupRestore.mCredential.getSelectedAccount() != null) {

            backupRestore.new DrivePhotoUploadTask().execute("hi", null, null);
        }
    }
}
