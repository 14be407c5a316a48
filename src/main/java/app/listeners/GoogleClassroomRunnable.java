package app.listeners;

import com.apps.ips.teacheraidepro3.SettingsGoogleClassroom;

/**
 * Runnable that passes the captured string to the Google Classroom
 * settings screen.
 */
public class GoogleClassroomRunnable implements Runnable {

    private final SettingsGoogleClassroom classroom;
    private final String userEmail;

    public GoogleClassroomRunnable(SettingsGoogleClassroom classroom, String userEmail) {
        this.classroom = classroom;
        this.userEmail = userEmail;
    }

    @Override
    public void run() {
        // The static loader gets the captured screen and string. It runs on whatever thread runs
        // this Runnable.
        SettingsGoogleClassroom.loadAccount(classroom, userEmail);
    }
}
