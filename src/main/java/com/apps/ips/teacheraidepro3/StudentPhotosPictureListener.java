package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Waits until the photo page has fully rendered, shrinks it once if it is taller than 1400, then
 * exports it to PDF and opens it.
 */
public class StudentPhotosPictureListener implements WebView.PictureListener {

    public final WebView webView;
    public final StudentPhotos photos;
    /**
     * Limits shrinking to one pass, so a page that is still taller afterwards is exported as it
     * is.
     */
    public boolean scaled;

    public StudentPhotosPictureListener(StudentPhotos photos, WebView webView) {

        this.photos = photos;
        this.webView = webView;
        scaled = false;

    }

    public void onNewPicture(WebView view, Picture picture) {

        //Listener needed for performing PDF creation only after
        //the contents have fully loaded.

        if (view.getProgress() == 100 && view.getContentHeight() > 0) {

            //Scale the WebView once if the content height exceeds 1400.

            //Also, if WebView is for some reason still above 1400 after being scaled, go to the else portion
            //of the method.

            if (view.getContentHeight() > 1400 && !scaled) {

                // Integer division runs before the subtraction. A height of 2000 gives 140000 /
                // 2000 = 70, minus 1 = 69 percent.
                double targetPercent = 140000 / view.getContentHeight() - 1;

                int scale = (int)targetPercent;

                view.setInitialScale(scale);

                // Both settings are turned off so the initial scale set above decides the zoom
                // rather than the overview fit.
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);

                // Requests a redraw so the new scale is rendered before the next picture arrives.
                view.invalidate();

                scaled = true;

            }

            else {

                // Detaching the listener first stops later redraws from exporting the PDF again.
                view.setPictureListener(null);

                PdfExporter.export(photos, webView, photos.getExternalFilesDir(null), "/PDF/StudentPhotos_" + photos.className + ".pdf",
                        false, new PdfExporter.PdfExportCallback() {

                            public void onSuccess(String message) {

                                // This path is rebuilt here and must match the name passed to
                                // createPdf above.
                                File file = new File(photos.getExternalFilesDir(null) + "/PDF/StudentPhotos_" + photos.className + ".pdf");
                                Uri path = FileProvider.getUriForFile(photos, photos.getApplicationContext().getPackageName() + ".provider", file);

                                //Check to see whether Google Docs is installed, and tell it to open the file if it is does (otherwise, Android will prompt for an app to open the document).
                                photos.editing = false;

                                try { photos.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0); photos.editing = true; }
                                catch (PackageManager.NameNotFoundException ignored) {  }

                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(path, "application/pdf");
                                if (photos.editing) { pdfIntent.setPackage("com.google.android.apps.docs"); }

                                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                photos.startActivity(pdfIntent);

                            }

                            public void onFailure() {  }

                        });
            }

        }

    }

}
