/*
 * Dialog button handler that receives an ImportAssignmentsCSVAuto screen but keeps no reference
 * and does nothing when clicked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;

public class ImportAssignmentsListener implements DialogInterface.OnClickListener {

    public ImportAssignmentsListener(ImportAssignmentsCSVAuto importAssignmentsCSVAuto) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
