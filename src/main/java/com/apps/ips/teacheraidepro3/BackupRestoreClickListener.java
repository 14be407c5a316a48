/*
 * Handles a choice in the backup file list: the first entry opens a dialog for naming a new
 * backup, and any other entry rewrites that existing file in the app's UserBackup folder. After a
 * rewrite, the file name is stored on the activity and an upload task starts for each linked cloud
 * account. The local-save alert appears only when no account is linked. The activity supplies the
 * padding, scale, device type and account state that both paths read.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ClassDataDeleter;
import app.listeners.RestoreHideKeyboardListener;

public class BackupRestoreClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;
    /**
     * Indexed by the dialog item, so entry 0 lines up with the new-file choice and is never read
     * here.
     */
    public final String [] fileNames;

    public BackupRestoreClickListener(SettingsBackupRestore restore, String [] fileNames) {
        this.restore = restore;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick (DialogInterface dialog, int item){
        if (item == 0) { //new backup file
            AlertDialog.Builder alert = new AlertDialog.Builder(restore);

            LinearLayout layout = new LinearLayout(restore);
            int padding = restore.padding;
            // Horizontal padding is three times the vertical, e.g. a padding of 10 gives 30 on the
            // left and right and 10 on the top and bottom.
            layout.setPadding(3*padding, padding, 3*padding, padding);
            final EditText input = new EditText(restore);
            input.setHint(restore.getString(R.string.FileName));
            // Width in pixels scaled by the density factor, e.g. a scale of 2.0 gives 400.
            int width = (int) (200 * restore.scale);
            input.setWidth(width);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            layout.addView(input);

            InputMethodManager imm = (InputMethodManager) restore.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is forced open because the dialog's only control is the text box; the
            // cancel listener is handed the same box so it can hide the keyboard again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            alert.setTitle(restore.getString(R.string.EnterFileName));
            alert.setView(layout);

            alert.setPositiveButton(restore.getString(R.string.Save), new FileNameSaveListener(restore, input));

            alert.setNeutralButton(restore.getString(R.string.SaveAndEmail), new EmailBackupClickListener(restore, input));

            alert.setNegativeButton(restore.getString(R.string.Cancel), new RestoreHideKeyboardListener(restore, input));

            alert.show();
            input.requestFocus();
        }
        else { //overwrite the selected backup file
            ClassDataDeleter bm = new ClassDataDeleter();
            // The path is the app's external files folder, then UserBackup, then the chosen name;
            // the file is rewritten in place before any upload starts.
            String fileName = restore.getExternalFilesDir(null) + "/UserBackup/" + fileNames[item];
            bm.writeBackup(restore, fileName, restore.deviceType);
            boolean fileSaved = false;
            // Both services are checked independently, so with both linked both uploads start, and
            // each reads the backupFileName set just before it.
            if (restore.dropboxToken != null) {
                fileSaved = true;
                restore.backupFileName = fileNames[item];
                restore.new DropboxUserBackupUploadTask().execute("hi", null, null);
            }
            if (restore.mCredential.getSelectedAccount() != null) {
                fileSaved = true;
                restore.backupFileName = fileNames[item];
                restore.new DriveUserBackupUploadTask().execute("hi", null, null);
            }
            if (!fileSaved) {
                restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.FileHasBeenSaved));
            }
        }
    }
}
