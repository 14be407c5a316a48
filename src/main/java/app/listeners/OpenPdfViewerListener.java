package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Opens the Google PDF Viewer page on Google Play.
 */
public class OpenPdfViewerListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;

    public OpenPdfViewerListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // go to the Google PDF Viewer store page
        Uri uri = Uri
                .parse("market://details?id=com.google.android.apps.pdfviewer");
        // The market URI needs a store app to handle it; without one, startActivity throws
        // ActivityNotFoundException.
        try {
            report.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No store app available to open the page.
        }


    }

}
