/*
 * Builds, in code, a screen where the user picks a term, a class, a date range and which data sets
 * to export, then writes the chosen data as CSV text to a file and hands it to a send intent.
 * onCreate reads intent extras and the "UserDB" preferences, fills the term and class name arrays,
 * and builds every view. The term and class popups change currentTerm and currentClass and
 * recompute currentClassKey, which nearly every preference key read by exportCsv contains.
 * exportCsv loads the student list for that key, then appends one section per checked switch to
 * the shared csvText field in a fixed order. The date range fields, set by the range popup and by
 * listener objects that receive this activity, filter the date-based sections whenever
 * dateRangeMode is not "all".
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.listeners.CsvExportCancelListener;
import app.listeners.CustomDateRangeListener;
import app.listeners.ExportEndDateClickListener;
import app.listeners.ExportStartDateClickListener;
import app.listeners.GradeCalculator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Fields are public, and the four listener classes built in selectRangePopup (start date, end
 * date, save and cancel) each receive this activity as their constructor argument.
 */
public class SettingsCSVExport extends AppCompatActivity {

    /**
     * The lock icons are added beside the term and class labels only for users who are neither
     * subscribed nor purchased; onStart hides them again once purchased becomes true.
     */
    public ImageView termLockIcon, classLockIcon;
    public TextView termText, classText, dateRangeText, exportButton;
    /**
     * Toggling any of the first six switches on turns schoolloopSwitch off, and turning
     * schoolloopSwitch on turns off five of them (attendanceSummarySwitch is the one it leaves
     * alone).
     */
    public androidx.appcompat.widget.SwitchCompat studentInfoSwitch, attendanceSummarySwitch, attendanceDetailedSwitch, assignmentsSwitch, commentsSwitch, notesSwitch, schoolloopSwitch;

    public SharedPreferences prefs;
    /**
     * purchased and subscribed both gate the same features: every check in this activity tests
     * subscribed || purchased, so either one is enough.
     */
    public boolean purchased, subscribed, darkMode = false;

    /**
     * currentClassKey packs year, term and class into one int as year*10000 + term*100 + class;
     * for year 7, term 1, class 4 it is 70104, so term and class each must stay below 100 to keep
     * keys distinct.
     */
    public int currentYear = 0, currentTerm = 0, currentClass = 0, currentClassKey = 0;
    public int screenWidth, screenHeight, screenWidthDp, paddingUnit;
    /**
     * maxStudents and maxAssignments size the per-export arrays in exportCsv; maxPeriods is the
     * number of class names loadPeriodNames fills and matches the 20 slots of classNames.
     */
    public int studentCount, visibleClassCount, visibleTermCount, maxStudents = 200, maxAssignments = 200, maxPeriods = 20, maxCategoryStudents = 200;
    public float scale;
    public String deviceType, market = "";

    /**
     * Fixed capacities: 6 terms, 20 classes and 200 students; loadStudentList fills the student
     * arrays only at indexes below studentCount.
     */
    public String[] termNames = new String[6];
    public String[] classNames = new String[20];
    public String[] studentFirstNames = new String[200];
    public String[] studentLastNames = new String[200];
    public String[] studentIds = new String[200];

    // date and time variables
    public Calendar calendar;
    /**
     * exportCsv treats "all" as no filtering; with any other value only dates between startDateMS
     * and endDateMS, both ends inclusive, are written.
     */
    public String dateRangeMode = "all";
    /**
     * selectedStartMS and selectedEndMS are the values the range dialog starts from: zero (nothing
     * chosen) when the mode is "all", otherwise copies of the saved start and end.
     */
    public long startDateMS = 0, endDateMS = 0, selectedStartMS, selectedEndMS;
    /**
     * Recreated every time the range dialog is opened, so they only point at the views of the most
     * recent dialog.
     */
    public TextView startDate, endDate;

    // CSV export text
    public String pendingText = "";
    /**
     * Rebuilt from an empty string at the start of each export and appended to section by section
     * before being written to the file.
     */
    public String csvText;

