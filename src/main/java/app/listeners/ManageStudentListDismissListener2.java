/*
 * A dialog button listener that does nothing on click; the ManageStudentList argument is accepted
 * and ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListDismissListener2 implements DialogInterface.OnClickListener {
    public ManageStudentListDismissListener2(ManageStudentList ignoredManageStudentList) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
