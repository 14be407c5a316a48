/*
 * Cancel listener for a progress report dialog whose handler is empty; the report argument is not
 * stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public ProgressCancelListener(ProgressReport progressReport) {
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
