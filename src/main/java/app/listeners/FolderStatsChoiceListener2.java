/*
 * Copies each checkbox change in a multi-choice dialog into the stats screen's selectedFlags at
 * the same index, so the array follows the dialog's checked state.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {

    public final SettingsFolderStats stats;

    public FolderStatsChoiceListener2(SettingsFolderStats settingsFolderStats) {
        stats = settingsFolderStats;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            stats.selectedFlags[which] = true;
        } else {
            stats.selectedFlags[which] = false;
        }
    }
}
