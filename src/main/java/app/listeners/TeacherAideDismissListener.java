/*
 * A dialog button listener that does nothing on click; the TeacherAidePro argument is accepted and
 * dropped.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideDismissListener implements DialogInterface.OnClickListener {
    public TeacherAideDismissListener(TeacherAidePro ignoredTeacherAidePro) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
