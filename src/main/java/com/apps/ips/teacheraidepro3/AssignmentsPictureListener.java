package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Exports the assignments page to PDF after it has fully rendered, scaling it down once when its
 * content is taller than 1400.
 */
public class AssignmentsPictureListener implements WebView.PictureListener {

    public final PDFTextReports reports;
    public final WebView webView;
    public final File file;
    /**
     * Stops a second shrink. If the page is still taller after one pass, the next picture exports
     * it unchanged.
     */
    public boolean scaled;

    public AssignmentsPictureListener(PDFTextReports reports, WebView webView, File file) {

        this.reports = reports;
        this.webView = webView;
        this.file = file;
        scaled = false;

    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {

        //Listener needed for performing PDF creation only after
        //the contents have fully loaded.

        if (view.getProgress() == 100 && view.getContentHeight() > 0) {

            //Scale the WebView once if the content height exceeds 1400.

            //Also, if WebView is for some reason still above 1400 after being scaled, go to the else portion
            //of the method.

            if (view.getContentHeight() > 1400 && !scaled) {

                // A height of 1500 gives 140000 / 1500 = 93 in integer division, minus 1 = 92
                // percent.
                double targetPercent = 140000 / view.getContentHeight() - 1;

                int scale = (int)targetPercent;
                webView.invalidate();

                webView.setInitialScale(scale);
                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);

                scaled = true;

            }

            else {

                // Removing the listener first keeps later pictures from exporting again.
                view.setPictureListener(null);

                PdfExporter.export(reports, webView, reports.getExternalFilesDir(null), "/PDF/" + reports.classNames[reports.classIndex].replaceAll(
                        "[\\\\/?:\"*><|]", "-") + "_Assignments.pdf", false,new PdfExporter.PdfExportCallback() {

                    public void onSuccess(String message) {

                        // file must be the same path that createPdf writes from the sanitized
                        // class name.
                        Uri path = FileProvider.getUriForFile(reports, "com.apps.ips.teacheraidepro3.provider", file);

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

                });

            }

        }

    }

}
