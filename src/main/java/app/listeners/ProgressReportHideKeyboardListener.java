/*
 * Dialog button handler for the Progress Report screen that closes the soft keyboard shown for the
 * given text field.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Hides the soft keyboard when the Progress Report dialog button is tapped.
 */
public class ProgressReportHideKeyboardListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    private final EditText text;

    public ProgressReportHideKeyboardListener(ProgressReport report, EditText text) {
        this.report = report;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The service is fetched from the report activity, and the hide request uses the field's
        // window token, so the EditText must still be attached to a window for the keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager) report.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

    }

}
