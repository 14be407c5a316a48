package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

/**
 * OnClickListener for a dialog of the group screen that does nothing
 * when clicked.
 */
public class GroupDialogListener implements DialogInterface.OnClickListener {

    public GroupDialogListener(GroupUI activity) {
    }

    /**
     * A click only dismisses the dialog, which AlertDialog does by default for its buttons.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
