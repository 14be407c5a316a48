/*
 * Turns the on-screen group layout into a PDF page and opens it. run draws groupLayout into a
 * bitmap, crops it to the box around every group cell plus a margin, and embeds that crop as a
 * base64 PNG in HTML headed by the class name. The HTML loads in an off-screen 1000 by 1400
 * WebView, whose picture listener waits for a finished render, scales tall content down once, then
 * hands the view to PdfExporter. On success the PDF is opened with an ACTION_VIEW intent, aimed at
 * the Drive app when it is installed.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GroupPdfRenderer implements Runnable {

    public final GroupUI group;
    /**
     * When true, the layout is painted dark grey after a successful export.
     */
    public final boolean darkMode;

    public GroupPdfRenderer(GroupUI group, boolean darkMode) {
        this.group = group;
        this.darkMode = darkMode;
    }

    @Override
    public void run() {

        group.groupLayout.setDrawingCacheEnabled(true);
        int height = group.groupLayout.getHeight();
        int width = group.groupLayout.getWidth();

        // Left and top start at 1366 dp and right and bottom at 0, so any cell inside that area
        // narrows them; at density 2 the limit is 2732 pixels.
        int left = (int) (1366 * group.density);
        int right = 0;
        int top = (int) (1366 * group.density);
        int bottom = 0;

        // positions[i] holds a cell's x and y, and its right and bottom edges add the cell view's
        // size. At least one group is needed for the box to have a positive size.
        for (int i = 0; i < group.groupCount; i++) {

            if (group.positions[i][0] < left) {
                left = group.positions[i][0];
            }
            if (group.positions[i][0] + group.cellViews[i].getWidth() > right) {
                right = group.positions[i][0] + group.cellViews[i].getWidth();
            }
            if (group.positions[i][1] < top) {
                top = group.positions[i][1];
            }
            if (group.positions[i][1] + group.cellViews[i].getHeight() > bottom) {
                bottom = group.positions[i][1] + group.cellViews[i].getHeight();
            }
        }

        // A 10 dp margin is added on a side only when it stays within 0 to 1366 dp; at density 2,
        // cells spanning x 100 to 500 give left 80 and right 520, while a left of 15 stays 15.
        if ((left) - (int) (10 * group.density) > 0) {
            left = left - (int) (10 * group.density);
        }
        if ((top) - (int) (10 * group.density) > 0) {
            top = top - (int) (10 * group.density);
        }
        if ((right) + (int) (10 * group.density) <= (int) (1366 * group.density)) {
            right = right + (int) (10 * group.density);
        }
        if ((bottom) + (int) (10 * group.density) <= (int) (1366 * group.density)) {
            bottom = bottom + (int) (10 * group.density);
        }

        int imageWidth = right - left;
        int imageHeight = bottom - top;

        // The whole layout is drawn at its current size, so the crop below must lie within width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        group.groupLayout.layout(0, 0, width, height);
        group.groupLayout.draw(canvas);
        group.groupLayout.setDrawingCacheEnabled(false);
        group.groupLayout.destroyDrawingCache();

        Bitmap bm = Bitmap.createBitmap(bitmap, left, top, imageWidth, imageHeight);

        // Class names store commas as "*!", so they are turned back into commas for the heading.
        String html = group.classNames[group.currentPeriod].replace("*!", ",") + "&nbsp" + group.getString(R.string.Groups) + "<br><br>";
        boolean landscape;

        // The longer side decides orientation. A ratio above 1.35 fits the long side to 950;
        // otherwise the short side is set to 650 and the long side scaled, multiplying before
        // dividing. 1900 by 1000 gives 950 by 500; 1200 by 1000 gives 780 by 650.
        if (bm.getWidth() > bm.getHeight()) {

            landscape = true;

            if ((double) bm.getWidth() / bm.getHeight() > 1.35) {

                int newHeight = 950 * bm.getHeight() / bm.getWidth();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageByte = stream.toByteArray();
                html += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(imageByte) + "\" height=\"" + newHeight + "\" " + "width=\"" + 950 + "\">";

            } else {
                int newWidth = 650 * bm.getWidth() / bm.getHeight();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageByte = stream.toByteArray();
                html += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(imageByte) + "\" height=\"650\" width=\"" + newWidth + "\">";
            }
        } else {

            landscape = false;

            // Portrait mirrors this: 1000 by 2000 gives 475 by 950, and 1000 by 1200 gives 650 by
            // 780.
            if ((double) bm.getHeight() / bm.getWidth() > 1.35) {

                int newWidth = 950 * bm.getWidth() / bm.getHeight();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageByte = stream.toByteArray();
                html += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(imageByte) + "\" height=\"" + 950 + "\" " + "width=\"" + newWidth + "\">";

            } else {
                int newHeight = 650 * bm.getHeight() / bm.getWidth();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageByte = stream.toByteArray();
                html += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(imageByte) + "\" height=\"" + newHeight + "\" " + "width=\"" + 650 + "\">";
            }
        }

        // The WebView is never attached to a window; it is laid out by hand to 1000 by 1400
        // pixels, the page height the listener checks against.
        final WebView webView = new WebView(group);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setPadding(group.padding * 2, group.padding * 2, group.padding * 2, group.padding * 2);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        final boolean isLandscape = landscape;

        webView.setPictureListener(new WebView.PictureListener() {

            boolean scaleApplied = false;

            @SuppressWarnings("deprecation")
            @Override
            public void onNewPicture(WebView view, Picture arg1) {

                // Pictures arrive on every redraw; only a fully loaded page with content is acted
                // on.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    // Scale is in percent: content 1750 high gives 140000 / 1750 - 1 = 79.
                    // Overview mode and wide viewport are turned off so the initial scale takes
                    // effect, and invalidate brings another picture, which then falls through to
                    // the export.
                    if (view.getContentHeight() > 1400 && !scaleApplied) {

                        // Scale tall content down once so it fits a 1400 pixel page
                        view.setInitialScale(140000 / view.getContentHeight() - 1);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaleApplied = true;

                    } else {
                        // Removing the listener makes the export run once even if more pictures
                        // arrive.
                        view.setPictureListener(null);
                        // Characters not allowed in file names become "-" in the output name under
                        // the app's external files directory.
                        PdfExporter.export(group, webView, group.getExternalFilesDir(null), "/PDF/Groups/" + group.classNames[group.currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf", isLandscape, new PdfExporter.PdfExportCallback()

                        {
                            @Override
                            public void onSuccess(String filePath) {


                                if (darkMode) {
                                    group.groupLayout.setBackgroundColor(Color.rgb(30, 30, 30));
                                    group.backgroundSet = true;
                                }

                                // The path is rebuilt the same way as the export target;
                                // FileProvider needs the package name plus ".provider" as
                                // authority.
                                String file = group.getExternalFilesDir(null) + "/PDF/Groups/" + group.classNames[group.currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf";
                                File newFile = new File(file);
                                Uri path = FileProvider.getUriForFile(group, group.getApplicationContext().getPackageName() + ".provider", newFile);
                                group.driveAppInstalled = false;
                                // getApplicationInfo throws NameNotFoundException when the Drive
                                // app is absent, leaving the flag false and the intent open to any
                                // PDF viewer.
                                try {
                                    group.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                    group.driveAppInstalled = true;
                                } catch (PackageManager.NameNotFoundException ignored) {

                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                if (group.driveAppInstalled) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // Grants the chosen viewer read access to the content URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                group.startActivity(intent);
                            }

                            // A failed export does nothing here.
                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }
            }
        });
    }
}
