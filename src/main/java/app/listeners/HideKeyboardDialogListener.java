/*
 * Dialog button handler for the bulk email options screen that closes the soft keyboard shown for
 * the given text field.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

/**
 * Hides the soft keyboard when the bulk email options dialog button is
 * tapped.
 */
public class HideKeyboardDialogListener implements DialogInterface.OnClickListener {

    private final SettingsBulkEmailOptions options;
    private final EditText text;

    public HideKeyboardDialogListener(SettingsBulkEmailOptions options, EditText text) {
        this.options = options;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The input method service is looked up through the activity on each tap; the hide call
        // needs the field's window token, so the EditText must still be attached to a window for
        // the keyboard to close.
        InputMethodManager imm = (InputMethodManager) options.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

}
