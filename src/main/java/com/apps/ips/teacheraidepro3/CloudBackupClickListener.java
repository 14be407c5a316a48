package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

import app.listeners.ClassDataDeleter;
import app.listeners.BackupSettingsWriter;
import app.listeners.ExternalFilePathBuilder;

/**
 * Writes backup data and settings into CloudBackup, then starts a sync for each connected service.
 */
public class CloudBackupClickListener implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore restore;

    public CloudBackupClickListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    /**
     * itemIndex is not used, so every item starts the same backup.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex)
    {
        // Write backup data to CloudBackup folder
        ClassDataDeleter backupManager = new ClassDataDeleter();
        StringBuilder settingsPathBuilder = new StringBuilder();
        final String dataFilePath = ExternalFilePathBuilder.buildFilePath(
                this.restore,
                null,
                settingsPathBuilder,
                "/CloudBackup/BackupDataForCloudSync.txt"
        );
        backupManager.writeBackup(this.restore, dataFilePath, this.restore.deviceType);
        // Write settings data to CloudBackup folder
        BackupSettingsWriter settingsWriter = new BackupSettingsWriter();
        StringBuilder backupPathBuilder = new StringBuilder();
        final String settingsFilePath = ExternalFilePathBuilder.buildFilePath(
                this.restore,
                null,
                backupPathBuilder,
                "/CloudBackup/BackupSettingsForCloudSync.txt"
        );
        // Both files are written on this thread before either sync task starts. When Dropbox and
        // Drive are both connected, both syncs run.
        settingsWriter.writeSettings(this.restore, settingsFilePath, this.restore.deviceType);

        // check if Dropbox is connected, if so then do Dropbox operation
        if (this.restore.dropboxToken != null) {
            // Do backup sync operation
            this.restore.new DropboxSyncToTask().execute(
                    "hi",   // dummy
                    null,
                    null
            );
        }

        // check if Google Drive is connected, if so then do Drive operation
        if (this.restore.mCredential.getSelectedAccount() != null) {
            // Do backup sync operation
            this.restore.new DriveSyncToTask().execute(
                    "hi",   // dummy
                    null,
                    null
            );
        }
    }
}
