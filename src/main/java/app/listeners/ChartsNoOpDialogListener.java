package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.Charts;

/**
 * No-op listener for alert dialogs on the Charts screen. The button just
 * dismisses the dialog.
 */
public class ChartsNoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * The Charts argument is not kept; the dialog closes itself after the click, so no state is
     * needed.
     */
    public ChartsNoOpDialogListener(Charts charts) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // This function was intentionally left empty.
    }

}
