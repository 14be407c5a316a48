/*
 * A dialog button handler tied to one attendance settings screen and its text field. The field is
 * kept because hiding the keyboard needs its window token.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class EditCancelListener implements DialogInterface.OnClickListener {
    public final SettingsAttendance attendance;
    public final EditText input;

    public EditCancelListener(SettingsAttendance attendance, EditText input) {
        this.attendance = attendance;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only hides the keyboard opened for the symbol field; nothing is saved.
        InputMethodManager imm = (InputMethodManager) attendance.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard to be hidden with no extra conditions.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
