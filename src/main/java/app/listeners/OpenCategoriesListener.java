/*
 * Opens the categories-and-weighting screen from an edit-assignment dialog button. The
 * EditAssignment activity's current year, marking period, period, scale and device type are passed
 * as extras, so the new screen starts in the same context.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.EditAssignment;

public class OpenCategoriesListener implements DialogInterface.OnClickListener {
    public final EditAssignment assignment;

    public OpenCategoriesListener(EditAssignment _assignment) {
        assignment = _assignment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(assignment, CategoriesAndWeightingNew.class);
        intent.putExtra("currentYear", assignment.currentYear);
        intent.putExtra("currentMP", assignment.currentMarkingPeriod);
        intent.putExtra("currentPeriod", assignment.currentPeriod);
        intent.putExtra("scale", assignment.scale);
        intent.putExtra("deviceType", assignment.deviceType);
        assignment.startActivity(intent);
    }
}
