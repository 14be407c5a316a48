/*
 * Turns a loaded all-classes attendance report page into a PDF and opens it. When the page
 * finishes loading, onPageFinished hands the stored WebView to PdfExporter with a name built from
 * fileTag. On success, the callback wraps the File given to the constructor in a content URI and
 * starts a PDF viewer intent. That intent is sent to Google Docs when the activity's useGoogleDocs
 * flag is set after checkGoogleDocs runs. onFailure does nothing.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import java.io.File;

public class AttendanceAllClassesWebViewClient extends WebViewClient {

    public final WebView webView;
    public final String fileTag;
    /**
     * This file is the one shared with the viewer, separate from the path built for the export
     * call.
     */
    public final File file;

    public final TeacherAidePro activity;

    public AttendanceAllClassesWebViewClient(TeacherAidePro activity, WebView webView, String fileTag, File file) {

        super();

        this.activity = activity;
        this.webView = webView;
        this.fileTag = fileTag;
        this.file = file;

    }

    /**
     * Returning false lets the WebView load every URL itself instead of handing it to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        return false;

    }

    public void onPageFinished(WebView webView, String url) {

        // Exports the WebView stored at construction rather than the callback parameter.
        PdfExporter.export(activity, this.webView, activity.getExternalFilesDir(null), "/PDF/" +
                fileTag + "_Attendance_Report_All_Classes.pdf", false, new PdfExporter.PdfExportCallback() {

            public void onSuccess(String outputFile) {

                Uri path = FileProvider.getUriForFile(activity, "com.apps.ips.teacheraidepro3.provider", file);

                //Check to see whether Google Docs is installed, and tell it to open the file if it is does (otherwise, Android will prompt for an app to open the document).
                activity.checkGoogleDocs();

                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(path, "application/pdf");
                if (activity.useGoogleDocs) pdfIntent.setPackage("com.google.android.apps.docs");
                // Grants the receiving app read access to the content URI; without it the viewer
                // could not open the file.
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                activity.startActivity(pdfIntent);

            }

            public void onFailure() {  }

        });

    }

}
