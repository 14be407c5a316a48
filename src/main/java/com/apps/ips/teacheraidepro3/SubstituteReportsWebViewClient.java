/*
 * Turns the loaded substitute documents page into a PDF named for a date and opens it.
 * onPageFinished exports the stored WebView into PDF/ProgressReports, with the name built from the
 * given date and format. On success, the callback shares reports.outputFile through the
 * FileProvider. It then sends the view intent to Google Docs only if getApplicationInfo finds that
 * package. onFailure does nothing.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubstituteReportsWebViewClient extends WebViewClient {

    public final WebView webView;
    public final SimpleDateFormat dateFormat;
    public final Date date;
    public final PDFSubstituteReports reports;

    public SubstituteReportsWebViewClient(PDFSubstituteReports reports, WebView webView, SimpleDateFormat dateFormat, Date date) {

        super();

        this.reports = reports;
        this.webView = webView;
        this.dateFormat = dateFormat;
        this.date = date;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        return false;

    }

    public void onPageFinished(WebView webView, String url) {

        // The date is formatted with the format passed in, so that format controls the file name.
        PdfExporter.export(reports, this.webView, reports.getExternalFilesDir(null), "/PDF/ProgressReports/Substitute_Documents_For_" +
        dateFormat.format(date) + ".pdf", false, new PdfExporter.PdfExportCallback() {

            @SuppressWarnings("deprecation")
            public void onSuccess(String outputFile) {

                // Shares reports.outputFile, not the path built for the export above.
                Uri path = FileProvider.getUriForFile(reports, "com.apps.ips.teacheraidepro3.provider", reports.outputFile);
                // Reset first so a result from an earlier run does not carry over.
                reports.reservedFlag = false;

                try {

                    // Throws NameNotFoundException when Google Docs is not installed, leaving
                    // reservedFlag false so the system lets the user pick a viewer.
                    reports.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                    reports.reservedFlag = true;

                } catch (PackageManager.NameNotFoundException ignored) {  }

                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

                pdfIntent.setDataAndType(path, "application/pdf");
                if (reports.reservedFlag) pdfIntent.setPackage("com.google.android.apps.docs");
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                reports.startActivity(pdfIntent);

            }

            public void onFailure() {  }

        });

    }

}
