/*
 * Turns a choice in the photo cleanup list into a delete confirmation. Item 0 asks about all
 * photos, item 1 about unused ones, and any other index does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class PhotoCleanupClickListener implements DialogInterface.OnClickListener {
    public final SettingsFolderStats folderStats;
    public PhotoCleanupClickListener(SettingsFolderStats folderStats) {
        this.folderStats = folderStats;
    }
    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (item == 0) { folderStats.confirmDelete("allPhotos"); }
        if (item == 1) { folderStats.confirmDelete("unusedPhotos"); }
    }
}
