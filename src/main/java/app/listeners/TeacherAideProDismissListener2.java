/*
 * Dialog click listener with an empty body; the TeacherAidePro passed to its constructor is
 * neither stored nor used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProDismissListener2 implements DialogInterface.OnClickListener {
    public TeacherAideProDismissListener2(TeacherAidePro teacherAidePro) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
