/*
 * Each edit writes into the parallel letters, ranges and values arrays of SettingsGradeSymbols at
 * the same index, so those arrays stay aligned per symbol. The keyboard is hidden last.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

/**
 * Saves one grade symbol's letter, range and value at index, then persists the symbols and
 * redraws the list.
 */
public class GradeSymbolsSaveListener implements DialogInterface.OnClickListener {
    public final SettingsGradeSymbols symbols;
    public final EditText letterField;
    public final int index;
    public final EditText rangeField;
    public final EditText valueField;
    public GradeSymbolsSaveListener(SettingsGradeSymbols symbols, EditText letterField, int index, EditText rangeField, EditText valueField){
        this.symbols = symbols;
        this.letterField = letterField;
        this.index = index;
        this.rangeField = rangeField;
        this.valueField = valueField;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas and newlines are passed for removal from the letter, and the same is done for the
        // range below.
        String letter = EditTextReplaceTwice.replaceInText(letterField, ",", "", "\n", "");
        symbols.letters[index] = letter;
        String range = EditTextReplaceTwice.replaceInText(rangeField, ",", "", "\n", "");
        symbols.ranges[index] = range;
        String value = valueField.getText().toString();
        try {
            // Parsing normalises the value: "007" is stored as "7". Empty or non-numeric input
            // such as "" or "9.5" throws and stores "0" instead.
            int valueInt = Integer.parseInt(value);
            symbols.values[index] = "" + valueInt;
        } catch (NumberFormatException e) {
            symbols.values[index] = "" + 0; //fill in default value
        }

        symbols.letters[index] = letter;
        // The arrays are filled before saving and redrawing, so both steps see the new symbol.
        symbols.saveSymbols(); //save changes
        symbols.refreshList();
        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(letterField.getWindowToken(), 0);
    }
}
