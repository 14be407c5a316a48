/*
 * Dialog click handler with an empty body; clicking does nothing beyond what the dialog itself
 * does.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportDismissListener implements DialogInterface.OnClickListener {

    public ProgressReportDismissListener(ProgressReport progressReport) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
