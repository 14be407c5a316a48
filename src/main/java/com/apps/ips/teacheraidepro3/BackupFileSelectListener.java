package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Selects a Drive file by list position and starts DriveSettingsDownloadTask.
 */
public class BackupFileSelectListener implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore restore;

    public BackupFileSelectListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex)
    {
        String selectedFileName = this.restore.driveFileNames[itemIndex];
        // driveFileIds must be parallel to driveFileNames, since itemIndex indexes both. The task
        // reads the id only from this field.
        this.restore.driveSelectedFileId = this.restore.driveFileIds[itemIndex];

        // Do download based on file Id of selected file name
        this.restore.new DriveSettingsDownloadTask().execute(
                "hi",   // dummy
                null,
                null
        );
    }
}
