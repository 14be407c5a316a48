/*
 * Dialog button handler for a ProgressReport screen that closes the soft keyboard opened for the
 * given EditText. It passes that field's window token to the input method service and does nothing
 * else with the dialog or the text.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class HideKeyboardOnClickListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final EditText text;

    public HideKeyboardOnClickListener(ProgressReport progressReport, EditText note2EditText) {
        report = progressReport;
        text = note2EditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
