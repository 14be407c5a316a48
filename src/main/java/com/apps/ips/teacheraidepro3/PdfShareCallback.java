/*
 * Handles a finished PDF export by either opening the file in a viewer or offering it for email,
 * depending on the action string held by the web view client. Every field it reads comes through
 * that client: the file, the action, and the report screen with its per-student name and address
 * arrays indexed by studentIndex. For sharing, it builds two parallel arrays, display labels and
 * addresses, with one entry per non-empty address. It then either sends a general share intent or
 * shows a multi-choice recipient dialog whose listeners share one checked array.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.listeners.EmailReportDialogListener;
import app.listeners.ProgressReportChoiceListener;
import app.listeners.ProgressReportClickListener2;
import app.listeners.ProgressReportStringAppender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Callback given to PdfExporter by the web view client; it holds that client to reach the report
 * screen, the output file and the requested action.
 */
public class PdfShareCallback implements PdfExporter.PdfExportCallback {
    public final ProgressReportWebViewClient client;

    public PdfShareCallback(ProgressReportWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(String pdfPath) {
        // The file is exposed through the app's FileProvider authority so other apps get a content
        // URI they can read once the read-permission flag is added.
        Uri uri = FileProvider.getUriForFile(client.report, "com.apps.ips.teacheraidepro3.provider", client.pdfFile);
        // Only the exact string "view" opens the PDF; any other action value takes the email path.
        if (client.action.equals("view")) {
            client.report.onPdfExported();
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(uri, "application/pdf");
            // When Google Docs is installed, the intent is pinned to that package; otherwise the
            // system picks a PDF viewer.
            if (client.report.googleDocsInstalled)
                viewIntent.setPackage("com.google.android.apps.docs");
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            client.report.startActivity(viewIntent);
        } else {
            // A first pass counts non-empty addresses so both arrays can be sized exactly; the
            // second pass fills them in the same order: student, parent 1, parent 2, advisor.
            int cnt = 0;
            if (!client.report.studentEmails[client.report.studentIndex].equals("")) ++cnt;
            if (!client.report.parent1Emails[client.report.studentIndex].equals("")) ++cnt;
            if (!client.report.parent2Emails[client.report.studentIndex].equals("")) ++cnt;
            if (!client.report.advisorEmails[client.report.studentIndex].equals("")) ++cnt;
            String[] emails = new String[cnt];
            String[] receivers = new String[cnt];
            // The counter is reused as the write index. For example, if only the parent 1 and
            // advisor addresses are set, parent 1 goes to index 0 and the advisor to index 1.
            cnt = 0;
            if (!client.report.studentEmails[client.report.studentIndex].equals("")) {
                emails[cnt] = client.report.firstNames[client.report.studentIndex] + " " + client.report.lastNames[client.report.studentIndex];
                receivers[cnt] = client.report.studentEmails[client.report.studentIndex];
                ++cnt;
            }
            if (!client.report.parent1Emails[client.report.studentIndex].equals("")) {
                StringBuilder sb = new StringBuilder();
                // The label is the Parent resource text, then " 1 - ", then the parent's name; the
                // address goes at the same index in receivers.
                ProgressReportStringAppender.appendProgressResource(client.report, R.string.Parent, sb, " 1 - ");
                emails[cnt] = sb.append(client.report.parent1Names[client.report.studentIndex]).toString();
                receivers[cnt] = client.report.parent1Emails[client.report.studentIndex];
                ++cnt;
            }
            if (!client.report.parent2Emails[client.report.studentIndex].equals("")) {
                StringBuilder sb = new StringBuilder();
                ProgressReportStringAppender.appendProgressResource(client.report, R.string.Parent, sb, " 2 - ");
                emails[cnt] = sb.append(client.report.parent2Names[client.report.studentIndex]).toString();
                receivers[cnt] = client.report.parent2Emails[client.report.studentIndex];
                ++cnt;
            }
            if (!client.report.advisorEmails[client.report.studentIndex].equals("")) {
                StringBuilder sb = new StringBuilder();
                ProgressReportStringAppender.appendProgressResource(client.report, R.string.AdvisorHeader, sb, " - ");
                emails[cnt] = sb.append(client.report.advisorNames[client.report.studentIndex]).toString();
                receivers[cnt] = client.report.advisorEmails[client.report.studentIndex];
                ++cnt;
            }
            // After the second pass, cnt equals the number of entries, so checked has one flag per
            // dialog row, all starting false.
            boolean[] checked = new boolean[cnt];
            if (cnt == 0) {
                // No known addresses: share the PDF through any app without recipients
                SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm a", Locale.getDefault());
                String reportDate = dateFormat.format(new Date(System.currentTimeMillis()));
                try {
                    Intent genEmailIntent = new Intent(Intent.ACTION_SEND);
                    genEmailIntent.putExtra(Intent.EXTRA_SUBJECT, client.report.getString(R.string.ProgressReport));
                    genEmailIntent.putExtra(Intent.EXTRA_TEXT, client.report.getString(R.string.PleaseFindProgressReportFor) + " " + client.report.firstNames[client.report.studentIndex] + " " + client.report.lastNames[client.report.studentIndex] + "\n\n" + reportDate);
                    genEmailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    genEmailIntent.setType("application/pdf");
                    client.report.startActivity(genEmailIntent);
                } catch (ActivityNotFoundException ex) {
                    client.report.showAlert(client.report.getString(R.string.Alert), client.report.getString(R.string.NoEmailAppAvailable));
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(client.report);
                alert.setTitle(client.report.getString(R.string.EmailReportTo));
                // The dialog rows are the labels, with none preselected; the same checked array is
                // passed to the positive-button listener along with the addresses and URI.
                alert.setMultiChoiceItems(emails, null, new ProgressReportChoiceListener(client.report, checked));
                alert.setPositiveButton(client.report.getString(R.string.SelectEmailApp), new EmailReportDialogListener(client.report, checked, receivers, uri));
                alert.setNegativeButton(client.report.getString(R.string.Cancel), new ProgressReportClickListener2(client.report));
                alert.show();
            }
        }
    }

    /**
     * Export failures are ignored here, so nothing is opened or shared.
     */
    @Override
    public void onFailure() {}
}
