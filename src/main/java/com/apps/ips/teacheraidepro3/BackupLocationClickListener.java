/*
 * Handles a tap in the restore-location list by comparing the chosen folder name with three
 * resource strings. A device match lists the local SettingsBackup files in a new dialog. A Dropbox
 * or Drive match starts the matching list task on the SettingsBackupRestore activity. folderNames
 * must hold the dialog's items in the same order, because itemIndex indexes it.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.listeners.BackupFileRestoreListener;

import java.io.File;

public class BackupLocationClickListener implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore restore;
    public final String[] folderNames;

    public BackupLocationClickListener(SettingsBackupRestore restore, String[] folderNames) {
        this.restore = restore;
        this.folderNames = folderNames;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex)
    {
        // Restore settings from a file in folder SettingsBackup
        if (this.folderNames[itemIndex].equals(this.restore.getString(R.string.DeviceBackupFolder))) {
            SettingsBackupRestore restore = this.restore;
            // listFiles returns null when the folder is missing or can't be read, and an empty
            // array when it has no entries. Both cases end in the NoFilesPresent alert.
            File[] settingsFiles = new File(restore.getExternalFilesDir(null) + "/SettingsBackup").listFiles();
            if (settingsFiles != null) {
                int fileCount = settingsFiles.length;
                if (fileCount > 0) {
                    String[] fileNames = new String[fileCount];
                    // fileNames keeps the order of settingsFiles, so a position in the name list
                    // matches the File at that position in the array given to
                    // BackupFileRestoreListener.
                    for (int fileIter = 0; fileIter < settingsFiles.length; fileIter++) {
                        fileNames[fileIter] = settingsFiles[fileIter].getName();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(restore);
                    builder.setTitle(restore.getString(R.string.SelectSettingsFileToRestore));
                    builder.setItems(fileNames, new BackupFileRestoreListener(restore, settingsFiles));
                    builder.create().show();
                } else {
                    restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.NoFilesPresent));
                }
            } else {
                restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.NoFilesPresent));
            }
        }

        // Backup from Dropbox
        if (this.folderNames[itemIndex].equals(this.restore.getString(R.string.DropboxBackupFolder))) {
            // Each branch is a separate if rather than an else-if, so a name equal to more than
            // one resource string starts every matching action.
            this.restore.new DropboxSettingsListTask().execute(
                    "hi",   // dummy
                    null,
                    null
            );
        }

        // Backup from Google Drive
        if (this.folderNames[itemIndex].equals(this.restore.getString(R.string.DriveBackupFolder))) {
            this.restore.new DriveSettingsListTask().execute(
                    "hi",   // dummy
                    null,
                    null
            );
        }
    }
}
