/*
 * Bottom-sheet button handler that opens the delete dialog for the student at a fixed list
 * position, then closes the sheet.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DeleteStudentClickListener implements View.OnClickListener {
    /**
     * Index into the student list, fixed when the sheet is built.
     */
    public final int position;
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public DeleteStudentClickListener(ManageStudentList list, int position, BottomSheetDialog dialog) {
        this.list = list;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The master-list delete runs before the sheet is dismissed.
        list.showDeleteDialog(position);
        dialog.dismiss();
    }
}
