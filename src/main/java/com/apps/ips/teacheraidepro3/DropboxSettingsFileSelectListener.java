/*
 * Handles a tap in the Dropbox settings list. itemIndex, the row position in the dialog's list, is
 * written to dropboxSelectedIndex before DropboxSettingsDownloadTask is created, so the index is
 * set by the time that task starts.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

/**
 * Stores the chosen position and starts DropboxSettingsDownloadTask.
 */
public class DropboxSettingsFileSelectListener implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore restore;

    public DropboxSettingsFileSelectListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex)
    {
        this.restore.dropboxSelectedIndex = itemIndex;
        this.restore.new DropboxSettingsDownloadTask().execute(
                "hi",   // dummy
                null,
                null
        );
    }
}
