/*
 * Runs the import of the master list at the stored index in ManageStudentList, then closes the
 * bottom sheet that offered it.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/*
 * listens for an item in a bottom sheet options dialog
*/
public class StudentDialogClickListener implements View.OnClickListener {

    private final ManageStudentList manageStudentList;
    private final int index;
    private final BottomSheetDialog dialog;

    public StudentDialogClickListener(ManageStudentList context, int index, BottomSheetDialog dialog) {
        this.manageStudentList = context;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The index was fixed when the listener was built and is passed through unchanged.
        manageStudentList.importMasterList(index);
        dialog.dismiss();//close the options dialog
    }
}
