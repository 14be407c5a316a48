/*
 * Handles a choice in the attendance report dialog. Choice 0 exports the student report for
 * classIndex. Choice 1, for premium users, builds one PDF of attendance for every class on the
 * date stored at dateMillis[classIndex]. It finds that date's position in each period's stored
 * date list, removes older output files, joins per-period HTML with page breaks, and loads the
 * HTML into an off-screen WebView. AttendanceAllClassesWebViewClient then receives the view, date
 * name and target file. Without premium, choice 1 only shows a subscription message.
 */
package app.listeners;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.apps.ips.teacheraidepro3.AttendanceAllClassesWebViewClient;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AttendanceReportDialogListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro activity;
    public final int classIndex;

    public AttendanceReportDialogListener(TeacherAidePro activity, int classIndex) {
        this.activity = activity;
        this.classIndex = classIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which==0) {
            activity.exportStudentReport(classIndex);
        }
        if (which==1) {
            if (activity.premiumUnlocked) {
                int finalI = classIndex;
                for (int j = 0; j< activity.periodCount; j++) {
                    // -1 marks a period with no attendance on the chosen day; those periods are
                    // left out of the report.
                    activity.periodColors[j] = -1;
                }
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(activity.dateMillis[finalI]);
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                for (int k=0; k< activity.periodCount; k++) {
                    // The preference key is a linear index combining term, year and period k. The
                    // stored list is split on the " , " and "," separators.
                    String[] getDates = PreferenceSplitter.getSplitPreference("date", IndexMath.linearIndex(activity.currentTerm, 100, activity.currentYear * 10000, k), activity.prefs, " , ", ",");
                    int found = 0;
                    // Only pieces 1 through length-2 are examined, so the first and last split
                    // pieces are never treated as dates.
                    for (int l = 0; l<getDates.length-2; l++) {
                        // found stops the search after the first matching entry, so the earliest
                        // position for that day wins.
                        if (found==0) {
                            // A value with a decimal point is read as seconds and scaled to
                            // milliseconds ("12.5" becomes 12500 ms); any other value is parsed as
                            // milliseconds directly.
                            if (getDates[l+1].contains(".")) {
                                long date = (long) (Double.parseDouble(getDates[l+1])* 1000);
                                Calendar calendar1 = new GregorianCalendar();
                                calendar1.setTimeInMillis(date);
                                int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
                                int month1 = calendar1.get(Calendar.MONTH);
                                int year1 = calendar1.get(Calendar.YEAR);
                                // Entries match by calendar day only, so any time on the same day
                                // counts.
                                if ((day1 == day) && (month1 == month) && (year1 == year)) {
                                    activity.periodColors[k] = l;
                                    found = 1;
                                }
                            } else {
                                long date = Long.parseLong(getDates[l+1]);
                                Calendar calendar1 = new GregorianCalendar();
                                calendar1.setTimeInMillis(date);
                                int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
                                int month1 = calendar1.get(Calendar.MONTH);
                                int year1 = calendar1.get(Calendar.YEAR);
                                if ((day1 == day) && (month1 == month) && (year1 == year)) {
                                    activity.periodColors[k] = l;
                                    found = 1;
                                }
                            }
                        }
                    }
                }

                for (int pd = 0; pd< activity.periodCount; pd++) {
                    // Characters that are invalid in file names (\ / ? : " * > < |) are removed
                    // before building each class's attendance PDF path, so existing per-class
                    // files are found and deleted.
                    String fileNameOut = activity.classNames[pd].replaceAll("[\\\\/?:\"*><|]", "");
                    File pdfFile = new File(activity.getExternalFilesDir(null) + "/PDF/" + fileNameOut + "_Attendance.pdf");
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }
                }

                SeatingChartRenderer renderer=new SeatingChartRenderer();
                String classNameDateMonth = renderer.formatMonthName(activity, activity.dateMillis[finalI]);
                String classNameDateDay = renderer.formatDayOfMonth(activity, activity.dateMillis[finalI]);

                // Any earlier all-classes report with this date name is removed from the
                // ProgressReports folder, and also from the PDF folder below.
                String sp = activity.getExternalFilesDir(null) + "/PDF/ProgressReports/" + classNameDateDay +"-" + classNameDateMonth + "_Attendance_Report_All_Classes";
                String path = sp + ".pdf";
                File pdfFile = new File(path);
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }

                String dateName = classNameDateDay +"-" + classNameDateMonth;
                String out = dateName + "_Attendance_Report_All_Classes";

                File PDFDir = new File(activity.getExternalFilesDir(null) +"/PDF/");
                pdfFile = new File(PDFDir, out + ".pdf");

                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                String summaryTable = "";
                // Sections are joined with a page-break paragraph only between entries, so the
                // first included period starts the document without a break.
                for (int j = 0; j< activity.periodCount; j++) {
                    if (activity.periodColors[j]!=-1) {
                        if (!summaryTable.equals("")) {
                            summaryTable = summaryTable + "<P style=\"page-break-before: always\">";
                        }
                        int finalJ = j;
                        summaryTable = summaryTable + activity.buildAttendanceHtml(finalJ, activity.periodColors[finalJ]);
                    }
                }
                LinearLayout layout = new LinearLayout(activity);
                // The WebView is laid out at a fixed 1000 by 500 inside a layout that is never
                // attached to the screen, so it can render without being shown.
                layout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
                WebView wView = new WebView(activity);
                layout.addView(wView);
                wView.layout(0, 0, 1000, 500);
                wView.getSettings().setLoadWithOverviewMode(true);
                wView.getSettings().setUseWideViewPort(true);
                wView.setInitialScale(100);
                wView.loadDataWithBaseURL(null, summaryTable, "text/HTML", "UTF-8", null);
                // The client gets the WebView, the date name and the target PDF file, and handles
                // the page once it loads.
                WebViewClient viewClient = new AttendanceAllClassesWebViewClient(activity, wView, dateName, pdfFile);
                wView.setWebViewClient(viewClient);

            } else {
                activity.showMessageDialog(activity.getString(R.string.Alert),activity.getString(R.string.AllClassAttendanceReportSubscriptionMessage));
            }
        }
    }
}
