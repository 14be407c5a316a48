/*
 * Click listener that ignores every click; the TeacherAidePro constructor argument is dropped, so
 * no reference to the activity is held.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProNeutralListener implements DialogInterface.OnClickListener {
    public TeacherAideProNeutralListener(TeacherAidePro teacherAidePro) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
