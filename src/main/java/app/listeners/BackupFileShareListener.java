/*
 * Shares one backup file through the system share sheet when an entry in a file list dialog is
 * tapped. The tapped index picks the file from the array given at construction. The file is
 * exposed as a FileProvider content URI, and a send intent carrying that URI, a subject and a body
 * holding the subject plus a timestamp is started from the settings screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupFileShareListener implements DialogInterface.OnClickListener {
    public final SettingsFolderStats folderStats;
    public final File[] files;
    public BackupFileShareListener(SettingsFolderStats folderStats, File[] files) {
        this.folderStats = folderStats;
        this.files = files;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int i = which;
        String subject = folderStats.getString(R.string.EmailAutobackupFileSubject);
        // The pattern gives the day without padding, the abbreviated month and the year, then
        // 12-hour time with an AM/PM marker, all in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm a", Locale.getDefault());
        String fileTimestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        subject = subject + "\n\n" + fileTimestamp;
        File fileNow = files[i];
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(folderStats, folderStats.getApplicationContext().getPackageName() + ".provider", fileNow);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, folderStats.getString(R.string.EmailAutobackupFileSubject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/plain");
        // Lets the app that receives the intent read the content URI without holding storage
        // permission itself.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        folderStats.startActivity(shareIntent);
    }
}
