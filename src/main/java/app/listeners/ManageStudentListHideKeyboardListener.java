/*
 * Hides the soft keyboard opened for a dialog's EditText when a dialog button is clicked, using
 * the ManageStudentList activity to reach the input method service.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListHideKeyboardListener implements DialogInterface.OnClickListener {
    private final ManageStudentList list;
    private final EditText input;

    public ManageStudentListHideKeyboardListener(ManageStudentList list, EditText input) {
        this.list = list;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the input field, so the keyboard tied to that field's window is the
        // one closed.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
