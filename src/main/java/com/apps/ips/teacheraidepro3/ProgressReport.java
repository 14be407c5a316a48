/*
 * Loads one student's attendance marks, assignment scores and comments, and notes for one class
 * from the "UserDB" preferences, shows them in three tabs filtered by a date range, and writes
 * edits back. onCreate reads year, term, class and student from the intent, fills the roster,
 * label and option arrays, then calls updateReportList to load the student's lists and
 * updateDisplay to draw the chosen tab. Many members are public because the activity is handed to
 * listener classes from app.listeners that handle saves, menus and dialogs. A PDF is made by
 * buildReport writing HTML into reportHtml, reportWebView laying it out off screen and PdfExporter
 * writing it; refreshReport and ReportSendTask repeat this student by student to send reports
 * through Gmail.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.common.io.BaseEncoding;

import app.listeners.AddReportCommentListener;
import app.listeners.AttendanceMenuListener;
import app.listeners.BulkEmailLaunchListener;
import app.listeners.ChoiceCheckListener;
import app.listeners.DateRangeListener;
import app.listeners.DecimalCommaWatcher2;
import app.listeners.EditTextReplaceTwice;
import app.listeners.EmailReportListener;
import app.listeners.ExportAllReportsListener;
import app.listeners.GradeCalculator;
import app.listeners.HideKeyboardOnClickListener;
import app.listeners.LinearLayoutFactory;
import app.listeners.OpenPdfViewerListener;
import app.listeners.PreferenceListHelper;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceWriter;
import app.listeners.PrefsBooleanReader;
import app.listeners.ProgressCancelListener;
import app.listeners.ProgressEntryClickListener;
import app.listeners.ProgressReportCancelListener;
import app.listeners.ProgressReportCancelListener2;
import app.listeners.ProgressReportChoiceListener;
import app.listeners.ProgressReportClickListener;
import app.listeners.ProgressReportClickListener2;
import app.listeners.ProgressReportCommentSaveListener;
import app.listeners.ProgressReportDismissListener;
import app.listeners.ProgressReportDismissListener2;
import app.listeners.ProgressReportDismissListener3;
import app.listeners.ProgressReportEndDateListener;
import app.listeners.ProgressReportHideKeyboardListener;
import app.listeners.ProgressReportMenuListener;
import app.listeners.ProgressReportMenuListener2;
import app.listeners.ProgressReportMenuListener3;
import app.listeners.ProgressReportNoOpListener;
import app.listeners.ProgressReportNoOpListener2;
import app.listeners.ProgressReportOptionListener;
import app.listeners.ProgressReportOptionsListener;
import app.listeners.ProgressReportSaveListener;
import app.listeners.ProgressReportStartDateListener;
import app.listeners.ProgressReportStringAppender;
import app.listeners.ReportOptionsListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One student's progress report in one class: the attendance marks, scores and comments, and
 * notes of the chosen date range, each editable here, and the report as PDF for this student, for
 * all students of the class or for this student in all classes, opened or sent by email.
 */
public class ProgressReport extends AppCompatActivity
{
    // Variable creation
    public SharedPreferences prefs;
    /**
     * One editor shared by every save here; changes reach storage only on commit.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Screen density passed in by the starting activity; padding and fixed pixel sizes such as the
     * 24 by 24 progress spinner are scaled by it.
     */
    public float scale;
    /**
     * mode is the shown tab, "Attendance", "Assignments" or "Notes", and updateDisplay shows
     * attendance for any other value. studentString is the first name, last name and id joined,
     * used to find the student when the screen was not opened from the class grid.
     */
    public String deviceType, market, mode, studentString;
    /**
     * premium and trial decide the watermark in buildReport; standardEnabled switches scores
     * between standards marks S1 to S5 and points out of a maximum.
     */
    public boolean darkMode = false, isClassView, premium, trial, googleDocsInstalled, standardEnabled;
    public int currentYear, currentTerm, currentClass, padding;
    // classIndex is the class key, year * 10000 + term * 100 + class; classSuffix the student key,
    // first name + last name + id. Every stored list of this student is under the two joined.
    public int classIndex;
    public String classSuffix;
    public int studentIndex, studentCount;
    /**
     * loadStudents writes every roster position into the arrays below, so a class roster must hold
     * no more than 200 students.
     */
    public int maxStudents = 200;
    /**
     * Indexed by currentClass and currentTerm; onCreate fills every slot, with "Period n" or "Term
     * n" for blanks.
     */
    public String[] classNames = new String[20], termNames = new String[6];
    /**
     * All indexed by roster position, so index i in each array belongs to the same student.
     */
    public String[] firstNames = new String[maxStudents], lastNames = new String[maxStudents],
            studentIds = new String[maxStudents], studentEmails = new String[maxStudents],
            parent1Names = new String[maxStudents], parent1Emails = new String[maxStudents],
            parent2Names = new String[maxStudents], parent2Emails = new String[maxStudents],
            advisorNames = new String[maxStudents], advisorEmails = new String[maxStudents];

    // report options and date range
    public boolean includeHeader, includeAttendanceLegend, includeAttendance, includeAssignments,
            includeCharts, includeStudentNotes;
    public String dateRangeString;
    /**
     * reportStartDate and reportEndDate are inclusive bounds in milliseconds, 0 and Long.MAX_VALUE
     * when the range is "All". startMillis and endMillis hold the dates of the range dialog while
     * it is open.
     */
    public long reportStartDate, reportEndDate, startMillis, endMillis;
    public TextView dateRangeLabel, startDateView, endDateView;
    /**
     * The date picker opens on this calendar's year, month and day.
     */
    public Calendar calendar;
    // "notes", "startDate" or "endDate": what the date picker sets
    public String pickerTarget = "";
    public int noteIndex;

