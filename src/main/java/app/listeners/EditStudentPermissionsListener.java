/*
 * From a dialog button, sends the user to the system app-details settings screen for this app's
 * own package, then shows a toast telling them to tap the permissions entry.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class EditStudentPermissionsListener implements DialogInterface.OnClickListener {
    private final EditStudent student;

    public EditStudentPermissionsListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", student.getPackageName(), null));
        // The NEW_TASK flag starts the settings screen as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        student.startActivity(intent);

        EditStudent.showToast(student, student.getString(R.string.TapOnPermissonsBox));
    }
}
