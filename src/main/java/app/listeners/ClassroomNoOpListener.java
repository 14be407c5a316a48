/*
 * Dialog click listener with an empty handler; the classroom screen given to the constructor is
 * not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ClassroomNoOpListener implements DialogInterface.OnClickListener {
    public ClassroomNoOpListener(ManageClassroom manageClassroom) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
