/*
 * Dialog click handler with an empty body, so clicking does nothing beyond the dialog's own
 * handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

public class ViewStudentTabletDismissListener implements DialogInterface.OnClickListener {

    public ViewStudentTabletDismissListener(ViewStudentTablet viewStudentTablet) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
