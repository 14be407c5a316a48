/*
 * Dialog click handler whose constructor and onClick are both empty, so a click runs no code of
 * its own.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportClickListener implements DialogInterface.OnClickListener {

    public ProgressReportClickListener(ProgressReport context) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
