/*
 * Click handler that closes the bottom sheet dialog it was given; the activity argument is not
 * stored.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissDialogListener implements View.OnClickListener {
    private final BottomSheetDialog dialog;

    public DismissDialogListener(ManageStudentList activity, BottomSheetDialog personalStudentInfoDialog) {
        this.dialog = personalStudentInfoDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
