/*
 * Handles the confirm button of the backup-name dialog. The typed name becomes a file name and is
 * passed to openUserBackupFile. The backup is then uploaded to each connected cloud service, with
 * Dropbox and Google Drive checked in turn. Only when neither service is connected is the
 * UserBackup file shared through an ACTION_SEND intent with a FileProvider content URI. The soft
 * keyboard is hidden at the end in every case.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.File;

public class EmailBackupClickListener implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore restore;
    public final EditText emailField;

    public EmailBackupClickListener(SettingsBackupRestore restore, EditText emailField) {
        this.restore = restore;
        this.emailField = emailField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex) {
        // Set by either upload branch. It stays false only when neither service is connected,
        // which selects the share path.
        boolean uploadPerformed = false;
        // ".txt" is always appended to the typed text, after characters not allowed in file names are replaced.
        String fileName = this.emailField.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "-") + ".txt";
        // For example, typing "Term: 1/2" gives "Term- 1-2.txt". That name is used for the local
        // file and for both uploads.
        this.restore.openUserBackupFile(fileName);
        this.restore.shareBackupFile = true;

        // check for Dropbox upload
        if (this.restore.dropboxToken != null) {
            uploadPerformed = true;
            // backupFileName is set before each task is created, so the task sees the sanitized
            // name. If both services are connected, both uploads start.
            this.restore.backupFileName = fileName;
            this.restore.new DropboxUserBackupUploadTask().execute(
                    "hi",
                    null,
                    null
            );
        }
        // next check for upload to Google Drive
        if (this.restore.mCredential.getSelectedAccount() != null) {
            uploadPerformed = true;
            this.restore.backupFileName = fileName;
            this.restore.new DriveUserBackupUploadTask().execute(
                    "hi",
                    null,
                    null
            );
        }

        // no cloud upload, so share the backup file through another app
        if (!uploadPerformed) {
            StringBuilder emailPath = new StringBuilder();
            emailPath.append(this.restore.getExternalFilesDir(null));
            emailPath.append("/UserBackup/");
            emailPath.append(fileName);
            // The path is getExternalFilesDir(null) plus "/UserBackup/" plus the same sanitized
            // name passed to openUserBackupFile.
            final File emailFile = new File(emailPath.toString());

            // Create Content Uri and share the backup file using an email or other app
            Context context = this.restore;
            String providerName = this.restore.getApplicationContext().getPackageName() + ".provider";
            // getUriForFile throws IllegalArgumentException if the file's folder isn't covered by
            // the provider's configured paths. The authority built here must match the provider
            // declared for the app.
            Uri contentUri = FileProvider.getUriForFile(context, providerName, emailFile);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.restore.getString(R.string.BackupFileEmailSubject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, this.restore.getString(R.string.BackupFileEmailMessage));
            emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            emailIntent.setType("text/plain");
            // The read-URI grant lets the receiving app open the content URI. setFlags replaces
            // any flags set earlier on the intent.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // startActivity throws ActivityNotFoundException if no installed app handles
            // ACTION_SEND for text/plain.
            this.restore.startActivity(emailIntent);
        }

        // dismiss keyboard
        InputMethodManager keyboard = (InputMethodManager) this.restore.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(this.emailField.getWindowToken(), 0);
    }
}
