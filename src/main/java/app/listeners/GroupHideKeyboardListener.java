/*
 * Hides the soft keyboard opened for a group dialog's text field when a dialog button is pressed.
 * It uses the field's window token so the system closes input for that window.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupHideKeyboardListener implements DialogInterface.OnClickListener {
    public final GroupUI groupUi;
    public final EditText input;
    public GroupHideKeyboardListener(GroupUI groupUi, EditText input) {
        this.groupUi = groupUi;
        this.input = input;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager) groupUi.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
