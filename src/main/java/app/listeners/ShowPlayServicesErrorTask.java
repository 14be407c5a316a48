/*
 * Runnable that builds and shows the Google Play Services error dialog for the stored error code
 * over the student list activity.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Shows the Google Play Services error dialog for the given error code.
 */
public class ShowPlayServicesErrorTask implements Runnable {

    /**
     * The error dialog starts its resolution screen with this request code, so the activity's
     * result callback sees this value when that screen returns.
     */
    private static final int DRIVE_API_RESOLUTION_REQUEST_CODE = 1002;

    private final ManageStudentList list;
    private final int errorCode;

    public ShowPlayServicesErrorTask(ManageStudentList list, int errorCode) {
        this.list = list;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(errorCode, list, DRIVE_API_RESOLUTION_REQUEST_CODE).show();
    }
}
