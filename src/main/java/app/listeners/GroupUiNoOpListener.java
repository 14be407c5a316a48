/*
 * Dialog click listener that takes no action; the GroupUI passed to its constructor is ignored and
 * not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupUiNoOpListener implements DialogInterface.OnClickListener {
    public GroupUiNoOpListener(GroupUI groupUI) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
