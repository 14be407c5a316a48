/*
 * Stores a boolean under prefix plus index, e.g. "categoryEnabled" and 5 give "categoryEnabled5";
 * it does not commit.
 */
package app.listeners;

import android.content.SharedPreferences;

public final class SharedPrefsUtil {
    public static void putFlag(String prefix, int classIndex, SharedPreferences.Editor editor, boolean value) {
        editor.putBoolean(prefix + classIndex, value);
    }
}
