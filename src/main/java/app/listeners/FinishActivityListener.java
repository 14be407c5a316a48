/*
 * Closes the EditStudent activity handed to the constructor when the dialog button is pressed, by
 * calling finish on it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class FinishActivityListener implements DialogInterface.OnClickListener {
    public final EditStudent student;
    public FinishActivityListener(EditStudent student){this.student = student;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.student.finish();
    }
}
