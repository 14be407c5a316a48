/*
 * Emails a progress report PDF to the recipients checked in a dialog. Addresses whose flags are
 * set are joined with a separator taken from preferences. A send intent then carries the subject,
 * a body naming the student with a timestamp, and the attachment. When no app can take the intent,
 * an alert is shown instead.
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

public class EmailReportDialogListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final boolean[] selected;
    public final String[] emails;
    public final Uri attachment;


    public EmailReportDialogListener(ProgressReport report, boolean[] selected, String[] emails,
                                     Uri attachment) {
        this.report = report;
        this.selected = selected;
        this.emails = emails;
        this.attachment = attachment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The separator defaults to a semicolon and follows every picked address, so picks a and b
        // give "a;b;" and no picks give an empty string.
        String seperator = report.prefs.getString("emailSeparator", ";");
        String addresses = "";

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                addresses = addresses + emails[i] + seperator;
            }
        }

        // Create subject, text, and attachment file for email intent
        String date = new SimpleDateFormat("d-MMM-yyyy hh:mm a", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // All addresses travel as one joined string in a single-element recipient array.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, report.getString(R.string.ProgressReport));
            // The body is a localized lead-in, the first and last name at report.studentIndex, a
            // blank line, then the day, short month, four-digit year and 12-hour time in the
            // device locale.
            String message = report.getString(R.string.PleaseFindProgressReportFor) + " " +
                    report.firstNames[report.studentIndex] + " " +
                    report.lastNames[report.studentIndex] + "\n\n" + date;
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
            emailIntent.setType("application/pdf");
            report.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles a send intent of the PDF type.
            report.showAlert(report.getString(R.string.Alert),
                    report.getString(R.string.NoEmailAppAvailable));
        }
    }
}
