package app.listeners;

import androidx.core.app.ActivityCompat;
import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;


public class PermissionRetryListener implements DialogInterface.OnClickListener {

    public final EditStudent student;
    public final String name;
    public final int index;


    public PermissionRetryListener(EditStudent editStudent, String targetName, int position) {
        student = editStudent;
        name = targetName;
        index = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Requests only the one permission named at construction, passing index as the third
        // argument.
        ActivityCompat.requestPermissions(student, new String[] {name}, index);
    }
}
