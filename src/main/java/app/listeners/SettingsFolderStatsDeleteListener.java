/*
 * Each ticked name is joined to the UserBackup directory path and its file deleted; the activity
 * then recomputes its backup count and size, and the label is rebuilt from those fields.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;

/**
 * Deletes the user backup files ticked in the dialog, then refreshes the file count and size label.
 */
public class SettingsFolderStatsDeleteListener implements DialogInterface.OnClickListener {
    private final SettingsFolderStats stats;
    private final String[] fileNames;

    public SettingsFolderStatsDeleteListener(SettingsFolderStats activity, String[] fileNames) {
        this.stats = activity;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String dirName = ExternalDirUtil.appendExternalDir(stats, null, new StringBuilder(), "/UserBackup/");
        for (int i = 0; i < fileNames.length; i++) {
            // selectedFlags is matched to fileNames by position, so it needs at least
            // fileNames.length entries.
            if (stats.selectedFlags[i]) {
                new File(dirName + fileNames[i]).delete();
            }
        }
        // Recounting runs after every delete, so the label shows only what remains.
        stats.computeUserBackupStats();
        stats.userBackupText.setText(stats.userBackupCount + " " + stats.getString(R.string.Files) + "     " + stats.formatMegabytes(stats.userBackupSizeMb) + " MB");
    }
}
