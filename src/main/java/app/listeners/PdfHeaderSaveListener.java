package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.teacheraidepro3.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Saves the header text the user entered for the PDF and hides the soft
 * keyboard.
 */
public class PdfHeaderSaveListener implements DialogInterface.OnClickListener {

    private final SettingsPDFHeader header;
    private final TextInputEditText text;

    public PdfHeaderSaveListener(SettingsPDFHeader header, TextInputEditText text) {
        this.header = header;
        this.text = text;
    }

    /**
     * headerText keeps commas as "*!" and line breaks as "#!", so it can sit in comma-separated
     * data without losing its lines. The view gets the raw text.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // save the header text
        header.headerText = text.getText().toString()
                .replace(",", "*!")
                .replace("\n", "#!");
        header.headerView.setText(text.getText().toString());

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) header.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

    }
}
