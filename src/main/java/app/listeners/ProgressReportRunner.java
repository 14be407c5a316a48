/*
 * Runnable that, when run, has the given progress report refresh with argument 0.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportRunner implements Runnable {
    public final ProgressReport report;

    public ProgressReportRunner(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        report.refreshReport(0);
    }
}
