package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/*
 * listens for choosing either the user backups or the automatic backups folder
*/
@SuppressWarnings("ALL")
public class BackupChoiceListener implements DialogInterface.OnClickListener {

    private final SettingsBackupRestore context;

    @SuppressWarnings("ConstantConditions")
    public BackupChoiceListener(SettingsBackupRestore context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Positions 0 and 1 must match the order of the dialog items; any other position does
        // nothing.
        if (i == 0) {//first choice: user backups
            context.showDeleteFileDialog("UserBackup");
        }
        if (i == 1) {//second choice: automatic backups
            context.showDeleteFileDialog("AutoBackup");
        }
    }
}
