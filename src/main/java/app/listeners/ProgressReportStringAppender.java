/*
 * Appends the localized string for resId, then suffix, to the caller's builder. ProgressReport is
 * used only to resolve the resource.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.ProgressReport;

public final class ProgressReportStringAppender {
    public static void appendProgressResource(
            ProgressReport progressReport,
            int resId,
            StringBuilder builder,
            String suffix
    ) {
        builder.append(progressReport.getString(resId));
        builder.append(suffix);
    }
}
