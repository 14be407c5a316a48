/*
 * Click listener that does nothing: the constructor ignores its activity and onClick is empty, so
 * a button using it adds no action of its own.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class EmptyFolderStatsDialogListener implements DialogInterface.OnClickListener {
    public EmptyFolderStatsDialogListener(SettingsFolderStats activity) {

    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
    }
}
