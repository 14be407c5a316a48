/*
 * Saves a new backup under the name typed in the dialog, starts an upload for each linked cloud
 * account, shows the saved alert only when there is none, and closes the keyboard.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class FileNameSaveListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restore;
    public final EditText input;

    public FileNameSaveListener(SettingsBackupRestore restore, EditText input) {
        this.restore = restore;
        this.input = input;
    }

    @Override
    public void onClick (DialogInterface dialog, int item){
        // Characters not allowed in file names become dashes and ".txt" is added, e.g.
        // "Fall/Period 2" becomes "Fall-Period 2.txt".
        String fileName = input.getText().toString().replaceAll("[\\\\/?:\"*><|]","-") + ".txt";
        restore.openUserBackupFile(fileName);
        boolean fileSaved = false;
        // Cleared because this button only saves; the save-and-email choice has its own listener.
        restore.shareBackupFile = false;

        if (restore.dropboxToken != null) {
            fileSaved = true;
            restore.backupFileName = fileName;
            restore.new DropboxUserBackupUploadTask().execute("hi", null, null);
        }

        // Checked separately from the first service, so both uploads can start, and each reads the
        // backupFileName set just before it.
        if (restore.mCredential.getSelectedAccount() != null) {
            fileSaved = true;
            restore.backupFileName = fileName;
            restore.new DriveUserBackupUploadTask().execute("hi", null, null);
        }

        if (!fileSaved) {
            restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.BackupFileSaved));
        }

        InputMethodManager imm = (InputMethodManager) restore.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
