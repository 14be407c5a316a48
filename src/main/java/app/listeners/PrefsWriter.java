package app.listeners;

import android.content.SharedPreferences;

/**
 * Small helper that appends an index to a key prefix and stores a
 * string value under the resulting "<prefix><index>" key.
 */
public final class PrefsWriter {

    /**
     * This appends to keyBuilder, so pass a fresh builder each time, e.g. "w" with 3 writes key
     * "w3". The caller must commit.
     */
    public static void putIndexedString(StringBuilder keyBuilder, int index, SharedPreferences.Editor editor, String value) {
        keyBuilder.append(index);
        editor.putString(keyBuilder.toString(), value);
    }
}
