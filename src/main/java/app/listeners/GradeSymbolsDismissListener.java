/*
 * Hides the soft keyboard when the grade symbol dialog is dismissed. No symbol data is touched.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

public class GradeSymbolsDismissListener implements DialogInterface.OnClickListener {
    public final SettingsGradeSymbols symbols;
    public final EditText text;
    public GradeSymbolsDismissListener(SettingsGradeSymbols symbols, EditText text){
        this.symbols = symbols;
        this.text = text;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the dialog's EditText, so the keyboard opened for that field
        // is the one hidden; flag 0 puts no condition on hiding.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
