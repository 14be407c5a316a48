/*
 * Dialog button handler that takes a ManageStudentList screen but stores nothing and does nothing
 * when clicked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentCancelListener implements DialogInterface.OnClickListener {

    public ManageStudentCancelListener(ManageStudentList manageStudentList) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
