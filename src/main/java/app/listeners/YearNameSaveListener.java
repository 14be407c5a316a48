/*
 * Saves an edited year name from a dialog for the current year and shows it on screen. It then
 * stores all three year names as one preference string and hides the keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class YearNameSaveListener implements DialogInterface.OnClickListener {
    public final SettingsTermNames names;
    public final EditText text;

    public YearNameSaveListener(SettingsTermNames _names, EditText _text) {
        names = _names;
        text = _text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored name keeps "*!" where the display shows a comma, as the next line's replace
        // shows; carriage returns are stripped here.
        names.yearNames[names.currentYear] = EditTextReplaceTwice.replaceInText(text, ",", "*!", "\n", "").replace("\r","");
        names.yearNameView.setText(names.yearNames[names.currentYear].replace("*!", ","));
        // Saved as " ,y0,y1,y2, " under "yearNames", the three year names.
        String toSave = " ,";
        // yearNames must hold at least three entries; all three are written each time, not only
        // the edited one.
        for(int i = 0; i < 3; i++) {
            toSave += names.yearNames[i] + ",";
        }
        toSave += " ";
        names.prefsEditor.putString("yearNames", toSave);
        names.prefsEditor.commit();
        ((InputMethodManager)names.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
