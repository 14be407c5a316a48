/*
 * Exports the loaded progress-report page of a web view to a PDF named after the current class,
 * then opens that PDF in a viewer. Export starts from onPageFinished, and the callback shares the
 * owning report's class names, current class index and Google Docs flag.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import java.io.File;

public class ProgressReportWebClient extends WebViewClient {
    public final ProgressReport report;
    public final WebView webView;
    public final File pdfFile;

    /**
     * The owner supplies the export context, the class data and the activity that starts the
     * viewer. The pdfFile given here is the file later shared through the content provider.
     */
    public ProgressReportWebClient(ProgressReport owner, WebView webView, File pdfFile) {
        this.report = owner;
        this.webView = webView;
        this.pdfFile = pdfFile;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        PdfExporter.export(report, webView, report.getExternalFilesDir(null), "/PDF/ProgressReports/" +
                report.classNames[report.currentClass].replaceAll("[\\\\/?:\"*><|]",
                        "-") + "_All_Students_Progress_Reports.pdf", false, new PdfExporter.PdfExportCallback() {
            @Override
            public void onSuccess(final String path) {
                // Builds the content URI from the pdfFile field rather than the path passed to the
                // callback.
                Uri uri = FileProvider.getUriForFile(
                        report,
                        "com.apps.ips.teacheraidepro3.provider",
                        pdfFile
                );
                report.onPdfExported();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // When the owner has marked Google Docs as installed, the intent targets that
                // package; otherwise Android picks any PDF viewer.
                if (report.googleDocsInstalled) {
                    intent.setPackage("com.google.android.apps.docs");
                }
                // Without the read grant, the receiving app could not open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                report.startActivity(intent);
            }

            @Override
            public void onFailure() {
            }
        });
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load every requested URL itself.
        return false;
    }
}
