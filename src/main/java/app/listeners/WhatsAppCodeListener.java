/*
 * Stores the WhatsApp country code typed in a dialog on the bulk email options screen, then hides
 * the keyboard.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;


public class WhatsAppCodeListener implements DialogInterface.OnClickListener {
    public final SettingsBulkEmailOptions options;
    public final EditText text;
    public WhatsAppCodeListener(SettingsBulkEmailOptions options, EditText text){this.options = options; this.text = text;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
        this.options.whatsAppCode = text.getText().toString().trim();
        // The typed value is saved before the fallback below, so an empty entry is stored as empty
        // and the locale-based code exists only in memory.
        this.options.prefsEditor.putString("whatsAppCode", this.options.whatsAppCode);
        this.options.prefsEditor.commit();
        // With no code entered, one is looked up from the device locale's country, and the code
        // view is left unchanged.
        if(this.options.whatsAppCode.equals("")) {
            if (this.options.whatsAppCode.equals("")) {
                this.options.whatsAppCode = this.options.getCountryCode(this.options.getResources().getConfiguration().locale.getCountry());
            }
        }
        else {
            TextView view = this.options.whatsAppCodeView;
            // The view gets a "+" prefix before the code, so "44" is shown as "+44".
            AppendTextHelper.appendText(new StringBuilder("+"), this.options.whatsAppCode, view);
        }
        InputMethodManager imm = (InputMethodManager) this.options.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
