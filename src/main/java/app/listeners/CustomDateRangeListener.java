/*
 * Dialog confirm handler for the CSV export date range. It switches the export to custom mode,
 * copies the picked start and end times into the active range, and shows them in the range label
 * as "start - end" using the supplied date format.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

import java.text.SimpleDateFormat;
import java.util.Date;

// Listener for selecting a custom date range
public class CustomDateRangeListener implements DialogInterface.OnClickListener {

    public final SettingsCSVExport export;
    public final SimpleDateFormat format;

    public CustomDateRangeListener(SettingsCSVExport settingsCSVExport, SimpleDateFormat dateFormat) {
        export = settingsCSVExport;
        format = dateFormat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        export.dateRangeMode = "custom";
        // The selected values become the applied range only when this click happens.
        export.startDateMS = export.selectedStartMS;
        export.endDateMS = export.selectedEndMS;
        String startString = format.format(
                new Date(export.startDateMS));
        String endString = format.format(
                new Date(export.endDateMS));
        export.dateRangeText.setText(startString + " - " + endString);
    }
}
