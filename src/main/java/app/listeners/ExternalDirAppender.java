/*
 * Appends the app's external files folder of the given type, then the suffix, to the caller's
 * builder without clearing it.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public final class ExternalDirAppender {

    public static void appendExternalDir(PDFTextReports context, String dirType,
                                          StringBuilder builder, String suffix) {
        builder.append(context.getExternalFilesDir(dirType));
        builder.append(suffix);
    }
}
