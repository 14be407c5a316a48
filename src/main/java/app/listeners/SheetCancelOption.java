package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Closes the auto backup bottom sheet; the screen argument is not used.
 */
public class SheetCancelOption implements View.OnClickListener {
    private final BottomSheetDialog dialog;

    public SheetCancelOption(SettingsFolderStats context, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
