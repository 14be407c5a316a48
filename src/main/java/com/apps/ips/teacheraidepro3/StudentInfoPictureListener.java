package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Exports the student info page to PDF after it has fully rendered, shrinking it once when it is
 * taller than 1400.
 */
public class StudentInfoPictureListener implements WebView.PictureListener {

    public final WebView webView;
    public final PDFTextReports reports;
    public final File file;
    public boolean scaled;

    public StudentInfoPictureListener(PDFTextReports reports, WebView webView, File file) {

        this.reports = reports;
        this.webView = webView;
        this.file = file;
        scaled = false;

    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {

        if (view.getProgress() == 100 && view.getContentHeight() > 0) {

            //Scale the WebView once if the content height exceeds 1400.

            //Also, if WebView is for some reason still above 1400 after being scaled, go to the else portion
            //of the method.

            if (view.getContentHeight() > 1400 && !scaled) {

                // The integer division truncates before the subtraction. A height of 3500 gives
                // 140000 / 3500 = 40, minus 1 = 39 percent.
                double targetPercent = 140000 / view.getContentHeight() - 1;
                int scale = (int)targetPercent;

                scaled = true;
                webView.invalidate();

                webView.setInitialScale(scale);
                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);

            }

            else {

                // The listener is cleared first so later redraws do not start another export.
                view.setPictureListener(null);

                // Characters not allowed in file names become '-', so "Math 7/8" gives "Math
                // 7-8_Student_Info.pdf".
                PdfExporter.export(reports, webView, reports.getExternalFilesDir(null), "/PDF/" + reports.classNames[reports.classIndex].replaceAll(
                        "[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf",false,
                    new PdfExporter.PdfExportCallback() {

                        @Override
                        public void onSuccess(String message) {

                            // The URI uses the file passed in, which must name the same path that
                            // createPdf writes.
                            Uri path = FileProvider.getUriForFile(reports, reports.getApplicationContext().getPackageName() + ".provider", file);

                            //Check to see whether Google Docs is installed, and tell it to open the file if it is does (otherwise, Android will prompt for an app to open the document).
                            reports.checkGoogleDocsInstalled();

                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(path, "application/pdf");

                            if (reports.hasGoogleDocs) pdfIntent.setPackage("com.google.android.apps.docs");

                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            reports.startActivity(pdfIntent);

                        }

                        @Override
                        public void onFailure() {  }

                    }

                );

            }

        }

    }

}
