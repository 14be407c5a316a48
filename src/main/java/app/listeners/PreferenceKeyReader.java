/*
 * Reads a string preference whose key is prefix, the decimal index and suffix joined together. It
 * returns defaultValue when that key is absent.
 */
package app.listeners;

import android.content.SharedPreferences;

public final class PreferenceKeyReader {

    public static String getIndexedPreference(
            String prefix,
            int index,
            String suffix,
            SharedPreferences preferences,
            String defaultValue
    ) {
        return preferences.getString(prefix + index + suffix, defaultValue);
    }
}
