/*
 * Builds one HTML document of substitute material for the chosen date and loads it into an
 * off-screen WebView. Each selected class that has students can add a sign-in attendance table, up
 * to two seating chart images from buildImageTag and a grid of student photos with eight per row,
 * depending on the switches. A page-break paragraph comes before every section except the first.
 * The student names pass through the report's reserved arrays, which are refilled for each class.
 * The WebView, the long date format and the date go to a SubstituteReportsWebViewClient, and
 * outputFile is left pointing at the long-date file name.
 */
package app.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SubstituteReportsWebViewClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubstituteReportExporter implements DialogInterface.OnClickListener {
    private final PDFSubstituteReports reports;

    public SubstituteReportExporter(PDFSubstituteReports reports) {
        this.reports = reports;
    }

    @Override public void onClick(DialogInterface dialog, int id) {
        // This path uses the short "d MMM yyyy" date. Any existing file with that name is deleted
        // before outputFile is replaced by the long-date name at 324.
        reports.outputFile = new File(reports.getExternalFilesDir(null) + "/PDF/ProgressReports/Substitute_Documents_For_" + new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(reports.selectedDateMs)) + ".pdf");
                    if (reports.outputFile.exists()) {
                        reports.outputFile.delete();
                    }
        // fullFormat and fullDate are kept because they build the final file name and are also
        // passed to the WebViewClient at the end.
        SimpleDateFormat fullFormat = new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault());
                    Date fullDate = new Date(reports.selectedDateMs);

        reports.outputFile = new File(reports.getExternalFilesDir(null) + "/PDF/ProgressReports/Substitute_Documents_For_" + fullFormat.format(fullDate) + ".pdf");

                    // read checkbox options and create all students list
                    String htmlPage = "";
                    // Students are read for every visible class, including classes that are not
                    // selected. Only the check at 341 decides whether a class adds output.
                    for (int i = 0; i < reports.visibleClasses; i++) {
                        // Class id year*10000 + term*100 + class, the key the rest of the code
                        // uses. For example, year 1, term 2, class 3 gives 10203.
                        reports.reservedCount = reports.currentYear*10000 + reports.currentTerm*100 + i;
                        // The stored list has one leading field, four fields per student and one
                        // trailing field. The default " , " splits into 2 fields, which gives
                        // (2-2)/4 = 0 students.
                        String[] reportStudents = TextUtils.split(reports.prefs.getString("classStudentNames" + reports.reservedCount, " , "), ",");
                        // For example, 10 fields give (10-2)/4 = 2 students, read from fields 1 to
                        // 4 and 5 to 8. Integer division drops any incomplete group. The four
                        // reserved arrays must hold at least this many entries.
                        reports.reservedIndex = (reportStudents.length-2)/4;
                        for (int j = 0; j < reports.reservedIndex; j++) {
                            reports.reservedNames1[j] = reportStudents[4*j+1];
                            reports.reservedNames2[j] = reportStudents[4*j+2];
                            reports.reservedNames3[j] = reportStudents[4*j+3];
                            reports.reservedNames4[j] = reportStudents[4*j+4];
                        }

                        // Unselected classes and classes without students add nothing, not even a
                        // page break.
                        if (reports.classSelected[i] && reports.reservedIndex > 0) {
                            if (reports.attendanceSwitch.isChecked()) {
                                // student attendance list for each class in new page
                                if (htmlPage.equals("")) {
                                } else {
                                    // An empty htmlPage means nothing has been written yet, so the
                                    // first section has no break before it. Each later section
                                    // starts on a new page.
                                    htmlPage += "<P style=\"page-break-before: always\">";
                                }
                                // The heading shows the class period name, the attendance label
                                // and the long date, then a legend of the present, absent and
                                // tardy labels. The header cells First and Last are fixed English
                                // text, while the other two come from string resources. The run of
                                // spaces after Comments makes that column wide enough to write in.
                                htmlPage += "<body style='margin:30;'>" + reports.periodNames[i] + " " + reports.getString(R.string.Attendance) + " - " + new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault()).format(new Date(reports.selectedDateMs)) + "<BR><BR>" +
                                        "<FONT SIZE=4>" + reports.getString(R.string.SubstitutePresent) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + reports.getString(R.string.SubstituteAbsent) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + reports.getString(R.string.SubstituteTardy) + "<BR><BR>" +
                                        "<TABLE BORDER=\"1\" style=\"border-collapse:collapse;\">" +
                                        "<TR>" +
                                        "<TD " + "BGCOLOR=\"#E6E6E6\"" + ">" +
                                        "<FONT SIZE=4>" + "<B>&nbspFirst&nbsp" + "</B>" +
                                        "</TD>" +
                                        "<TD " + "BGCOLOR=\"#E6E6E6\"" + ">" +
                                        "<FONT SIZE=4>" + "<B>&nbspLast&nbsp" + "</B>" +
                                        "</TD>" +
                                        "<TD " + "BGCOLOR=\"#E6E6E6\"" + ">" +
                                        "<FONT SIZE=4>" + "<B>&nbsp" + reports.getString(R.string.Attendance) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + "</B>" +
                                        "</TD>" +
                                        "<TD " + "BGCOLOR=\"#E6E6E6\"" + " " + "BGCOLOR=\"#E6E6E6\"" + ">" +
                                        "<FONT SIZE=4>" + "<B>&nbsp" + reports.getString(R.string.Comments) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                                        "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                                        "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                                        "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                                        "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                                        "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + "</B>" +
                                        "</TD>" +
                                        "</TR>";

                                // Each student row shows the first two name fields, the letters P,
                                // A and T for the substitute to mark, and an empty comments cell.
                                for (int j = 0; j < reports.reservedIndex; j++) {
                                    htmlPage += "<TR><TD>" + "<FONT SIZE=4>" + "&nbsp" + reports.reservedNames1[j] + "&nbsp</TD>" +
                                            "<TD>" + "<FONT SIZE=4>" + "&nbsp" + reports.reservedNames2[j] + "&nbsp</TD>" +
                                            "<TD align=\"center\">" + "<FONT SIZE=4>" + "&nbspP&nbsp&nbsp&nbsp&nbsp&nbsp" + "A&nbsp&nbsp&nbsp&nbsp&nbsp" + "T&nbsp" + "</TD>" +
                                            "<TD>" + "<FONT SIZE=4>" + "&nbsp" + "</TD></TR>";
                                }
                                htmlPage += "</TABLE>";
                            }

                            // Each seating chart option adds the markup that buildImageTag returns
                            // for that chart number, 1 or 2, and the class index i.
                            if (reports.seatingChart1Switch.isChecked()) {
                                if (htmlPage.equals("")) {
                                } else {
                                    htmlPage += "<P style=\"page-break-before: always\">";
                                }
                                htmlPage += reports.buildImageTag(1, i);
                            }

                            if (reports.seatingChart2Switch.isChecked()) {
                                if (htmlPage.equals("")) {
                                } else {
                                    htmlPage += "<P style=\"page-break-before: always\">";
                                }
                                htmlPage += reports.buildImageTag(2, i);
                            }

                            // The photo page is written as a table with eight students per row.
                            if (reports.studentPhotosSwitch.isChecked()) {
                                // student photos for each class in new page
                                if (htmlPage.equals("")) {
                                } else {
                                    htmlPage += "<P style=\"page-break-before: always\">";
                                }
                                // The imageContainer class makes a 100 by 100 pixel box that crops
                                // the background photo to cover it. A 50 pixel radius, half the
                                // size, turns the box into a circle.
                                htmlPage += "<body style='margin:30;'>" +
                                        reports.periodNames[i] + " " + reports.getString(R.string.StudentPhotos) + " <BR><BR>" +
                                        "<style>" +
                                        ".imageContainer {\n" +
                                        "height: 100px;\n" +
                                        "width: 100px;\n" +
                                        "background-position: center center;\n" +
                                        "background-repeat: no-repeat;\n" +
                                        "overflow: hidden;" +
                                        "background-size: cover;\n" +
                                        "border-radius: 50px;\n" +
                                        "}\n" +
                                        "</style>" +
                                "<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">";

                                // Only full rows of eight are written here. With 19 students,
                                // outerLoops is 2 and fills students 0 to 15, and the block at 448
                                // adds a row for the other 3.
                                int outerLoops = reports.reservedIndex / 8;
                                int innerLoops = 8;
                                for (int j = 0; j < outerLoops; j++) {
                                    htmlPage += "<TR>";
                                    for (int k = 0; k < innerLoops; k++) {
                                        // Replaces \ / ? : " * < > | in names 1 to 3 with '-' so the
                                        // names can be used in the photo file name.
                                        Pattern p = Pattern.compile("[\\\\/?:\"*><|]");
                                        Matcher m1 = p.matcher(reports.reservedNames1[8 * j + k]);
                                        String name1 = m1.replaceAll("-");
                                        Matcher m2 = p.matcher(reports.reservedNames2[8 * j + k]);
                                        String name2 = m2.replaceAll("-");
                                        Matcher m3 = p.matcher(reports.reservedNames3[8 * j + k]);
                                        String name3 = m3.replaceAll("-");

                                        // Apostrophes are escaped because this URL is placed
                                        // inside single quotes in the CSS url('...') below.
                                        String imageTag = ("file://" + reports.getExternalFilesDir(null) + "/Photos/" + name1 + "_" + name2 + "_" + name3 + ".jpg").replace("'", "\\'");

                                        htmlPage += "<TD align=\"center\">" +
                                                "<FONT SIZE=3>";

                                        // The photo div is added only when the file exists.
                                        // Without a photo, the cell shows just the two names.
                                        if (new File(reports.getExternalFilesDir(null) + "/Photos/" + name1 + "_" + name2 + "_" + name3 + ".jpg").exists()) {
                                            htmlPage += "<div class=\"imageContainer\"\n";
                                            htmlPage += "style=\"background-image: url('" + imageTag + "');\">";
                                            htmlPage += "</div>";
                                        }
                                        // The cell text uses the names as stored. Only the photo
                                        // file name uses the replaced copies.
                                        htmlPage += reports.reservedNames1[8*j + k] + "<BR>" +
                                                reports.reservedNames2[8*j + k] +
                                                "</TD>";
                                    }
                                    htmlPage += "</TR>";
                                }
                                if ((reports.reservedIndex % 8) > 0) {
                                    htmlPage += "<TR>";
                                    // This loop covers the last partial row. With 19 students, k
                                    // runs from 16 to 18 and uses the same cell markup as the full
                                    // rows.
                                    for (int k = 8*outerLoops; k < (reports.reservedIndex % 8)  + 8*outerLoops; k++) {
                                        Pattern p = Pattern.compile("[\\\\/?:\"*><|]");
                                        Matcher m1 = p.matcher(reports.reservedNames1[k]);
                                        String name1 = m1.replaceAll("-");
                                        Matcher m2 = p.matcher(reports.reservedNames2[k]);
                                        String name2 = m2.replaceAll("-");
                                        Matcher m3 = p.matcher(reports.reservedNames3[k]);
                                        String name3 = m3.replaceAll("-");

                                        String imageTag = ("file://" + reports.getExternalFilesDir(null) + "/Photos/" + name1 + "_" + name2 + "_" + name3 + ".jpg").replace("'", "\\'");

                                        htmlPage += "<TD align=\"center\">" +
                                                "<FONT SIZE=3>";

                                        if (new File(reports.getExternalFilesDir(null) + "/Photos/" + name1 + "_" + name2 + "_" + name3 + ".jpg").exists()) {
                                            htmlPage += "<div class=\"imageContainer\"\n";
                                            htmlPage += "style=\"background-image: url('" + imageTag + "');\">";
                                            htmlPage += "</div>";
                                        }
                                        htmlPage += reports.reservedNames1[k] + "<BR>" +
                                                reports.reservedNames2[k] +
                                                "</TD>";
                                    }
                                    htmlPage += "</TR>";
                                }
                                // The photo table is closed whether or not a partial row was
                                // added.
                                htmlPage += "</TABLE>";
                            }
                        }
                    }
                    // The layout and the WebView are not attached to any window here. The WebView
                    // is laid out directly at 1000 by 500 so it has a size to render into.
                    LinearLayout layout = new LinearLayout(reports);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
                    WebView webView = new WebView(reports);
                    layout.addView(webView);
                    webView.layout(0,0,1000,500);
                    WebSettings settings = webView.getSettings();
                    // Overview mode and a wide viewport, with an initial scale of 100, size the
                    // page to the view width instead of the device screen.
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    webView.setInitialScale(100);
                    webView.loadDataWithBaseURL(null, htmlPage, "text/HTML", "UTF-8", null);
                    // The client gets the WebView, fullFormat and fullDate, so it works with the
                    // same date text that was used for the output file name.
                    webView.setWebViewClient(new SubstituteReportsWebViewClient(reports, webView, fullFormat, fullDate));
    }


}
