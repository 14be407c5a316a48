/*
 * Saves the text typed for one grade symbol when the dialog is confirmed, then redraws the symbol
 * view, persists the symbol list and hides the keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

public class GradeSymbolClickListener implements DialogInterface.OnClickListener
{
    public final SettingsGradeSymbols symbols;
    public final EditText input;
    /**
     * The gradeSymbols slot to overwrite, fixed when the dialog is built.
     */
    public final int selectedIndex;

    public GradeSymbolClickListener(SettingsGradeSymbols symbols, EditText input, int selectedIndex)
    {
        this.symbols = symbols;
        this.input = input;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String text = EditTextReplaceTwice.replaceInText(input, ",", "", "\n", "");
        // Empty input stores "0", so the slot never holds an empty entry.
        if (text.equals(""))
            symbols.gradeSymbols[selectedIndex] = "0";
        else
            symbols.gradeSymbols[selectedIndex] = text;

        // The view is redrawn before the whole list is saved.
        symbols.refreshSymbolView(symbols.selectedIndex);
        symbols.saveSymbols();

        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
