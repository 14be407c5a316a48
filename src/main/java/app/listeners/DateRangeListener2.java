/*
 * Dialog click handler that applies a picked custom date range to the PDF report: when both bounds
 * are set it switches the filter to "custom", copies the bounds and shows them formatted as "start
 * - end".
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeListener2 implements DialogInterface.OnClickListener {
    private final PDFTextReports reports;
    private final SimpleDateFormat format;

    public DateRangeListener2(PDFTextReports pdfTextReports, SimpleDateFormat dateFormat) {
        this.reports = pdfTextReports;
        this.format = dateFormat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Zero marks an unset bound; with either bound unset the click changes nothing.
        if (reports.rangeStart != 0 && reports.rangeEnd != 0) {
            reports.filterType = "custom";
            reports.startDate = reports.rangeStart;
            reports.endDate = reports.rangeEnd;

            String startDateText = format.format(new Date(reports.startDate));
            String endDateText = format.format(new Date(reports.endDate));
            reports.dateRangeView.setText(startDateText + " - " + endDateText);
        }
    }
}
