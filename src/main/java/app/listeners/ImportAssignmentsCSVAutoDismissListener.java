/*
 * Dialog click handler with an empty body; a click triggers nothing beyond the dialog's own
 * handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;

public class ImportAssignmentsCSVAutoDismissListener implements DialogInterface.OnClickListener {


    public ImportAssignmentsCSVAutoDismissListener(ImportAssignmentsCSVAuto importAssignmentsCSVAuto) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
