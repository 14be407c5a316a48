/*
 * Copies each check or uncheck in a multi-choice dialog into a shared boolean array at the clicked
 * item's position, so the array mirrors the dialog's checked items.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ChoiceCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;

    public ChoiceCheckListener(ProgressReport report, boolean[] checked) {
        // Only the array reference is kept, so the caller sees changes in its own array. It needs
        // at least as many entries as the dialog has items.
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {

        if (isChecked) {
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }
}
