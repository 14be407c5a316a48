/*
 * A retry button handler that asks the student edit screen again for one runtime permission. The
 * result arrives in that activity's permission callback, tagged with requestCode.
 */
package app.listeners;

import androidx.core.app.ActivityCompat;
import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;


public class PermissionRetryListener implements DialogInterface.OnClickListener {

    public final EditStudent student;
    public final String permission;
    public final int requestCode;


    /**
     * The requestCode is what lets the callback tell this retry apart from other requests.
     */
    public PermissionRetryListener(EditStudent editStudent, String permission, int requestCode) {
        student = editStudent;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Requests only the one permission named at construction, passing requestCode as the third
        // argument.
        ActivityCompat.requestPermissions(student, new String[] {permission}, requestCode);
    }
}
