/*
 * Takes a progress report in its constructor but keeps no reference to it; cancelling the dialog
 * runs no code.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportCancelListener implements DialogInterface.OnCancelListener {

    public ProgressReportCancelListener(ProgressReport report) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
