/*
 * Writes each multi-choice checkbox change into the boolean array passed in, by position; the
 * array is held by reference, so the caller sees each change at once.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public ProgressReportChoiceListener(ProgressReport progressReport, boolean[] checkedReport) {
        checked = checkedReport;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }
}
