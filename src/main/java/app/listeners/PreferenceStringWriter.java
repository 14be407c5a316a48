package app.listeners;

import android.content.SharedPreferences;

/**
 * Holds a helper that stores prefix plus suffix under a key on the editor. Nothing is saved until
 * the caller commits or applies.
 */
public final class PreferenceStringWriter {

    public static void putConcatenated(String prefix, String suffix, SharedPreferences.Editor preferences, String key) {
        preferences.putString(key, prefix + suffix);
    }
}
