/*
 * Multi-choice dialog handler that copies each checkbox change into classSelected of
 * PDFSubstituteReports. The array therefore tracks which classes are checked, indexed by list
 * position.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

public class SubstituteReportChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final PDFSubstituteReports reports;

    public SubstituteReportChoiceListener(PDFSubstituteReports pdfSubstituteReports) {
        reports = pdfSubstituteReports;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        if (isChecked) {
            reports.classSelected[i] = true;

        } else {
            reports.classSelected[i] = false;
        }
    }
}
