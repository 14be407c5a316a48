package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Selects a Drive backup by list position and starts DriveBackupDownloadTask.
 */
public class CloudFileSelectListener implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore restore;

    public CloudFileSelectListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, final int itemIndex)
    {
        // driveFileNames and driveFileIds are parallel arrays, and itemIndex selects from both.
        String selectedFileName = this.restore.driveFileNames[itemIndex];
        this.restore.driveSelectedFileId = this.restore.driveFileIds[itemIndex];  // sets file Id

        // Do download based on file Id of selected file name
        this.restore.new DriveBackupDownloadTask().execute(
                "hi",   // dummy
                null,
                null
        );
    }
}
