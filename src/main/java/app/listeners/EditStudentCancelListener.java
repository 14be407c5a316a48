/*
 * Dialog button handler that takes an EditStudent screen but keeps nothing and has no effect when
 * clicked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentCancelListener implements DialogInterface.OnClickListener {

    public EditStudentCancelListener(EditStudent editStudent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
