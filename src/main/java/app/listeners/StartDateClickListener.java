package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public class StartDateClickListener implements View.OnClickListener {
    public final PDFTextReports reports;

    public StartDateClickListener(PDFTextReports _reports) {
        reports = _reports;
    }

    @Override
    public void onClick(View v) {
        // Tells the shared date picker which field to fill; a start date of 0 means unset, so the
        // picker opens on today.
        reports.dateSelection = "startDate";
        if(reports.startDate == 0) {
            reports.calendar.setTimeInMillis(System.currentTimeMillis());
        }
        else {
            reports.calendar.setTimeInMillis(reports.startDate);
        }
        reports.showDatePicker();
    }
}
