/*
 * Dialog click handler whose constructor keeps nothing from the SettingsFolderStats it gets, and
 * whose onClick returns without any effect.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsDialogListener implements DialogInterface.OnClickListener {

    public FolderStatsDialogListener(SettingsFolderStats settingsFolderStats) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
