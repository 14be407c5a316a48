package app.listeners;

import android.widget.EditText;

/** The text of a field with two literal replacements made in turn. */
public final class EditTextReplaceTwice {

    public static String replaceInText(EditText field, String first, String firstReplacement,
                                       String second, String secondReplacement) {
        return field.getText().toString().replace(first, firstReplacement).replace(second, secondReplacement);
    }
}
