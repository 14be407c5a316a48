package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Starts editing the start date.
 */
public class ProgressReportStartDateListener implements View.OnClickListener {

    public final ProgressReport progressReport;

    public ProgressReportStartDateListener(ProgressReport progressReport) {
        this.progressReport = progressReport;
    }

    @Override
    public void onClick(View view) {
        // dateField and the calendar are both set before updateDisplay(), which then sees the
        // start date.
        progressReport.dateField = "startDate";
        progressReport.calendar.setTimeInMillis(progressReport.startMillis);
        progressReport.updateDisplay();
    }
}
