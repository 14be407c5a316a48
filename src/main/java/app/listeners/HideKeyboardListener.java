/*
 * Dialog click handler that hides the on-screen keyboard. It gets the system input method service
 * from the settings activity and uses the window token of the given text field to say which window
 * the keyboard belongs to.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class HideKeyboardListener implements DialogInterface.OnClickListener {
    private final SettingsTermNames termNames;
    private final EditText textField;

    public HideKeyboardListener(SettingsTermNames settingsTermNames, EditText editText) {
        this.termNames = settingsTermNames;
        this.textField = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager im = (InputMethodManager) termNames.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(textField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
}
