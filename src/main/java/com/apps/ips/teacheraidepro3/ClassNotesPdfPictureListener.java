/*
 * Turns the current class's notes page into a PDF with the same steps: wait for a fully loaded
 * page, shrink a tall page once, then export and open it. Pages count as tall above 1400 pixels,
 * and the zoom is computed from 280000 instead of the chart's constant. The output name comes from
 * the current class name and a localized label under /PDF/. The zoom change is applied to the
 * stored webView, while the load checks read the view passed to the callback.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

public class ClassNotesPdfPictureListener implements WebView.PictureListener {
    public final ClassNotes notes;
    public final WebView webView;
    public final File file;
    public boolean scaled;

    /**
     * classCounter is not stored; the current class is read from notes.currentClassIndex when the
     * export name is built.
     */
    public ClassNotesPdfPictureListener(ClassNotes notes, int classCounter, WebView webView, File file) {
        this.notes = notes;
        this.webView = webView;
        this.file = file;
        scaled = false;
    }

    @Override
    public void onNewPicture(final WebView view, Picture picture) {
        if (view.getProgress() != 100)
            return;
        if (view.getContentHeight() <= 0)
            return;

        if (view.getContentHeight() > 1400 && !scaled) {
            // E.g. a 2000-pixel page gives 280000 / 2000 - 1 = 139, and a page just over the 1400
            // threshold gives 199.
            int scaleInt = 280000 / view.getContentHeight() - 1;

            webView.setInitialScale(scaleInt);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            // The invalidate produces another picture; with scaled now true, that call takes the
            // export branch.
            webView.invalidate();
            scaled = true;

        }
        else {
            view.setPictureListener(null);

            // The name is /PDF/, the class name with \ / ? : " * > < | removed, an underscore, the
            // localized label and ".pdf"; e.g. "Math: 7/A" becomes "Math 7A_" followed by the
            // label.
            PdfExporter.export(notes, webView, notes.getExternalFilesDir(null),
                    new StringBuilder("/PDF/")
                            .append(notes.classNames[notes.currentClassIndex].replaceAll("[\\\\/?:\"*><|]", ""))
                            .append("_")
                            .append(notes.getString(R.string.ClassNotes)).append(".pdf").toString(), false,
                    new PdfExporter.PdfExportCallback() {
                        @Override
                        public void onSuccess (String result) {
                            // The authority is the running app's package name plus ".provider".
                            Uri path = FileProvider.getUriForFile(notes, notes.getApplicationContext().getPackageName() + ".provider", file);
                            notes.hasLimitedAccess = false;
                            try {
                                PackageManager pm = notes.getPackageManager();
                                pm.getApplicationInfo("com.google.android.apps.docs", 0);
                                // The flag is true when the docs viewer package is installed, and
                                // then the intent is pinned to that package.
                                notes.hasLimitedAccess = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                notes.hasLimitedAccess = false;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            if (notes.hasLimitedAccess)
                                intent.setPackage("com.google.android.apps.docs");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            notes.startActivity(intent);
                        }
                        @Override
                        public void onFailure () {
                        }
                    });
        }
    }
}
