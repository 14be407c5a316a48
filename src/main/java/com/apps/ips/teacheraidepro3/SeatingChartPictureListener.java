/*
 * Waits for a seating chart web view to finish rendering, shrinks tall charts once, then exports
 * the page to a PDF and opens it in a viewer. Each new picture re-runs the checks: rendering is
 * ignored until progress reaches 100 with a nonzero content height. A chart taller than 1400 is
 * rescaled and redrawn first, and scaleApplied makes sure that step happens only once. On the next
 * picture the listener detaches itself and starts the export. The export callback checks for
 * Google Docs before launching the view intent.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

public class SeatingChartPictureListener implements WebView.PictureListener {
    public final SeatingChartNew chart;
    public final WebView webView;
    /**
     * Starts false and becomes true after the one-time rescale, so the redrawn picture goes on to
     * export.
     */
    public boolean scaleApplied;
    /**
     * Passed straight to the exporter as its fit-width option.
     */
    public final boolean fitWidth;
    public final File pdfFile;

    public SeatingChartPictureListener(SeatingChartNew chart, WebView webView, boolean fitWidth, File pdfFile) {
        this.chart = chart;
        this.webView = webView;
        this.fitWidth = fitWidth;
        this.pdfFile = pdfFile;
        this.scaleApplied = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures can arrive while the page is still loading or before it has any height; those
        // are skipped.
        if ((view.getProgress() == 100) && (view.getContentHeight() > 0)) {
            // Tall content is scaled down once and re-rendered before exporting
            if ((view.getContentHeight() > 1400) && (!scaleApplied)) {
                // The integer division sizes the scale so the content fits about 1400 units. For a
                // height of 2000, 140000 / 2000 = 70, minus 1 gives an initial scale of 69; for
                // 1401 it gives 99 - 1 = 98.
                view.setInitialScale((int) (double) (140000 / view.getContentHeight() - 1));
                // Overview mode and the wide viewport are turned off so the new initial scale
                // takes effect.
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaleApplied = true;
            } else {
                // The listener is removed before exporting so later pictures cannot start a second
                // export.
                view.setPictureListener(null);
                PdfExporter.export(chart, webView, chart.getExternalFilesDir(null), "/PDF/SeatingCharts/" +
                                chart.classNames[chart.currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_SeatingChart.pdf",
                        fitWidth, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(final String path) {
                                Uri uri = FileProvider.getUriForFile(
                                        chart,
                                        "com.apps.ips.teacheraidepro3.provider",
                                        pdfFile
                                );
                                // The flag is reset, then set to true only if the package lookup
                                // succeeds. A NameNotFoundException leaves it false, and the
                                // intent stays open to any viewer.
                                chart.googleDocsInstalled = false;
                                try {
                                    chart.getPackageManager()
                                            .getApplicationInfo("com.google.android.apps.docs", 0);
                                    chart.googleDocsInstalled = true;
                                } catch (final PackageManager.NameNotFoundException ignored) {
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                if (chart.googleDocsInstalled) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                chart.startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            }
        }
    }
}
