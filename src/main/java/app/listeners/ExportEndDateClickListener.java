/*
 * Prepares SettingsCSVExport's shared calendar and pendingText tag for picking the export end
 * date, then opens the date dialog.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class ExportEndDateClickListener implements View.OnClickListener {
    private final SettingsCSVExport export;

    public ExportEndDateClickListener(SettingsCSVExport export) {
        this.export = export;
    }

    @Override
    public void onClick(View v) {
        export.pendingText = "endDate";
        // An endDateMS of 0 counts as unset, so the picker starts at the current time; otherwise
        // it reopens on the saved date.
        if (export.endDateMS == 0) {
            export.calendar.setTimeInMillis(System.currentTimeMillis());
        }
        else {
            export.calendar.setTimeInMillis(export.endDateMS);
        }
        export.showDateDialog();
    }
}
