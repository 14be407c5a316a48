/*
 * Waits for a WebView page to finish loading, shrinks tall content once, then exports the page to
 * a PDF and opens it. On the first picture with full progress and content taller than 1400, it
 * sets an initial scale and redraws. On the next qualifying picture, or at once for shorter
 * content, it removes itself and passes the WebView to PdfExporter.export with a name built from
 * the current period. On success it views pdfFile through a FileProvider URI, using the Google
 * Docs app when that package is installed. scaleApplied carries the one-time state between
 * callbacks.
 */
package com.apps.ips.teacheraidepro3;

import app.listeners.StringReplaceUtil;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;


import java.io.File;

public class PdfExportPictureListener implements WebView.PictureListener
{
    public final CombineTermGrades grades;
    public final WebView webView;
    public final File pdfFile;
    /**
     * Stays false until the scale has been changed once; this stops the shrink step from repeating
     * on the pictures drawn after invalidate.
     */
    public boolean scaleApplied;

    public PdfExportPictureListener(CombineTermGrades grades, WebView webView, File pdfFile) {
        this.grades = grades;
        this.webView = webView;
        this.pdfFile = pdfFile;

        this.scaleApplied = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // this adjusts the scaling of the html transfer to the webview
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {

            if (view.getContentHeight() > 1400 && !this.scaleApplied) {
                int newScale;
                // This uses integer division: a content height of 2800 gives 140000 / 2800 - 1 =
                // 49, so the page starts at 49 percent. Taller pages get smaller scales.
                newScale = (int)(((140000 / view.getContentHeight()) - 1));

                this.webView.setInitialScale(newScale);
                // Overview mode and wide viewport are turned off so fitting the page to the screen
                // width doesn't override the initial scale set above.
                this.webView.getSettings().setLoadWithOverviewMode(false);
                this.webView.getSettings().setUseWideViewPort(false);
                this.webView.invalidate();
                this.scaleApplied = true;
            }

            else {
                // The listener removes itself before exporting, so later pictures don't start a
                // second export.
                view.setPictureListener(null);   // kill listener
                // Landscape is used whenever there is at least one category name.
                boolean landscape = this.grades.categoryNames.size() > 0;
                Activity activity = this.grades;
                WebView webView = this.webView;
                File mediaRoot = this.grades.getExternalFilesDir(null);
                StringBuilder pdfBuilder = new StringBuilder();
                pdfBuilder.append("/PDF/");
                String content = StringReplaceUtil.replaceAndAppend(this.grades.periodNames[this.grades.currentPeriod], "[\\\\/?:\"*><|]", "-", pdfBuilder, "_Final_Combined_Grades.pdf");
                PdfExporter.export(activity, webView, mediaRoot, content, landscape, new PdfExporter.PdfExportCallback() {
                    @Override
                    public void onSuccess(String sanitizedFileName) {
                        // Get content Uri from FileProvider
                        Uri contentUri = FileProvider.getUriForFile(grades, grades.getApplicationContext().getPackageName() + ".provider", pdfFile);
                        // Check if Google Docs App installed
                        grades.loaded = false;
                        // getApplicationInfo throws NameNotFoundException when the package is
                        // absent. loaded then stays false and the intent is left to any app that
                        // views PDFs.
                        try {
                            grades.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                            grades.loaded = true;
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // open the PDF, in the Google Docs App if it is installed
                        Intent docsIntent = new Intent(Intent.ACTION_VIEW);
                        docsIntent.setDataAndType(contentUri, "application/pdf");
                        if (grades.loaded)
                            docsIntent.setPackage("com.google.android.apps.docs");
                        docsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        grades.startActivity(docsIntent);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }
}
