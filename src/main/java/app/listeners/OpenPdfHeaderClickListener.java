/*
 * Opens the PDF header settings screen from the progress report, passing the report's current
 * scale and darkMode values as intent extras under the same names.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsPDFHeader;

public class OpenPdfHeaderClickListener implements View.OnClickListener {
    public final ProgressReport report;
    public OpenPdfHeaderClickListener(ProgressReport report) {
        this.report = report;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(report, SettingsPDFHeader.class);
        intent.putExtra("scale", report.scale);
        intent.putExtra("darkMode", report.darkMode);
        report.startActivity(intent);
    }
}
