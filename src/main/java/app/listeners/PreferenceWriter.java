/*
 * Completes a key by appending suffix to the caller's builder, which it changes, and stages value
 * under that key without committing.
 */
package app.listeners;

import android.content.SharedPreferences;

public final class PreferenceWriter {

    public static void putPreference(
            StringBuilder keyBuilder,
            String suffix,
            SharedPreferences.Editor editor,
            String value
    ) {
        keyBuilder.append(suffix);
        editor.putString(keyBuilder.toString(), value);
    }
}
