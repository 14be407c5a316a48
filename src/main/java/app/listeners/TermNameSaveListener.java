/*
 * Dialog save handler for one term name. It stores the edited text with commas turned into "*!"
 * and line breaks removed, and shows the typed text in that term's view. It then writes all six
 * names for the current year to preferences, commits and closes the keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

import java.util.Objects;


public class TermNameSaveListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames names;
    public final int index;
    public final EditText text;

    public TermNameSaveListener(SettingsTermNames settingsTermNames, int position, EditText termNameEditText) {
        names = settingsTermNames;
        index = position;
        text = termNameEditText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The stored form can't contain commas or newlines, because the saved list is
        // comma-separated text.
        names.termNames[index] = EditTextReplaceTwice.replaceInText(text,
                ",", "*!",
                "\n",
                "").replace("\r", "");
        // The view shows the text as typed, without the escaping.
        names.termNameViews[index].setText(text.getText().toString());
        Objects.requireNonNull(names);
        // The saved list is " ," followed by six names, each ending in a comma, then " ". For
        // example, names A to F give " ,A,B,C,D,E,F, ".
        String savedTermNames = " ,";
        for (int count = 0; count < 6; count++) {
            savedTermNames = new StringBuilder(savedTermNames).append(names.termNames[count]).append(",").toString();
        }
        savedTermNames = savedTermNames + " ";
        PrefsWriter.putIndexedString(new StringBuilder("termNames"), names.currentYear,
                names.prefsEditor, savedTermNames);
        names.prefsEditor.commit();

        InputMethodManager imm =
                (InputMethodManager) names.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0); //remove the keyboard

    }
}
