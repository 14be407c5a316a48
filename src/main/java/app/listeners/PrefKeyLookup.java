package app.listeners;

import android.content.SharedPreferences;

public final class PrefKeyLookup {
    // Reads a string preference whose key is the base name followed by an index
    public static String getIndexed(String base, int idx, SharedPreferences p, String def) {
        // No separator is added, so base "a" with 12 gives key "a12", the same key as base "a1"
        // with 2.
        return p.getString(base + idx, def);
    }
}
