/*
 * Supplies the progress report screen with a dialog click handler that ignores its activity
 * argument.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

// Listener whose click does nothing.
public class ProgressReportCancelListener2 implements DialogInterface.OnClickListener {
    public ProgressReportCancelListener2(ProgressReport activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
