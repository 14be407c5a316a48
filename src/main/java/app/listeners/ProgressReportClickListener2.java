/*
 * The constructor ignores its ProgressReport argument and onClick does nothing, so pressing the
 * button only lets the dialog close as usual.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/*
 * dialog button listener that does nothing
*/
@SuppressWarnings("ALL")
public class ProgressReportClickListener2 implements DialogInterface.OnClickListener {

    public ProgressReportClickListener2(ProgressReport context) {
    }

    @Override
    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
    }
}
