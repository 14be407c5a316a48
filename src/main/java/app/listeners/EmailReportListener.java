/*
 * Sends a progress report PDF by email to the addresses ticked in the dialog, using the report's
 * current class and student for subject and body text.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EmailReportListener implements DialogInterface.OnClickListener {
    public final ProgressReport report;
    public final boolean[] checked;
    public final String[] emails;
    public final Uri uri;

    public EmailReportListener(ProgressReport progressReport, boolean[] checked, String[] emails, Uri path) {
        this.report = progressReport;
        this.checked = checked;
        this.emails = emails;
        this.uri = path;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String emailString = "";
        // checked and emails are parallel arrays, and emails must be at least as long as checked.
        // The ticked addresses are joined with a trailing comma, so ticks {true, false, true} over
        // {a, b, c} give "a,c,".
        for (int j=0; j<checked.length; j++) {
            if (checked[j]) {
                emailString = emailString + emails[j] + ",";
            }
        }
        // The timestamp uses day, short month name and year with a 12-hour clock, in the device
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm a", Locale.getDefault());
        Date resultDate = new Date(System.currentTimeMillis());
        String time = dateFormat.format(resultDate);
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The joined string goes in as a single element of EXTRA_EMAIL rather than as one
            // element per address.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailString});
            // The subject uses currentClass and the body uses studentIndex, both read from the
            // report.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, report.classNames[report.currentClass] + " " + report.getString(R.string.ProgressReport));
            emailIntent.putExtra(Intent.EXTRA_TEXT, report.getString(R.string.PleaseFindProgressReportFor) + " " + report.firstNames[report.studentIndex] + " " + report.lastNames[report.studentIndex] +  "\n\n" + time);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("application/pdf");
            report.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            report.showAlert(report.getString(R.string.Alert), report.getString(R.string.NoEmailAppAvailable));
        }
    }
}
