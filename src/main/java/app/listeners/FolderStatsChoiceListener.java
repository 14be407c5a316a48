/*
 * Keeps the stats screen's selectedFlags array in step with a multi-choice dialog: each tick or
 * untick sets the flag at the clicked position to the new checked state.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final SettingsFolderStats stats;

    public FolderStatsChoiceListener(SettingsFolderStats _stats) {
        stats = _stats;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if(isChecked) {
            stats.selectedFlags[which] = true;
        }
        else {
            stats.selectedFlags[which] = false;
        }
    }
}
