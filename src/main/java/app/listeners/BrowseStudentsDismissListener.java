/*
 * A dialog button listener whose click does nothing; its constructor takes the BrowseStudents
 * screen but keeps no reference to it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BrowseStudents;

public class BrowseStudentsDismissListener implements DialogInterface.OnClickListener {
    public BrowseStudentsDismissListener(BrowseStudents ignoredBrowseStudents) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
