/*
 * Shows the Google Play services error dialog for the stored error code when run. Request code
 * 1002 is the code the activity's result callback receives if the dialog starts an activity to
 * resolve the error.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.SettingsGoogleClassroom;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesErrorRunnable implements Runnable {
    public final SettingsGoogleClassroom activity;
    public final int errorCode;

    public PlayServicesErrorRunnable(SettingsGoogleClassroom activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 1002).show();
    }
}
