/*
 * Opens the report screen's date picker for the end date, seeding its shared calendar with the
 * stored end date, or with the current time when endDate is 0, meaning none is set yet.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public class EndDateClickListener implements View.OnClickListener {
    public final PDFTextReports reports;

    public EndDateClickListener(PDFTextReports _reports) {
        reports = _reports;
    }

    @Override
    public void onClick(View v) {
        // Tags the picker session as the end date before the picker is shown.
        reports.dateSelection = "endDate";
        if(reports.endDate == 0) {
            reports.calendar.setTimeInMillis(System.currentTimeMillis());
        }
        else {
            reports.calendar.setTimeInMillis(reports.endDate);
        }
        reports.showDatePicker();
    }
}
