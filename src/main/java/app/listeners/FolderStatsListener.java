/*
 * Dialog click listener whose constructor and click handler both have empty bodies, so a click
 * changes no state.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsListener implements DialogInterface.OnClickListener {

    public FolderStatsListener(SettingsFolderStats stats) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
