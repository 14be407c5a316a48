/*
 * Dialog button handler for a ViewAssignment screen that hides the soft keyboard shown for the
 * note field. It passes that field's window token to the input method service and does nothing
 * else with the dialog.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ViewAssignment;

public class ViewAssignmentHideKeyboardListener implements DialogInterface.OnClickListener {

    public final ViewAssignment assignment;
    public final EditText text;

    public ViewAssignmentHideKeyboardListener(ViewAssignment viewAssignment, EditText noteEditText) {
        assignment = viewAssignment;
        text = noteEditText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InputMethodManager imm =
                (InputMethodManager) assignment.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

    }
}
