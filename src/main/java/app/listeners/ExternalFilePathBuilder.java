/*
 * Appends the app's external files directory for a type, then a suffix, to the given builder. It
 * returns all the builder text, so any earlier content stays as a prefix.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public final class ExternalFilePathBuilder {

    public static String buildFilePath(SettingsBackupRestore backupRestore, String type, StringBuilder builder, String resourceSuffix) {
        builder.append(backupRestore.getExternalFilesDir(type));
        builder.append(resourceSuffix);
        return builder.toString();
    }
}
