/*
 * Reads a string preference whose key is the builder's text plus the index, so "name" with 3 reads
 * "name3"; the builder keeps the added digits.
 */
package app.listeners;

import android.content.SharedPreferences;

public final class PreferenceKeyHelper {

    public static String getPreferenceString(StringBuilder keyBuilder, int index,
                                              SharedPreferences prefs, String defaultString) {
        keyBuilder.append(index);
        return prefs.getString(keyBuilder.toString(), defaultString);
    }
}
