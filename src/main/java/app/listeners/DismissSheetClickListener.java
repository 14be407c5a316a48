/*
 * Closes the given bottom sheet dialog when a view is clicked; the student list screen passed to
 * the constructor is not kept.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissSheetClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public DismissSheetClickListener(ManageStudentList manageStudentList, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
