/*
 * Dialog click listener with an empty handler; the main screen passed to the constructor is
 * ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReviewPromptNoOpListener implements DialogInterface.OnClickListener {
    public ReviewPromptNoOpListener(TeacherAidePro teacherAide) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
