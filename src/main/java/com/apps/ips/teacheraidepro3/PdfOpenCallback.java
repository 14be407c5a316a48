/*
 * Opens an exported PDF once PdfExporter reports success: the file held by the PdfSaveListener
 * becomes a FileProvider content URI and goes to a viewer through an ACTION_VIEW intent, which
 * targets Google Docs when the reports activity finds it installed.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

public class PdfOpenCallback implements PdfExporter.PdfExportCallback {
    public final PdfSaveListener saveListener;

    public PdfOpenCallback(PdfSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onSuccess(String folderName) {
        Uri path = FileProvider.getUriForFile(saveListener.reports, "com.apps.ips.teacheraidepro3.provider", saveListener.file);
        saveListener.reports.checkGoogleDocsInstalled();
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        if (saveListener.reports.hasGoogleDocs) {
            intent.setPackage("com.google.android.apps.docs");
        }
        // Without this read grant the receiving app could not open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        saveListener.reports.startActivity(intent);
    }

    @Override
    public void onFailure() {

    }
}
