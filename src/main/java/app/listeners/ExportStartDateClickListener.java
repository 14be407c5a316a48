/*
 * Tags the request as "startDate" in pendingText and sets SettingsCSVExport's shared calendar
 * before opening the date dialog for the export start date.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class ExportStartDateClickListener implements View.OnClickListener {
    private final SettingsCSVExport export;

    public ExportStartDateClickListener(SettingsCSVExport export) {
        this.export = export;
    }

    @Override
    public void onClick(View v) {
        export.pendingText = "startDate";
        // A startDateMS of 0 means no start date has been chosen, so the picker falls back to the
        // current time.
        if (export.startDateMS == 0) {
            export.calendar.setTimeInMillis(System.currentTimeMillis());
        }
        else {
            export.calendar.setTimeInMillis(export.startDateMS);
        }
        export.showDateDialog();
    }
}
