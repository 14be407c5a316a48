/*
 * Appends the app's external files directory for the given type, then the suffix, to the caller's
 * builder. It returns the whole builder text, including anything already in the builder.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public final class ExternalPathBuilder {

    public static String buildExternalPath(TeacherAidePro pro,
                                           String type,
                                           StringBuilder builder,
                                           String suffix) {
        builder.append(pro.getExternalFilesDir(type));
        builder.append(suffix);
        return builder.toString();
    }
}
