/*
 * Dialog click handler whose body is empty, so a click does nothing beyond the dialog's own
 * handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListDismissListener implements DialogInterface.OnClickListener {

    public ManageStudentListDismissListener(ManageStudentList manageStudentList) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