    // attendance: codes as stored, their symbols, descriptions and colours
    public final String[] attendanceValues = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] attendanceLabels = new String[12], attendanceDescriptions = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * attendanceColors takes its entries from this list by the positions stored under
     * "attendanceColorInt".
     */
    public int[] palette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public int attendanceCount;
    /**
     * One slot per class date; updateReportList fills the first attendanceCount slots.
     */
    public long[] attendanceDates = new long[500];
    public String[] attendanceStates = new String[500];
    public TextView[] attendanceViews = new TextView[500];
    public TextView attendanceSummaryView;

    // assignments: the class's items and this student's scores and comments
    public int assignmentCount, symbolCount;
    /**
     * One slot per class assignment, in the class's stored order; index i matches assignmentDates,
     * pointViews and commentViews.
     */
    public String[] assignmentTitles = new String[200], assignmentMaxPoints = new String[200],
            assignmentCategories = new String[200], scores = new String[200], comments = new String[200];
    public long[] assignmentDates = new long[200];
    public String[] symbols = new String[30];
    public TextView[] pointViews = new TextView[200], commentViews = new TextView[200];
    public TextView summaryView;
    /**
     * -1 means no grade could be computed, and buildSummary then shows only the letter part.
     */
    public float finalGrade = -1;

    // notes: time, text and "P" (positive) or "N" (needs improvement), one more slot for a new one
    public int noteCount;
    /**
     * 201 slots so that a 201st note has a place while it is being added at index noteCount.
     */
    public long[] noteDates = new long[201];
    public String[] noteTexts = new String[201], noteLabels = new String[201];
    public LinearLayout noteListLayout;
    public TextView notesEmptyView;

    /**
     * Appended to by buildReport, so callers clear it before building a new report.
     */
    public String reportHtml = "";
    public LinearLayout contentLayout;
    public TextView[] modeTabs = new TextView[3];
    public ProgressBar pdfProgress;
    public TextView monitorText;
    /**
     * Recipient groups of the bulk email: one for the student, two for both parents, three for the
     * advisor, as ReportSendTask reads them.
     */
    public boolean optionOneSelected, optionTwoSelected, optionThreeSelected;
    // The Gmail account of the bulk email options sends every student's report, as in ViewAssignment
    public Gmail gmailService;
    public String gmailAccountName;

    /** What the date picker fragment holds: the screen it sets and whether a pick was applied. */
    public interface ReportCallback {
    }

    /**
     * Handed to the date picker fragment in showDatePicker, so the fragment can reach this
     * activity; handled starts false on each new picker.
     */
    public static class ReportCallbackImpl implements ReportCallback {
        public final ProgressReport outer;
        public boolean handled = false;

        public ReportCallbackImpl(ProgressReport outer) {
            this.outer = outer;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        GlobalVar globalObject = (GlobalVar) getApplicationContext();
        premium = globalObject.premium;
        trial = globalObject.trial;

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        calendar = Calendar.getInstance();

        // Get extras sent with the intent
        Bundle b = getIntent().getExtras();
        scale = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        market = b.getString("market");
        darkMode = b.getBoolean("darkMode");
        currentYear = b.getInt("currentYear");
        currentTerm = b.getInt("currentTerm");
        currentClass = b.getInt("currentClass");
        isClassView = b.getBoolean("isClassView");
        mode = b.getString("mode");
        studentString = b.getString("studentString");
        studentIndex = b.getInt("currentStudent");
        // Example: year 2, term 1, class 3 gives 20103; every class list in the preferences is
        // stored under its prefix followed by this number.
        classIndex = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Five scaled pixels, the unit of every margin and gap built in code here.
        padding = (int) (scale * 5);

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }
        // Force portrait mode unless this is a tablet
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Class names of this year and term, and term names of this year
        String[] classArray = PreferenceSplitter.getSplitPreference("cn", currentYear * 100 + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int t = 0; t < 20; t++) {
            if (classArray.length > t + 1 && !classArray[t + 1].equals("")) classNames[t] = classArray[t + 1].replace("*!", ",");
            else classNames[t] = getString(R.string.Period) + " " + (t + 1);
        }
        // Same layout as the class names: field t + 1 is term t, blanks become "Term t+1".
        String[] termArray = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int t = 0; t < 6; t++) {
            if (termArray.length > t + 1 && !termArray[t + 1].equals("")) termNames[t] = termArray[t + 1].replace("*!", ",");
            else termNames[t] = getString(R.string.Term) + " " + (t + 1);
        }

        // Attendance symbols, descriptions and colours; field 0 of each stored list is padding
        String[] symbolArray = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] textArray = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        String[] colorArray = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            attendanceLabels[i] = symbolArray[i + 1];
            attendanceDescriptions[i] = textArray[i + 1];
            attendanceColors[i] = palette[Integer.parseInt(colorArray[i])];
        }

        // The parts of the report and its date range
        includeHeader = prefs.getBoolean("reportIncludeHeader", true);
        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", true);
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", true);
        dateRangeString = prefs.getString("dateRangeString", "All");
        reportStartDate = prefs.getLong("reportStartDate", 0);
        reportEndDate = prefs.getLong("reportEndDate", Long.MAX_VALUE);
        // "All" wins over whatever bounds were stored, so the full range is used even if older
        // custom dates remain saved.
        if (dateRangeString.equals("All")) {
            reportStartDate = 0;
            reportEndDate = Long.MAX_VALUE;
        }

        // Scores of a standards class are S1..S5; a points class may use custom grade symbols
        standardEnabled = PrefsBooleanReader.getBoolean(new StringBuilder("standardEnabled"), classIndex, prefs, false);
        // The custom symbols are stored as pairs after a padding field, symbol first: " ,A,x,B,y,
        // " splits into 6 fields, giving symbolCount (6 - 2) / 2 = 2 and symbols "A" and "B".
        String[] customArray = PreferenceListHelper.getSplitValues(new StringBuilder("customGrades"), classIndex, prefs, " , ", ",");
        symbolCount = (customArray.length - 2) / 2;
        for (int i = 0; i < symbolCount; i++) {
            symbols[i] = customArray[i * 2 + 1];
        }

        googleDocsInstalled = false;
        // getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
        // googleDocsInstalled false; createPdf sends the PDF to that package only when the flag is
        // true.
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The roster must be loaded before the student can be found by key and before classSuffix
        // is built from the name arrays.
        loadStudents();
        // From the class grid the student comes by position; from the year's list by its key
        if (!isClassView) {
            // The last roster entry whose joined name and id match wins; with no match,
            // studentIndex keeps the position given in the intent.
            for (int i = 0; i < studentCount; i++) {
                if ((firstNames[i] + lastNames[i] + studentIds[i]).equals(studentString)) studentIndex = i;
            }
        }
        // The key that, appended to classIndex, names this student's attendance, score, comment
        // and note lists.
        classSuffix = firstNames[studentIndex] + lastNames[studentIndex] + studentIds[studentIndex];

        // Create layout for the activity
        LinearLayout mainLayout = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
        if (darkMode) mainLayout.setBackgroundColor(Color.BLACK);
        else mainLayout.setBackgroundColor(Color.rgb(250, 250, 250));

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
        getSupportActionBar().setTitle(getString(R.string.ProgressReport));
        toolbar.setElevation(10);
        mainLayout.addView(toolbar);

        // Set the status bar so icons appear on light or dark background
        if (!darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else getWindow().setStatusBarColor(Color.BLACK);

        // Header: the student (tap to email the report to one contact), class and term, date range
        LinearLayout header = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
        header.setPadding(padding * 3, padding, padding * 3, padding);
        if (darkMode) header.setBackgroundColor(Color.BLACK);
        else header.setBackgroundColor(getColor(R.color.ToolBarColor2));
        TextView nameView = new TextView(this);
        nameView.setText(firstNames[studentIndex] + " " + lastNames[studentIndex]);
        nameView.setTextSize(20);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setTextColor(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
        // Only the four contacts with an address are offered; with none, the report goes to the
        // email app with no recipient filled in.
        nameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] labels = {firstNames[studentIndex] + " " + lastNames[studentIndex], getString(R.string.Parent) + " 1",
                        getString(R.string.Parent) + " 2", getString(R.string.AdvisorHeader)};
                String[] addresses = {studentEmails[studentIndex], parent1Emails[studentIndex], parent2Emails[studentIndex], advisorEmails[studentIndex]};
                int count = 0;
                for (int i = 0; i < 4; i++) {
                    // Moves each label with an address to the front in order, so the first count
                    // labels line up with the non-empty addresses: with only parent 2 and the
                    // advisor set, labels become "Parent 2" and the advisor header.
                    if (!addresses[i].equals("")) labels[count++] = labels[i];
                }
                if (count == 0) {
                    createPdf("email", null);
                    return;
                }
                new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.EmailReportTo))
                        .setItems(Arrays.copyOf(labels, count), new ProgressReportOptionListener(ProgressReport.this, Arrays.copyOf(labels, count)))
                        .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener2(ProgressReport.this)).show();
            }
        });
        TextView classView = new TextView(this);
        classView.setText(classNames[currentClass] + ", " + termNames[currentTerm]);
        classView.setTextColor(darkMode ? Color.rgb(200, 200, 200) : Color.rgb(80, 80, 80));

        LinearLayout rangeRow = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
        rangeRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView rangeHeader = new TextView(this);
        rangeHeader.setText(getString(R.string.DateRange) + ":  ");
        rangeHeader.setTextColor(darkMode ? Color.rgb(200, 200, 200) : Color.rgb(80, 80, 80));
        dateRangeLabel = new TextView(this);
        dateRangeLabel.setPadding(0, padding, padding * 2, padding);
        dateRangeLabel.setTextColor(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
        // The header shows the range as, for example, "3 Sep 2024 - 20 Dec 2024" in the device's
        // language; tapping it opens the range menu.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        if (dateRangeString.equals("All")) dateRangeLabel.setText(getString(R.string.All));
        else dateRangeLabel.setText(dateFormat.format(new Date(reportStartDate)) + " - " + dateFormat.format(new Date(reportEndDate)));
        dateRangeLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRangeMenu(v);
            }
        });
        pdfProgress = new ProgressBar(this);
        pdfProgress.setLayoutParams(new LinearLayout.LayoutParams((int) (24 * scale), (int) (24 * scale)));
        pdfProgress.setVisibility(View.GONE);
        rangeRow.addView(rangeHeader);
        rangeRow.addView(dateRangeLabel);
        rangeRow.addView(pdfProgress);
        header.addView(nameView);
        header.addView(classView);
        header.addView(rangeRow);
        mainLayout.addView(header);

        // Tabs for the three parts that can be edited here
        LinearLayout tabRow = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
        final String[] modes = {"Attendance", "Assignments", "Notes"};
        int[] tabTitles = {R.string.Attendance, R.string.Assignments, R.string.Notes};
        // Tapping a tab only sets mode and redraws; the loaded lists are not reread.
        for (int t = 0; t < 3; t++) {
            modeTabs[t] = new TextView(this);
            modeTabs[t].setText(getString(tabTitles[t]));
            modeTabs[t].setGravity(Gravity.CENTER);
            modeTabs[t].setPadding(padding, padding * 2, padding, padding * 2);
            modeTabs[t].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final int tab = t;
            modeTabs[t].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mode = modes[tab];
                    updateDisplay();
                }
            });
            tabRow.addView(modeTabs[t]);
        }
        mainLayout.addView(tabRow);

        ScrollView scrollView = new ScrollView(this);
        contentLayout = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
        contentLayout.setPadding(padding * 3, padding, padding * 3, padding * 3);
        scrollView.addView(contentLayout);
        mainLayout.addView(scrollView);

        setContentView(mainLayout);

        // Loads the lists before drawing, since updateDisplay only reads the arrays.
        updateReportList();
        updateDisplay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Three actions always shown on the toolbar: report options, PDF and email.
        menu.add(0, R.id.ClassOptions, 0, getString(R.string.ReportOptions)).setIcon(R.drawable.vector_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.PDF, 1, "PDF").setIcon(R.drawable.l_action_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.Email, 2, getString(R.string.Email)).setIcon(R.drawable.vector_email)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishing does not stop the checks below; no other id matches home, so nothing else
        // runs.
        if (id == android.R.id.home) {
            finish();
        }
        // The parts of the report: header, attendance legend, attendance, assignments, charts, notes
        if (id == R.id.ClassOptions) {
            int[] titles = {R.string.PDFHeader, R.string.AttendanceLegend, R.string.Attendance, R.string.Assignments,
                    R.string.Charts, R.string.StudentNotes};
            boolean[] values = {includeHeader, includeAttendanceLegend, includeAttendance, includeAssignments,
                    includeCharts, includeStudentNotes};
            // The boxes are in the same order as includeHeader to includeStudentNotes, which the
            // save listener receives together.
            CheckBox[] checkBoxes = new CheckBox[6];
            LinearLayout optionsLayout = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
            optionsLayout.setPadding(padding * 4, padding * 2, padding * 4, 0);
            for (int i = 0; i < 6; i++) {
                checkBoxes[i] = new CheckBox(this);
                checkBoxes[i].setText(getString(titles[i]));
                checkBoxes[i].setChecked(values[i]);
                optionsLayout.addView(checkBoxes[i]);
            }
            new AlertDialog.Builder(this).setTitle(getString(R.string.ReportOptions)).setView(optionsLayout)
                    .setPositiveButton(getString(R.string.Save), new ReportOptionsListener(this, checkBoxes))
                    .setNegativeButton(getString(R.string.Cancel), new ProgressReportDismissListener(this)).show();
        }
        // PDF of this student, of all students of the class, of this student in all classes
        if (id == R.id.PDF) {
            LinearLayout choices = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
            TextView studentChoice = choiceView(choices, firstNames[studentIndex] + " " + lastNames[studentIndex]);
            TextView allStudentsChoice = choiceView(choices, getString(R.string.AllStudents));
            TextView allClassesChoice = choiceView(choices, getString(R.string.AllClasses));
            // Created but not shown until the choice listeners are set, because those listeners
            // dismiss this dialog.
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.MenuViewPDF)).setView(choices)
                    .setNegativeButton(getString(R.string.Cancel), new ProgressReportDismissListener2(this)).create();
            studentChoice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    createPdf("view", null);
                }
            });
            allStudentsChoice.setOnClickListener(new ExportAllReportsListener(this));
            allClassesChoice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    createAllClassesPdf("view");
                }
            });
            dialog.show();
        }
        // Email this student's report, the report of all classes, or every student's report
        if (id == R.id.Email) {
            LinearLayout choices = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
            TextView studentChoice = choiceView(choices, firstNames[studentIndex] + " " + lastNames[studentIndex]);
            TextView allClassesChoice = choiceView(choices, getString(R.string.AllClasses));
            TextView allReportsChoice = choiceView(choices, getString(R.string.EmailAllReports));
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.Email)).setView(choices)
                    .setNegativeButton(getString(R.string.Cancel), new ProgressReportDismissListener3(this)).create();
            studentChoice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    createPdf("email", null);
                }
            });
            allClassesChoice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    createAllClassesPdf("email");
                }
            });
            allReportsChoice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // gmailAccountName is null until a Gmail account has been set up and stored,
                    // in which case bulk email is offered as a setup step instead.
                    if (gmailAccountName == null) {
                        new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.Alert)).setMessage(getString(R.string.BulkEmailDescription))
                                .setCancelable(false).setPositiveButton(getString(R.string.SetupBulkEmail), new BulkEmailLaunchListener(ProgressReport.this))
                                .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener(ProgressReport.this)).show();
                        return;
                    }
                    // One flag per group in groups, in the same order: students, parents, advisor.
                    boolean[] selections = new boolean[3];
                    String[] groups = {getString(R.string.Students), getString(R.string.Parents), getString(R.string.AdvisorHeader)};
                    new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.SelectRecipients))
                            .setMultiChoiceItems(groups, null, new ChoiceCheckListener(ProgressReport.this, selections))
                            .setPositiveButton(getString(R.string.Send), new ProgressReportOptionsListener(ProgressReport.this, selections))
                            .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener(ProgressReport.this)).show();
                }
            });
            dialog.show();
        }
        return true;
    }

    /** A tappable line of a choice dialog, added to the given layout. */
    public TextView choiceView(LinearLayout layout, String text) {
        // Text and padding only; the caller sets the click listener on the returned view.
        TextView choice = new TextView(this);
        choice.setText(text);
        choice.setTextSize(16);
        choice.setPadding(padding * 5, padding * 2, padding * 5, padding * 2);
        layout.addView(choice);
        return choice;
    }

    /** The class roster, and each student's addresses from the year record and the advisor list. */
    public void loadStudents() {
        // The roster has a padding field at each end and four fields per student, first name, last
        // name and id first: " ,Ann,Lee,7,x, " gives 6 fields and studentCount (6 - 2) / 4 = 1.
        String[] roster = prefs.getString("classStudentNames" + classIndex, " , ").split(",");
        studentCount = (roster.length - 2) / 4;
        String[] advisors = prefs.getString("advisors", " , ").split(",");
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = roster[i * 4 + 1];
            lastNames[i] = roster[i * 4 + 2];
            studentIds[i] = roster[i * 4 + 3];
            // Record fields: 8 email, 10 advisor, 15 parent 1, 18 its email, 21 parent 2, 24 its email
            String[] record = prefs.getString("year" + currentYear + firstNames[i] + lastNames[i] + studentIds[i],
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
            studentEmails[i] = record[8];
            advisorNames[i] = record[10];
            parent1Names[i] = record[15];
            parent1Emails[i] = record[18];
            parent2Names[i] = record[21];
            parent2Emails[i] = record[24];
            // The advisor list holds name, phone, email and title for each advisor
            advisorEmails[i] = "";
            // Matched by advisor name, and an empty advisor name never matches; if several
            // advisors share a name, the last one's email is kept.
            for (int a = 0; a < (advisors.length - 2) / 4; a++) {
                if (!advisorNames[i].equals("") && advisors[a * 4 + 1].equals(advisorNames[i])) advisorEmails[i] = advisors[a * 4 + 3];
            }
        }
    }

    /** A stored date: a value with a decimal point is in seconds, any other in milliseconds. */
    public long readDate(String value) {
        // Example: "12.5" is read as seconds and gives 12500 ms; "12500" is read as milliseconds
        // and gives the same.
        if (value.contains(".")) return (long) (Double.parseDouble(value) * 1000);
        return Long.parseLong(value);
    }

    /** Loads this student's attendance, scores, comments and notes in this class. */
    public void updateReportList() {
        String[] dateArray = prefs.getString("date" + classIndex, " , ").split(",");
        String[] markArray = prefs.getString("attendance" + classIndex + classSuffix, " , ").split(",");
        // The date list has a padding field at each end, so its length minus 2 is the number of
        // class dates.
        attendanceCount = dateArray.length - 2;
        for (int i = 0; i < attendanceCount; i++) {
            attendanceDates[i] = readDate(dateArray[i + 1]);
            // A mark exists only if the student's list reaches field i + 1 before its end padding;
            // shorter lists leave later days blank.
            attendanceStates[i] = markArray.length > i + 2 ? markArray[i + 1] : "";
        }

        String[] titleArray = prefs.getString("title" + classIndex, " , ").split(",");
        String[] itemDateArray = prefs.getString("Adate" + classIndex, " , ").split(",");
        String[] maxArray = prefs.getString("mxp" + classIndex, " , ").split(",");
        String[] categoryArray = prefs.getString("Acat" + classIndex, " , ").split(",");
        String[] scoreArray = prefs.getString("as" + classIndex + classSuffix, " , ").split(",");
        String[] commentArray = prefs.getString("assignmentCom" + classIndex + classSuffix, " , ").split(",");
        // The count comes from the titles; the date, maximum and category lists of the class are
        // read by the same index and must be as long.
        assignmentCount = titleArray.length - 2;
        for (int i = 0; i < assignmentCount; i++) {
            assignmentTitles[i] = titleArray[i + 1].replace("*!", ",");
            assignmentDates[i] = readDate(itemDateArray[i + 1]);
            assignmentMaxPoints[i] = maxArray[i + 1].trim();
            assignmentCategories[i] = categoryArray[i + 1];
            // Scores and comments may be shorter than the class list, and missing entries read as
            // blank.
            scores[i] = scoreArray.length > i + 2 ? scoreArray[i + 1] : "";
            comments[i] = commentArray.length > i + 2 ? commentArray[i + 1] : "";
        }

        // Notes are stored as triples: time, text, "P" or "N"
        String[] noteArray = prefs.getString("sNotes" + classIndex + classSuffix, " , ").split(",");
        // Three fields per note after the padding field, and a note the list ends in the middle of
        // is not counted.
        noteCount = (noteArray.length - 2) / 3;
        for (int i = 0; i < noteCount; i++) {
            noteDates[i] = readDate(noteArray[i * 3 + 1]);
            noteTexts[i] = noteArray[i * 3 + 2];
            noteLabels[i] = noteArray[i * 3 + 3];
        }
    }

    /** Shows the part chosen by mode, with the entries of the date range. */
    public void updateDisplay() {
        // The old views are cleared and the view arrays nulled, so the refresh methods only touch
        // rows drawn for the current tab and range.
        contentLayout.removeAllViews();
        Arrays.fill(attendanceViews, null);
        Arrays.fill(pointViews, null);
        Arrays.fill(commentViews, null);
        String[] modes = {"Attendance", "Assignments", "Notes"};
        for (int t = 0; t < 3; t++) {
            // The selected tab is coloured and bold; the others are grey.
            boolean selected = modes[t].equals(mode);
            modeTabs[t].setTextColor(selected ? getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor) : Color.GRAY);
            modeTabs[t].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        int textColor = darkMode ? Color.rgb(220, 220, 220) : Color.rgb(60, 60, 60);
        int shown = 0;

        if (mode.equals("Assignments")) {
            summaryView = new TextView(this);
            summaryView.setTypeface(null, Typeface.BOLD);
            summaryView.setTextColor(textColor);
            summaryView.setPadding(0, padding, 0, padding * 2);
            contentLayout.addView(summaryView);
            for (int i = 0; i < assignmentCount; i++) {
                // Both bounds are inclusive; items outside the range get no views, leaving their
                // pointViews and commentViews null.
                if (assignmentDates[i] < reportStartDate || assignmentDates[i] > reportEndDate) continue;
                shown++;
                TextView titleView = new TextView(this);
                titleView.setText(assignmentTitles[i] + "\n" + dateFormat.format(new Date(assignmentDates[i]))
                        + (assignmentCategories[i].equals("") ? "" : "   " + assignmentCategories[i]));
                titleView.setTextColor(textColor);
                titleView.setPadding(0, padding * 2, 0, 0);
                // The assignment's position in the full class list, not its row number on screen,
                // so edits go to the right score.
                final int position = i;
                pointViews[i] = new TextView(this);
                pointViews[i].setTextSize(18);
                pointViews[i].setTypeface(null, Typeface.BOLD);
                pointViews[i].setPadding(padding * 2, padding, padding, padding);
                pointViews[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        editScore(position);
                    }
                });
                commentViews[i] = new TextView(this);
                commentViews[i].setPadding(padding * 2, 0, padding, padding);
                commentViews[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The comment is shown with "*!" turned back into commas for editing.
                        final EditText input = new EditText(ProgressReport.this);
                        input.setText(comments[position].replace("*!", ","));
                        new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.EditComment)).setView(input)
                                .setPositiveButton(getString(R.string.Save), new ProgressReportCommentSaveListener(ProgressReport.this, input, position))
                                .setNegativeButton(getString(R.string.Cancel), new ProgressReportHideKeyboardListener(ProgressReport.this, input)).show();
                        input.requestFocus();
                    }
                });
                contentLayout.addView(titleView);
                contentLayout.addView(pointViews[i]);
                contentLayout.addView(commentViews[i]);
            }
            // The message is added after the summary view so that it appears below the summary
            // line.
            if (shown == 0) contentLayout.addView(messageView(getString(R.string.NoAssignmentsInDateRange)));
            // The grade is recomputed before the summary text is built, since buildSummary reads
            // finalGrade.
            recalculateGrades();
            refreshPointFields();
            refreshCommentFields();
            summaryView.setText(buildSummary());
        }
        else if (mode.equals("Notes")) {
            LinearLayout buttonRow = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
            final String[] labels = {"P", "N"};
            final String[] keys = {"positiveNotes", "negativeNotes"};
            final int[] defaults = {R.string.DefaultPositiveNotes, R.string.DefaultNegativeNotes};
            int[] titles = {R.string.Positive, R.string.NeedsImprovement};
            for (int t = 0; t < 2; t++) {
                TextView addView = new TextView(this);
                addView.setText("+ " + getString(titles[t]));
                addView.setTextSize(16);
                addView.setTextColor(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
                addView.setPadding(0, padding * 2, padding * 6, padding * 2);
                final int type = t;
                // Ready-made notes from the quick notes settings, or a note of one's own
                addView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The quick notes are a stored list with a padding field at each end, so
                        // they give stored.length - 2 items; the defaults come from string
                        // resources.
                        String[] stored = prefs.getString(keys[type], getString(defaults[type])).split(",");
                        String[] items = new String[stored.length - 2];
                        for (int i = 0; i < items.length; i++) items[i] = stored[i + 1].replace("*!", ",");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
                        builder.setTitle(getString(type == 0 ? R.string.PositiveNoteHeader : R.string.NegativeNoteHeader));
                        // The item listener differs by note type: one for positive notes, another
                        // for needs improvement notes.
                        if (type == 0) builder.setItems(items, new ProgressEntryClickListener(ProgressReport.this, items));
                        else builder.setItems(items, new AddReportCommentListener(ProgressReport.this, items));
                        builder.setNeutralButton(getString(R.string.AddNotes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The type goes into the slot of the next note before the dialog
                                // opens, since showNoteDialog only sets the text and date.
                                noteLabels[noteCount] = labels[type];
                                showNoteDialog(true, noteCount);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportClickListener2(ProgressReport.this));
                        builder.setOnCancelListener(new ProgressCancelListener(ProgressReport.this));
                        builder.show();
                    }
                });
                buttonRow.addView(addView);
            }
            contentLayout.addView(buttonRow);
            notesEmptyView = messageView(getString(R.string.NoStudentNotesAvailable));
            noteListLayout = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
            contentLayout.addView(notesEmptyView);
            contentLayout.addView(noteListLayout);
            // Only one of the empty message and the note list is visible at a time.
            if (noteCount == 0) showEmptyNotes();
            else showNoteList();
            refreshNotes();
        }
        else {
            attendanceSummaryView = new TextView(this);
            attendanceSummaryView.setTypeface(null, Typeface.BOLD);
            attendanceSummaryView.setTextColor(textColor);
            attendanceSummaryView.setPadding(0, padding, 0, padding * 2);
            contentLayout.addView(attendanceSummaryView);
            for (int i = 0; i < attendanceCount; i++) {
                if (attendanceDates[i] < reportStartDate || attendanceDates[i] > reportEndDate) continue;
                shown++;
                LinearLayout row = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
                row.setPadding(0, padding, 0, padding);
                TextView dateView = new TextView(this);
                dateView.setText(dateFormat.format(new Date(attendanceDates[i])));
                dateView.setTextColor(textColor);
                dateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                attendanceViews[i] = new TextView(this);
                attendanceViews[i].setTextSize(16);
                attendanceViews[i].setTypeface(null, Typeface.BOLD);
                attendanceViews[i].setPadding(padding * 2, 0, padding * 2, 0);
                final int position = i;
                // The popup item id is the code's position, so the listener reads codes and colours by it
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(ProgressReport.this, attendanceViews[position]);
                        // Codes with an empty symbol are left out of the menu.
                        for (int k = 0; k < 12; k++) {
                            if (!attendanceLabels[k].equals("")) popup.getMenu().add(0, k, k, attendanceLabels[k] + "  " + attendanceDescriptions[k]);
                        }
                        popup.setOnMenuItemClickListener(new AttendanceMenuListener(ProgressReport.this, attendanceValues, position, attendanceColors));
                        popup.show();
                    }
                });
                row.addView(dateView);
                row.addView(attendanceViews[i]);
                contentLayout.addView(row);
            }
            if (shown == 0) contentLayout.addView(messageView(getString(R.string.NoAttendanceInDateRange)));
            refreshAttendanceFields();
        }
    }

    public TextView messageView(String message) {
        TextView messageView = new TextView(this);
        messageView.setPadding(padding, padding * 2, padding, padding);
        messageView.setText(message);
        messageView.setTextColor(Color.GRAY);
        return messageView;
    }

    /** Each day's symbol in its colour, and the count of each code in the date range. */
    public void refreshAttendanceFields() {
        int[] counts = new int[12];
        // Counts only days that have a view, that is, days in the date range shown, so the summary
        // matches the listed rows; marks that are blank or not one of the codes add nothing.
        for (int i = 0; i < attendanceCount; i++) {
            for (int k = 0; k < 12; k++) {
                if (attendanceStates[i].equals(attendanceValues[k])) {
                    if (attendanceViews[i] != null) {
                        attendanceViews[i].setText(attendanceLabels[k]);
                        attendanceViews[i].setTextColor(attendanceColors[k]);
                        counts[k]++;
                    }
                }
            }
        }
        String summary = "";
        for (int k = 0; k < 12; k++) {
            // Example: 18 "P" days and 2 "UA" days give the symbols of those codes with 18 and 2,
            // in code order.
            if (counts[k] > 0) summary = summary + attendanceLabels[k] + ": " + counts[k] + "   ";
        }
        attendanceSummaryView.setText(summary);
    }

    /** The grade of the date range, as the rest of the app computes it. */
    public void recalculateGrades() {
        // Uses this student's key and class with the same date bounds as the list on screen.
        finalGrade = new GradeCalculator().computeFinalGrade(this, classSuffix, classIndex, reportStartDate, reportEndDate);
    }

    /**
     * Counts scores stored as "MISSING" among assignments in the date range, not only those on
     * screen.
     */
    public String buildSummary() {
        int missing = 0;
        for (int i = 0; i < assignmentCount; i++) {
            if (assignmentDates[i] >= reportStartDate && assignmentDates[i] <= reportEndDate && scores[i].equals("MISSING")) missing++;
        }
        String grade = new GradeCalculator().getLetterGrade(this, finalGrade, classIndex);
        // Example: finalGrade 91.5 gives "91.5% " followed by the letter grade; -1 leaves just the
        // letter part.
        if (finalGrade != -1) grade = String.format(Locale.getDefault(), "%.1f%% ", finalGrade) + grade;
        return getString(R.string.FinalGrade) + ": " + grade + "\n" + getString(R.string.NumMissingAssignments) + ": " + missing;
    }

    public void refreshPointFields() {
        GradeCalculator calculator = new GradeCalculator();
        for (int i = 0; i < assignmentCount; i++) {
            if (pointViews[i] != null) {
                String score = calculator.getDisplayScore(this, scores[i], classIndex);
                // Standards marks have no maximum, so only points classes show " / max".
                pointViews[i].setText(standardEnabled ? score : score + " / " + assignmentMaxPoints[i]);
                pointViews[i].setTextColor(darkMode ? Color.rgb(220, 220, 220) : Color.rgb(60, 60, 60));
            }
        }
    }

    public void refreshCommentFields() {
        for (int i = 0; i < assignmentCount; i++) {
            if (commentViews[i] != null) {
                // An empty comment shows a faint italic prompt in place of text.
                if (comments[i].equals("")) {
                    commentViews[i].setText(getString(R.string.AddComments));
                    commentViews[i].setTypeface(null, Typeface.ITALIC);
                    commentViews[i].setTextColor(Color.rgb(180, 180, 180));
                } else {
                    commentViews[i].setText(comments[i].replace("*!", ","));
                    commentViews[i].setTypeface(null, Typeface.NORMAL);
                    commentViews[i].setTextColor(Color.rgb(100, 100, 100));
                }
            }
        }
    }

    /** A standards class picks the mark from a menu; a points class types it with a comment. */
    public void editScore(int position) {
        GradeCalculator calculator = new GradeCalculator();
        if (standardEnabled) {
            // The menu item id is the option's index, so item 8 is the empty string that clears
            // the score; marks whose display name is empty are left out.
            String[] options = {"S1", "S2", "S3", "S4", "S5", "MISSING", "ABSENT", "EXEMPT", ""};
            PopupMenu popup = new PopupMenu(this, pointViews[position]);
            for (int k = 0; k < 8; k++) {
                String name = calculator.getDisplayScore(this, options[k], classIndex);
                if (!name.equals("")) popup.getMenu().add(0, k, k, name);
            }
            popup.getMenu().add(0, 8, 8, getString(R.string.Clear));
            popup.setOnMenuItemClickListener(new ProgressReportMenuListener3(this, position, options));
            popup.show();
            return;
        }
        LinearLayout dialogLayout = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
        dialogLayout.setPadding(padding * 4, padding * 2, padding * 4, 0);
        LinearLayout scoreRow = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
        scoreRow.setGravity(Gravity.CENTER_VERTICAL);
        EditText scoreInput = new EditText(this);
        scoreInput.setText(calculator.getDisplayScore(this, scores[position], classIndex));
        scoreInput.setMinWidth((int) (100 * scale));
        // Added only where the locale writes decimals with a comma.
        if (DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() == ',') {
            scoreInput.addTextChangedListener(new DecimalCommaWatcher2(this, scoreInput));
        }
        ImageView symbolIcon = new ImageView(this);
        symbolIcon.setImageResource(R.drawable.vector_arrow_drop_down);
        symbolIcon.setOnClickListener(new ProgressReportMenuListener2(this, symbolIcon, scoreInput));
        TextView maxView = new TextView(this);
        maxView.setText(" / " + assignmentMaxPoints[position]);
        scoreRow.addView(scoreInput);
        scoreRow.addView(maxView);
        scoreRow.addView(symbolIcon);
        EditText commentInput = new EditText(this);
        commentInput.setHint(getString(R.string.AddComments));
        commentInput.setText(comments[position].replace("*!", ","));
        dialogLayout.addView(scoreRow);
        dialogLayout.addView(commentInput);
        new AlertDialog.Builder(this).setTitle(assignmentTitles[position]).setView(dialogLayout)
                .setPositiveButton(getString(R.string.Save), new ProgressReportSaveListener(this, scoreInput, position, commentInput))
                .setNegativeButton(getString(R.string.Cancel), new HideKeyboardOnClickListener(this, scoreInput)).show();
        scoreInput.requestFocus();
    }

    public void saveNotes() {
        // Example: one note with time 1000, text "Hi" and label "P" is saved as " ,1000,Hi,P, ",
        // padding fields at both ends as updateReportList expects.
        String notes = " ,";
        for (int i = 0; i < noteCount; i++) {
            notes = notes + noteDates[i] + "," + noteTexts[i] + "," + noteLabels[i] + ",";
        }
        PreferenceWriter.putPreference(new StringBuilder("sNotes").append(classIndex), classSuffix, prefsEditor, notes + " ");
        prefsEditor.commit();
    }

    public void showNoteList() {
        notesEmptyView.setVisibility(View.GONE);
        noteListLayout.setVisibility(View.VISIBLE);
    }

    public void showEmptyNotes() {
        notesEmptyView.setVisibility(View.VISIBLE);
        noteListLayout.setVisibility(View.GONE);
    }

    /** The notes of the date range, each with a menu to change its date or text or delete it. */
    public void refreshNotes() {
        noteListLayout.removeAllViews();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        for (int i = 0; i < noteCount; i++) {
            // Notes outside the range are skipped, but position keeps the note's index in the full
            // arrays for the edit menu.
            if (noteDates[i] < reportStartDate || noteDates[i] > reportEndDate) continue;
            LinearLayout box = LinearLayoutFactory.createLayout(this, LinearLayout.VERTICAL);
            box.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) box.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            box.setPadding(padding * 2, padding, padding, padding * 2);
            LinearLayout boxTop = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
            TextView dateView = new TextView(this);
            dateView.setText(dateFormat.format(new Date(noteDates[i])) + "   "
                    + getString(noteLabels[i].equals("P") ? R.string.Positive : R.string.NeedsImprovement));
            dateView.setTextColor(noteLabels[i].equals("P") ? getColor(R.color.PColor) : getColor(R.color.UAColor));
            dateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final ImageView menuIcon = new ImageView(this);
            menuIcon.setImageResource(R.drawable.vector_more_vert);
            menuIcon.setColorFilter(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            final int position = i;
            menuIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(ProgressReport.this, menuIcon);
                    popup.getMenu().add(0, 0, 0, getString(R.string.EditDate));
                    popup.getMenu().add(0, 1, 1, getString(R.string.EditNote));
                    popup.getMenu().add(0, 2, 2, getString(R.string.Delete));
                    popup.setOnMenuItemClickListener(new ProgressReportMenuListener(ProgressReport.this, position));
                    popup.show();
                }
            });
            TextView textView = new TextView(this);
            textView.setText(noteTexts[i].replace("*!", ",").replace("|", "\n"));
            textView.setTextSize(15);
            textView.setTextColor(darkMode ? Color.rgb(220, 220, 220) : Color.rgb(60, 60, 60));
            boxTop.addView(dateView);
            boxTop.addView(menuIcon);
            box.addView(boxTop);
            box.addView(textView);
            noteListLayout.addView(box);
            // An empty TextView serves as the gap between note boxes.
            noteListLayout.addView(new TextView(this));
        }
    }

    /** A new note of the type already set in noteLabels at position, or the note at position. */
    public void showNoteDialog(final boolean isNew, final int position) {
        final EditText input = new EditText(this);
        if (!isNew) input.setText(noteTexts[position].replace("*!", ",").replace("|", "\n"));
        new AlertDialog.Builder(this).setTitle(getString(isNew ? R.string.AddNotes : R.string.EditNote)).setView(input)
                .setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isNew) {
                            // Only Save takes the slot: the date is set and noteCount grows, so a
                            // cancelled new note leaves its slot for the next one.
                            noteDates[position] = System.currentTimeMillis();
                            noteCount++;
                        }
                        // Commas are stored as *! and line breaks as |
                        noteTexts[position] = EditTextReplaceTwice.replaceInText(input, ",", "*!", "\n", "|");
                        saveNotes();
                        // The first saved note switches from the empty message to the list.
                        if (noteCount == 1) showNoteList();
                        refreshNotes();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new HideKeyboardOnClickListener(this, input)).show();
        input.requestFocus();
    }

    /** Opens the date picker at calendar; pickerTarget says what the picked date sets. */
    public void showDatePicker() {
        ProgressReportDatePickerFragment picker = new ProgressReportDatePickerFragment();
        // The fragment reads these static fields, so they are set before it is shown.
        ProgressReportDatePickerFragment.appContext = this;
        ProgressReportDatePickerFragment.reportCallback = new ReportCallbackImpl(this);
        ProgressReportDatePickerFragment.year = calendar.get(Calendar.YEAR);
        ProgressReportDatePickerFragment.month = calendar.get(Calendar.MONTH);
        ProgressReportDatePickerFragment.day = calendar.get(Calendar.DAY_OF_MONTH);
        picker.show(getFragmentManager().beginTransaction(), "DateDialogFragment");
    }

    public void showRangeMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(0, 0, 0, getString(R.string.All));
        popup.getMenu().add(0, 1, 1, getString(R.string.SpecificDateRange));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // "All" resets the bounds, saves the choice, and reloads and redraws the current
                // tab.
                if (item.getItemId() == 0) {
                    dateRangeString = "All";
                    reportStartDate = 0;
                    reportEndDate = Long.MAX_VALUE;
                    dateRangeLabel.setText(getString(R.string.All));
                    prefsEditor.putString("dateRangeString", dateRangeString);
                    prefsEditor.commit();
                    updateReportList();
                    updateDisplay();
                    return true;
                }
                // A custom range starts from the range in use, or today
                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                // With a custom range already in use, the dialog starts from its dates; otherwise
                // both dates start at now.
                startMillis = dateRangeString.equals("Custom") ? reportStartDate : System.currentTimeMillis();
                endMillis = dateRangeString.equals("Custom") ? reportEndDate : System.currentTimeMillis();
                LinearLayout rangeLayout = LinearLayoutFactory.createLayout(ProgressReport.this, LinearLayout.VERTICAL);
                rangeLayout.setPadding(padding * 4, padding * 2, padding * 4, 0);
                startDateView = rangeDateView(rangeLayout, R.string.StartDate, dateFormat.format(new Date(startMillis)));
                startDateView.setOnClickListener(new ProgressReportStartDateListener(ProgressReport.this));
                endDateView = rangeDateView(rangeLayout, R.string.EndDate, dateFormat.format(new Date(endMillis)));
                endDateView.setOnClickListener(new ProgressReportEndDateListener(ProgressReport.this));
                new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.SelectDateRange)).setView(rangeLayout)
                        .setPositiveButton(getString(R.string.Save), new DateRangeListener(ProgressReport.this, dateFormat))
                        .setNegativeButton(getString(R.string.Dismiss), new ProgressReportCancelListener2(ProgressReport.this))
                        .setOnCancelListener(new ProgressReportCancelListener(ProgressReport.this)).show();
                return true;
            }
        });
        popup.show();
    }

    /** A row of the date range dialog: its title and the date, which is returned. */
    public TextView rangeDateView(LinearLayout layout, int title, String date) {
        LinearLayout row = LinearLayoutFactory.createLayout(this, LinearLayout.HORIZONTAL);
        TextView titleView = new TextView(this);
        titleView.setText(getString(title) + ":");
        titleView.setWidth((int) (120 * scale));
        titleView.setPadding(padding, padding * 2, padding, padding * 2);
        TextView dateView = new TextView(this);
        dateView.setText(date);
        dateView.setPadding(padding, padding * 2, padding, padding * 2);
        dateView.setTextColor(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
        row.addView(titleView);
        row.addView(dateView);
        layout.addView(row);
        return dateView;
    }

    /**
     * Appends to reportHtml the report of one student in class classNumber of this term, with the
     * parts the options choose and the entries of the date range.
     */
    public void buildReport(String lastName, String firstName, String studentId, int classNumber) {
        // Builds the class key and student key for classNumber, so this can report classes other
        // than the one on screen.
        int reportClass = currentYear * 10000 + currentTerm * 100 + classNumber;
        String key = firstName + lastName + studentId;
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String tableStart = "<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >";
        StringBuilder html = new StringBuilder("<html><head><style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n" +
                ".watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n" +
                "    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}" +
                "</style>\n</head><body style='margin:20;'>");
        // The watermark stays until the app is paid or in trial
        if (!premium && !trial) {
            html.append("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>");
        }
        if (includeHeader) {
            // The logo and the header lines of the PDF header settings; "#!" ends a line, "*!" is a comma
            String headerText = prefs.getString("pdfHeaderText", "");
            File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
            if (logoFile.exists() || !headerText.equals("")) html.append("<TABLE BORDER=\"0\"><TR>");
            if (logoFile.exists()) {
                Bitmap logo = new BitmapDrawable(getResources(), logoFile.getPath()).getBitmap();
                // The logo is shown 50 pixels high; the bitmap is scaled to four times that size
                // for sharpness. Example: a 400 by 200 logo gives logoWidth 100, a 400 by 200 PNG
                // and an img tag of 100 by 50.
                int logoWidth = logo.getWidth() * 50 / logo.getHeight();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap.createScaledBitmap(logo, logoWidth * 4, 200, true).compress(Bitmap.CompressFormat.PNG, 100, stream);
                html.append("<TD><img src=\"data:image/png;base64,").append(BaseEncoding.base64().encode(stream.toByteArray()))
                        .append("\" width=\"").append(logoWidth).append("\" height=\"50\"></TD>");
            }
            if (logoFile.exists() || !headerText.equals("")) {
                html.append("<TD><I><FONT SIZE=3>");
                // Each "#!"-separated piece of the header text becomes one italic line.
                for (String line : headerText.split("#!")) html.append(line.replace("*!", ",")).append("<BR>");
                html.append("</I></TD></TR></TABLE><BR>");
            }
        }
        html.append("<FONT SIZE=5><B>").append(getString(R.string.ProgressReport)).append("</B></FONT><BR>");
        html.append("<FONT SIZE=4><B>").append(firstName).append(" ").append(lastName).append("</B></FONT>&nbsp&nbsp")
                .append(studentId).append("<BR>");
        html.append(classNames[classNumber]).append(", ").append(termNames[currentTerm]).append("<BR>");
        html.append(getString(R.string.DateRange)).append(": ");
        if (dateRangeString.equals("All")) html.append(getString(R.string.All));
        else html.append(dateFormat.format(new Date(reportStartDate))).append(" - ").append(dateFormat.format(new Date(reportEndDate)));
        html.append("<BR><BR>");

        // Attendance marks of the date range and the count of each code
        String[] dateArray = prefs.getString("date" + reportClass, " , ").split(",");
        String[] markArray = prefs.getString("attendance" + reportClass + key, " , ").split(",");
        int[] counts = new int[12];
        int days = 0;
        StringBuilder attendanceRows = new StringBuilder();
        // Only days in the range with a known code get a row and a count; days counts those rows,
        // so it can be smaller than the number of dates, and it alternates the row shading.
        for (int i = 0; i < dateArray.length - 2; i++) {
            long date = readDate(dateArray[i + 1]);
            String mark = markArray.length > i + 2 ? markArray[i + 1] : "";
            if (date < reportStartDate || date > reportEndDate) continue;
            for (int k = 0; k < 12; k++) {
                if (mark.equals(attendanceValues[k])) {
                    counts[k]++;
                    attendanceRows.append("<TR ").append(days % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>&nbsp")
                            .append(dateFormat.format(new Date(date))).append("&nbsp</TD><TD><FONT COLOR=\"").append(hexColor(attendanceColors[k]))
                            .append("\"><B>&nbsp").append(attendanceLabels[k]).append("&nbsp</B></FONT></TD><TD>&nbsp")
                            .append(attendanceDescriptions[k]).append("&nbsp</TD></TR>");
                    days++;
                }
            }
        }
        if (includeAttendanceLegend) {
            html.append(tableStart).append(headerRow(getString(R.string.Symbol), getString(R.string.Description)));
            for (int k = 0; k < 12; k++) {
                if (attendanceLabels[k].equals("")) continue;
                html.append("<TR><TD><FONT COLOR=\"").append(hexColor(attendanceColors[k])).append("\"><B>&nbsp").append(attendanceLabels[k])
                        .append("&nbsp</B></FONT></TD><TD>&nbsp").append(attendanceDescriptions[k]).append("&nbsp</TD></TR>");
            }
            html.append("</TABLE><BR>");
        }
        if (includeAttendance) {
            html.append("<B>").append(getString(R.string.Attendance)).append("</B><BR>");
            if (days == 0) html.append(getString(R.string.NoAttendanceInDateRange)).append("<BR><BR>");
            else {
                html.append(tableStart).append("<TR>");
                for (int k = 0; k < 12; k++) {
                    if (counts[k] > 0) html.append("<TD>&nbsp<B>").append(attendanceLabels[k]).append("</B>: ").append(counts[k]).append("&nbsp</TD>");
                }
                html.append("</TR></TABLE><BR>").append(tableStart)
                        .append(headerRow(getString(R.string.DateMessageText), getString(R.string.Symbol), getString(R.string.Description)))
                        .append(attendanceRows).append("</TABLE><BR>");
            }
        }

        // Scores and comments of the assignments of the date range, and the grade
        GradeCalculator calculator = new GradeCalculator();
        // The grade is computed before the options are checked, from the stored lists of
        // reportClass and the date range.
        float grade = calculator.computeFinalGrade(this, key, reportClass, reportStartDate, reportEndDate);
        if (includeAssignments) {
            String[] titleArray = prefs.getString("title" + reportClass, " , ").split(",");
            String[] itemDateArray = prefs.getString("Adate" + reportClass, " , ").split(",");
            String[] maxArray = prefs.getString("mxp" + reportClass, " , ").split(",");
            String[] categoryArray = prefs.getString("Acat" + reportClass, " , ").split(",");
            String[] scoreArray = prefs.getString("as" + reportClass + key, " , ").split(",");
            String[] commentArray = prefs.getString("assignmentCom" + reportClass + key, " , ").split(",");
            html.append("<B>").append(getString(R.string.Assignments)).append("</B><BR>");
            StringBuilder rows = new StringBuilder();
            int shown = 0;
            for (int i = 0; i < titleArray.length - 2; i++) {
                long date = readDate(itemDateArray[i + 1]);
                if (date < reportStartDate || date > reportEndDate) continue;
                // Short score or comment lists read as blank, as in updateReportList.
                String score = scoreArray.length > i + 2 ? scoreArray[i + 1] : "";
                String comment = commentArray.length > i + 2 ? commentArray[i + 1].replace("*!", ",") : "";
                rows.append("<TR ").append(shown % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>&nbsp")
                        .append(dateFormat.format(new Date(date))).append("&nbsp</TD><TD>&nbsp").append(titleArray[i + 1].replace("*!", ","))
                        .append("&nbsp</TD><TD>&nbsp").append(calculator.categoryEnabled ? categoryArray[i + 1] : "").append("&nbsp</TD><TD><B>&nbsp")
                        .append(calculator.getDisplayScore(this, score, reportClass)).append(calculator.standardEnabled ? "" : " / " + maxArray[i + 1].trim())
                        .append("&nbsp</B></TD><TD>&nbsp").append(comment).append("&nbsp</TD></TR>");
                shown++;
            }
            if (shown == 0) html.append(getString(R.string.NoAssignmentsInDateRange)).append("<BR><BR>");
            else {
                html.append(tableStart).append(headerRow(getString(R.string.DateMessageText), getString(R.string.Assignment),
                        getString(R.string.CategoryText), getString(R.string.Grade), getString(R.string.Comments))).append(rows).append("</TABLE><BR>");
            }
            String letter = calculator.getLetterGrade(this, grade, reportClass);
            html.append("<B>").append(getString(R.string.FinalGrade)).append(": ")
                    .append(grade == -1 ? "" : String.format(Locale.getDefault(), "%.1f%% ", grade)).append(letter).append("</B><BR><BR>");
        }

        // Bars: each code's share of the days, and each category's percent
        if (includeCharts) {
            html.append("<B>").append(getString(R.string.Charts)).append("</B><BR>").append("<TABLE BORDER=\"0\" width=\"600\">");
            for (int k = 0; k < 12; k++) {
                // Integer percent of counted days: 3 days of 8 give 100 * 3 / 8 = 37. A code only
                // gets a bar when counts[k] > 0, so days is never 0 here.
                if (counts[k] > 0) html.append(barRow(attendanceLabels[k], 100 * counts[k] / days, hexColor(attendanceColors[k])));
            }
            float[] categoryScores = calculator.getCategoryScores(this, reportClass, key, reportStartDate, reportEndDate);
            for (int c = 0; c < calculator.categoryCount; c++) {
                if (categoryScores[c * 2 + 1] > 0) {
                    // Category c's earned and possible values sit at 2c and 2c + 1; only
                    // categories with something possible get a bar, e.g. 45 of 50 gives 90.
                    html.append(barRow(calculator.categoryNames[c], (int) (100 * categoryScores[c * 2] / categoryScores[c * 2 + 1]), "#0F73C6"));
                }
            }
            html.append("</TABLE><BR>");
        }

        // Notes of the date range: positive and needs improvement
        if (includeStudentNotes) {
            String[] noteArray = prefs.getString("sNotes" + reportClass + key, " , ").split(",");
            html.append("<B>").append(getString(R.string.StudentNotes)).append("</B><BR>");
            StringBuilder rows = new StringBuilder();
            int shown = 0;
            for (int i = 0; i < (noteArray.length - 2) / 3; i++) {
                long date = readDate(noteArray[i * 3 + 1]);
                if (date < reportStartDate || date > reportEndDate) continue;
                // Note text turns "*!" back into commas and "|" into HTML line breaks.
                rows.append("<TR ").append(shown % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>&nbsp")
                        .append(dateFormat.format(new Date(date))).append("&nbsp</TD><TD>&nbsp")
                        .append(getString(noteArray[i * 3 + 3].equals("P") ? R.string.Positive : R.string.NeedsImprovement))
                        .append("&nbsp</TD><TD>&nbsp").append(noteArray[i * 3 + 2].replace("*!", ",").replace("|", "<br>")).append("&nbsp</TD></TR>");
                shown++;
            }
            if (shown == 0) html.append(getString(R.string.NoStudentNotesAvailable)).append("<BR>");
            else html.append(tableStart).append(headerRow(getString(R.string.DateMessageText), getString(R.string.Status),
                    getString(R.string.Notes))).append(rows).append("</TABLE>");
        }
        html.append("</body></html>");
        // Appends, so several reports can be placed one after another in reportHtml.
        reportHtml = reportHtml + html.toString();
    }

    public String hexColor(int color) {
        // The alpha byte is masked off: Color.rgb(177, 65, 67) gives "#B14143".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** The blue header row of a report table, rounded at its left and right ends. */
    public String headerRow(String... titles) {
        StringBuilder row = new StringBuilder("<TR>");
        for (int i = 0; i < titles.length; i++) {
            // The first cell is rounded on the left and the last on the right; a single cell gets
            // only the left rounding.
            String cellClass = i == 0 ? " class=\"roundLeft\"" : (i == titles.length - 1 ? " class=\"roundRight\"" : "");
            row.append("<Th").append(cellClass).append(" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3><B>&nbsp")
                    .append(titles[i]).append("&nbsp</B></Th>");
        }
        return row.append("</TR>").toString();
    }

    public String barRow(String label, int percent, String color) {
        // The bar's width is the percent of its cell, and the number is shown beside it.
        return "<TR><TD width=\"120\">&nbsp" + label + "&nbsp</TD><TD><div style=\"background-color:" + color + "; width:"
                + percent + "%; height:14px;\"></div></TD><TD width=\"60\">&nbsp" + percent + "%</TD></TR>";
    }

    /**
     * Writes the report of the given student of this class to
     * PDF/ProgressReports/first_last_id_term_Progress_Report.pdf through an off-screen WebView.
     */
    public void exportReport(int student, final PdfExporter.PdfExportCallback callback) {
        // Characters not allowed in file names, \ / ? : " * > < |, become "-": a first name "A/B"
        // is written as "A-B".
        final String path = "/PDF/ProgressReports/" + firstNames[student].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + lastNames[student].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[student].replaceAll("[\\\\/?:\"*><|]", "-")
                + "_" + termNames[currentTerm].replaceAll("[\\\\/?:\"*><|]", "-") + "_Progress_Report.pdf";
        File file = new File(getExternalFilesDir(null) + path);
        // Any earlier file at this path is removed before the new one is written.
        if (file.exists()) file.delete();
        reportHtml = "";
        // reportHtml is cleared first so the page holds only this student's report.
        buildReport(lastNames[student], firstNames[student], studentIds[student], currentClass);
        final WebView webView = reportWebView(reportHtml);
        // Exporting waits for onPageFinished, since the print adapter needs the page laid out.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PdfExporter.export(ProgressReport.this, webView, getExternalFilesDir(null), path, false, callback);
            }
        });
    }

    /** A 1000 by 500 WebView with no window, loaded with the given page. */
    public WebView reportWebView(String html) {
        LinearLayout layout = new LinearLayout(this);
        // The WebView is never attached to a window, so its size is set by hand for the page to
        // lay out.
        layout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView webView = new WebView(this);
        layout.addView(webView);
        webView.layout(0, 0, 1000, 500);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(100);
        // Loaded with a null base URL from the HTML string, so the logo has to be embedded as
        // base64.
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        return webView;
    }

    /**
     * This student's report as PDF: opened ("view"), sent to the given address, or, with no
     * address given, sent to the chosen ones of the student's addresses.
     */
    public void createPdf(final String action, final String address) {
        // The spinner shows until onPdfExported runs, which both callbacks call.
        pdfProgress.setVisibility(View.VISIBLE);
        exportReport(studentIndex, new PdfExporter.PdfExportCallback() {
            @Override
            public void onSuccess(String path) {
                onPdfExported();
                // The authority must match the provider declared for this app, or getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(ProgressReport.this, "com.apps.ips.teacheraidepro3.provider",
                        new File(getExternalFilesDir(null) + path));
                if (action.equals("view")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/pdf");
                    if (googleDocsInstalled) intent.setPackage("com.google.android.apps.docs");
                    // The viewer only gets read access to this one file through the granted URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoPdfViewer))
                                .setPositiveButton(getString(R.string.GetFromAppStore), new OpenPdfViewerListener(ProgressReport.this))
                                .setNegativeButton(getString(R.string.Dismiss), new ProgressReportClickListener(ProgressReport.this)).show();
                    }
                    return;
                }
                String[] labels = new String[4];
                String[] receivers = new String[4];
                String[] addresses = {studentEmails[studentIndex], parent1Emails[studentIndex], parent2Emails[studentIndex], advisorEmails[studentIndex]};
                String[] names = {"", parent1Names[studentIndex], parent2Names[studentIndex], advisorNames[studentIndex]};
                String[] suffixes = {"", " 1 - ", " 2 - ", " - "};
                int count = 0;
                // Labels and receivers are compacted together, so labels[n] names the owner of
                // receivers[n]; a parent label reads like "Parent 1 - " followed by the name.
                for (int i = 0; i < 4; i++) {
                    if (addresses[i].equals("")) continue;
                    StringBuilder label = new StringBuilder();
                    if (i == 0) label.append(firstNames[studentIndex]).append(" ").append(lastNames[studentIndex]);
                    else ProgressReportStringAppender.appendProgressResource(ProgressReport.this, i == 3 ? R.string.AdvisorHeader : R.string.Parent, label, suffixes[i]);
                    labels[count] = label.append(names[i]).toString();
                    receivers[count++] = addresses[i];
                }
                // With no address given and at least one known, the user picks recipients; the
                // chosen ones are passed to the email listener with the file URI.
                if (address == null && count > 0) {
                    boolean[] checked = new boolean[count];
                    new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.EmailReportTo))
                            .setMultiChoiceItems(Arrays.copyOf(labels, count), null, new ProgressReportChoiceListener(ProgressReport.this, checked))
                            .setPositiveButton(getString(R.string.SelectEmailApp), new EmailReportListener(ProgressReport.this, checked, Arrays.copyOf(receivers, count), uri))
                            .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener2(ProgressReport.this)).show();
                    return;
                }
                // One address, or none known: the email app asks for the rest
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    if (address != null) emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[currentClass] + " " + getString(R.string.ProgressReport));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[studentIndex]
                            + " " + lastNames[studentIndex]);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    emailIntent.setType("application/pdf");
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
                }
            }

            @Override
            public void onFailure() {
                onPdfExported();
            }
        });
    }

    /** Sends this student's report to one address. */
    public void sendTo(String address) {
        // Used for a single recipient, skipping the recipient choice in createPdf.
        createPdf("email", address);
    }

    /** This student's reports of every class of the term that holds them, one PDF. */
    public void createAllClassesPdf(String action) {
        pdfProgress.setVisibility(View.VISIBLE);
        String reportId = studentIds[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + reportId + "_All_Classes_Progress_Report.pdf");
        if (pdfFile.exists()) pdfFile.delete();
        String allClassesHtml = "";
        // Every class slot of this year and term is checked, and a report is built for each class
        // whose roster holds this student's key.
        for (int c = 0; c < 20; c++) {
            String[] roster = prefs.getString("classStudentNames" + (currentYear * 10000 + currentTerm * 100 + c), " , ").split(",");
            for (int s = 0; s < (roster.length - 2) / 4; s++) {
                if ((roster[s * 4 + 1] + roster[s * 4 + 2] + roster[s * 4 + 3]).equals(classSuffix)) {
                    // Each class starts a new page
                    if (!allClassesHtml.equals("")) allClassesHtml = allClassesHtml + "<P style=\"page-break-before: always\">";
                    reportHtml = "";
                    buildReport(lastNames[studentIndex], firstNames[studentIndex], studentIds[studentIndex], c);
                    allClassesHtml = allClassesHtml + reportHtml;
                }
            }
        }
        // The combined page is handed to a client that writes the PDF named after the student id
        // once the page loads.
        WebView webView = reportWebView(allClassesHtml);
        webView.setWebViewClient(new ProgressReportWebViewClient(this, webView, reportId, pdfFile, action));
    }

    /**
     * Writes the report of each student of the class from the given one on and sends it to the
     * student's chosen addresses, one student after another.
     */
    public void refreshReport(final int student) {
        // Ends the chain after the last student of the roster.
        if (student >= studentCount) return;
        // Shows whose report is being made and the position, such as "Ann Lee   3 / 25".
        monitorText.setText(firstNames[student] + " " + lastNames[student] + "   " + (student + 1) + " / " + studentCount);
        exportReport(student, new PdfExporter.PdfExportCallback() {
            @Override
            public void onSuccess(String path) {
                // The next student starts only from the task's onPostExecute, so reports are made
                // and sent one at a time.
                new ReportSendTask(student, new File(getExternalFilesDir(null) + path)).execute();
            }

            @Override
            public void onFailure() {
                // A student whose PDF failed is skipped and the chain goes on.
                refreshReport(student + 1);
            }
        });
    }

    /** Sends one student's report through Gmail to the chosen students, parents and advisor, then goes on to the next student. */
    public class ReportSendTask extends AsyncTask<String, String, String> {
        public final int student;
        public final File pdf;

        public ReportSendTask(int student, File pdf) {
            this.student = student;
            this.pdf = pdf;
        }

        @Override
        public String doInBackground(String... args) {
            // Unchosen groups become empty strings, and so do contacts with no address; both are
            // skipped below.
            String[] addresses = {optionOneSelected ? studentEmails[student] : "", optionTwoSelected ? parent1Emails[student] : "",
                    optionTwoSelected ? parent2Emails[student] : "", optionThreeSelected ? advisorEmails[student] : ""};
            String body = getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[student] + " " + lastNames[student];
            try {
                // One message to all the chosen addresses, as the single student's email
                MimeMessage email = null;
                // The first address builds the message and the rest are added as further TO
                // recipients.
                for (String address : addresses) {
                    if (address.equals("")) continue;
                    if (email == null) email = TeacherAidePro.buildMessage(address, gmailAccountName, classNames[currentClass] + " " + getString(R.string.ProgressReport), body);
                    else email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(address));
                }
                // No address at all: nothing is sent and no alert is shown, and onPostExecute goes
                // on to the next student.
                if (email == null) return null;
                MimeBodyPart text = new MimeBodyPart();
                text.setText(body);
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.attachFile(pdf, "application/pdf", null);
                email.setContent(new MimeMultipart(text, attachment));
                TeacherAidePro.sendGmailMessage(gmailService, gmailAccountName, email);
            } catch (MessagingException e) {
                e.printStackTrace();
                return firstNames[student] + " " + lastNames[student] + ": " + e.toString();
            } catch (UserRecoverableAuthIOException ex) {
                // Opens the account consent screen; the task then returns null and the chain
                // continues.
                startActivityForResult(ex.getIntent(), 1003);
            } catch (IOException e) {
                e.printStackTrace();
                return firstNames[student] + " " + lastNames[student] + ": " + e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Errors are shown one at a time, and the next student starts either way.
            if (result != null) showAlert(getString(R.string.Alert), result);
            refreshReport(student + 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so an account set up in another screen is used when returning here.
        gmailAccountName = prefs.getString("GmailAccountName", null);
        // The Gmail service is rebuilt on each start with the stored account, using the Gmail
        // scopes defined in ViewAssignment.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(ViewAssignment.GMAIL_SCOPES))
                .setBackOff(new ExponentialBackOff()).setSelectedAccountName(gmailAccountName);
        gmailService = new Gmail.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("google.api.root", Gmail.DEFAULT_ROOT_URL))
                .setApplicationName(getString(R.string.app_name)).build();
    }

    public void onPdfExported() {
        // Hides the spinner shown by createPdf or createAllClassesPdf.
        pdfProgress.setVisibility(View.GONE);
    }

    public void showAlert(String title, String message) {
        // A dismissible alert with one Dismiss button.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new ProgressReportClickListener(this)).show();
    }
}
