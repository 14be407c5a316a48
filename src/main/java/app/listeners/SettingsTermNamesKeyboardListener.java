/*
 * Dialog button handler that only hides the soft keyboard for the given EditText and leaves its
 * text untouched.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class SettingsTermNamesKeyboardListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames names;
    public final EditText text;

    public SettingsTermNamesKeyboardListener(SettingsTermNames names, EditText text) {
        this.names = names;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) names.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token identifies the window whose keyboard is hidden. Flags 0
        // hides the keyboard even if the user opened it explicitly.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
