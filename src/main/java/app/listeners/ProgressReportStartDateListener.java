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
        // pickerTarget and the calendar are both set before showDatePicker(), which then sees the
        // start date.
        progressReport.pickerTarget = "startDate";
        progressReport.calendar.setTimeInMillis(progressReport.startMillis);
        progressReport.showDatePicker();
    }
}
