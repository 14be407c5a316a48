/*
 * Dialog button handler that accepts the SettingsCSVExport screen but stores nothing and does
 * nothing when clicked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class CsvExportCancelListener implements DialogInterface.OnClickListener {

    public CsvExportCancelListener(SettingsCSVExport settingsCSVExport) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
