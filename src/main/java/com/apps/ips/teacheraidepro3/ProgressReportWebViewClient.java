/*
 * Loads a progress report page in a WebView and, once the page has finished loading, exports it to
 * a PDF. It then hands the result to PdfShareCallback, which opens or emails the file depending on
 * the stored action.
 */
package com.apps.ips.teacheraidepro3;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import java.io.File;

public class ProgressReportWebViewClient extends WebViewClient {
    public final String reportId;
    public final ProgressReport report;
    public final WebView webView;
    public final File pdfFile;
    public final String action;
    public ProgressReportWebViewClient(ProgressReport report, WebView webView, String reportId, File pdfFile, String action) {
        this.report = report;
        this.webView = webView;
        this.reportId = reportId;
        this.pdfFile = pdfFile;
        this.action = action;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load every navigation itself.
        return false;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // The output path is built from the report id, for example id "7" gives
        // "/PDF/ProgressReports/7_All_Classes_Progress_Report.pdf" under the app's external files
        // directory.
        PdfExporter.export(
                report,
                webView,
                report.getExternalFilesDir(null),
                new StringBuilder("/PDF/ProgressReports/").append(reportId).append("_All_Classes_Progress_Report.pdf").toString(), false,
                new PdfShareCallback(this)
        );
    }
}
