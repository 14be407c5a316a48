/*
 * Appends the report's external files directory for the given type, then the suffix, to the
 * caller's builder and returns all of its text.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public final class ReportPathBuilder {

    public static String buildFilePath(PDFTextReports report, String parent, StringBuilder sb, String suffix) {
        sb.append(report.getExternalFilesDir(parent));
        sb.append(suffix);
        return sb.toString();
    }
}