    /**
     * Reads the launch extras and preferences first, because the theme, orientation, padding and
     * the term and class labels all depend on them, then builds the whole view tree in code and
     * installs it with setContentView at the end.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get global variables
        GlobalVar globals = ((GlobalVar) this.getApplicationContext());
        // Only purchased is refreshed later (in onStart); subscribed keeps the value read here for
        // the life of the activity.
        purchased = globals.premium;
        subscribed = globals.trial;

        // create the shared preferences repository
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);

        // assign resource for standard item background (buttons)
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // get the intent extras
        Intent intent = getIntent();
        // The extras bundle must be present: getFloat and the other reads below are called on it
        // without a null check, and deviceType is compared with equals, so it must be non-null
        // too.
        Bundle extras = intent.getExtras();

        // get current values
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        darkMode = extras.getBoolean("darkMode");
        market = extras.getString("market");
        calendar = Calendar.getInstance();

        // set the theme
        if (darkMode) { setTheme(R.style.AppThemeDark); } else { setTheme(R.style.AppTheme); }

        // establish current class key
        currentClass = 0;
        // The class index always starts at 0; with year 7 and term 2 the key is 70200.
        currentClassKey = currentYear * 10000 + currentTerm * 100 + currentClass;

        // get the device type, visible class count, and visible term count
        deviceType = extras.getString("deviceType");
        // These counts bound the class and term popups; the defaults 10 and 6 apply when the user
        // has never changed them.
        visibleClassCount = prefs.getInt("visibleClasses", 10);
        visibleTermCount = prefs.getInt("visibleTerms", 6);

        // lock portrait orientation unless the device is a tablet
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }

        // get screen attributes
        Point size = new Point();
        // Raw pixel size of the display; it is read once here, so padding and widths computed from
        // it are not recalculated on a later size change within this instance.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts pixels to density-independent units: 1080 px at scale 3 gives 360.
        screenWidthDp = (int)(screenWidth/scale);
        // One padding unit is 5 dp in pixels, e.g. 15 px at scale 3; all paddings below are
        // multiples of it.
        paddingUnit = (int) (5*scale);

        // get term names
        String[] termNamesSplit = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            if (termNamesSplit[i + 1].equals("")) { termNames[i] = getString(R.string.Term) + " " + (i + 1); } else {
                termNames[i] = termNamesSplit[i + 1].replace("*!", ",");}
        }

        // load period names
        loadPeriodNames();

        // root layout to hold tool bar and the ScrollView, vertical
        LinearLayout llRoot = new LinearLayout(this);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        // requireNonNull wraps a primitive int colour here, so it only boxes the value and cannot
        // fail.
        if (darkMode) { llRoot.setBackgroundColor(Color.BLACK); } else { llRoot.setBackgroundColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor2))); }

        // create the ScrollView and layout holder
        ScrollView sv = new ScrollView(this);
        LinearLayout llv = new LinearLayout(this);
        llv.setOrientation(LinearLayout.VERTICAL);
        llv.setGravity(Gravity.CENTER);

        // set padding for layout based on device, if phone keep padding constant. If tablet padding should be more if device is in landscape mode.
        if (deviceType.equals("phone")) { llv.setPadding(2*paddingUnit,0,2*paddingUnit,0); } else {
            if (screenWidth < screenHeight) { llv.setPadding(screenWidth/10,0,screenWidth/10,0); } else {
                llv.setPadding(screenWidth/4, paddingUnit,screenWidth/4,paddingUnit); }
        }

        // create the toolbar
        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called below; otherwise that call returns null and requireNonNull throws.
        getDelegate().setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        // color the toolbar elements
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            assert upArrow != null;
            // MULTIPLY tints the arrow drawable with the toolbar text colour so the back arrow
            // matches the title.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor2)));
            toolbar.setTitleTextColor(Color.DKGRAY);
            assert upArrow != null;
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // set the toolbar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        llRoot.addView(toolbar);

        // change the systems status bar to match the tool bar or for dark mode
        if (!darkMode) {
            // The light status bar flag switches the status bar icons to a dark colour so they
            // stay visible on the light toolbar colour.
            int flags = Objects.requireNonNull(getWindow()).getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor2)));
        } else {
            // In dark mode the flags are written back unchanged, so the light status bar flag is
            // only cleared if it was not set before.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // layout to hold term and class information, and lock image if needed
        LinearLayout termInfo = new LinearLayout(this);
        termInfo.setOrientation(LinearLayout.HORIZONTAL);
        termInfo.setPadding(0, paddingUnit, 0, paddingUnit);
        termInfo.setGravity(Gravity.CENTER);

        // set the text box size based on device size
        int textBoxWidth = screenWidth/2 - paddingUnit*4;
        if (screenWidthDp > 500) { textBoxWidth = (int)(200*scale); }

        // term text and lock image if needed
        termLockIcon = new ImageView(this);
        termLockIcon.setImageResource(R.drawable.vector_lock_closed);
        if (darkMode) { termLockIcon.setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else { termLockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY); }

        termText = new TextView(this);
        // currentTerm comes straight from the extras and indexes termNames, so it must be between
        // 0 and 5.
        termText.setText(termNames[currentTerm]);
        termText.setTextSize(20);
        if (darkMode) { termText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else { termText.setTextColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor))); }
        termText.setWidth(textBoxWidth);
        termText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);
        termText.setClickable(true);
        termText.setBackgroundResource(outValue.resourceId);
        // The subscription flags are read at click time, so a change made by onStart takes effect
        // without rebuilding the view; users without either flag get the subscription alert naming
        // the first class instead of the term list.
        termText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (subscribed || purchased) {
                    showTermList(termText);
                } else { showSubscriptionAlert(getString(R.string.CSVExportFor) + " " + classNames[0] + " " + getString(R.string.ActivateSubscriptionForCSVExport)); }
            }
        });

        // class text and lock image if needed
        classLockIcon = new ImageView(this);
        classLockIcon.setImageResource(R.drawable.vector_lock_closed);
        if (darkMode) { classLockIcon.setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else { classLockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY); }

        classText = new TextView(this);
        // Always shows the first class at start, matching currentClass = 0 above.
        classText.setText(classNames[0]);
        classText.setTextSize(20);
        classText.setWidth(textBoxWidth);
        classText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);
        classText.setClickable(true);
        classText.setBackgroundResource(outValue.resourceId);
        // Same gate as the term label: subscribers get the class list, others get the subscription
        // alert.
        classText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (subscribed || purchased) {
                    showClassList(classText);
                } else { showSubscriptionAlert(getString(R.string.CSVExportFor) + " " + classNames[0] + " " + getString(R.string.ActivateSubscriptionForCSVExport)); }
            }
        });

        // set the text color of the term and class text for dark or light mode
        if (darkMode) {
            termText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            classText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
            termText.setTextColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor)));
            classText.setTextColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor)));
        }

        // The empty branches leave the icons out for subscribers, so each icon appears only in
        // front of its label for users without either flag.
        if (subscribed || purchased) {
        } else {
            termInfo.addView(termLockIcon);
        }
        termInfo.addView(termText);
        if (subscribed || purchased) {
        } else {
            termInfo.addView(classLockIcon);
        }
        termInfo.addView(classText);

        // date range option
        LinearLayout dateRangeLayout = new LinearLayout(this);
        dateRangeLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateRangeLayout.setPadding(0, paddingUnit, 0, paddingUnit);
        dateRangeLayout.setGravity(Gravity.CENTER);

        TextView dateRangeLabel = new TextView(this);
        dateRangeLabel.setPadding(paddingUnit,paddingUnit,paddingUnit*2,paddingUnit);
        dateRangeLabel.setTextSize(17);
        dateRangeLabel.setText(getString(R.string.DateRange));
        if (darkMode) { dateRangeLabel.setTextColor(Color.rgb(230, 230, 230));
        } else { dateRangeLabel.setTextColor(Color.rgb(30, 30, 30)); }

        // 160 dp wide, e.g. 480 px at scale 3.
        int dateRangeBoxWidth = (int)(160 *scale);
        dateRangeText = new TextView(this);
        dateRangeText.setPadding(paddingUnit*2,paddingUnit,paddingUnit,paddingUnit);
        dateRangeText.setTextSize(17);
        dateRangeText.setWidth(dateRangeBoxWidth);
        dateRangeText.setText(getString(R.string.All));
        if (darkMode) { dateRangeText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else { dateRangeText.setTextColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor))); }

        // Unlike the term and class labels, the date range is available to every user.
        dateRangeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectRangePopup(dateRangeText);
            }
        });

        dateRangeLayout.addView(dateRangeLabel);
        dateRangeLayout.addView(dateRangeText);

        // title for the data selection group, centered
        TextView selectItemsText = new TextView(this);
        selectItemsText.setText(getString(R.string.SelectData));
        selectItemsText.setTextSize(18);
        selectItemsText.setGravity(Gravity.CENTER);
        selectItemsText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);
        if (darkMode) { selectItemsText.setTextColor(Color.rgb(230, 230, 230));
        } else { selectItemsText.setTextColor(Color.rgb(30, 30, 30)); }

        // student information layout and text
        LinearLayout studentInformationLayout = new LinearLayout(this);
        studentInformationLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentInformationLayout.setPadding(paddingUnit,paddingUnit,0,0);
        studentInformationLayout.setBackgroundResource(outValue.resourceId);
        studentInformationLayout.setGravity(Gravity.CENTER);
        // Tapping anywhere on the row flips the switch; setChecked fires the switch's own change
        // listener, so the schoolloop exclusion below still applies.
        studentInformationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (studentInfoSwitch.isChecked()) {
                    studentInfoSwitch.setChecked(false);
                } else {
                    studentInfoSwitch.setChecked(true);
                }
            }
        });

        int textWidth;
        // Screens narrower than 360 dp get 220 dp rows, others 260 dp; at scale 2 that is 440 or
        // 520 px.
        if (screenWidthDp < 360) {
            textWidth = (int)(220 *scale);
        } else {
            textWidth = (int)(260 *scale);
        }

        TextView studentInformationText = new TextView(this);
        studentInformationText.setText(getString(R.string.StudentInformation));
        studentInformationText.setTextSize(16);
        if (darkMode) { studentInformationText.setTextColor(Color.rgb(230, 230, 230));
        } else { studentInformationText.setTextColor(Color.rgb(30, 30, 30)); }
        studentInformationText.setWidth(textWidth);
        studentInformationText.setPadding(paddingUnit*4,0,paddingUnit*4,0);

        studentInfoSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        // The listener runs for programmatic setChecked calls as well, including those in
        // onRestoreInstanceState.
        studentInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only acts on true, so when schoolloopSwitch turns this switch off the change
                // does not bounce back.
                if (b) { schoolloopSwitch.setChecked(false); }
            }
        });

        studentInformationLayout.addView(studentInformationText);
        studentInformationLayout.addView(studentInfoSwitch);

        // attendance summary layout and text
        LinearLayout attendanceSummaryLayout = new LinearLayout(this);
        attendanceSummaryLayout.setGravity(Gravity.CENTER);
        attendanceSummaryLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSummaryLayout.setPadding(paddingUnit,paddingUnit,0,0);
        attendanceSummaryLayout.setBackgroundResource(outValue.resourceId);
        // Row tap toggles the summary switch, whose listener then clears schoolloopSwitch if it
        // became checked.
        attendanceSummaryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (attendanceSummarySwitch.isChecked()) {
                    attendanceSummarySwitch.setChecked(false);
                } else {
                    attendanceSummarySwitch.setChecked(true);
                }
            }
        });

        TextView attendanceSummaryText = new TextView(this);
        attendanceSummaryText.setText(getString(R.string.PDFAttendanceSummary));
        attendanceSummaryText.setTextSize(16);
        if (darkMode) { attendanceSummaryText.setTextColor(Color.rgb(230, 230, 230));
        } else { attendanceSummaryText.setTextColor(Color.rgb(30, 30, 30)); }
        attendanceSummaryText.setWidth(textWidth);
        attendanceSummaryText.setPadding(paddingUnit*4,0,paddingUnit*4,0);

        attendanceSummarySwitch = new androidx.appcompat.widget.SwitchCompat(this);
        attendanceSummarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // schoolloopSwitch never unchecks this switch, so the summary and the schoolloop
                // section can both be exported together.
                if (isChecked) { schoolloopSwitch.setChecked(false); }
                }
        });

        attendanceSummaryLayout.addView(attendanceSummaryText);
        attendanceSummaryLayout.addView(attendanceSummarySwitch);

        // attendance detailed report switch and text
        LinearLayout attendanceDetailedLayout = new LinearLayout(this);
        attendanceDetailedLayout.setGravity(Gravity.CENTER);
        attendanceDetailedLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceDetailedLayout.setPadding(paddingUnit,paddingUnit,0,0);
        attendanceDetailedLayout.setBackgroundResource(outValue.resourceId);
        attendanceDetailedLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (attendanceDetailedSwitch.isChecked()) {
                    attendanceDetailedSwitch.setChecked(false);
                } else {
                    attendanceDetailedSwitch.setChecked(true);
                }
            }
        });

        TextView attendanceDetailedText = new TextView(this);
        attendanceDetailedText.setText(getString(R.string.AttendanceDetailedReportPDF));
        attendanceDetailedText.setTextSize(16);
        if (darkMode) { attendanceDetailedText.setTextColor(Color.rgb(230, 230, 230));
        } else { attendanceDetailedText.setTextColor(Color.rgb(30, 30, 30)); }
        attendanceDetailedText.setWidth(textWidth);
        attendanceDetailedText.setPadding(paddingUnit*4,0,paddingUnit*4,0);

        attendanceDetailedSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        attendanceDetailedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked detailed attendance and schoolloop cannot be on together; turning either
                // on turns the other off.
                if (isChecked) { schoolloopSwitch.setChecked(false); }
            }
        });

        attendanceDetailedLayout.addView(attendanceDetailedText);
        attendanceDetailedLayout.addView(attendanceDetailedSwitch);

        // assignments layout and text
        LinearLayout assignmentsLayout = new LinearLayout(this);
        assignmentsLayout.setGravity(Gravity.CENTER);
        assignmentsLayout.setOrientation(LinearLayout.HORIZONTAL);
        assignmentsLayout.setPadding(paddingUnit,paddingUnit,0,0);
        assignmentsLayout.setBackgroundResource(outValue.resourceId);
        assignmentsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (assignmentsSwitch.isChecked()) {
                    assignmentsSwitch.setChecked(false);
                } else {
                    assignmentsSwitch.setChecked(true);
                }
            }
        });

        TextView assignmentsPDFText = new TextView(this);
        assignmentsPDFText.setText(getString(R.string.Assignments2));
        assignmentsPDFText.setTextSize(16);
        if (darkMode) { assignmentsPDFText.setTextColor(Color.rgb(230, 230, 230));
        } else { assignmentsPDFText.setTextColor(Color.rgb(30, 30, 30)); }
        assignmentsPDFText.setWidth(textWidth);
        assignmentsPDFText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);

        assignmentsSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        assignmentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule for the assignments section, which schoolloopSwitch also clears.
                if (isChecked) { schoolloopSwitch.setChecked(false); }
            }
        });

        assignmentsLayout.addView(assignmentsPDFText);
        assignmentsLayout.addView(assignmentsSwitch);

        // comments layout and text
        LinearLayout commentsLayout = new LinearLayout(this);
        commentsLayout.setGravity(Gravity.CENTER);
        commentsLayout.setOrientation(LinearLayout.HORIZONTAL);
        commentsLayout.setPadding(paddingUnit,paddingUnit,0,0);
        commentsLayout.setBackgroundResource(outValue.resourceId);
        commentsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (commentsSwitch.isChecked()) {
                    commentsSwitch.setChecked(false);
                } else {
                    commentsSwitch.setChecked(true);
                }
            }
        });

        TextView commentsText = new TextView(this);
        commentsText.setText(getString(R.string.Comments));
        commentsText.setTextSize(16);
        if (darkMode) { commentsText.setTextColor(Color.rgb(230, 230, 230));
        } else { commentsText.setTextColor(Color.rgb(30, 30, 30)); }
        commentsText.setWidth(textWidth);
        commentsText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);

        commentsSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        commentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commentsSwitch has no section of its own in exportCsv; it adds comment columns
                // to the detailed attendance and assignments sections.
                if (isChecked) { schoolloopSwitch.setChecked(false); }
            }
        });

        commentsLayout.addView(commentsText);
        commentsLayout.addView(commentsSwitch);

        // notes layout and text
        LinearLayout notesLayout = new LinearLayout(this);
        notesLayout.setGravity(Gravity.CENTER);
        notesLayout.setOrientation(LinearLayout.HORIZONTAL);
        notesLayout.setPadding(paddingUnit,paddingUnit,0,0);
        notesLayout.setBackgroundResource(outValue.resourceId);
        notesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (notesSwitch.isChecked()) {
                    notesSwitch.setChecked(false);
                } else {
                    notesSwitch.setChecked(true);
                }
            }
        });

        TextView notesText = new TextView(this);
        notesText.setText(getString(R.string.Notes));
        notesText.setTextSize(16);
        if (darkMode) { notesText.setTextColor(Color.rgb(230, 230, 230));
        } else { notesText.setTextColor(Color.rgb(30, 30, 30)); }
        notesText.setWidth(textWidth);
        notesText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);


        notesSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        notesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Notes follow the same exclusion with schoolloopSwitch as the other data
                // switches.
                if (isChecked) { schoolloopSwitch.setChecked(false); }
            }
        });

        notesLayout.addView(notesText);
        notesLayout.addView(notesSwitch);

        // title for subscription items
        TextView subText = new TextView(this);
        subText.setText(getString(R.string.AvailableWithSubscription));
        subText.setTextSize(18);
        subText.setGravity(Gravity.CENTER);
        subText.setPadding(paddingUnit*4,paddingUnit*4,paddingUnit*4,paddingUnit);
        if (darkMode) { subText.setTextColor(Color.rgb(230, 230, 230));
        } else { subText.setTextColor(Color.rgb(30, 30, 30)); }


        // schoolloop import format layout and text
        LinearLayout schoolLoopLayout = new LinearLayout(this);
        schoolLoopLayout.setGravity(Gravity.CENTER);
        schoolLoopLayout.setOrientation(LinearLayout.HORIZONTAL);
        schoolLoopLayout.setPadding(paddingUnit,paddingUnit,0,0);
        schoolLoopLayout.setBackgroundResource(outValue.resourceId);
        // The row click handler is attached only for subscribers; for others the switch is also
        // disabled below, so the schoolloop export cannot be turned on from this screen.
        if (subscribed || purchased) {
            schoolLoopLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (schoolloopSwitch.isChecked()) {
                        schoolloopSwitch.setChecked(false);
                    } else {
                        schoolloopSwitch.setChecked(true);
                    }
                }
            });
        }

        TextView assignmentsIdText = new TextView(this);
        assignmentsIdText.setText(getString(R.string.AssignmentsForSchoolloop));
        assignmentsIdText.setTextSize(16);
        if (darkMode) { assignmentsIdText.setTextColor(Color.rgb(230, 230, 230));
        } else { assignmentsIdText.setTextColor(Color.rgb(30, 30, 30)); }
        assignmentsIdText.setWidth(textWidth);
        assignmentsIdText.setPadding(paddingUnit*4,paddingUnit,paddingUnit*4,paddingUnit);


        schoolloopSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        // Turning this on clears studentInfo, attendanceDetailed, assignments, notes and comments.
        // Each of those listeners reacts only to being checked, so clearing them does not toggle
        // this switch back off.
        schoolloopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    studentInfoSwitch.setChecked(false);
                    attendanceDetailedSwitch.setChecked(false);
                    assignmentsSwitch.setChecked(false);
                    notesSwitch.setChecked(false);
                    commentsSwitch.setChecked(false);
                }
            }
        });
        // Decided once in onCreate; a later change to the flags does not re-enable the switch
        // until the activity is rebuilt.
        if (subscribed || purchased) {
        } else { schoolloopSwitch.setEnabled(false); }

        schoolLoopLayout.addView(assignmentsIdText);
        schoolLoopLayout.addView(schoolloopSwitch);

        // setup the export button
        exportButton = new TextView(this);
        exportButton.setText(getString(R.string.ExportToEmail));
        exportButton.setGravity(Gravity.CENTER);
        exportButton.setTextSize(20);
        if (darkMode) { exportButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else { exportButton.setTextColor(Objects.requireNonNull(ContextCompat.getColor(this, R.color.ToolBarColor))); }
        exportButton.setWidth(textWidth);
        exportButton.setPadding(paddingUnit*4,paddingUnit*4,paddingUnit*4,paddingUnit);
        exportButton.setClickable(true);
        exportButton.setBackgroundResource(outValue.resourceId);
        // All work happens in exportCsv on the main thread, including building the text and
        // writing the file.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCsv();
            }
        });

        // add the rest of the views to the layout
        llv.addView(termInfo);
        llv.addView(dateRangeLayout);
        llv.addView(selectItemsText);
        llv.addView(studentInformationLayout);
        llv.addView(attendanceSummaryLayout);
        llv.addView(attendanceDetailedLayout);
        llv.addView(assignmentsLayout);
        llv.addView(commentsLayout);
        llv.addView(notesLayout);
        llv.addView(subText);
        llv.addView(schoolLoopLayout);
        llv.addView(exportButton);

        // add the layout to the scroll view
        sv.addView(llv);

        // add the views to the root layout
        llRoot.addView(sv);

        // set the content view
        setContentView(llRoot);
    }

    // CREATE AND HANDLE TOP RIGHT MENU ON ACTION BAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates an options menu resource; only the home (up) item is handled below.
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to whatever started it; every item, handled
        // or not, is also passed to the superclass.
        switch (item.getItemId()) {
            // back button close the activity
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // CREATE AND HANDLE TOP RIGHT MENU ON ACTION BAR - END

    // SAVE THE INSTANCE STATE
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and onStart, so all views already exist when they are updated here.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            currentTerm = savedInstanceState.getInt("termInt");
            currentClass = savedInstanceState.getInt("classInt");
            // Both indexes come from the saved bundle; classNames still holds the names loaded for
            // the term that was current in onCreate.
            termText.setText(termNames[currentTerm]);
            classText.setText(classNames[currentClass]);
            studentInfoSwitch.setChecked(savedInstanceState.getBoolean("studentInfoSwitch"));
            attendanceSummarySwitch.setChecked(savedInstanceState.getBoolean("attendanceSummarySwitch"));
            attendanceDetailedSwitch.setChecked(savedInstanceState.getBoolean("attendanceDetailedSwitch"));
            assignmentsSwitch.setChecked(savedInstanceState.getBoolean("assignmentsSwitch"));
            commentsSwitch.setChecked(savedInstanceState.getBoolean("commentsSwitch"));
            notesSwitch.setChecked(savedInstanceState.getBoolean("notesSwitch"));
            // The schoolloop switch is stored under "assignmentsIdSwitch" and restored last, so
            // its listener runs after the others have been set.
            schoolloopSwitch.setChecked(savedInstanceState.getBoolean("assignmentsIdSwitch"));
            dateRangeMode = savedInstanceState.getString("dateRangeString");
            startDateMS = savedInstanceState.getLong("startDateMS");
            endDateMS = savedInstanceState.getLong("endDateMS");

            // Mode "all" shows the localized All label; any other mode shows the saved range,
            // formatted with the day, short month name and four-digit year.
            if (dateRangeMode.equals(("all"))) {
                dateRangeText.setText(getString(R.string.All));
            } else {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                String start = formatter.format(new Date(startDateMS));
                String end = formatter.format(new Date(endDateMS));
                dateRangeText.setText(start + " - " + end);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys written here must match those read in onRestoreInstanceState; the schoolloop switch
        // uses the key "assignmentsIdSwitch".
        savedInstanceState.putInt("termInt", currentTerm);
        savedInstanceState.putInt("classInt", currentClass);
        savedInstanceState.putBoolean("studentInfoSwitch",studentInfoSwitch.isChecked());
        savedInstanceState.putBoolean("attendanceSummarySwitch",attendanceSummarySwitch.isChecked());
        savedInstanceState.putBoolean("attendanceDetailedSwitch",attendanceDetailedSwitch.isChecked());
        savedInstanceState.putBoolean("assignmentsSwitch",assignmentsSwitch.isChecked());
        savedInstanceState.putBoolean("commentsSwitch",commentsSwitch.isChecked());
        savedInstanceState.putBoolean("notesSwitch",notesSwitch.isChecked());
        savedInstanceState.putBoolean("assignmentsIdSwitch",schoolloopSwitch.isChecked());
        savedInstanceState.putString("dateRangeString",dateRangeMode);
        savedInstanceState.putLong("startDateMS",startDateMS);
        savedInstanceState.putLong("endDateMS",endDateMS);

    }
    // SAVE THE INSTANCE STATE - END

    @SuppressLint("SetTextI18n")
    @Override
    public void onStart() {
        super.onStart();


        // Rereads the premium flag each time the screen becomes visible, for example when
        // returning from the subscription screen opened by showSubscriptionAlert.
        GlobalVar globals = ((GlobalVar) this.getApplicationContext());
        purchased = globals.premium;

        // Only hides the icons; the term and class click handlers read the flags at click time,
        // while the schoolloop switch keeps the enabled state set in onCreate.
        if (purchased || subscribed) { termLockIcon.setVisibility(View.GONE); classLockIcon.setVisibility(View.GONE); }

    }

    /**
     * A marker type with no methods; showDateDialog passes an instance to the date range picker as
     * its callback object.
     */
    public interface DateListener {
    }

