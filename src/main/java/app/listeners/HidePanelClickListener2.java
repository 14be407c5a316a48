/*
 * Hides the tips panel on the backup and restore screen and records that the tips are no longer
 * shown.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class HidePanelClickListener2 implements View.OnClickListener
{
    public final SettingsBackupRestore activity;

    public HidePanelClickListener2(SettingsBackupRestore activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.tipsLayout.setVisibility(View.GONE);
        activity.tipsShown = false;
    }
}
