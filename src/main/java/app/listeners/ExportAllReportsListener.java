/*
 * Exports every student's progress report for the current class as one PDF. It builds the output
 * path and deletes any old file there. It then renders each student's report HTML in turn with
 * ProgressReport.buildReport, joins the reports with page breaks, and loads the result into an
 * off-screen WebView whose client receives the target file.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.ProgressReportWebClient;

import java.io.File;
import java.util.Objects;

// Listener for the button to export all progress reports as PDF
public class ExportAllReportsListener implements View.OnClickListener {

    public final ProgressReport report;

    public ExportAllReportsListener(ProgressReport progressReport) {
        report = progressReport;
    }

    @Override
    public void onClick(View view) {
        Objects.requireNonNull(report);
        // Output goes to PDF/ProgressReports under the app's external files directory. The file is
        // named after the current class, with the characters \ / ? : " * > < | replaced by "-".
        StringBuilder outputPathBuilder = new StringBuilder().append(report.getExternalFilesDir(null))
                .append("/PDF/ProgressReports/");
        File outputFile = new File(StringReplaceUtil.replaceAndAppend(
                report.classNames[report.currentClass],
                "[\\\\/?:\"*><|]", "-",
                outputPathBuilder,
                "_All_Students_Progress_Reports.pdf"));
        // An existing file with the same name is removed first, so the new PDF replaces it.
        if (outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        StringBuilder pathBuilder = new StringBuilder().append(report.getExternalFilesDir(null))
                .append("/PDF/ProgressReports/");
        File path = new File(StringReplaceUtil.replaceAndAppend(
                report.classNames[report.currentClass],
                "[\\\\/?:\"*><|]", "-",
                pathBuilder,
                "_All_Students_Progress_Reports.pdf"));
        if (path.exists()) {
            //noinspection ResultOfMethodCallIgnored
            path.delete();
        }

        // The reports are joined into one HTML document. Each report after the first starts with a
        // page-break paragraph, so every student begins on a new printed page.
        String allReportsHtml = "";
        for (int x = 0; x < report.studentCount; x++) {
            // reportHtml is cleared before each buildReport call, and the student's report is then
            // read from it and appended.
            report.reportHtml = "";
            if (!allReportsHtml.equals("")) {
                allReportsHtml = allReportsHtml + "<P style=\"page-break-before: always\">";
            }
            report.buildReport(report.lastNames[x], report.firstNames[x],
                    report.studentIds[x], report.currentClass);
            allReportsHtml = allReportsHtml + report.reportHtml;
        }

        // The layout and WebView are not added to the screen here, so the view is sized to
        // 1000x500 by hand to lay out the content off screen.
        LinearLayout layout = new LinearLayout(report);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1000, 500);
        layout.setLayoutParams(layoutParams);
        WebView webView = new WebView(report);
        layout.addView(webView);
        webView.layout(0, 0, 1000, 500);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, allReportsHtml, "text/HTML", "UTF-8", null);
        // Writing the PDF is left to ProgressReportWebClient, which is given the WebView and the
        // target file.
        webView.setWebViewClient(new ProgressReportWebClient(report, webView, path));
    }
}
