package app.listeners;

import android.content.SharedPreferences;

/** Puts a string under prefix + index + suffix, the key form of per-class student values. */
public final class IndexedPreferenceWriter {

    public static void writeIndexed(String prefix, int index, String suffix, SharedPreferences.Editor editor, String value) {
        editor.putString(prefix + index + suffix, value);
    }
}
