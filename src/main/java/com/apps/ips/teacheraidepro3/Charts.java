/*
 * Works out the class from its year, term and class numbers and builds its display name from the
 * stored class name list. It then either shows a subscription prompt or loads HTML that chartHtml
 * assembles from SharedPreferences lists keyed by classId and each student's first name, last name
 * and id. A PDF takes a round trip: the menu handler attaches ChartPdfPictureListener and reloads
 * the page in light colours, the listener exports once the page is drawn, and its success callback
 * calls onPdfCreated to restore the screen's colours.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import app.listeners.ChartsNoOpDialogListener;
import app.listeners.GradeCalculator;
import app.listeners.OpenSubscriptionListener;

/**
 * A bar chart of one class, drawn as HTML in a WebView: how often each attendance code was given,
 * or the class average of each assignment. The PDF item writes the chart to a PDF
 * (ChartPdfPictureListener) and opens it.
 */
public class Charts extends AppCompatActivity {

    /**
     * Also read by ChartPdfPictureListener, which hands this view to PdfExporter.
     */
    public WebView webView;
    /**
     * Set by ChartPdfPictureListener just before it opens the finished PDF.
     */
    public boolean googleDocsInstalled = false;
    public float scale;
    public boolean darkMode;
    public String deviceType, market;
    private SharedPreferences prefs;
    /**
     * "Attendance" selects the attendance chart and any other value the assignment chart; it also
     * becomes part of the PDF file name.
     */
    private String mode;
    /**
     * Prefix of every per-class key read by chartHtml.
     */
    private int classId;
    private String className;
    private boolean locked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar globalObject = (GlobalVar) getApplicationContext();
        boolean paid = globalObject.premium || globalObject.trial;

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);

        // The launching intent must carry these extras; getExtras returns null when there are
        // none, and this first read would then throw.
        Bundle b = getIntent().getExtras();
        scale = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        market = b.getString("market");
        darkMode = b.getBoolean("darkMode");
        mode = b.getString("mode");
        int currentYear = b.getInt("currentYear");
        int currentTerm = b.getInt("currentTerm");
        int currentClass = b.getInt("currentClass");
        // Year 1, term 2, class 3 give 10203; terms and classes must stay below 100 or two classes
        // could share an id.
        classId = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Without a subscription or trial only the first class of the first term and year is free
        locked = !paid && (currentYear != 0 || currentTerm != 0 || currentClass != 0);

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // The class name, its stored commas ("*!") turned back; an unnamed class is "Period N"
        String[] classNames = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        // The list is written as " ,name0,name1,..., ", so class n sits at index n + 1 behind the
        // leading space entry, and the length check stops a short list being read past its end;
        // the key matches the one the class rename dialog writes.
        if (classNames.length > currentClass + 1 && !classNames[currentClass + 1].equals("")) {
            className = classNames[currentClass + 1].replace("*!", ",");
        } else {
            className = getString(R.string.Period) + " " + (currentClass + 1);
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) mainLayout.setBackgroundColor(Color.BLACK);
        else mainLayout.setBackgroundColor(Color.WHITE);

        //Set up the top toolbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.Charts));
        toolbar.setElevation(10);
        mainLayout.addView(toolbar);

        // Status bar icons dark on the light toolbar
        if (!darkMode) {
            // The light status bar flag is ORed into the current flags so the others are kept.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(webView);
        setContentView(mainLayout);

        // While locked, nothing is loaded into the WebView, so it stays empty behind the prompt.
        if (locked) {
            showUpsell();
        } else {
            webView.loadDataWithBaseURL(null, chartHtml(darkMode), "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The class notes menu is reused for its PDF item, which onPrepareOptionsMenu tints.
        getMenuInflater().inflate(R.menu.menu_class_notes, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null if the inflated menu lacks the PDF id, so that item must stay in
        // it.
        MenuItem pdfIcon = menu.findItem(R.id.PDF);
        if (darkMode) pdfIcon.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else pdfIcon.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.PDF) {
            if (locked) {
                showUpsell();
            } else {
                // Characters not allowed in file names become "-", e.g. "Math 7/8" gives
                // "Math 7-8_Attendance_Chart.pdf"
                String fileName = "/PDF/" + className.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + mode + "_Chart.pdf";
                // The same path string is handed to the listener, which shares this file through
                // FileProvider once the export succeeds.
                File file = new File(getExternalFilesDir(null) + fileName);
                if (file.exists()) file.delete();
                // The chart is drawn again in print colours; once it is drawn the listener writes
                // the PDF
                webView.setPictureListener(new ChartPdfPictureListener(this, fileName, file));
                // Passing false draws the printable copy in light colours even in dark mode.
                webView.loadDataWithBaseURL(null, chartHtml(false), "text/html", "utf-8", null);
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The PDF is written: the chart goes back to the screen's colours.
     */
    public void onPdfCreated() {
        // Called from the export success callback in ChartPdfPictureListener, before the PDF is
        // opened.
        webView.loadDataWithBaseURL(null, chartHtml(darkMode), "text/html", "utf-8", null);
    }

    private void showUpsell() {
        AlertDialog.Builder upsell = new AlertDialog.Builder(this);
        // Cancelable, so back or a tap outside dismisses it without running either button's
        // listener.
        upsell.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.NeedSubscriptionForReport))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen), new OpenSubscriptionListener(this))
                .setNegativeButton(getString(R.string.Dismiss), new ChartsNoOpDialogListener(this));
        upsell.create().show();
    }

    /**
     * The chart page: a row a bar, its length the percent, as the reports draw their tables.
     */
    private String chartHtml(boolean dark) {
        // The default " , " splits into two entries, which gives a student count of 0 and so an
        // empty chart.
        String[] roster = prefs.getString("classStudentNames" + classId, " , ").split(",");
        // The class list is first name, last name, id and status, four fields each
        int studentCount = (roster.length - 2) / 4;
        int rowCount = 0;
        // The three arrays are parallel, one slot per chart row, and hold up to 200 rows.
        String[] labels = new String[200];
        int[] percents = new int[200];
        String[] values = new String[200];
        String heading, emptyMessage;

        if (mode.equals("Attendance")) {
            heading = getString(R.string.Attendance);
            emptyMessage = getString(R.string.NoAttendanceAvailable);
            // Code c pairs with description entry c + 1, since the stored description list also
            // starts with a framing entry.
            String[] codes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
            String[] descriptions = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
            // Each code's count among all the marks given in the class
            int[] counts = new int[12];
            int total = 0;
            // Student s has fields at s * 4 + 1 onward; for example " ,Ann,Lee,7,A, " splits into
            // six entries, giving (6 - 2) / 4 = 1 student.
            for (int s = 0; s < studentCount; s++) {
                // Keyed by prefix, classId, first name, last name and id, the same pattern the
                // seating chart uses for its "as" score lists.
                String[] marks = prefs.getString("attendance" + classId + roster[s * 4 + 1] + roster[s * 4 + 2] + roster[s * 4 + 3], " , ").split(",");
                // Index 0 and the last entry are the framing spaces, so only the entries between
                // them are read.
                for (int m = 1; m < marks.length - 1; m++) {
                    for (int c = 0; c < 12; c++) {
                        if (marks[m].equals(codes[c])) {
                            counts[c]++;
                            total++;
                        }
                    }
                }
            }
            // Codes without a description are not in use
            for (int c = 0; c < 12 && total > 0; c++) {
                // The loop runs only while total > 0, so no row is added when no mark matched, and
                // the division below never divides by zero.
                if (descriptions.length > c + 1 && !descriptions[c + 1].trim().equals("")) {
                    labels[rowCount] = descriptions[c + 1].replace("*!", ",");
                    // Integer division truncates, so percents can sum below 100: P 2 and UA 1 out
                    // of 3 give 66 and 33.
                    percents[rowCount] = counts[c] * 100 / total;
                    values[rowCount] = counts[c] + "&nbsp(" + percents[rowCount] + "%)";
                    rowCount++;
                }
            }
        } else {
            heading = getString(R.string.Assignments);
            emptyMessage = getString(R.string.NoAssignmentsAvailable);
            // Assignment a sits at index a + 1 in both lists, so n titles framed by spaces yield n
            // assignments.
            String[] titles = prefs.getString("title" + classId, " , ").split(",");
            String[] maxPoints = prefs.getString("mxp" + classId, " , ").split(",");
            GradeCalculator gradeCalculator = new GradeCalculator();
            // Each assignment's class average, of the scores that count (not blank or exempt)
            for (int a = 0; a < titles.length - 2; a++) {
                int points = 0;
                // The length test keeps the trailing space entry from being read as a maximum; a
                // missing or unparsable maximum becomes 0 points, and the cast drops any fraction,
                // so 9.5 becomes 9.
                if (maxPoints.length > a + 2) {
                    try {
                        points = (int) Double.parseDouble(maxPoints[a + 1].trim());
                    } catch (NumberFormatException e) {
                        points = 0;
                    }
                }
                double sum = 0;
                int graded = 0;
                for (int s = 0; s < studentCount; s++) {
                    String[] scores = prefs.getString("as" + classId + roster[s * 4 + 1] + roster[s * 4 + 2] + roster[s * 4 + 3], " , ").split(",");
                    if (scores.length > a + 2) {
                        // Only values of 0 or more enter the average; negative results are left
                        // out.
                        double value = gradeCalculator.getScoreValue(this, scores[a + 1], points, classId);
                        if (value >= 0) {
                            sum = sum + value;
                            graded++;
                        }
                    }
                }
                labels[rowCount] = titles[a + 1].replace("*!", ",");
                // Scores 80 and 95 give 175 / 2 = 87.5, rounded to 88; an assignment with no
                // counted score gets a zero-length bar and blank value text.
                percents[rowCount] = graded > 0 ? (int) Math.round(sum / graded) : 0;
                values[rowCount] = graded > 0 ? percents[rowCount] + "%" : "";
                rowCount++;
            }
        }

        StringBuilder html = new StringBuilder();
        html.append("<html><head><style>\n")
                .append("body {margin:20; background-color:").append(dark ? "#000000" : "#FFFFFF")
                .append("; color:").append(dark ? "#E6E6E6" : "#1E1E1E").append(";}\n")
                .append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n")
                .append("th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n")
                .append("</style>\n</head><body>");
        html.append(className).append(":&nbsp").append(heading).append("<BR><BR>");
        // With no rows, the heading line is followed only by the empty message and no table.
        if (rowCount == 0) {
            html.append(emptyMessage);
        } else {
            html.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT SIZE=3>&nbsp").append(heading)
                    .append("&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">&nbsp</Th></TR>");
            for (int r = 0; r < rowCount; r++) {
                // Three pixels a percent, so a full bar is 300 pixels long
                html.append("<TR><TD><FONT SIZE=3>&nbsp").append(labels[r]).append("&nbsp</TD>")
                        .append("<TD><div style=\"width:").append(percents[r] * 3)
                        .append("px; height:18px; background-color:#0F73C6;\"></div></TD>")
                        .append("<TD><FONT SIZE=3>&nbsp").append(values[r]).append("&nbsp</TD></TR>");
            }
            html.append("</TABLE>");
        }
        html.append("</body></html>");
        return html.toString();
    }
}
