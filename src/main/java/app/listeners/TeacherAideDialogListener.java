/*
 * Dialog button handler that receives a TeacherAidePro screen but stores nothing and does nothing
 * on click.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideDialogListener implements DialogInterface.OnClickListener {

    public TeacherAideDialogListener(TeacherAidePro teacherAidePro) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
