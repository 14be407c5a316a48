package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * OnClickListener for the review prompt dialog.
 * Clicking it moves the stored prompt time one year into the future so
 * the prompt is not shown again soon.
 */
public class ReviewPromptListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro activity;

    public ReviewPromptListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 31536000000 ms is 365 × 86,400,000 ms. Leap days are not counted.
        activity.prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis() + 31536000000L);
        activity.prefsEditor.commit();
    }
}
