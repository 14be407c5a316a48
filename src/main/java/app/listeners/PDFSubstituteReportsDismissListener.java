/*
 * Dialog click handler with an empty body, so a click has no effect beyond the dialog's own
 * handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

public class PDFSubstituteReportsDismissListener implements DialogInterface.OnClickListener {

    public PDFSubstituteReportsDismissListener(PDFSubstituteReports pdfSubstituteReports) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
