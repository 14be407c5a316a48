/*
 * Reads a stored string whose key is a text prefix followed by a number, and splits it into
 * fields.
 */
package app.listeners;

import android.content.SharedPreferences;

public final class PreferenceListHelper
{
    public static String[] getSplitValues(StringBuilder keyPrefix, int keyId, SharedPreferences prefs, String defaultValue, String delimiter)
    {
        // Mutates the caller's builder, so reusing one builder across calls would stack ids onto
        // the key.
        keyPrefix.append(keyId);
        String value = prefs.getString(keyPrefix.toString(), defaultValue);
        // The delimiter is a regular expression, and trailing empty fields are dropped by split.
        return value.split(delimiter);
    }
}
