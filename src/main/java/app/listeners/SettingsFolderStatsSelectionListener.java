/*
 * Records each tick or untick in a multi-choice dialog into stats.selectedFlags at the item's
 * position. The flags array must therefore be at least as long as the dialog's item list.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class SettingsFolderStatsSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

    public final SettingsFolderStats stats;

    public SettingsFolderStatsSelectionListener(SettingsFolderStats stats) {
        this.stats = stats;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
        if (b) {
            stats.selectedFlags[i] = true;
        } else {
            stats.selectedFlags[i] = false;
        }
    }
}
