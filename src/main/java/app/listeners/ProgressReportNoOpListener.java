/*
 * Dialog click listener that does nothing; the progress report given to the constructor is
 * dropped.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportNoOpListener implements DialogInterface.OnClickListener {
    public ProgressReportNoOpListener(ProgressReport progressReport) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
