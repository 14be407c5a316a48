package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/*
 * closes the bottom sheet dialog and hands the auto backup files choice to the settings screen
*/
public class DeleteAutoBackupsListener implements View.OnClickListener {

    private final BottomSheetDialog dialog;
    private final SettingsFolderStats context;

    public DeleteAutoBackupsListener(SettingsFolderStats context, BottomSheetDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The sheet closes first. The "autobackupFiles" key is passed unchanged, so confirmDelete
        // decides what it deletes.
        dialog.dismiss();
        context.confirmDelete("autobackupFiles");
    }
}
