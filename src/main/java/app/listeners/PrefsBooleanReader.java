package app.listeners;

import android.content.SharedPreferences;

/** Reads the boolean stored under the key built from a prefix and an index. */
public final class PrefsBooleanReader {

    public static boolean getBoolean(StringBuilder keyBuilder, int index, SharedPreferences prefs, boolean defaultValue) {
        return prefs.getBoolean(keyBuilder.append(index).toString(), defaultValue);
    }
}
