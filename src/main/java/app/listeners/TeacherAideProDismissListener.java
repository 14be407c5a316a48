/*
 * Dialog click handler with an empty body; a click has no effect beyond the dialog's own handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProDismissListener implements DialogInterface.OnClickListener {

    public TeacherAideProDismissListener(TeacherAidePro teacherAidePro) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
