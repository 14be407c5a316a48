/*
 * Applies a picked date to the substitute report screen. It stores the date in milliseconds on the
 * reports object and shows it formatted in the date view. dateSet lets only the first accept call
 * through, so later calls on the same listener change nothing.
 */
package com.apps.ips.teacheraidepro3;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportDateSetListener implements PDFTextReports.DateSetListener {

    public final PDFSubstituteReports reports;
    public boolean dateSet;

    public ReportDateSetListener(PDFSubstituteReports reports) {

        this.reports = reports;
        dateSet = false;

    }

    @Override
    public void accept(int year, int month, int dayOfMonth) {
        
        if (!dateSet) {
            
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

            // Month is zero-based as in Calendar, and the time is set to 00:00:01 of that day; for
            // example (y, 0, 5) shows as "Jan 5, y" in an English locale.
            c.set(year, month, dayOfMonth, 0, 0, 1);

            reports.selectedDateMs = c.getTimeInMillis();
            Date reportDate = new Date(reports.selectedDateMs);

            reports.dateView.setText(dateFormat.format(reportDate));
            // The text color follows the screen's dark mode setting.
            if (reports.darkMode)
                reports.dateView.setTextColor(reports.getColor(R.color.ToolBarColorDark));
            else
                reports.dateView.setTextColor(reports.getColor(R.color.ToolBarColor));

            dateSet = true;
            
        }

    }
    
}
