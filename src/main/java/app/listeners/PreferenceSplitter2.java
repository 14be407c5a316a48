package app.listeners;

import android.content.SharedPreferences;

/**
 * Appends the key suffix to the builder, reads the preference stored under
 * the resulting key and splits it by the delimiter.
 */
public final class PreferenceSplitter2 {

    /**
     * The builder is changed in place: keySuffix stays appended after the call. A null
     * defaultValue with a missing key throws on split. The delimiter is a regular expression, so
     * "|" or "." need escaping.
     */
    public static String[] splitPreference(StringBuilder stringBuilder,
                                    String keySuffix,
                                    SharedPreferences preferences,
                                    String defaultValue,
                                    String delimiter) {
        stringBuilder.append(keySuffix);
        final String value = preferences.getString(stringBuilder.toString(), defaultValue);
        return value.split(delimiter);
    }
}
