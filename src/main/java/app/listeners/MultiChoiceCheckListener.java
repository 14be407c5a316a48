/*
 * Mirrors each checkbox toggle of a multi-choice dialog into the checked array it was given, so
 * the array's holder can read the final choices; which must fall inside that array.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class MultiChoiceCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;
    public MultiChoiceCheckListener(GroupUI groupUi, boolean[] checked) {
        this.checked = checked;
    }
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }
}
