/*
 * Removes the preference named by the prefix followed by the number, so "title" and 3 remove
 * "title3".
 */
package app.listeners;

import android.content.SharedPreferences;

public final class PreferenceRemover {
    public static void removeIndexedPreference(String str, int i, SharedPreferences.Editor editor) {
        editor.remove(str + i);
    }
}
