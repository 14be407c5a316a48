/*
 * Deletes the rubric export files the user ticked, then recomputes the folder statistics and
 * rewrites the summary text.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Environment;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;

public class ClearFilesDialogListener implements DialogInterface.OnClickListener {
    public final SettingsFolderStats stats;
    public final String[] fileNames;

    public ClearFilesDialogListener(SettingsFolderStats stats, String[] fileNames) {
        this.stats = stats;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Files are looked up in IPS_SharedFolder/RubricScorerAssignments under the external
        // storage root. selectedFlags must be at least as long as fileNames.
        String root = Environment.getExternalStorageDirectory().toString();

        // selectedFlags and fileNames share the same index.
        for (int i = 0; i < fileNames.length; i++) {
            if (stats.selectedFlags[i]) {
                new File(root + "/IPS_SharedFolder/RubricScorerAssignments/" + fileNames[i]).delete();
            }
        }

        // Stats are recomputed after deletion so the file count and megabyte figure reflect only
        // the files left.
        stats.computeRubricStats();
        stats.rubricExportsText.setText(stats.rubricFileCount + " " + stats.getString(R.string.Files) + "     "
                + stats.formatMegabytes(stats.rubricSizeMb) + " MB");
    }
}
