/*
 * Applies a custom date range to the progress report when the dialog is confirmed. It copies the
 * picked start and end millis into the report range and shows them as "start - end" in the label
 * using the given format. It stores the range in preferences, then rebuilds the report list and
 * the display.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeListener implements DialogInterface.OnClickListener {
    private final ProgressReport report;
    private final SimpleDateFormat format;

    public DateRangeListener(ProgressReport report, SimpleDateFormat format) {
        this.report = report;
        this.format = format;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The range name "Custom" is saved with the dates, so a later read of dateRangeString can
        // tell a picked range from a named one.
        report.dateRangeString = "Custom";
        report.reportStartDate = report.startMillis;
        report.reportEndDate = report.endMillis;
        String reportStartDateAsString = format.format(new Date(report.startMillis));
        String reportEndDateAsString = format.format(new Date(report.endMillis));
        report.dateRangeLabel.setText(reportStartDateAsString + " - " + reportEndDateAsString);
        report.prefsEditor.putString("dateRangeString", report.dateRangeString);
        report.prefsEditor.putLong("reportStartDate", report.reportStartDate);
        report.prefsEditor.putLong("reportEndDate", report.reportEndDate);
        // commit writes the preferences synchronously, so the three values are stored before the
        // list is rebuilt from the new range.
        report.prefsEditor.commit();
        report.updateReportList();
        report.updateDisplay();
    }
}
