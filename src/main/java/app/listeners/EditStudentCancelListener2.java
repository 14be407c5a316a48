/*
 * Dialog click listener whose handler is empty; the student editor passed to the constructor is
 * not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentCancelListener2 implements DialogInterface.OnClickListener {
    public EditStudentCancelListener2(EditStudent editStudent) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
