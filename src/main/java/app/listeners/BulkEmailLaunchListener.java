/*
 * Opens the bulk email options screen from the progress report when the dialog button is pressed,
 * and carries the report's display settings along as intent extras.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class BulkEmailLaunchListener implements DialogInterface.OnClickListener {
    public final ProgressReport report;
    public BulkEmailLaunchListener(ProgressReport report){this.report = report;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent bulkEmailOptionsPage = new Intent(this.report, SettingsBulkEmailOptions.class);
        // All four extras are read from the report's fields when the click happens, so the options
        // screen gets the values current at that moment.
        bulkEmailOptionsPage.putExtra("scale", this.report.scale);
        bulkEmailOptionsPage.putExtra("deviceType", this.report.deviceType);
        bulkEmailOptionsPage.putExtra("market", this.report.market);
        bulkEmailOptionsPage.putExtra("darkMode", this.report.darkMode);
        this.report.startActivity(bulkEmailOptionsPage);
    }
}
