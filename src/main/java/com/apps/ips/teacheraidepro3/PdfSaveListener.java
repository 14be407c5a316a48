/*
 * Waits for a WebView page to finish rendering and then exports it to PDF. onNewPicture runs for
 * each rendered picture and acts only once loading reaches 100% and the content has height. A page
 * taller than 1400 is scaled down once and left to render again; the next finished picture
 * detaches the listener and calls PdfExporter.export with a PdfOpenCallback that opens the result.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import app.listeners.StringReplaceUtil;

import java.io.File;

public class PdfSaveListener implements WebView.PictureListener {

    public final PDFTextReports reports;
    public final WebView webView;
    public final File file;
    public boolean scaled;
    public PdfSaveListener(PDFTextReports parent, WebView webView, File file){
        reports = parent;
        this.webView =webView;
        this.file = file;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if(view.getProgress()==100) {
            if(view.getContentHeight() > 0) {
                //Scale the page down once if the content is taller than 1400
                int y2 = 140000;
                if((view.getContentHeight() > 1400)&&(scaled != true)) {
                    scaled = true;
                    // The integer division happens before the double conversion: a 2000-high page
                    // gives 140000/2000 = 70 and an initial scale of 69 percent, and a 3000-high
                    // page gives 46, then 45.
                    double re = y2 / view.getContentHeight();
                    int currentScale;
                    currentScale = (int) (re - 1);
                    webView.invalidate();
                    webView.setInitialScale(currentScale);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setUseWideViewPort(false);
                } else {
                    // Detaching first keeps later pictures from starting a second export.
                    view.setPictureListener(null);
                    PdfExporter.export(reports, webView, reports.getExternalFilesDir(null), StringReplaceUtil.replaceAndAppend(
                            reports.classNames[reports.classIndex],
                            "[\\\\/?:\"*><|]",
                            "-", new StringBuilder("/PDF/"), "_Student_Notes.pdf"), false,
                            new PdfOpenCallback(this));
                }
            }
        }
    }
}