    /**
     * Inner class, so each instance is tied to this activity; outer exposes that activity and
     * handled starts false.
     */
    public class DateListenerImpl implements DateListener {
        public boolean handled = false;
        public SettingsCSVExport outer = SettingsCSVExport.this;
    }


    @SuppressLint("SetTextI18n")
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(SettingsCSVExport.this, v);
        for (int i = 0; i < visibleClassCount; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, classNames[i]);
        }
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                classText.setText(classNames[item.getItemId()]);
                // Changing the class keeps the term and recomputes the key; with year 7, term 2
                // and class 5 it becomes 70205.
                currentClass = item.getItemId();
                currentClassKey = currentYear * 10000 + currentTerm * 100 + currentClass;
                return true;
            }
        };
        popup.setOnMenuItemClickListener(listener);
        popup.show();
    }

    @SuppressLint("SetTextI18n")
    public void showTermList(View v) {
        PopupMenu popup = new PopupMenu(SettingsCSVExport.this, v);
        for (int i = 0; i < visibleTermCount; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, termNames[i]);
        }
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                termText.setText(termNames[item.getItemId()]);
                currentTerm = item.getItemId();
                // The key must be updated before loadPeriodNames, because the class names belong
                // to the new term; currentClass keeps its index, and its label is refreshed to the
                // name at that index in the new term.
                currentClassKey = currentYear * 10000 + currentTerm * 100 + currentClass;
                loadPeriodNames();
                classText.setText(classNames[currentClass]);
                return true;
            }
        };
        popup.setOnMenuItemClickListener(listener);
        popup.show();
    }

    /**
     * Reads class names for the current year and term from the key "cn" + (year*100 + term), e.g.
     * "cn702" for year 7, term 2. Index i+1 holds class i, and slots past the end of the stored
     * list or left empty get the Period label plus the number. For " ,Math,,Art*!Music" the names
     * are "Math", then Period 2, then "Art,Music", then Period 4 to Period 20.
     */
    public void loadPeriodNames() {
        // get period names
        String[] classNamesSplit = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int i = 0; i < maxPeriods; i++) {
            if (classNamesSplit.length > i + 1) {
                if (classNamesSplit[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i+1);
                } else { classNames[i] = classNamesSplit[i + 1].replace("*!", ","); }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i+1);
            }
        }
    }


    @SuppressLint("SetTextI18n")
    public void selectRangePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        final String[] popupItems = {getString(R.string.All), getString(R.string.SpecificDateRange)};

        for (int i = 0; i < popupItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, popupItems[i]);
        }
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Stores a fixed start and an end computed from the current time and resets
                    // the mode to "all"; while the mode is "all" exportCsv does not compare dates
                    // against these bounds.
                    startDateMS = 1483254000000L;
                    endDateMS = System.currentTimeMillis() + 31536000000L;
                    dateRangeText.setText(popupItems[item.getItemId()]);
                    dateRangeMode = "all";
                }
                if (item.getItemId() == 1) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    // Starting from "all" shows both dates as unselected (zero); otherwise the
                    // dialog starts from the saved range.
                    if (dateRangeMode.equals("all")) {
                        // set defaults for start and end
                        selectedStartMS = 0;
                        selectedEndMS = 0;
                    } else {
                        selectedStartMS = startDateMS;
                        selectedEndMS = endDateMS;
                    }
                    AlertDialog.Builder dateRangeDialog = new AlertDialog.Builder(SettingsCSVExport.this);
                    LinearLayout ll = new LinearLayout(SettingsCSVExport.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    // Labels and the end date box are 140 dp wide so the two rows line up.
                    int textBoxWidth = (int)(140 *scale);

                    // create the start date object
                    LinearLayout startDateLayout = new LinearLayout(SettingsCSVExport.this);
                    startDateLayout.setOrientation(LinearLayout.HORIZONTAL);
                    startDateLayout.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit, paddingUnit);

                    TextView startDateLabel = new TextView(SettingsCSVExport.this);
                    startDateLabel.setText(getString(R.string.StartDate)  + ":");
                    startDateLabel.setWidth(textBoxWidth);
                    startDateLabel.setPadding(paddingUnit,paddingUnit,paddingUnit*4,paddingUnit);
                    startDateLabel.setTextSize(16);
                    startDate = new TextView(SettingsCSVExport.this);
                    startDate.setText(getString(R.string.Select));
                    startDate.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
                    if (darkMode) { startDate.setTextColor(ContextCompat.getColor(SettingsCSVExport.this, R.color.ToolBarColorDark));
                    } else { startDate.setTextColor(Objects.requireNonNull(ContextCompat.getColor(SettingsCSVExport.this, R.color.ToolBarColor))); }

                    startDate.setTextSize(16);
                    // A zero start means nothing has been chosen yet and the Select prompt stays;
                    // otherwise the saved start is shown.
                    if (selectedStartMS == 0) { startDate.setText(getString(R.string.Select)); } else { startDate.setText(formatter.format(new Date(startDateMS))); }

                    // The click listener is built with this activity, through which the public
                    // startDate view and date fields are reachable.
                    startDate.setOnClickListener(new ExportStartDateClickListener(SettingsCSVExport.this));
                    startDateLayout.addView(startDateLabel);
                    startDateLayout.addView(startDate);

                    // create the end date layout
                    LinearLayout endDateLayout = new LinearLayout(SettingsCSVExport.this);
                    endDateLayout.setOrientation(LinearLayout.HORIZONTAL);
                    endDateLayout.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit);

                    TextView endDateLabel = new TextView(SettingsCSVExport.this);
                    endDateLabel.setText(getString(R.string.EndDate)  + ":");
                    endDateLabel.setWidth(textBoxWidth);
                    endDateLabel.setPadding(paddingUnit,paddingUnit,paddingUnit*4,paddingUnit);
                    endDateLabel.setTextSize(16);
                    endDate = new TextView(SettingsCSVExport.this);
                    endDate.setText(getString(R.string.Select));
                    endDate.setWidth(textBoxWidth);
                    endDate.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
                    if (darkMode) { endDate.setTextColor(ContextCompat.getColor(SettingsCSVExport.this, R.color.ToolBarColorDark));
                    } else { endDate.setTextColor(Objects.requireNonNull(ContextCompat.getColor(SettingsCSVExport.this, R.color.ToolBarColor))); }

                    endDate.setTextSize(16);
                    if (selectedStartMS == 0) { startDate.setText(getString(R.string.Select)); } else { endDate.setText(formatter.format(new Date(endDateMS))); }
                    // Constructed with this activity, as the start date listener is.
                    endDate.setOnClickListener(new ExportEndDateClickListener(SettingsCSVExport.this));
                    endDateLayout.addView(endDateLabel);
                    endDateLayout.addView(endDate);

                    ll.addView(startDateLayout);
                    ll.addView(endDateLayout);
                    // The dialog cannot be dismissed by tapping outside; it closes only through
                    // Save, handled by CustomDateRangeListener with the same formatter, or
                    // Dismiss, handled by CsvExportCancelListener.
                    dateRangeDialog.setTitle(getString(R.string.SelectDateRange))
                            .setView(ll)
                            .setCancelable(false)
                            // add a Save button
                            .setPositiveButton(getString(R.string.Save),new CustomDateRangeListener(SettingsCSVExport.this, formatter))
                            .setNegativeButton(getString(R.string.Dismiss),new CsvExportCancelListener(SettingsCSVExport.this));


                    AlertDialog alert = dateRangeDialog.create();
                    alert.show();
                }
                return true;
            }
        };
        popup.setOnMenuItemClickListener(listener);
        popup.show();
    }

    /**
     * Reads the roster stored under "classStudentNames" + currentClassKey: a leading placeholder,
     * four values per student, then a trailing element. Only the first three of each group (first
     * name, last name, id) are copied. " ,F,L,1,z, " splits into six elements, so studentCount is
     * (6-2)/4 = 1; the default " , " gives (2-2)/4 = 0 students.
     */
    public void loadStudentList() {
        // get the student names and ids and determine the student count
        String[] studentDataSplit = prefs.getString("classStudentNames" + currentClassKey, " , ").split(",");
        int studentDataLength = 4;
        studentCount = (studentDataSplit.length - 2)/studentDataLength;

        // load the studentFirstNames, studentLastNames, and studentID
        for (int i = 0; i < studentCount; i++) {
            studentFirstNames[i] = studentDataSplit[i * studentDataLength + 1];
            studentLastNames[i] = studentDataSplit[i * studentDataLength + 2];
            studentIds[i] = studentDataSplit[i * studentDataLength + 3];
        }
    }

    /**
     * Builds the export in a fixed order (student information, attendance summary, detailed
     * attendance, assignments, notes, schoolloop), each appended to csvText only if its switch is
     * checked, then writes the file and starts a send intent. If no switch is checked it only
     * shows an alert.
     */
    public void exportCsv() {

        // Used only by the assignments section to turn stored grades into display scores.
        GradeCalculator gc1 = new GradeCalculator();
        boolean export = false;
        if (studentInfoSwitch.isChecked()) { export = true; }
        if (attendanceSummarySwitch.isChecked()) { export = true; }
        if (attendanceDetailedSwitch.isChecked()) { export = true; }
        if (assignmentsSwitch.isChecked()) { export = true; }
        if (commentsSwitch.isChecked()) { export = true; }
        if (notesSwitch.isChecked()) { export = true; }
        if (schoolloopSwitch.isChecked()) { export = true; }
        if (export) {

            // Clearing first means each export starts fresh, and reloading the roster picks up the
            // class and term chosen since the last export.
            csvText = "";
            loadStudentList();

        // if student information is selected
        if (studentInfoSwitch.isChecked()) {
            String[] firstNameString = new String[maxStudents];
            String[] lastNameString = new String[maxStudents];
            String[] idString = new String[maxStudents];
            String[] emailString = new String[maxStudents];
            String[] primaryParentString = new String[maxStudents];
            String[] primaryParentEmailString = new String[maxStudents];
            String[] primaryParentPhoneString = new String[maxStudents];
            String[] secondaryParentString = new String[maxStudents];
            String[] secondaryParentEmailString = new String[maxStudents];
            String[] secondaryParentPhoneString = new String[maxStudents];
            String[] studentPhoneString = new String[maxStudents];

            for (int i = 0; i < studentCount; i++) {
                // Each student's record is keyed by year plus first name, last name and id, and is
                // read by fixed position. Indexes 1 to 3 overwrite the shared name and id arrays,
                // which the later sections use to build their own preference keys.
                String[] studentInfo = prefs.getString("year" + currentYear + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
                studentFirstNames[i] = studentInfo[1];
                studentLastNames[i] = studentInfo[2];
                studentIds[i] = studentInfo[3];
                emailString[i] = studentInfo[7];
                studentPhoneString[i] = studentInfo[8];
                firstNameString[i] = studentInfo[9];
                lastNameString[i] = studentInfo[15];
                idString[i] = studentInfo[16];
                primaryParentString[i] = studentInfo[17];
                primaryParentEmailString[i] = studentInfo[18];
                primaryParentPhoneString[i] = studentInfo[21];
                secondaryParentString[i] = studentInfo[22];
                secondaryParentEmailString[i] = studentInfo[23];
                secondaryParentPhoneString[i] = studentInfo[24];
            }

            // student information header
            csvText += getString(R.string.CSVStudentInfoHeaders) + "\n";

            for (int i = 0; i < studentCount; i++) {
                csvText += studentFirstNames[i] + ",";
                csvText += studentLastNames[i] + ",";
                csvText += studentIds[i] + ",";
                csvText += emailString[i] + ",";
                csvText += studentPhoneString[i] + ",";
                // This column is wrapped in double quotes so a comma restored inside it stays in
                // one cell.
                csvText += "\"" + firstNameString[i].replace("!*", ",") + "\",";
                csvText += lastNameString[i] + ",";
                csvText += idString[i] + ",";
                csvText += primaryParentString[i] + ",";
                csvText += primaryParentEmailString[i] + ",";
                csvText += primaryParentPhoneString[i] + ",";
                csvText += secondaryParentString[i] + ",";
                csvText += secondaryParentEmailString[i] + ",";
                csvText += secondaryParentPhoneString[i] + "\n";
            }
        }
        // if attendance summary is selected
        if (attendanceSummarySwitch.isChecked()) {

            // The twelve stored attendance symbols, in the same order as the names read from
            // "defaultAttendanceSymbols" fields 1 to 12; an empty name hides that symbol's column.
            String[] attDefSymKeys = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
            String[] attDefNames = new String[12];
            String[] attendanceDefaults = (prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols))).split(",");
            for (int i = 0; i < 12; i++) {
                attDefNames[i] = attendanceDefaults[1+i];
            }

            // get attendance values and store in array
            String[][] attValues = new String[maxStudents][maxAssignments];
            String[] dateString;
            int dateCount;

            // Dates are stored with a leading placeholder and a trailing element, hence length -
            // 2: " ,d1,d2, " gives 2 dates and the default " , " gives 0.
            dateString = prefs.getString("date" + currentClassKey, " , ").split(",");
            dateCount = dateString.length - 2;

            for (int i = 0; i < studentCount; i++) {
                String studentKeyString = studentFirstNames[i] + studentLastNames[i] + studentIds[i];
                String[] attString = prefs.getString("attendance" + currentClassKey + studentKeyString, " , ").split(",");
                for (int j = 0; j < dateCount; j++) {
                    // Value j sits at index j+1, and the check requires one more element after it;
                    // a student with fewer stored values gets empty strings for the missing dates.
                    if (attString.length > j+2) {
                        attValues[i][j] = attString[j+1];
                    } else {
                        attValues[i][j] = "";
                    }
                }
            }

            // Counts each symbol per student; values P, P, UA across three dates give 2 for P and
            // 1 for UA, and an empty value matches no key.
            int[][] attCount = new int[maxStudents][12];
            for (int i = 0; i < studentCount; i++) {
                for (int j = 0; j < 12; j ++) {
                    attCount[i][j] = 0;
                }

                for (int j = 0; j < dateCount; j++) {
                    for (int k = 0; k < 12; k++) {
                        if (attValues[i][j].equals(attDefSymKeys[k])) {
                            attCount[i][k] = attCount[i][k] + 1;
                        }
                    }
                }
            }

            // attendance summary report title
            csvText += getString(R.string.PDFAttendanceSummary) + "\n";

            // write the header
            csvText += getString(R.string.FirstNameHeader) + ","+
                    getString(R.string.LastNameHeader);

            // add ID to header if subscribed
            if (subscribed || purchased) {
                csvText += "," + getString(R.string.IDHeader);
            }

            // A symbol with an empty name is skipped here and in each row below, so header and
            // counts keep the same columns.
            for (int i = 0; i < 12; i++) {
                if (!attDefNames[i].equals("")) {
                    csvText += "," + attDefNames[i];
                }
            }

            csvText += "\n";

            for (int i = 0; i < studentCount; i++) {

                csvText += studentFirstNames[i] + ",";

                    csvText += studentLastNames[i];

                if (subscribed || purchased) {
                    csvText += "," + studentIds[i];
                }

                for (int s = 0; s < 12; s++) {
                    if (!attDefNames[s].equals("")) {
                        csvText += "," + attCount[i][s];
                    }
                }
                csvText += "\n";
            }
            // A blank line separates this section from the next one.
            csvText += "\n";
        }

        // if attendance detailed is selected
        if (attendanceDetailedSwitch.isChecked()) {
            // Same symbol table as the summary, rebuilt for this section.
            String[] attDefSymKeys = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
            String[] attDefNames = new String[12];
            String[] attendanceDefaults = (prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols))).split(",");
            for (int i = 0; i < 12; i++) {
                attDefNames[i] = attendanceDefaults[1+i];
            }

            // get attendance values and store in array
            String[][] attValues = new String[maxStudents][maxAssignments];
            String[][] attLetter = new String[maxStudents][maxAssignments];
            long[] attDate = new long[maxAssignments];
            String[] attTitle = new String[maxAssignments];
            String[][] attendanceCom = new String[maxStudents][maxAssignments];

            // Same date list and count rule as the summary.
            String[] dateString = prefs.getString("date" + currentClassKey, " , ").split(",");

            int dateCount = dateString.length - 2;

            SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
            Date date;
            for (int i = 0; i < dateCount; i++) {
                // A value containing a decimal point is read as seconds and scaled to milliseconds
                // ("12.5" becomes 12500); any other value is parsed as milliseconds.
                if (dateString[i + 1].contains(".")) {
                    double adjustedDate = Double.parseDouble(dateString[i + 1])*1000;
                    attDate[i] = (long)(adjustedDate);
                } else {
                    attDate[i] = Long.parseLong(dateString[i + 1]);
                }
                date = new Date(attDate[i]);
                attTitle[i] = formatter.format(date);
            }

            String[] attendanceValues;
            String[] attendanceComValues;

            for (int i = 0; i < studentCount; i++) {
                String studentKeyString = studentFirstNames[i] + studentLastNames[i] + studentIds[i];
                String attendanceStr = prefs.getString("attendance" + currentClassKey + studentKeyString, " , ");
                // Comments use the same key layout as the values, prefixed "attendanceCom".
                String commentStr = prefs.getString("attendanceCom" + currentClassKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ");

                attendanceValues = attendanceStr.split(",");
                attendanceComValues = commentStr.split(",");


                for (int j = 0; j < dateCount; j++) {
                    // get attendance values
                    if (attendanceValues.length > j+2) {
                        attValues[i][j] = attendanceValues[j+1];
                    } else {
                        attValues[i][j] = "";
                    }
                    if (attendanceComValues.length > j+2) {
                        // "*!" in stored comments stands for a comma and is turned back into one
                        // here.
                        attendanceCom[i][j] = attendanceComValues[j+1].replace("*!",",");
                    } else {
                        attendanceCom[i][j] = "";
                    }

                    // An empty value gives an empty cell; otherwise the symbol is mapped to its
                    // display name from attDefNames.
                    if (attValues[i][j].equals("")) {
                        attLetter[i][j] = "";
                    } else {
                        for (int k = 0; k < 12; k++) {
                            if (attValues[i][j].equals(attDefSymKeys[k])) {
                                attLetter[i][j] = attDefNames[k];
                            }
                        }
                    }
                }
            }
            // write the header
            csvText += "\n" + getString(R.string.FirstNameHeader) + ","+
                    getString(R.string.LastNameHeader);

            // add ID to header if subscribed
            if (subscribed || purchased) {
                csvText += "," + getString(R.string.IDHeader);
            }

            // Each kept date adds one column, plus a Comments column when commentsSwitch is
            // checked; outside "all" mode only dates within the inclusive range are kept.
            for (int i = 0; i < dateCount; i++) {
                if (dateRangeMode.equals("all")) {
                    csvText += ("," + attTitle[i]);
                    if (commentsSwitch.isChecked())  { csvText += (","+getString(R.string.Comments)); }
                } else if (attDate[i] >= startDateMS && attDate[i] <= endDateMS) {
                    csvText += ("," + attTitle[i]);
                    if (commentsSwitch.isChecked())  { csvText += (","+getString(R.string.Comments)); }
                }

            }

            csvText += "\n";


            for (int i = 0; i < studentCount; i++) {

                csvText += studentFirstNames[i] + ",";
                csvText += studentLastNames[i];

                if (subscribed || purchased) {
                    csvText += "," + studentIds[i];
                }

                // Rows apply the same date test as the header, so every value stays under its own
                // date title.
                for (int j = 0; j < dateCount; j++) {
                    if (dateRangeMode.equals("all")) {
                        csvText += "," + attLetter[i][j];
                        if (commentsSwitch.isChecked()) {
                            // Comments are always quoted here, so commas restored inside them stay
                            // in one cell.
                            csvText += ",\"" + attendanceCom[i][j] + "\"";
                        }
                    } else if ((attDate[j] >= startDateMS && attDate[j] <= endDateMS)) {
                        csvText += "," + attLetter[i][j];
                        if (commentsSwitch.isChecked()) {
                            csvText += ",\"" + attendanceCom[i][j] + "\"";
                        }
                    }

                }
                csvText += "\n";
            }
            csvText += "\n";
        }

            // The assignments section writes a header of titles, a row of dates, an optional row
            // of categories, a row of maximum points, then one row of display scores per student.
            if (assignmentsSwitch.isChecked()) {

                // get category enabled boolean
                boolean categoryEnabled = prefs.getBoolean("categoryEnabled" + currentClassKey, false);

                // get assignment values
                String[] assignmentTitle = new String[maxCategoryStudents];
                long[] assignmentDate = new long[maxCategoryStudents];
                String[] assignmentCategory = new String[maxCategoryStudents];
                String[] assignmentDateString = new String[maxCategoryStudents];
                double[] assignmentMaxPoints = new double[maxCategoryStudents];
                String[][] assignmentGradeString = new String[maxStudents][maxCategoryStudents];
                String[][] assignmentGradeFormatted = new String[maxStudents][maxCategoryStudents];
                String[][] assignmentCom = new String[maxStudents][maxCategoryStudents];



                int assignmentCategoryCount;

                String[] assignmentTitleString;
                String[] assignmentDateArrayString;
                String[] assignmentCategoryArrayString;
                String[] assignmentMaxPointsArrayString;

                // The four lists share one index layout: a leading placeholder, then one entry per
                // assignment. With no stored titles the default "" splits into one element, the
                // count becomes -1, and the loops below run zero times.
                assignmentTitleString = prefs.getString("title" + currentClassKey, "").split(",");
                assignmentMaxPointsArrayString = prefs.getString("mxp" + currentClassKey, "").split(",");
                assignmentCategoryArrayString = prefs.getString("Acat" + currentClassKey, "").split(",");
                assignmentDateArrayString = prefs.getString("Adate" + currentClassKey, "").split(",");


                assignmentCategoryCount = assignmentTitleString.length - 2;

                SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
                Date date;
                for (int i = 0; i < assignmentCategoryCount; i++) {
                    assignmentTitle[i] = assignmentTitleString[i + 1];

                    // Same seconds-or-milliseconds rule as the attendance dates.
                    if (assignmentDateArrayString[i+1].contains(".")) {
                        double adjustedDate = Double.parseDouble(assignmentDateArrayString[i + 1])*1000;
                        assignmentDate[i] = (long)(adjustedDate);
                    } else {
                        assignmentDate[i] = Long.parseLong(assignmentDateArrayString[i + 1]);
                    }
                    // Trimmed before parsing; the value is written later as a double, so 10
                    // appears as "10.0".
                    assignmentMaxPoints[i] = Double.parseDouble(assignmentMaxPointsArrayString[i + 1].trim());
                    assignmentCategory[i] = assignmentCategoryArrayString[i + 1];
                    date = new Date(assignmentDate[i]);
                    assignmentDateString[i] = formatter.format(date);
                }

                String[] assignmentArray;
                String[] assignmentComArray;

                for (int i = 0; i < studentCount; i++) {
                    assignmentArray = prefs.getString("as" + currentClassKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
                    assignmentComArray = prefs.getString("assignmentCom" + currentClassKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");

                    for (int j = 0; j < assignmentCategoryCount; j++) {
                        assignmentGradeString[i][j] = assignmentArray[j + 1];
                        // GradeCalculator turns the raw stored grade into the text shown in the
                        // file, using the class key for that class's settings.
                        assignmentGradeFormatted[i][j] = gc1.getDisplayScore(this,assignmentGradeString[i][j], currentClassKey);
                        if (assignmentComArray.length > j+2) {
                            assignmentCom[i][j] = (assignmentComArray[j+1].replace("*!",","));
                        } else {
                            assignmentCom[i][j] = "";
                        }
                    }
                }
                // write the header
                csvText += "\n" + getString(R.string.FirstNameHeader) + ","+
                        getString(R.string.LastNameHeader);


                // add ID to header if subscribed
                if (subscribed || purchased) {
                    csvText += "," + getString(R.string.IDHeader);
                }
                // add the title to header and comment header if required
                for (int i = 0; i < assignmentCategoryCount; i++) {
                    if (dateRangeMode.equals("all")) {
                        // A title containing "*!" has its commas restored and is quoted; other
                        // titles are written as they are.
                        if (assignmentTitle[i].contains("*!")) {
                            csvText += ",\"" + assignmentTitle[i].replace("*!", ",") + "\"";
                        } else {
                            csvText += "," + assignmentTitle[i];
                        }
                        if (commentsSwitch.isChecked())  { csvText += (","+getString(R.string.Comments)); }
                    } else if (assignmentDate[i] >= startDateMS && assignmentDate[i] <= endDateMS) {
                        if (assignmentTitle[i].contains("*!")) {
                            csvText += ",\"" + assignmentTitle[i].replace("*!", ",") + "\"";
                        } else {
                            csvText += "," + assignmentTitle[i];
                        }                        if (commentsSwitch.isChecked())  { csvText += (","+getString(R.string.Comments)); }
                    }
                }
                // break to start a new line with , to indicate an empty cell as first
                csvText += "\n,";

                // skip one more column for the student ID if subscribed
                if (subscribed || purchased) {
                    // One more empty cell under the ID column for subscribers.
                    csvText += ",";
                }

                // add date to each assignment column with date in range if required
                for (int i = 0; i < assignmentCategoryCount; i++) {
                    if (dateRangeMode.equals("all")) {
                        csvText += "," + assignmentDateString[i];
                        // An empty cell under each Comments column keeps the dates in line with
                        // the title row.
                        if (commentsSwitch.isChecked()) {
                            csvText += ",";
                        }

                    } else if (assignmentDate[i] >= startDateMS && assignmentDate[i] <= endDateMS) {
                        csvText += "," + assignmentDateString[i];
                        if (commentsSwitch.isChecked()) {
                            csvText += ",";
                        }
                    }
                }

                // break to start a new line with , to indicate an empty cell as first
                csvText += "\n,";

                // add the category to the third row if required
                if (categoryEnabled) {

                    // skip one more column for the student ID if subscribed
                    if (subscribed || purchased) {
                        csvText += ",";
                    }

                    // add category to each assignment
                    for (int i = 0; i < assignmentCategoryCount; i++) {
                        if (dateRangeMode.equals("all")) {
                            csvText += "," + assignmentCategory[i];
                            if (commentsSwitch.isChecked()) {
                                csvText += ",";
                            }
                        } else if (assignmentDate[i] >= startDateMS && assignmentDate[i] <= endDateMS) {
                            csvText += "," + assignmentCategory[i];
                            if (commentsSwitch.isChecked()) {
                                csvText += ",";
                            }
                        }
                    }
                    // break to start a new line with , to indicate an empty cell as first
                    csvText += "\n,";

                }

                // skip one more column for the student ID if subscribed
                if (subscribed || purchased) {
                    // By now csvText ends with "\n," from the date or category row, so this adds
                    // only the ID-column cell before the maximum points.
                    csvText += ",";
                }


                // add max points to the row if required
                for (int i = 0; i < assignmentCategoryCount; i++) {
                    if (dateRangeMode.equals("all")) {
                        csvText += "," + assignmentMaxPoints[i];
                        if (commentsSwitch.isChecked()) {
                            csvText += ",";
                        }
                    } else if (assignmentDate[i] >= startDateMS && assignmentDate[i] <= endDateMS) {
                        csvText += "," + assignmentMaxPoints[i];
                        if (commentsSwitch.isChecked()) {
                            csvText += ",";
                        }
                    }
                }
                csvText += "\n";

                for (int i = 0; i < studentCount; i++) {

                    csvText += studentFirstNames[i] + ",";

                    csvText +=studentLastNames[i];

                    if (subscribed || purchased) {
                        csvText += "," + studentIds[i];
                    }

                    for (int j = 0; j < assignmentCategoryCount; j++) {
                        if (dateRangeMode.equals("all")) {
                            // Display scores containing a comma are quoted so they stay in one
                            // cell.
                            if (assignmentGradeFormatted[i][j].contains(",")){
                                csvText += ",\"" + assignmentGradeFormatted[i][j] + "\"";
                            } else {
                                csvText += "," + assignmentGradeFormatted[i][j];
                            }
                            if (commentsSwitch.isChecked()) {
                                if (assignmentCom[i][j].contains(",")) {
                                    csvText += ",\"" + assignmentCom[i][j] + "\"";
                                } else {
                                    csvText += "," + assignmentCom[i][j];
                                }
                            }
                        } else if (assignmentDate[j] >= startDateMS && assignmentDate[j] <= endDateMS) {
                            if (assignmentGradeFormatted[i][j].contains(",")){
                                csvText += ",\"" + assignmentGradeFormatted[i][j] + "\"";
                            } else {
                                csvText += "," + assignmentGradeFormatted[i][j];
                            }
                            if (commentsSwitch.isChecked()) {
                                if (assignmentCom[i][j].contains(",")) {
                                    csvText += ",\"" + assignmentCom[i][j] + "\"";
                                } else {
                                    csvText += "," + assignmentCom[i][j];
                                }
                            }
                        }

                    }

                    csvText += "\n";
                }
            }

            if (notesSwitch.isChecked()) {

                // A per-student cap on notes that sizes the arrays below.
                final int maxNotes = 100;

                long[][] notesDateString = new long[maxStudents][maxNotes];
                String[][] notesString = new String[maxStudents][maxNotes];
                String[][] notesDateFormatted = new String[maxStudents][maxNotes];
                int[] totalNotes = new int[maxStudents];

                // notes date formatter
                SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());

                // load notes values
                for (int i = 0; i < studentCount; i++) {
                    String[] notesSplit = prefs.getString("sNotes" + currentClassKey + studentFirstNames[i]  + studentLastNames[i] + studentIds[i], " , ").split(",");
                    // Each note takes three stored values (date, text, then one more not read
                    // here) after a leading placeholder; twelve values give (12-2)/3 = 3 notes.
                    totalNotes[i] = (notesSplit.length - 2)/3; // 3 values per note
                    for (int j = 0; j < totalNotes[i]; j++) {
                        try {
                            // Dates use the same seconds-or-milliseconds rule; a value that fails
                            // to parse is replaced by the current time, so that note is still
                            // written and falls inside any range that includes now.
                            if (notesSplit[1 + j * 3].contains(".")) {
                                double notesDateDbl = Double.parseDouble(notesSplit[1 + j * 3]) * 1000;
                                notesDateString[i][j] = (long) (notesDateDbl);
                            } else {
                                notesDateString[i][j] = Long.parseLong(notesSplit[1 + j * 3]);
                            }
                        } catch (NumberFormatException ex) {
                            notesDateString[i][j] = System.currentTimeMillis();
                       }
                        Date date = new Date(notesDateString[i][j]);
                        notesDateFormatted[i][j] = formatter.format(date);
                        notesString[i][j] = notesSplit[2+j*3];

                    }
                }

                csvText += "\n";

                // write notes for each student
                for (int i = 0; i < studentCount; i++) {

                    // Each student gets a name line, then one "date,text" line per kept note, then
                    // a blank line.
                    csvText += studentFirstNames[i] + ",";
                    csvText +=studentLastNames[i];

                    if (subscribed || purchased) {
                        csvText += "," + studentIds[i];
                    }


                    csvText += "\n";
                    for (int j = 0; j < totalNotes[i]; j++) {
                        if (dateRangeMode.equals("all")) {
                            // "*!" becomes a comma and "|" a line break, and the text is quoted so
                            // both stay inside a single cell.
                            csvText += notesDateFormatted[i][j] + ",\"" +
                                    notesString[i][j].replace("*!", ",").replace("|","\n")
                                    +"\"\n";
                        } else if (notesDateString[i][j] >= startDateMS && notesDateString[i][j] <= endDateMS) {
                            csvText += notesDateFormatted[i][j] + ",\"" +
                                    notesString[i][j].replace("*!", ",").replace("|","\n")
                                    +"\"\n";
                        }

                    }
                    csvText += "\n";
                }
            }

            // The schoolloop section writes one header row and one row per student, with a grade
            // column and a comment column for every kept assignment whatever the state of
            // commentsSwitch.
            if (schoolloopSwitch.isChecked()) {
                // get standard enabled boolean
                boolean standardEnabled = prefs.getBoolean("standardEnabled" + currentClassKey, false);

                // get standard defaults
                String[] standardString = new String[5];
                // Takes every third value from the standards list, fields 1, 4, 7, 10 and 13, as
                // the texts for S1 to S5.
                String[] standardDefaultValues = (prefs.getString("standardValues", getString(R.string.StandardsString))).split(",");
                for (int i = 0; i < 5; i++) {
                    standardString[i] = standardDefaultValues[i*3+1];
                }

                // get assignment values
                String[] assignmentTitle = new String[maxCategoryStudents];
                long[] assignmentDate = new long[maxCategoryStudents];
                String[][] assignmentGradeString = new String[maxStudents][maxCategoryStudents];
                String[][] assignmentGradeFormatted = new String[maxStudents][maxCategoryStudents];
                String[][] assignmentCom = new String[maxStudents][maxCategoryStudents];



                int assignmentCategoryCount;

                String[] assignmentTitleString;
                String[] assignmentDateArrayString;
                String[] assignmentCategoryArrayString;
                String[] assignmentMaxPointsArrayString;

                assignmentTitleString = prefs.getString("title" + currentClassKey, "").split(",");
                assignmentMaxPointsArrayString = prefs.getString("mxp" + currentClassKey, "").split(",");
                assignmentCategoryArrayString = prefs.getString("Acat" + currentClassKey, "").split(",");
                assignmentDateArrayString = prefs.getString("Adate" + currentClassKey, "").split(",");


                // Same count rule as the assignments section: list length minus the two
                // placeholder elements.
                assignmentCategoryCount = assignmentTitleString.length - 2;

                SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
                Date date;
                for (int i = 0; i < assignmentCategoryCount; i++) {
                    assignmentTitle[i] = assignmentTitleString[i + 1];
                    if (assignmentDateArrayString[i+1].contains(".")) {
                        double adjustedDate = Double.parseDouble(assignmentDateArrayString[i + 1])*1000;
                        assignmentDate[i] = (long)(adjustedDate);
                    } else {
                        assignmentDate[i] = Long.parseLong(assignmentDateArrayString[i + 1]);
                    }
                    date = new Date(assignmentDate[i]);
                }

                String[] assignmentArray;
                String[] assignmentComArray;

                for (int i = 0; i < studentCount; i++) {
                    assignmentArray = prefs.getString("as" + currentClassKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
                    assignmentComArray = prefs.getString("assignmentCom" + currentClassKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");

                    for (int j = 0; j < assignmentCategoryCount; j++) {
                        assignmentGradeString[i][j] = assignmentArray[j + 1];
                        if (assignmentComArray.length > j+2) {
                            assignmentCom[i][j] = (assignmentComArray[j+1].replace("*!",","));
                        } else {
                            assignmentCom[i][j] = "";
                        }

                        // MISSING and ABSENT pass through unchanged; with standards enabled "S1"
                        // to "S5" become the matching standard text, and any other grade is
                        // written as stored.
                        if (assignmentGradeString[i][j].equals("MISSING") || assignmentGradeString[i][j].equals("ABSENT")) {
                            assignmentGradeFormatted[i][j] = assignmentGradeString[i][j];
                        } else if (standardEnabled) {
                            assignmentGradeFormatted[i][j] = assignmentGradeString[i][j];
                            for (int k = 0; k < 5; k++) {
                                if (assignmentGradeString[i][j].equals("S" + (k+1))) {
                                    assignmentGradeFormatted[i][j] = standardString[k];
                                }
                            }
                        } else {
                            assignmentGradeFormatted[i][j] = assignmentGradeString[i][j];
                        }
                    }
                }
                // write the header
                csvText += "\n" + getString(R.string.FirstNameHeader) + ","+
                        getString(R.string.LastNameHeader);


                // add ID to header if subscribed
                if (subscribed || purchased) {
                    csvText += "," + getString(R.string.IDHeader);
                }
                // add the title and comment header
                for (int i = 0; i < assignmentCategoryCount; i++) {
                    if (dateRangeMode.equals("all")) {
                        if (assignmentTitle[i].contains("*!")) {
                            csvText += ",\"" + assignmentTitle[i].replace("*!", ",") + "\"";
                        } else {
                            csvText += "," + assignmentTitle[i];
                        }
                        // The Comments column is added for every kept assignment here, not only
                        // when commentsSwitch is checked.
                        csvText += ("," + getString(R.string.Comments));
                    } else if (assignmentDate[i] >= startDateMS && assignmentDate[i] <= endDateMS) {
                        if (assignmentTitle[i].contains("*!")) {
                            csvText += ",\"" + assignmentTitle[i].replace("*!", ",") + "\"";
                        } else {
                            csvText += "," + assignmentTitle[i];
                        }
                        csvText += ("," + getString(R.string.Comments));
                    }
                }
                // start a new line
                csvText += "\n";


                for (int i = 0; i < studentCount; i++) {

                    csvText += studentFirstNames[i] + ",";
                    csvText += studentLastNames[i];

                    if (subscribed || purchased) {
                        csvText += "," + studentIds[i];
                    }

                    for (int j = 0; j < assignmentCategoryCount; j++) {
                        if (dateRangeMode.equals("all")) {
                            // grade
                            csvText += "," + assignmentGradeFormatted[i][j];
                            // comment
                            csvText += ",\"" + assignmentCom[i][j] + "\"";

                        } else if (assignmentDate[j] >= startDateMS && assignmentDate[j] <= endDateMS) {
                            // grade
                            csvText += "," + assignmentGradeFormatted[i][j];
                            // comment
                            csvText += ",\"" + assignmentCom[i][j] + "\"";
                        }

                    }

                    csvText += "\n";
                }
            }

            // replace invalid characters for file name
            String className;
            // Replaces each character in the set \ / ? : " * > < | with a space, so "A/B" becomes
            // "A B" in the file name.
            className = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", " ");

            // write text to file
            File file = new File( getExternalFilesDir(null) + "/CSVExport/" + className + "_" + "CSVExport.csv");

            try
            {
                // On an IOException the message is shown in an alert and the method returns before
                // any share intent is started.
                BufferedWriter out = new BufferedWriter(new FileWriter(file));

                out.write(csvText);

                out.flush();
                out.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                showAlert(getString(R.string.Alert), e.getMessage());
                return;
            }

            // get the current date and time to add to email
            SimpleDateFormat NowFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm a", Locale.getDefault());
            String currentDate = NowFormat.format(new Date(System.currentTimeMillis()));

            // share the file
            Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, classNames[currentClass] + " CSV file");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereIsCSVFile) + " " + classNames[currentClass]  + "\n\n" + currentDate);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/plain");
            // setFlags replaces any earlier flags with the read grant for the attached URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);


        } else {
            // Reached when every switch is off; nothing is written or shared.
            showAlert(getString(R.string.Alert), getString(R.string.CSVSelect1Data));
        }
    }

    /**
     * A dismissable dialog whose only button closes it without further action.
     */
    public void showAlert(String alert, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alert).setMessage(message).setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    public void showDateDialog() {
        // Uses the framework fragment manager, matching the android.app.FragmentTransaction
        // import.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DateListener dateListener = new DateListenerImpl();
        Calendar calendar = this.calendar;
        DateRangePickerFragment dialogFragment = new DateRangePickerFragment();
        dialogFragment.appContext = this;
        dialogFragment.rangeCallback = dateListener;
        // Seeds the picker with the date held in the calendar field; Calendar.MONTH is zero-based.
        dialogFragment.year = calendar.get(Calendar.YEAR);
        dialogFragment.month = calendar.get(Calendar.MONTH);
        dialogFragment.day = calendar.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        dialogFragment.show(ft, "DateDialogForCSV");
    }

    /**
     * Offers a button that opens SettingsSubscription with the same scale, theme, device type and
     * market extras this screen received; Dismiss only closes the dialog.
     */
    public void showSubscriptionAlert(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.Alert))
                .setMessage(alert)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() {
                    @SuppressLint("SourceLockedOrientationActivity")
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(SettingsCSVExport.this, SettingsSubscription.class);
                        // pass variables
                        intent.putExtra("scale", scale);
                        intent.putExtra("darkMode", darkMode);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);

                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
