/*
 * Dismisses the soft keyboard tied to a Material TextInputEditText when a dialog button is
 * pressed, using SettingsPDFHeader as the context for the input method service.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.teacheraidepro3.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

public class SettingsPdfHeaderHideKeyboardListener implements DialogInterface.OnClickListener {
    private final SettingsPDFHeader header;
    private final TextInputEditText input;

    public SettingsPdfHeaderHideKeyboardListener(SettingsPDFHeader header, TextInputEditText input) {
        this.header = header;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) header.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies which window's keyboard to close.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
