package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Starts editing the end date.
 */
public class ProgressReportEndDateListener implements View.OnClickListener {

    public final ProgressReport progressReport;

    public ProgressReportEndDateListener(ProgressReport progressReport) {
        this.progressReport = progressReport;
    }

    @Override
    public void onClick(View view) {
        // pickerTarget and the calendar are both set before showDatePicker(), which then sees the end
        // date.
        progressReport.pickerTarget = "endDate";
        progressReport.calendar.setTimeInMillis(progressReport.endMillis);
        progressReport.showDatePicker();
    }
}
