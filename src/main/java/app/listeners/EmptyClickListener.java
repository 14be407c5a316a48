/*
 * Dialog click handler whose onClick body is empty; the constructor takes a TeacherAidePro but
 * keeps nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class EmptyClickListener implements DialogInterface.OnClickListener{
    public EmptyClickListener(TeacherAidePro teacherAidePro) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
