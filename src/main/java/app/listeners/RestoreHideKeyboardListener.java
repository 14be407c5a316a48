/*
 * Closes the software keyboard when a SettingsBackupRestore dialog button is pressed, using the
 * window token of the EditText shown in that dialog.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * clicking the dialog button closes the software keyboard
 */
@SuppressWarnings("ALL")
public class RestoreHideKeyboardListener implements DialogInterface.OnClickListener {

    private final EditText editText;
    private final SettingsBackupRestore settingsBackupRestore;

    public RestoreHideKeyboardListener(SettingsBackupRestore settingsBackupRestore, EditText editText) {
        this.settingsBackupRestore = settingsBackupRestore;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // hide the software keyboard
        InputMethodManager inputManager = (InputMethodManager) settingsBackupRestore.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard however it was opened; the token comes from the
        // EditText, so it must still be attached to a window.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
