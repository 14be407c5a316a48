/*
 * Runnable wrapper that, when run, shows the message given at construction as a toast on the
 * ManageStudentList activity via its showToast.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListUpdater implements Runnable {
    private final ManageStudentList list;
    private final String message;

    public ManageStudentListUpdater(ManageStudentList list, String message) {
        this.list = list;
        this.message = message;
    }

    @Override
    public void run() {
        ManageStudentList.showToast(list, message);
    }
}
