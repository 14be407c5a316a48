/*
 * Dismisses the given bottom sheet dialog when a view is tapped; the student-list screen passed in
 * is not stored.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetDismissListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;

    public BottomSheetDismissListener(ManageStudentList manageStudentList, BottomSheetDialog bottomSheetDialog) {
        dialog = bottomSheetDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
