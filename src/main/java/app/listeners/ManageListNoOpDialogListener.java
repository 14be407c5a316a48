package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * No-op listener for alerts on the Manage Student List screen. The button
 * just dismisses the dialog.
 */
public class ManageListNoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * Nothing is stored, because the dialog dismisses itself after any button click and no other
     * work is needed.
     */
    public ManageListNoOpDialogListener(ManageStudentList list) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // This function was intentionally left empty.
    }

}
