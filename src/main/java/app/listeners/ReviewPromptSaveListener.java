/*
 * Records the current time in milliseconds under "lastReviewPromptMS" when the review prompt
 * button is pressed. It uses commit, which writes synchronously, so the value is stored before
 * onClick returns.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReviewPromptSaveListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro teacherAide;
    public ReviewPromptSaveListener(TeacherAidePro teacherAide) {
        this.teacherAide = teacherAide;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        teacherAide.prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
        teacherAide.prefsEditor.commit();
    }
}
