/*
 * A dialog button listener that does nothing when clicked; the GroupUI passed in is not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupUIDismissListener implements DialogInterface.OnClickListener {
    public GroupUIDismissListener(GroupUI ignoredGroupUI) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
