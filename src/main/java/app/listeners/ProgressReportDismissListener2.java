/*
 * A dialog button handler whose click does nothing; the constructor ignores its argument, so
 * pressing the button only closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportDismissListener2 implements DialogInterface.OnClickListener {
    public ProgressReportDismissListener2(ProgressReport report) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
