/*
 * A dialog button listener whose click does nothing; the ProgressReport passed in is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportDismissListener3 implements DialogInterface.OnClickListener {
    public ProgressReportDismissListener3(ProgressReport ignoredProgressReport) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
