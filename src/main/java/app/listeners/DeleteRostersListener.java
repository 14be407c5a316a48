/*
 * Dialog click handler that deletes the roster files the user ticked from the shared rosters
 * folder on external storage. It then recounts the folder and shows the new file count and size in
 * megabytes.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;


public class DeleteRostersListener implements DialogInterface.OnClickListener {
    private final SettingsFolderStats stats;
    private final String[] fileNames;

    public DeleteRostersListener(SettingsFolderStats activity, String[] fileNames) {
        this.stats = activity;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        File file;
        String exDir = Environment.getExternalStorageDirectory().toString();
        // selectedFlags and fileNames are indexed in parallel.
        for (int i = 0; i < fileNames.length; i++) {
            if (stats.selectedFlags[i]) {
                file = new File(new StringBuilder().append(exDir).append("/IPS_SharedFolder/Rosters/").append(fileNames[i]).toString());
                // selectedFlags needs at least as many entries as fileNames. The delete result is
                // not checked, so a file that cannot be removed is simply counted again below.
                file.delete();
            }
        }
        stats.computeRosterStats();
        stats.sharedClassListsText.setText(stats.rosterFileCount + " " + stats.getString(R.string.Files) + "     " + stats.formatMegabytes(stats.rosterSizeMb) + " MB");
    }
}
