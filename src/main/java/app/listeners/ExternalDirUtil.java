/*
 * Appends the activity's app-specific external files directory for the given type, then suffix, to
 * the caller's builder. It returns the builder's whole text, including anything the builder held
 * before.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public final class ExternalDirUtil {

    public static String appendExternalDir(
            SettingsFolderStats settingsFolderStats,
            String type,
            StringBuilder sb,
            String suffix
    ) {
        sb.append(settingsFolderStats.getExternalFilesDir(type));
        sb.append(suffix);
        return sb.toString();
    }
}
