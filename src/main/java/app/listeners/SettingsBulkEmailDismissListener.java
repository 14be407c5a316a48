/*
 * A dialog button listener that does nothing; the SettingsBulkEmailOptions instance it receives is
 * not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class SettingsBulkEmailDismissListener implements DialogInterface.OnClickListener {
    public SettingsBulkEmailDismissListener(SettingsBulkEmailOptions ignoredSettingsBulkEmailOptions) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
