/*
 * Waits until a chart page in a WebView has fully loaded and drawn, shrinks a tall page once so it
 * fits, then exports the view to a PDF and opens it in a viewer. The first full picture of a tall
 * page only changes the zoom and redraws, and the picture that follows triggers the export. Once
 * exporting begins the listener detaches itself, so each instance exports at most once.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

public class ChartPdfPictureListener implements WebView.PictureListener {
    public final Charts charts;
    public final String fileName;
    public final File file;
    /**
     * Set after the one zoom change, so the next full picture goes straight to export.
     */
    public boolean scaled;

    public ChartPdfPictureListener(Charts charts, String fileName, File file) {
        this.charts = charts;
        this.fileName = fileName;
        this.file = file;
        scaled = false;
    }

    @Override
    public void onNewPicture(final WebView view, Picture picture) {
        // Partial loads and empty pages are skipped; the callback fires again as drawing
        // continues.
        if (view.getProgress() != 100)
            return;
        if (view.getContentHeight() <= 0)
            return;

        if (view.getContentHeight() > 1200 && !scaled) {
            // The initial scale is a percent: a 2000-pixel page gives 140000 / 2000 - 1 = 69, and
            // the lowest height taken here, 1201, gives 115.
            int scaleInt = 140000 / view.getContentHeight() - 1;

            view.setInitialScale(scaleInt);
            // Overview mode and the wide viewport are turned off so the initial scale set above
            // takes effect; invalidate then forces a new picture that comes back here with scaled
            // set.
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);

            view.invalidate();
            scaled = true;
        }
        else {
            // Detaching first stops later pictures from starting a second export.
            view.setPictureListener(null);

            PdfExporter.export(charts, charts.webView, charts.getExternalFilesDir(null),
                    fileName,  false, new PdfExporter.PdfExportCallback() {
                        @Override
                        public void onSuccess (String result) {
                            charts.onPdfCreated();
                            Uri path = FileProvider.getUriForFile(charts, "com.apps.ips.teacheraidepro3.provider", file);
                            charts.googleDocsInstalled = false;
                            try {
                                PackageManager pm = charts.getPackageManager();
                                // Throws NameNotFoundException when the package is not installed,
                                // which leaves the flag false and lets the system choose any PDF
                                // viewer.
                                pm.getApplicationInfo("com.google.android.apps.docs", 0);
                                charts.googleDocsInstalled = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                charts.googleDocsInstalled = false;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            if (charts.googleDocsInstalled)
                                intent.setPackage("com.google.android.apps.docs");
                            // The viewer gets read access to the provider URI only through this
                            // flag.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            charts.startActivity(intent);
                        }
                        @Override
                        public void onFailure () {
                        }
                    });
        }
    }
}
