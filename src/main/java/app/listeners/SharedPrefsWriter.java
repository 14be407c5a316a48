package app.listeners;

import android.content.SharedPreferences;

/**
 * Utility for writing strings to SharedPreferences.
 */
public final class SharedPrefsWriter {

    /**
     * Store a String preference using an indexed key.
     * @param baseKey prefix for key
     * @param index numeric suffix
     * @param editor SharedPreferences editor
     * @param value string to store
     */
    public static void putIndexedString(String baseKey, int index, SharedPreferences.Editor editor, String value) {
        // The key is plain concatenation, so base "a" with index 12 and base "a1" with index 2
        // both give "a12".
        editor.putString(baseKey + index, value);
    }
}
