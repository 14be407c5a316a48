/*
 * Reads the string stored under the prefix plus the number suffix, falling back to the default,
 * and splits it by the regex. For example, "cn" and 5 read key "cn5".
 */
package app.listeners;

import android.content.SharedPreferences;

public final class PreferenceSplitter {

    public static String[] getSplitPreference(String prefix,
                                              int suffix,
                                              SharedPreferences prefs,
                                              String defaultValue,
                                              String regex) {
        String key = prefix + suffix;
        String value = prefs.getString(key, defaultValue);
        return value.split(regex);
    }
}
