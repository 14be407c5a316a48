/*
 * Turns a loaded detailed attendance report page for the current class into a PDF and opens it.
 * onPageFinished exports the stored WebView through PdfExporter. On success, the callback shares
 * the constructor's File through the app's FileProvider and starts a viewer intent, sent to Google
 * Docs when hasGoogleDocs is set. onFailure does nothing.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import java.io.File;

public class AttendanceDetailedWebViewClient extends WebViewClient {

    public final WebView webView;
    public final File file;
    public final PDFTextReports reports;

    public AttendanceDetailedWebViewClient(PDFTextReports reports, WebView webView, File file) {

        super();

        this.reports = reports;
        this.webView = webView;
        this.file = file;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        return false;

    }

    public void onPageFinished(WebView webView, String url) {

        // The class name has each of \ / ? : " * > < | replaced by "-", so "Math/Period 1" becomes
        // "Math-Period 1_Attendance_Detailed.pdf".
        PdfExporter.export(reports, this.webView, reports.getExternalFilesDir(null), "/PDF/" + reports.classNames[reports.classIndex].replaceAll(
                "[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf", false, new PdfExporter.PdfExportCallback() {

            public void onSuccess(String outputFile) {

                Uri path = FileProvider.getUriForFile(reports, "com.apps.ips.teacheraidepro3.provider", file);

                //Check to see whether Google Docs is installed, and tell it to open the file if it is does (otherwise, Android will prompt for an app to open the document).
                reports.checkGoogleDocsInstalled();

                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(path, "application/pdf");

                if (reports.hasGoogleDocs)
                    pdfIntent.setPackage("com.google.android.apps.docs");

                // Without read permission on the URI the chosen viewer cannot open the shared
                // file.
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                reports.startActivity(pdfIntent);

            }

            public void onFailure() {  }

        });

    }

}
