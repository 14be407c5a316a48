package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * OnClickListener for a dialog of the backup and restore settings screen
 * that does nothing when clicked.
 */
public class BackupRestoreDialogListener implements DialogInterface.OnClickListener {

    public BackupRestoreDialogListener(SettingsBackupRestore activity) {
    }

    /**
     * A click only dismisses the dialog, which AlertDialog does by default for its buttons.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
