/*
 * Confirms the progress-report options dialog. It copies three checkbox choices from the shared
 * selections array into the ProgressReport activity. It then deletes any earlier report PDF for
 * each student in the current term. Next it shows a cancellable monitor dialog, whose new TextView
 * is stored on the activity. A ProgressReportRunner is posted 50 ms later on a Handler, so the
 * work starts only after this click handler has returned and the dialog is up.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

import java.io.File;

public class ProgressReportOptionsListener implements DialogInterface.OnClickListener {
    public final ProgressReport report;
    public final boolean[] selections;

    public ProgressReportOptionsListener(ProgressReport _report, boolean[] _selections) {
        report = _report;
        selections = _selections;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int i;
        // selections must hold at least three entries: indexes 0, 1 and 2 feed options one, two
        // and three.
        if(selections[0]) {
            report.optionOneSelected = true;
        }
        else {
            report.optionOneSelected = false;
        }
        if(selections[1]) {
            report.optionTwoSelected = true;
        }
        else {
            report.optionTwoSelected = false;
        }
        if(selections[2]) {
            report.optionThreeSelected = true;
        }
        else {
            report.optionThreeSelected = false;
        }

        // Delete all potentially existing PDFs
        final String termRegex = report.termNames[report.currentTerm].replaceAll("[\\\\/?:\"*><|]", "-");
        for (i = 0; i < report.studentCount; i++) {
            final String firstRegex = report.firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            final String lastRegex = report.lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            final String IDRegex = report.studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");

            // Path is <external files
            // dir>/PDF/ProgressReports/first_last_id_term_Progress_Report.pdf; existing files for
            // this term are removed before the run starts.
            File file = new File(report.getExternalFilesDir(null) +
                    "/PDF/ProgressReports/" + firstRegex + "_" + lastRegex +
                    "_" + IDRegex + "_" + termRegex + "_Progress_Report.pdf");
            if(file.exists()) {
                file.delete();
            }
        }

        AlertDialog.Builder monitor = new AlertDialog.Builder(report);
        LinearLayout PDFView = new LinearLayout(report);
        PDFView.setOrientation(LinearLayout.VERTICAL);
        PDFView.setGravity(Gravity.CENTER);
        report.monitorText = new TextView(report);
        report.monitorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        report.monitorText.setGravity(Gravity.CENTER);
        if(report.darkMode) {
            report.monitorText.setTextColor(Color.rgb(220, 220, 220));
        }
        else {
            report.monitorText.setTextColor(Color.rgb(60, 60, 60));
        }
        report.monitorText.setPadding(report.padding, report.padding, report.padding, report.padding);
        PDFView.addView(report.monitorText);

        final String message = report.getString(R.string.EmailAllReportsMonitorMessage);
        monitor.setTitle(report.getString(R.string.Alert));
        monitor.setView(PDFView);
        monitor.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(report.getString(R.string.Dismiss), new ProgressReportClickListener(report));
        final AlertDialog monitorDialog = monitor.create();
        monitorDialog.show();

        // A no-argument Handler binds to the calling thread's Looper, which here is the UI thread
        // running this dialog callback.
        final Handler loadHandler = new Handler();

        loadHandler.postDelayed(new ProgressReportRunner(report), 50);
    }
}
