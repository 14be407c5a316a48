/*
 * Adds a string resource and a suffix to the builder, then copies the builder's whole text,
 * including anything already in it, onto output.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public final class ReportTextAppender {

    public static void appendString(PDFTextReports context, int resourceId, StringBuilder builder,
                                     String suffix, StringBuilder output) {
        builder.append(context.getString(resourceId));
        builder.append(suffix);
        output.append(builder.toString());
    }
}
