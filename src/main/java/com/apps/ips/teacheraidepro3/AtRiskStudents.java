/*
 * Lists students who meet teacher-set risk criteria in three modes (attendance, grades and notes),
 * shows each either grouped by class period or by advisor, and exports the current view to PDF.
 * onCreate reads the criteria, symbol labels, advisor names and period names from the shared
 * preferences, builds the criteria panels and tab strips, and loads all three row sets before the
 * first refreshReportView. Each loader fills a raw row table in period order and a sorted copy
 * grouped by advisor. refreshReportView draws cards from the raw table and records in sectionNames
 * which advisor sections it showed, and the advisor-view PDF export walks that list over the
 * sorted copy. A popup choice updates one criterion, then saveCriteria stores the current mode's
 * criteria string, reloads that mode's rows and redraws; without trial or premium status only the
 * first period is scanned, and a subscription message and a PDF watermark are added.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.StringBuilderFlusher;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.File;

import app.listeners.AppendThreeUtil;
import app.listeners.AtRiskCountListener;
import app.listeners.AtRiskMissingListener;
import app.listeners.AtRiskPercentListener;
import app.listeners.AtRiskStudentsClickListener;
import app.listeners.GradeCalculator;
import app.listeners.HideBannerClickListener;
import app.listeners.HtmlBuilderUtil;
import app.listeners.IndexMath;
import app.listeners.LayoutSizer;
import app.listeners.PreferenceKeyReader;
import app.listeners.PreferenceSplitter;
import app.listeners.StringAppendUtil;
import app.listeners.StringBuilderAppender;
import app.listeners.StringBuilderUtils;
import app.listeners.StudentTextAppender;
import app.listeners.TextAppender;
import app.listeners.TutorialClickListener;

/**
 * All state sits in public fields shared by the loaders, the drawing code, the popups and the PDF
 * export; several listener classes are constructed with this activity as their argument, so
 * changing a field's name or meaning affects them too.
 */
public class AtRiskStudents extends AppCompatActivity {

    /**
     * currentYear and currentTerm come from the launching intent and are fed into every preference
     * key for class lists, period names and student year records.
     */
    public int currentYear;
    public int currentTerm;
    /**
     * prefs is the "UserDB" preference file, and prefsEditor is the single editor that
     * saveCriteria writes through and commits.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Pixels per dp, passed in by the caller; every dp size is multiplied by it, so 5 dp at scale
     * 2.0 becomes 10 px.
     */
    public float scale;
    public int screenWidth;
    /**
     * Screen width in dp, truncated; thresholds at 360, 450, 600 and 900 dp choose title widths,
     * padding, tab layout and whether the criteria panel sits beside the report.
     */
    public int screenDpWidth;
    /**
     * Selects the report: "Attendance", "Grades", or any other value, which refreshReportView,
     * saveCriteria and the export all treat as the notes report.
     */
    public String mode;
    /**
     * tipsShown tracks whether the tips overlay is currently visible, so the same menu item can
     * both show and hide it.
     */
    public boolean tipsShown = false;
    public LinearLayout tipsOverlayLayout;
    public String deviceType;
    public LinearLayout reportLayout;
    public LinearLayout attendanceCriteriaLayout;
    public LinearLayout gradeCriteriaLayout;
    public LinearLayout noteCriteriaLayout;
    public BottomAppBar bottomAppBar;
    /**
     * Row capacity of each of the six row tables; the rows qualifying across all scanned periods
     * must stay within it.
     */
    public int maxStudents = 500;
    /**
     * advisorNames holds up to 30 non-empty advisor names in stored order, packed from index 0;
     * advisorCount tells how many are filled. This order sets the order of advisor sections on
     * screen and in the sorted tables.
     */
    public String[] advisorNames = new String[30];
    public int advisorCount;
    /**
     * Rewritten on every advisor-view redraw: the advisors that had at least one row, in display
     * order, plus "" for the no-advisor section. The advisor-view PDF export walks this list, so
     * it always reflects the last advisor-view drawing.
     */
    public String[] sectionNames = new String[30];
    public int sectionCount;
    /**
     * paddingUnit is 5 dp in pixels, the base step for almost all padding in this screen.
     */
    public int paddingUnit;
    public boolean darkMode = false;
    /**
     * HTML of the report being exported; the PDF menu action sets it just before calling
     * generatePdf, which loads it.
     */
    public String htmlBody;
    /**
     * Both flags come from the application object; when both are false, only period 0 is scanned,
     * the subscription banner is shown and exports carry a watermark.
     */
    public boolean trialMode, premium;
    /**
     * Either "class" or "advisor"; any value other than "class" takes the advisor branches. It is
     * switched by the two top sections and restored from saved state.
     */
    public String viewType = "class";
    /**
     * Display names for the 20 period slots. Rows store the period name, not its number, so every
     * grouping by period compares names as strings.
     */
    public String[] periodNames = new String[20];
    public int periodCount = 20;
    public LinearLayout mainLayout, contentLayout;
    public TextView attendanceLabel, gradesLabel, notesLabel;
    public ImageView attendanceIcon, gradesIcon, notesIcon;
    public LinearLayout subscriptionLayout;
    public Toolbar toolbar;
    public LinearLayout reportContainer;
    public TypedValue selectableBackground;

    public TextView byClassLabel, byAdvisorLabel;
    public TextView byClassIndicator, byAdvisorIndicator;

    /**
     * Lowest absence-equivalent total that lists a student; it is compared against absences plus
     * tardies divided by tardyEquivalent.
     */
    public int absencesMin;
    /**
     * Number of tardies that count as one absence; it is used as an integer divisor, and the popup
     * only offers 1 to 6.
     */
    public int tardyEquivalent;
    /**
     * Indexes that point into both symbols and attendanceCodes; a value of -1 in the second slot
     * of either pair means no second code is counted.
     */
    public int absentSymbolIndex1, absentSymbolIndex2, tardySymbolIndex1, tardySymbolIndex2;
    public TextView absencesValue, tardyEquivalentValue, absentSymbol1View, absentSymbol2View , tardySymbol1View, tardySymbol2View;
    /**
     * Marks counted as missing in grade records: "MISSING", "ABSENT", "" (an empty cell) or
     * "None"; for the absent setting, "None" switches the second count off.
     */
    public String gradeMissingSetting, gradeAbsentSetting;
    public int missingAssignmentsMin;
    /**
     * Highest computed grade percent that still lists a student; defaults to 70 when the stored
     * string has no such field.
     */
    public int gradePercentMax;
    public TextView missingSymbolView, gradeAbsentValueView, missingAssignmentsValue, gradePercentValueView;
    /**
     * Lowest number of notes flagged "N" that lists a student in the notes report.
     */
    public int improvementNotesMin;
    public TextView improvementNotesValue;
    /**
     * Codes as they appear in stored attendance cells; position i here pairs with the label in
     * symbols[i], so one chosen index selects both the label shown and the code counted.
     */
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    /**
     * Grey used for unselected tabs and labels.
     */
    public int dimColor = Color.rgb(100, 100, 100);
    /**
     * Twelve display labels read from preference fields 1 to 12; an empty label removes that code
     * from the symbol pickers.
     */
    public String[] symbols = new String[12];

    /**
     * Raw attendance rows in scan order, period by period and in stored student order within a
     * period; only the first attendanceRowCount entries are current, and later entries may hold
     * stale data.
     */
    public String[][] attendanceRows = new String[maxStudents][6]; // first name, last name, period, absence count, tardy count, advisor
    public int attendanceRowCount;
    /**
     * The same rows regrouped by advisor, then by period, with rows that have no listed advisor at
     * the end; only the advisor-view PDF export reads it.
     */
    public String[][] sortedAttendanceRows = new String[maxStudents][6]; // first name, last name, period, absence count, tardy count, advisor
    /**
     * Grade rows: column 3 holds the missing-mark count as text, and column 4 holds "N%" or "---"
     * when the calculator returned -1.
     */
    public String[][] gradeRows = new String[maxStudents][6]; // first name, last name, period, missing count, grade, advisor
    public int gradeRowCount;
    public String[][] sortedGradeRows = new String[maxStudents][6]; // first name, last name, period, missing count, grade, advisor
    /**
     * Note rows: loadNoteRows never writes column 4, so it keeps whatever the array held.
     */
    public String[][] noteRows = new String[maxStudents][6]; // first name, last name, period, note count, unused, advisor
    public int noteRowCount;
    public String[][] sortedNoteRows = new String[maxStudents][6]; // first name, last name, period, note count, unused, advisor
    /**
     * Set on each successful export according to whether the preferred viewer package is
     * installed.
     */
    public boolean docsAppInstalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: the intent extras and preferences must be read before the views are
        // built, and all three row sets are loaded before the first refreshReportView.
        super.onCreate(savedInstanceState);
        // The trial and premium flags are read only once, so a change in status takes effect the
        // next time this screen is created.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        trialMode = globalVar.trial;
        premium = globalVar.premium;
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        String[] attendanceValues;
        String[] gradeValues;
        // The launching intent must carry scale, currentYear, currentTerm, mode, deviceType and
        // darkMode; each is read unconditionally below.
        Bundle getBundle = this.getIntent().getExtras();
        scale = getBundle.getFloat("scale");
        currentYear = getBundle.getInt("currentYear");
        currentTerm = getBundle.getInt("currentTerm");
        mode = getBundle.getString("mode");
        deviceType = getBundle.getString("deviceType");
        darkMode = getBundle.getBoolean("darkMode");

        // The theme is chosen before setContentView so the inflated layout and the views built in
        // code pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        // Only the device types "ltablet" and "mtablet" may rotate; all others are locked to
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Point size = new Point();
        // The display size is taken in pixels; screenDpWidth divides it by scale, so 1080 px at
        // scale 2.625 gives 411 dp.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenDpWidth = (int)(screenWidth / scale);

        // The stored string has a sentinel field at each end; the default " ,2,2,1,-1,2,-1, "
        // splits into eight fields: minimum absences 2, tardies per absence 2, absent indexes 1
        // and -1, and tardy indexes 2 and -1. The trailing " " field stops split from dropping an
        // empty last value.
        attendanceValues = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ").split(",");
        absencesMin = Integer.parseInt(attendanceValues[1]);
        tardyEquivalent = Integer.parseInt(attendanceValues[2]);
        absentSymbolIndex1 = Integer.parseInt(attendanceValues[3]);
        absentSymbolIndex2 = Integer.parseInt(attendanceValues[4]);
        tardySymbolIndex1 = Integer.parseInt(attendanceValues[5]);
        // Strings with only seven fields carry no second tardy index, so it falls back to none.
        if (attendanceValues.length > 6) {
            tardySymbolIndex2 = Integer.parseInt(attendanceValues[6]);
        }
        else {
            tardySymbolIndex2 = -1;
        }

        // The default " ,MISSING,ABSENT,2,70, " splits into six fields: missing mark, absent mark,
        // minimum missing count 2 and maximum grade percent 70; a string without a fifth field
        // gets 70.
        gradeValues = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ").split(",");
        gradeMissingSetting = gradeValues[1];
        gradeAbsentSetting = gradeValues[2];
        missingAssignmentsMin = Integer.parseInt(gradeValues[3]);
        if (gradeValues.length >= 5) gradePercentMax = Integer.parseInt(gradeValues[4]);
        else gradePercentMax = 70;

        // The default " ,2, " gives a minimum of 2 improvement notes.
        String[] noteValues = prefs.getString("noteCriteria", " ,2, ").split(",");
        improvementNotesMin = Integer.parseInt(noteValues[1]);

        // Labels are read from fields 1 to 12 after the leading sentinel, so the stored list must
        // have at least 13 fields.
        String[] symbolValues = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        for (int i = 0; i < 12; i ++) {
            symbols[i] = symbolValues[i+1];
        }
        paddingUnit = (int )(scale * 5);

        // get the advisor names and count them
        String[] advisors = prefs.getString("advisors", " , ").split(",");
        // Advisors are stored as groups of four fields after the leading sentinel, with the name
        // first; (length - 2) / 4 discounts both sentinels. " ,A,x,y,z, " splits into 6 fields and
        // gives one advisor, and the default " , " gives none. Empty names are skipped, so
        // advisorNames stays packed.
        int advisorsToCheck = (advisors.length - 2) / 4;
        advisorCount = 0;
        for (int i = 0; i < advisorsToCheck; i++) {
            if (!advisors[(i * 4) + 1].equals("")) {
                advisorNames[advisorCount] = advisors[(i * 4) + 1];
                advisorCount++;
            }
        }

        // get period names
        String[] periodArray = PreferenceSplitter.getSplitPreference("cn", (currentYear*100)+currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < periodCount; i++) {
            // A missing field or an empty one becomes the localized "Period" plus i + 1; "*!" is
            // turned back into a comma, since a real comma would split the stored list.
            if (periodArray.length > i+1) {
                if (periodArray[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = periodArray[i + 1].replace("*!", ",");
                }
            }
            else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        // The resource layout supplies only the main vertical layout and the bottom app bar; every
        // other view is built in code below.
        setContentView(R.layout.main_layout);
        mainLayout = (LinearLayout)findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) mainLayout.setBackgroundColor(Color.BLACK);
        else mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        if (darkMode) bottomAppBar.setBackgroundColor(Color.BLACK);
        else bottomAppBar.setBackgroundColor(Color.rgb(245,245,245));
        bottomAppBar.setElevation(60);
        bottomAppBar.setPadding(0, 0, 0, 0);
        bottomAppBar.setTitleTextColor(Color.WHITE);

        // Three equal tab widths share the screen less 28 dp. Above 600 dp each tab is fixed at
        // 200 dp and the bar is inset so the group is centred: 1600 px at scale 2 is 800 dp, which
        // gives an inset of (1600 - 1200 - 56) / 2 = 172 px and tabs of 400 px.
        int viewWidth = (screenWidth - ((int)(28 * scale))) / 3;
        int insetWidth = 0;

        if (screenDpWidth > 600) {
            insetWidth = (screenWidth - ((int)(600 * scale)) - ((int)(28 * scale))) / 2;
            viewWidth = (int)(200 * scale);
        }
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        labelParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParams.gravity = Gravity.CENTER;

        // Attendance tab: highlights itself, dims the other two, sets mode and the title, then
        // redraws. No reload is needed, because onCreate loads rows for every mode.
        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setBackgroundResource(selectableBackground.resourceId);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (darkMode) {
                    attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(Color.WHITE);
                }
                else {
                    attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                gradesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(dimColor);
                notesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(dimColor);
                mode = "Attendance";
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));

                refreshReportView();
            }
        });

        attendanceLabel = new TextView(this);
        attendanceLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        attendanceLabel.setText(getString(R.string.Attendance));
        attendanceLabel.setTextSize(13);
        attendanceLabel.setLayoutParams(labelParams);
        attendanceLabel.setGravity(Gravity.CENTER);

        attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.vector_check);
        attendanceIcon.setLayoutParams(iconParams);

        linearLayout1.addView(attendanceIcon);
        linearLayout1.addView(attendanceLabel);

        // Grades tab: the same pattern as the attendance tab, selecting mode "Grades".
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setBackgroundResource(selectableBackground.resourceId);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attendanceIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(dimColor);
                if (darkMode) {
                    gradesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    gradesLabel.setTextColor(Color.WHITE);
                }
                else {
                    gradesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    gradesLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                notesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(dimColor);
                mode = "Grades";
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));

                refreshReportView();
            }
        });

        gradesLabel = new TextView(this);
        gradesLabel.setText(getString(R.string.CustomizeGradeTitle));
        gradesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        gradesLabel.setLayoutParams(labelParams);
        gradesLabel.setTextSize(13);
        gradesLabel.setGravity(Gravity.CENTER);

        gradesIcon = new ImageView(this);
        gradesIcon.setImageResource(R.drawable.l_action_percent);
        gradesIcon.setLayoutParams(iconParams);

        linearLayout2.addView(gradesIcon);
        linearLayout2.addView(gradesLabel);

        // Notes tab: selects mode "Notes", which every mode check treats through its final else
        // branch.
        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.VERTICAL);
        linearLayout3.setBackgroundResource(selectableBackground.resourceId);
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (darkMode) {
                    notesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(Color.WHITE);
                }
                else {
                    notesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                gradesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(dimColor);
                attendanceIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(dimColor);
                mode = "Notes";
                getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));

                refreshReportView();
            }
        });

        notesLabel = new TextView(this);
        notesLabel.setText(getString(R.string.AtRiskNotesTitle));
        notesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        notesLabel.setLayoutParams(labelParams);
        notesLabel.setTextSize(13);
        notesLabel.setGravity(Gravity.CENTER);

        notesIcon = new ImageView(this);
        notesIcon.setImageResource(R.drawable.vector_report);
        notesIcon.setLayoutParams(iconParams);

        linearLayout3.addView(notesIcon);
        linearLayout3.addView(notesLabel);

        LinearLayout fullBar = new LinearLayout(this);
        // The left padding equals insetWidth, which is 0 below 600 dp and centres the fixed-width
        // tabs above it.
        fullBar.setPadding(insetWidth, 0, 0, 0);
        fullBar.setOrientation(LinearLayout.HORIZONTAL);
        fullBar.setGravity(Gravity.CENTER_VERTICAL);
        fullBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        fullBar.addView(linearLayout1);
        fullBar.addView(linearLayout2);
        fullBar.addView(linearLayout3);
        bottomAppBar.addView(fullBar);

        // contentLayout holds the class/advisor strip and the scrolling cards; reportLayout holds
        // only the current mode's criteria panel, which refreshReportView swaps.
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        reportLayout = new LinearLayout(this);
        reportLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) reportLayout.setBackgroundColor(Color.BLACK);
        else reportLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        reportLayout.setGravity(Gravity.CENTER);
        reportLayout.setElevation(10);

        ScrollView containerScroll = new ScrollView(this);
        containerScroll.setBackgroundColor(getColor(R.color.ToolBarColor2));

        reportContainer = new LinearLayout(this);
        reportContainer.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) reportContainer.setBackgroundColor(Color.BLACK);
        else reportContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
        reportContainer.setGravity(Gravity.CENTER);
        // Side padding of the report: 10 dp below 450 dp, a sixth of the width on each side below
        // 900 dp, and a ninth above; 1600 px at 800 dp gets 266 px on each side.
        if (screenDpWidth < 450) reportContainer.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        else if (screenDpWidth < 900) reportContainer.setPadding(screenWidth / 6, paddingUnit, screenWidth / 6, paddingUnit);
        else {
            reportContainer.setPadding(screenWidth * 2 / 18, paddingUnit, screenWidth * 2 / 18, paddingUnit);
        }

        // Lets children draw into the padding so the elevated cards' shadows at the edges are not
        // clipped.
        reportContainer.setClipToPadding(false);
        containerScroll.addView(reportContainer);

        toolbar = new Toolbar(this);
        // The toolbar must become the support action bar before getSupportActionBar is used below;
        // before this call it returns null.
        setSupportActionBar(toolbar);
        Drawable arrowDrawable = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            arrowDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            arrowDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);

        mainLayout.addView(toolbar);

        // The light status-bar flag switches the system icons to dark so they stay visible on the
        // light toolbar colour; in dark mode the flags are written back unchanged.
        if (!darkMode) {
            // light status bar with dark icons
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            // black status bar
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout.LayoutParams nextParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        nextParams2.gravity = Gravity.CENTER;
        nextParams2.weight = 2;

        LinearLayout.LayoutParams nextParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        nextParams3.gravity = Gravity.CENTER;
        nextParams3.weight = 1;

        // Height of the 4 dp underline bar under the "by class" and "by advisor" labels.
        int indicatorHeight = (int)(4 * scale);

        // Sets the tab highlight and title from the intent's mode: the Attendance case, and
        // otherwise the grades tab and the grades title.
        if (mode.equals("Attendance")) {
            getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
            if (darkMode) {
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(Color.WHITE);
            }
            else {
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            gradesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
            gradesLabel.setTextColor(dimColor);
            notesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(dimColor);
        }
        else {
            getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
            attendanceIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
            attendanceLabel.setTextColor(dimColor);
            if (darkMode) {
                gradesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(Color.WHITE);
            }
            else {
                gradesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            notesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(dimColor);
        }

        LinearLayout fullTopBar = new LinearLayout(this);
        fullTopBar.setOrientation(LinearLayout.HORIZONTAL);
        fullTopBar.setGravity(Gravity.CENTER_HORIZONTAL);
        fullTopBar.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, 0);

        // "By class" section: highlights its label and underline, dims the other, sets viewType
        // and redraws; no reload is needed, since both views read the same rows.
        LinearLayout byClassSection = new LinearLayout(this);
        byClassSection.setOrientation(LinearLayout.VERTICAL);
        byClassSection.setGravity(Gravity.CENTER);
        byClassSection.setClickable(true);
        byClassSection.setBackgroundResource(selectableBackground.resourceId);
        byClassSection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (darkMode) {
                    byClassLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                    byClassIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    byAdvisorLabel.setTextColor(Color.rgb(180,180,180));
                    byAdvisorIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    byClassLabel.setTextColor(getColor(R.color.ToolBarColor));
                    byClassIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    byAdvisorLabel.setTextColor(Color.rgb(80, 80, 80));
                    byAdvisorIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                viewType = "class";
                refreshReportView();
            }
        });
        byClassLabel = new TextView(this);
        byClassLabel.setText(getString(R.string.ByClass));
        byClassLabel.setTextSize(1, 20);
        byClassLabel.setPadding(paddingUnit * 3, paddingUnit, paddingUnit * 3, 0);
        byClassIndicator = new TextView(this);
        byClassIndicator.setHeight(indicatorHeight);

        byClassSection.addView(byClassLabel);
        byClassSection.addView(byClassIndicator);

        // "By advisor" section: mirrors the class section and sets viewType to "advisor".
        LinearLayout byAdvisorSection = new LinearLayout(this);
        byAdvisorSection.setOrientation(LinearLayout.VERTICAL);
        byAdvisorSection.setClickable(true);
        byAdvisorSection.setBackgroundResource(selectableBackground.resourceId);
        byAdvisorSection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (darkMode) {
                    byClassLabel.setTextColor(Color.rgb(180,180,180));
                    byClassIndicator.setBackgroundColor(Color.TRANSPARENT);
                    byAdvisorLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                    byAdvisorIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                }
                else {
                    byClassLabel.setTextColor(Color.rgb(80,80,80));
                    byClassIndicator.setBackgroundColor(Color.TRANSPARENT);
                    byAdvisorLabel.setTextColor(getColor(R.color.ToolBarColor));
                    byAdvisorIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
                viewType = "advisor";
                refreshReportView();
            }
        });
        byAdvisorLabel = new TextView(this);
        byAdvisorLabel.setText(getString(R.string.ByAdvisor));
        byAdvisorLabel.setTextSize(1, 20);
        byAdvisorLabel.setPadding(paddingUnit * 3, paddingUnit, paddingUnit * 3, 0);
        byAdvisorIndicator = new TextView(this);
        byAdvisorIndicator.setHeight(indicatorHeight);

        byAdvisorSection.addView(byAdvisorLabel);
        byAdvisorSection.addView(byAdvisorIndicator);

        fullTopBar.addView(byClassSection);
        fullTopBar.addView(byAdvisorSection);

        // viewType still holds its initial "class" at this point, so this takes the first branch;
        // onRestoreInstanceState can switch it later.
        if (viewType.equals("class")) {
            if (darkMode) {
                byClassLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                byClassIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                byAdvisorLabel.setTextColor(Color.rgb(180,180,180));
                byAdvisorIndicator.setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                byClassLabel.setTextColor(getColor(R.color.ToolBarColor));
                byClassIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                byAdvisorLabel.setTextColor(Color.rgb(80,80,80));
                byAdvisorIndicator.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else {
            if (darkMode) {
                byClassLabel.setTextColor(Color.rgb(180,180,180));
                byClassIndicator.setBackgroundColor(Color.TRANSPARENT);
                byAdvisorLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                byAdvisorIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            }
            else {
                byClassLabel.setTextColor(Color.rgb(80,80,80));
                byClassIndicator.setBackgroundColor(Color.TRANSPARENT);
                byAdvisorLabel.setTextColor(getColor(R.color.ToolBarColor));
                byAdvisorIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
            }
        }

        // Built once; refreshReportView appends it after the cards on each redraw when neither
        // trial nor premium is active.
        subscriptionLayout = new LinearLayout(this);
        subscriptionLayout.setPadding(0, paddingUnit * 6, 0, paddingUnit);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(20);
        if (darkMode) gradientDrawable.setColor(getColor(R.color.ToolBarColorDark));
        else gradientDrawable.setColor(getColor(R.color.ToolBarColor));

        TextView subscriptionText = new TextView(this);
        subscriptionText.setTextColor(Color.WHITE);
        subscriptionText.setBackground(gradientDrawable);
        subscriptionText.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
        subscriptionText.setText(getString(R.string.AtRiskSubscriptionMessage));
        subscriptionText.setTextSize(1, 16);

        subscriptionLayout.addView(subscriptionText);

        // Builds the attendance panel; it must run after the symbol labels and indexes are read,
        // because it also normalises those indexes.
        buildAttendanceCriteria();

        int gradeTitleWidth = (int)(220 * scale);

        // The grade criteria panel is built inline; like the other panels it is kept for the life
        // of the activity and only swapped in and out of reportLayout.
        gradeCriteriaLayout = new LinearLayout(this);
        gradeCriteriaLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) gradeCriteriaLayout.setBackgroundColor(Color.BLACK);
        else gradeCriteriaLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        gradeCriteriaLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView gradeSchemeTextView = new TextView(this);
        gradeSchemeTextView.setText(getString(R.string.GradeCriteria));
        if (darkMode) gradeSchemeTextView.setTextColor(Color.rgb(230, 230, 230));
        else gradeSchemeTextView.setTextColor(Color.rgb(30, 30, 30));
        gradeSchemeTextView.setTextSize(1, 18);
        gradeSchemeTextView.setWidth(gradeTitleWidth);
        gradeSchemeTextView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        LinearLayout gradeSection1 = new LinearLayout(this);
        gradeSection1.setOrientation(LinearLayout.HORIZONTAL);
        gradeSection1.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView assignmentMinTitle = new TextView(this);
        assignmentMinTitle.setText(getString(R.string.AtRiskMissingAssignments) + " >=");
        if (darkMode) assignmentMinTitle.setTextColor(Color.rgb(200, 200, 200));
        else assignmentMinTitle.setTextColor(Color.rgb(80, 80, 80));
        assignmentMinTitle.setTextSize(1, 18);
        assignmentMinTitle.setWidth(gradeTitleWidth);
        missingAssignmentsValue = new TextView(this);
        // Shows the minimum missing count; the click is handled by AtRiskCountListener, which
        // receives this activity.
        missingAssignmentsValue.setText(Integer.toString(missingAssignmentsMin));
        missingAssignmentsValue.setPadding(paddingUnit * 8, 0, paddingUnit * 8, 0);
        if (darkMode) missingAssignmentsValue.setTextColor(getColor(R.color.ToolBarColorDark));
        else missingAssignmentsValue.setTextColor(getColor(R.color.ToolBarColor));
        missingAssignmentsValue.setTextSize(1, 18);
        missingAssignmentsValue.setClickable(true);
        missingAssignmentsValue.setBackgroundResource(selectableBackground.resourceId);
        missingAssignmentsValue.setOnClickListener(new AtRiskCountListener(this));
        gradeSection1.addView(assignmentMinTitle);
        gradeSection1.addView(missingAssignmentsValue);


        LinearLayout gradeSection2 = new LinearLayout(this);
        gradeSection2.setOrientation(LinearLayout.HORIZONTAL);
        gradeSection2.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView missingSymbolTitle = new TextView(this);
        missingSymbolTitle.setText(getString(R.string.MissingSymbols));
        if (darkMode) missingSymbolTitle.setTextColor(Color.rgb(200, 200, 200));
        else missingSymbolTitle.setTextColor(Color.rgb(80, 80, 80));
        missingSymbolTitle.setTextSize(1, 18);
        missingSymbolTitle.setWidth(gradeTitleWidth);

        LinearLayout missingSymbolLayout = new LinearLayout(this);
        missingSymbolLayout.setOrientation(LinearLayout.VERTICAL);

        missingSymbolView = new TextView(this);
        missingSymbolView.setTextSize(1, 18);
        if (darkMode) missingSymbolView.setTextColor(getColor(R.color.ToolBarColorDark));
        else missingSymbolView.setTextColor(getColor(R.color.ToolBarColor));
        missingSymbolView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        missingSymbolView.setClickable(true);
        missingSymbolView.setBackgroundResource(selectableBackground.resourceId);
        // The click on the missing-mark label goes to AtRiskStudentsClickListener, built with this
        // activity.
        missingSymbolView.setOnClickListener(new AtRiskStudentsClickListener(this));

        // Only the "MISSING" and "ABSENT" settings get a label here; "None" or "" leave the text
        // empty until a choice is made.
        if (gradeMissingSetting.equals("MISSING")) missingSymbolView.setText(getString(R.string.MissingValue));
        else if (gradeMissingSetting.equals("ABSENT")) missingSymbolView.setText(getString(R.string.AbsentValue));

        gradeAbsentValueView = new TextView(this);
        gradeAbsentValueView.setTextSize(1, 18);
        if (darkMode) gradeAbsentValueView.setTextColor(getColor(R.color.ToolBarColorDark));
        else gradeAbsentValueView.setTextColor(getColor(R.color.ToolBarColor));
        gradeAbsentValueView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        gradeAbsentValueView.setClickable(true);
        gradeAbsentValueView.setBackgroundResource(selectableBackground.resourceId);
        gradeAbsentValueView.setOnClickListener(new AtRiskMissingListener(this));

        // The absent-mark label covers all four settings, with "" shown as the no-grade text.
        if (gradeAbsentSetting.equals("MISSING")) gradeAbsentValueView.setText(getString(R.string.MissingValue));
        else if (gradeAbsentSetting.equals("ABSENT")) gradeAbsentValueView.setText(getString(R.string.AbsentValue));
        else if (gradeAbsentSetting.equals("None")) gradeAbsentValueView.setText(getString(R.string.None));
        else if (gradeAbsentSetting.equals("")) gradeAbsentValueView.setText(getString(R.string.NoGradeText));

        missingSymbolLayout.addView(missingSymbolView);
        missingSymbolLayout.addView(gradeAbsentValueView);

        gradeSection2.addView(missingSymbolTitle);
        gradeSection2.addView(missingSymbolLayout);

        LinearLayout gradeSection3 = new LinearLayout(this);
        gradeSection3.setOrientation(LinearLayout.HORIZONTAL);
        gradeSection3.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView gradePercentTitle = new TextView(this);
        gradePercentTitle.setText(getString(R.string.AtRiskGradePercent) + " <=");
        gradePercentTitle.setTextSize(1, 18);
        if (darkMode) gradePercentTitle.setTextColor(Color.rgb(200, 200, 200));
        else gradePercentTitle.setTextColor(Color.rgb(80, 80, 80));
        gradePercentTitle.setWidth(gradeTitleWidth);

        gradePercentValueView = new TextView(this);
        gradePercentValueView.setTextSize(1, 18);
        gradePercentValueView.setPadding(paddingUnit * 4, 0, paddingUnit * 4, 0);
        if (darkMode) gradePercentValueView.setTextColor(getColor(R.color.ToolBarColorDark));
        else gradePercentValueView.setTextColor(getColor(R.color.ToolBarColor));
        gradePercentValueView.setClickable(true);
        gradePercentValueView.setBackgroundResource(selectableBackground.resourceId);
        // The percent maximum is edited through AtRiskPercentListener, built with this activity.
        gradePercentValueView.setOnClickListener(new AtRiskPercentListener(this));

        // The value and a "%" suffix are passed to TextAppender along with the target view.
        TextAppender.appendAndSetText(new StringBuilder(), gradePercentMax, "%", gradePercentValueView);

        gradeSection3.addView(gradePercentTitle);
        gradeSection3.addView(gradePercentValueView);

        gradeCriteriaLayout.addView(gradeSchemeTextView);
        gradeCriteriaLayout.addView(gradeSection1);
        gradeCriteriaLayout.addView(gradeSection2);
        gradeCriteriaLayout.addView(gradeSection3);

        // Builds the notes panel, which holds only the improvement-note minimum.
        buildNoteCriteria();

        // All three row sets are loaded here whatever the mode, so tab and view switches only
        // redraw, and saveCriteria reloads just the mode whose criteria changed.
        loadAttendanceRows();
        loadGradeRows();
        loadNoteRows();

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutSizer.setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, innerLayout);

        // Below 900 dp the criteria panel, the strip and the scrolling cards stack vertically.
        // Wider screens put the panel in a fixed 400 dp column to the left of the strip and cards.
        if (screenDpWidth < 900) {
            contentLayout.addView(reportLayout);
            contentLayout.addView(fullTopBar);
            contentLayout.addView(containerScroll);
            mainLayout.addView(contentLayout);
        }
        else {
            // Both criteria panels lose their elevation in the side-by-side layout, while
            // reportLayout itself gets elevation 5.
            attendanceCriteriaLayout.setElevation(0);
            gradeCriteriaLayout.setElevation(0);
            LayoutSizer.setSize((int)(400 * scale), LinearLayout.LayoutParams.MATCH_PARENT, reportLayout);
            if (darkMode) reportLayout.setBackgroundColor(Color.BLACK);
            else reportLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
            reportLayout.setElevation(5);
            LayoutSizer.setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, contentLayout);
            contentLayout.addView(fullTopBar);
            contentLayout.addView(containerScroll);

            innerLayout.addView(reportLayout);
            innerLayout.addView(contentLayout);

            mainLayout.addView(innerLayout);
        }

        // First draw, using the mode from the intent and viewType "class".
        refreshReportView();
    }

    /**
     * Builds the attendance panel: minimum absences, two absent symbols, tardies per absence and
     * two tardy symbols, each clickable to open a popup whose choice updates the field and calls
     * saveCriteria. It also normalises the symbol indexes so the counting loop and the pickers see
     * valid values; title columns are 180 dp under 360 dp and 220 dp otherwise.
     */
    public void buildAttendanceCriteria() {
        int padTitleWidth;
        if (screenDpWidth < 360) padTitleWidth = (int)(180 * scale);
        else padTitleWidth = (int)(220 * scale);

        attendanceCriteriaLayout = new LinearLayout(this);
        attendanceCriteriaLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) attendanceCriteriaLayout.setBackgroundColor(Color.BLACK);
        else attendanceCriteriaLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        attendanceCriteriaLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView attendanceTextView = new TextView(this);
        attendanceTextView.setText(getString(R.string.AttendanceCriteria));
        if (darkMode) attendanceTextView.setTextColor(Color.rgb(230, 230, 230));
        else attendanceTextView.setTextColor(Color.rgb(30, 30, 30));
        attendanceTextView.setTextSize(1, 18);
        attendanceTextView.setWidth(padTitleWidth);
        attendanceTextView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        LinearLayout attendanceSection1 = new LinearLayout(this);
        attendanceSection1.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSection1.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView attendanceMinTitle = new TextView(this);
        attendanceMinTitle.setText(getString(R.string.TotalAbsences) + " >=");
        attendanceMinTitle.setTextSize(1, 18);
        if (darkMode) attendanceMinTitle.setTextColor(Color.rgb(230, 230, 230));
        else attendanceMinTitle.setTextColor(Color.rgb(80, 80, 80));
        attendanceMinTitle.setWidth(padTitleWidth);
        absencesValue = new TextView(this);
        if (darkMode) absencesValue.setTextColor(getColor(R.color.ToolBarColorDark));
        else absencesValue.setTextColor(getColor(R.color.ToolBarColor));
        absencesValue.setTextSize(1, 18);
        absencesValue.setPadding(paddingUnit * 3, 0, paddingUnit * 3, 0);
        absencesValue.setClickable(true);
        absencesValue.setBackgroundResource(selectableBackground.resourceId);
        // Opens the 1-to-6 count popup; the chosen value becomes absencesMin, and the popup then
        // saves and reloads.
        absencesValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCountPopup(absencesValue, "AttendanceMissingInt");
            }
        });
        // The label shows the current minimum with no suffix.
        TextAppender.appendAndSetText(new StringBuilder(), absencesMin, "", absencesValue);
        attendanceSection1.addView(attendanceMinTitle);
        attendanceSection1.addView(absencesValue);

        // The first symbol column is 60 dp, and the second, which may show the None label, is 80
        // dp.
        int absenceSymbolWidth = (int)(60 * scale);
        int absenceSymbolWidth2 = (int)(80 * scale);

        LinearLayout attendanceSection2 = new LinearLayout(this);
        attendanceSection2.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSection2.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView absentSymbolTitle = new TextView(this);
        absentSymbolTitle.setText(getString(R.string.AbsentSymbols));
        if (darkMode) absentSymbolTitle.setTextColor(Color.rgb(230, 230, 230));
        else absentSymbolTitle.setTextColor(Color.rgb(80, 80, 80));
        absentSymbolTitle.setTextSize(1, 18);
        absentSymbolTitle.setWidth(padTitleWidth);
        absentSymbol1View = new TextView(this);
        if (darkMode) absentSymbol1View.setTextColor(getColor(R.color.ToolBarColorDark));
        else absentSymbol1View.setTextColor(getColor(R.color.ToolBarColor));
        absentSymbol1View.setTextSize(1, 18);
        absentSymbol1View.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        absentSymbol1View.setWidth(absenceSymbolWidth);
        absentSymbol1View.setClickable(true);
        absentSymbol1View.setBackgroundResource(selectableBackground.resourceId);
        // Opens the symbol picker that leaves out the current second absent symbol.
        absentSymbol1View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSymbolPopup(absentSymbol1View, "attendanceAbsent1");
            }
        });

        // The first absent symbol must always be set: -1 becomes index 1, and if that label is
        // empty it falls back to index 0.
        if (absentSymbolIndex1 == -1) absentSymbolIndex1 = 1;
        if (symbols[absentSymbolIndex1].equals("")) absentSymbolIndex1 = 0;
        absentSymbol1View.setText(symbols[absentSymbolIndex1]);

        absentSymbol2View = new TextView(this);
        if (darkMode) absentSymbol2View.setTextColor(getColor(R.color.ToolBarColorDark));
        else absentSymbol2View.setTextColor(getColor(R.color.ToolBarColor));
        absentSymbol2View.setTextSize(1, 18);
        absentSymbol2View.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        absentSymbol2View.setWidth(absenceSymbolWidth2);
        absentSymbol2View.setClickable(true);
        absentSymbol2View.setBackgroundResource(selectableBackground.resourceId);
        absentSymbol2View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSymbolPopup(absentSymbol2View, "attendanceAbsent2");
            }
        });
        // -1 shows None. A chosen index whose label has since become empty is reset to -1, which
        // keeps the first-slot picker's count right, since that picker subtracts one whenever a
        // second symbol is set.
        if (absentSymbolIndex2 == -1) {
            absentSymbol2View.setText(getString(R.string.None));
        }
        else {
            if (symbols[absentSymbolIndex2].equals("")) {
                absentSymbolIndex2 = -1;
                absentSymbol2View.setText(getString(R.string.None));
            }
            else {
                absentSymbol2View.setText(symbols[absentSymbolIndex2]);
            }
        }

        attendanceSection2.addView(absentSymbolTitle);
        attendanceSection2.addView(absentSymbol1View);
        attendanceSection2.addView(absentSymbol2View);

        LinearLayout attendanceSection3 = new LinearLayout(this);
        attendanceSection3.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSection3.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView tardyEquivalentTitle = new TextView(this);
        tardyEquivalentTitle.setText(getString(R.string.TardyEqualToAbsence));
        if (darkMode) tardyEquivalentTitle.setTextColor(Color.rgb(230, 230, 230));
        else tardyEquivalentTitle.setTextColor(Color.rgb(80, 80, 80));
        tardyEquivalentTitle.setTextSize(1, 18);
        tardyEquivalentTitle.setWidth(padTitleWidth);
        tardyEquivalentValue = new TextView(this);
        if (darkMode) tardyEquivalentValue.setTextColor(getColor(R.color.ToolBarColorDark));
        else tardyEquivalentValue.setTextColor(getColor(R.color.ToolBarColor));
        tardyEquivalentValue.setTextSize(1, 18);
        tardyEquivalentValue.setPadding(paddingUnit * 3, 0, paddingUnit * 3, 0);
        tardyEquivalentValue.setClickable(true);
        tardyEquivalentValue.setBackgroundResource(selectableBackground.resourceId);
        tardyEquivalentValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the 1-to-6 popup for the number of tardies per absence.
                showCountPopup(tardyEquivalentValue, "AttendanceTardyEquivalent");
            }
        });
        TextAppender.appendAndSetText(new StringBuilder(), tardyEquivalent, "", tardyEquivalentValue);
        attendanceSection3.addView(tardyEquivalentTitle);
        attendanceSection3.addView(tardyEquivalentValue);

        LinearLayout attendanceSection4 = new LinearLayout(this);
        attendanceSection4.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSection4.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView tardySymbolTitle = new TextView(this);
        tardySymbolTitle.setText(getString(R.string.TardySymbols));
        if (darkMode) tardySymbolTitle.setTextColor(Color.rgb(230, 230, 230));
        else tardySymbolTitle.setTextColor(Color.rgb(80, 80, 80));
        tardySymbolTitle.setTextSize(1, 18);
        tardySymbolTitle.setWidth(padTitleWidth);
        tardySymbol1View = new TextView(this);
        if (darkMode) tardySymbol1View.setTextColor(getColor(R.color.ToolBarColorDark));
        else tardySymbol1View.setTextColor(getColor(R.color.ToolBarColor));
        tardySymbol1View.setTextSize(1, 18);
        tardySymbol1View.setWidth(absenceSymbolWidth);
        tardySymbol1View.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        tardySymbol1View.setClickable(true);
        tardySymbol1View.setBackgroundResource(selectableBackground.resourceId);
        tardySymbol1View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSymbolPopup(tardySymbol1View, "attendanceTardy1");
            }
        });

        // -1 falls back to index 2; unlike the absent slot, the label is not checked for being
        // empty here.
        if (tardySymbolIndex1 == -1) tardySymbolIndex1 = 2;
        tardySymbol1View.setText(symbols[tardySymbolIndex1]);

        tardySymbol2View = new TextView(this);
        if (darkMode) tardySymbol2View.setTextColor(getColor(R.color.ToolBarColorDark));
        else tardySymbol2View.setTextColor(getColor(R.color.ToolBarColor));
        tardySymbol2View.setTextSize(1, 18);
        tardySymbol2View.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        tardySymbol2View.setWidth(absenceSymbolWidth2);
        tardySymbol2View.setClickable(true);
        tardySymbol2View.setBackgroundResource(selectableBackground.resourceId);
        tardySymbol2View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSymbolPopup(tardySymbol2View, "attendanceTardy2");
            }
        });
        // -1 shows None; any other index shows its label as stored.
        if (tardySymbolIndex2 == -1) tardySymbol2View.setText(getString(R.string.None));
        else tardySymbol2View.setText(symbols[tardySymbolIndex2]);
        attendanceSection4.addView(tardySymbolTitle);
        attendanceSection4.addView(tardySymbol1View);
        attendanceSection4.addView(tardySymbol2View);

        // Panel order: title, absences minimum, absent symbols, tardy ratio, tardy symbols.
        attendanceCriteriaLayout.addView(attendanceTextView);
        attendanceCriteriaLayout.addView(attendanceSection1);
        attendanceCriteriaLayout.addView(attendanceSection2);
        attendanceCriteriaLayout.addView(attendanceSection3);
        attendanceCriteriaLayout.addView(attendanceSection4);
    }

    /**
     * Builds the notes panel with a single count row, the minimum number of "N" notes; title
     * columns are 220 dp under 360 dp and 240 dp otherwise.
     */
    public void buildNoteCriteria() {
        int padTitleWidth;
        if (screenDpWidth < 360) padTitleWidth = (int)(220 * scale);
        else padTitleWidth = (int)(240 * scale);

        noteCriteriaLayout = new LinearLayout(this);
        noteCriteriaLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) noteCriteriaLayout.setBackgroundColor(Color.BLACK);
        else noteCriteriaLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        noteCriteriaLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView noteSchemeTextView = new TextView(this);
        noteSchemeTextView.setText(getString(R.string.NoteCriteria));
        if (darkMode) noteSchemeTextView.setTextColor(Color.rgb(230, 230, 230));
        else noteSchemeTextView.setTextColor(Color.rgb(30, 30, 30));
        noteSchemeTextView.setTextSize(1, 18);
        noteSchemeTextView.setWidth(padTitleWidth);
        noteSchemeTextView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        LinearLayout intSection = new LinearLayout(this);
        intSection.setOrientation(LinearLayout.HORIZONTAL);
        intSection.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView intMinTitle = new TextView(this);
        intMinTitle.setText(getString(R.string.ImprovementNotes) + " >=");
        intMinTitle.setTextSize(1, 18);
        if (darkMode) intMinTitle.setTextColor(Color.rgb(230, 230, 230));
        else intMinTitle.setTextColor(Color.rgb(80, 80, 80));
        intMinTitle.setWidth(padTitleWidth);
        improvementNotesValue = new TextView(this);
        if (darkMode) improvementNotesValue.setTextColor(getColor(R.color.ToolBarColorDark));
        else improvementNotesValue.setTextColor(getColor(R.color.ToolBarColor));
        improvementNotesValue.setTextSize(1, 18);
        improvementNotesValue.setPadding(paddingUnit * 3, 0, paddingUnit * 3, 0);
        improvementNotesValue.setClickable(true);
        improvementNotesValue.setBackgroundResource(selectableBackground.resourceId);
        improvementNotesValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the 1-to-6 popup; the choice becomes improvementNotesMin and triggers
                // saveCriteria.
                showCountPopup(improvementNotesValue, "ImprovementNoteInt");
            }
        });
        // Shows the current minimum with no suffix.
        TextAppender.appendAndSetText(new StringBuilder(), improvementNotesMin, "", improvementNotesValue);
        intSection.addView(intMinTitle);
        intSection.addView(improvementNotesValue);

        noteCriteriaLayout.addView(noteSchemeTextView);
        noteCriteriaLayout.addView(intSection);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has built every view and loaded every row set, so restoring mode and
        // viewType and redrawing is enough; no reload is needed.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Both keys are written by onSaveInstanceState; mode must be non-null for the equals
            // checks that follow.
            mode = savedInstanceState.getString("mode");
            viewType = savedInstanceState.getString("viewType");
            // Three cases: Attendance, Grades, and any other value as notes, matching
            // refreshReportView's choice.
            if (mode.equals("Attendance")) {
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                gradesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(dimColor);
                notesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(dimColor);
            }
            else if (mode.equals("Grades")) {
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
                attendanceIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(dimColor);
                gradesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(getColor(R.color.ToolBarColor));
                notesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(dimColor);
            }
            else {
                getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));
                attendanceIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(dimColor);
                gradesIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(dimColor);
                notesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            // Restores the class/advisor highlight, with the label of the inactive view in
            // dimColor.
            if (viewType.equals("class")) {
                byClassLabel.setTextColor(getColor(R.color.ToolBarColor));
                byClassIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                byAdvisorLabel.setTextColor(dimColor);
                byAdvisorIndicator.setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                byClassLabel.setTextColor(dimColor);
                byClassIndicator.setBackgroundColor(Color.TRANSPARENT);
                byAdvisorLabel.setTextColor(getColor(R.color.ToolBarColor));
                byAdvisorIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
            }
            // Redraws with the restored mode and view, which also rebuilds sectionNames for a
            // later advisor export.
            refreshReportView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two selectors are saved: the criteria are already in the preferences, and
        // onCreate reloads the rows.
        super.onSaveInstanceState(outState);
        outState.putString("mode", mode);
        outState.putString("viewType", viewType);
    }

    /**
     * Scans each included period's students, counts the cells that match the chosen absent and
     * tardy codes, and keeps the students whose absences plus whole tardy groups reach
     * absencesMin. It then builds the advisor-grouped copy. It depends on the symbol indexes
     * already normalised by buildAttendanceCriteria.
     */
    public void loadAttendanceRows() {
        String lastName;
        int absenceCount, tardyCount;
        int periodsToInclude;
        String[] attendanceRecords;
        // The count restarts at 0, and older rows past the new count are ignored by every reader.
        attendanceRowCount = 0;
        // Full access scans all 20 period slots; otherwise only period 0 is scanned.
        if (trialMode || premium) periodsToInclude = periodCount;
        else periodsToInclude = 1;
        String[] studentData;
        int studentsToCheck, classID;
        for (int period = 0; period < periodsToInclude; period++) {
            // The class key comes from term, year * 10000 and the period index; all three loaders
            // use the same formula, so they read the same classes.
            classID = IndexMath.linearIndex(currentTerm, 100, currentYear * 10000, period);
            // The student list has four fields per student after a leading sentinel: a list of 10
            // fields gives (10 - 2) / 4 = 2 students. The first three fields of each group,
            // concatenated, form the key used for the attendance and year records.
            studentData = PreferenceSplitter.getSplitPreference("classStudentNames", classID, prefs, " , ", ",");
            studentsToCheck = (studentData.length - 2) / 4;
            for (int student = 0; student < studentsToCheck; student++) {
                lastName = studentData[(student * 4) + 1] + studentData[(student * 4) + 2] + studentData[(student * 4) + 3];
                // This student's attendance cells in this class; the first and last fields are
                // sentinels.
                attendanceRecords = PreferenceKeyReader.getIndexedPreference("attendance", classID, lastName, prefs, " ,").split(",");
                absenceCount = 0;
                tardyCount = 0;
                // Reads indexes 1 to length - 2, skipping both sentinels. Each cell is compared
                // with the stored codes in attendanceCodes, not with the display labels, and a
                // second code at -1 is skipped.
                for (int cell = 0; cell < attendanceRecords.length - 2; cell++) {
                    if (attendanceRecords[cell + 1].equals(attendanceCodes[absentSymbolIndex1])) absenceCount++;
                    if (absentSymbolIndex2 != -1) {
                        if (attendanceRecords[cell + 1].equals(attendanceCodes[absentSymbolIndex2])) absenceCount++;
                    }
                    if (attendanceRecords[cell + 1].equals(attendanceCodes[tardySymbolIndex1])) tardyCount++;
                    if (tardySymbolIndex2 != -1) {
                        if (attendanceRecords[cell + 1].equals(attendanceCodes[tardySymbolIndex2])) tardyCount++;
                    }
                }
                // Integer division drops partial tardy groups: 1 absence and 5 tardies at 2 per
                // absence gives 1 + 2 = 3, which meets a minimum of 2, while 1 absence and 1 tardy
                // gives 1 and is left out.
                if ((absenceCount + (tardyCount / tardyEquivalent)) >= absencesMin) {
                    // add the row
                    String studentTable = prefs.getString("year" + currentYear + lastName, " , ");
                    String[] studentInfo = studentTable.split(",");
                    // Columns: first name, second name, period name, absence count, tardy count,
                    // advisor.
                    attendanceRows[attendanceRowCount][0] = studentData[(student * 4) + 1];
                    attendanceRows[attendanceRowCount][1] = studentData[(student * 4) + 2];
                    attendanceRows[attendanceRowCount][2] = periodNames[period];
                    attendanceRows[attendanceRowCount][3] = absenceCount + "";
                    attendanceRows[attendanceRowCount][4] = tardyCount + "";
                    attendanceRows[attendanceRowCount][5] = studentInfo[10];
                    attendanceRowCount++;
                }
            }
        }
        // Marks which raw rows have already been placed in an advisor group; rows still unmarked
        // go to the tail.
        boolean[] addedRows = new boolean[attendanceRowCount];
        for (int row = 0; row < attendanceRowCount; row++) {
            addedRows[row] = false;
        }

        // copy the array - all the students in the same advisor group together ordered by period
        int advisor = 0;
        for (int adv = 0; adv < advisorCount; adv++) {
            for (int cls = 0; cls < periodsToInclude; cls++) {
                for (int st = 0; st < attendanceRowCount; st++) {
                    if (attendanceRows[st][5].equals(advisorNames[adv])) {
                        if (attendanceRows[st][2].equals(periodNames[cls])) {
                            sortedAttendanceRows[advisor][0] = attendanceRows[st][0];
                            sortedAttendanceRows[advisor][1] = attendanceRows[st][1];
                            sortedAttendanceRows[advisor][2] = attendanceRows[st][2];
                            sortedAttendanceRows[advisor][3] = attendanceRows[st][3];
                            sortedAttendanceRows[advisor][4] = attendanceRows[st][4];
                            sortedAttendanceRows[advisor][5] = attendanceRows[st][5];
                            addedRows[st] = true;
                            advisor++;
                        }
                    }
                }
            }
        }
        // add the students with no advisor
        for (int st = 0; st < attendanceRowCount; st++) {
            if (!addedRows[st]) {
                sortedAttendanceRows[advisor][0] = attendanceRows[st][0];
                sortedAttendanceRows[advisor][1] = attendanceRows[st][1];
                sortedAttendanceRows[advisor][2] = attendanceRows[st][2];
                sortedAttendanceRows[advisor][3] = attendanceRows[st][3];
                sortedAttendanceRows[advisor][4] = attendanceRows[st][4];
                sortedAttendanceRows[advisor][5] = attendanceRows[st][5];
                advisor++;
            }
        }
    }

    /**
     * Same structure as loadAttendanceRows, but it counts missing marks in the "as" records and
     * also asks GradeCalculator for each student's final grade; a student qualifies on either the
     * missing count or a low grade.
     */
    public void loadGradeRows() {
        String lastName;
        int periodsToInclude;
        String[] studentData, gradeRecords;
        // Full access scans all 20 period slots; otherwise only period 0.
        if (trialMode || premium) periodsToInclude = periodCount;
        else periodsToInclude = 1;
        gradeRowCount = 0;
        int currentGradePercent;
        int classID, studentsToCheck;
        for (int period = 0; period < periodsToInclude; period++) {
            classID = IndexMath.linearIndex(currentTerm, 100, currentYear * 10000, period);
            studentData = PreferenceSplitter.getSplitPreference("classStudentNames", classID, prefs, " , ", ",");
            studentsToCheck = (studentData.length - 2) / 4;
            for (int student = 0; student < studentsToCheck; student++) {
                lastName = studentData[(student * 4) + 1] + studentData[(student * 4) + 2] + studentData[(student * 4) + 3];
                // Grade cells for this student in this class, with a sentinel at each end like the
                // attendance cells.
                gradeRecords = PreferenceKeyReader.getIndexedPreference("as", classID, lastName, prefs, " ,").split(",");
                // The final grade for this student and class is computed between a fixed start
                // instant and a point a fixed span after the current time, then truncated to an
                // int; -1 is shown as "---" below.
                currentGradePercent = (int) new GradeCalculator().computeFinalGrade(this, lastName, classID, 1451635200000L, System.currentTimeMillis() + 7776000000L);
                int gradesMissing = 0;
                // Each cell that equals the missing mark adds one, and each cell that equals the
                // absent mark adds one unless that setting is "None". The two pickers never offer
                // the other slot's current mark, so a cell normally adds at most one.
                for (int cell = 0; cell < gradeRecords.length - 2; cell++) {
                    if (gradeRecords[cell + 1].equals(gradeMissingSetting)) gradesMissing++;
                    if (!gradeAbsentSetting.equals("None")) { // the second symbol is in use
                        if (gradeRecords[cell + 1].equals(gradeAbsentSetting)) gradesMissing++;
                    }
                }

                // A student is listed with at least missingAssignmentsMin missing marks, or with a
                // computed grade at or below gradePercentMax. A negative grade never counts against the
                // percent limit.
                if ((gradesMissing >= missingAssignmentsMin) || (currentGradePercent <= gradePercentMax && currentGradePercent >= 0)) {
                    // add the student by line
                    String studentTable = prefs.getString("year" + currentYear + lastName, " , ");
                    String[] studentInfo = studentTable.split(",");
                    gradeRows[gradeRowCount][0] = studentData[(student * 4) + 1];
                    gradeRows[gradeRowCount][1] = studentData[(student * 4) + 2];
                    gradeRows[gradeRowCount][2] = periodNames[period];
                    gradeRows[gradeRowCount][3] = gradesMissing + "";
                    // The condition above needs a grade of at least 0, so a "---" row only appears
                    // through its missing count.
                    if (currentGradePercent == -1) gradeRows[gradeRowCount][4] = "---";
                    else gradeRows[gradeRowCount][4] = currentGradePercent + "%";
                    // Advisor name from field 10 of the year record, as in the attendance loader.
                    gradeRows[gradeRowCount][5] = studentInfo[10];
                    gradeRowCount++;
                }
            }
        }

        // Marks the raw rows already placed in an advisor group.
        boolean[] addedRows = new boolean[gradeRowCount];
        for (int row = 0; row < gradeRowCount; row++) {
            addedRows[row] = false;
        }

        // copy the array - all the students in the same advisor group together ordered by period
        int advisor = 0;
        for (int adv = 0; adv < advisorCount; adv++) {
            for (int cls = 0; cls < periodsToInclude; cls++) {
                for (int st = 0; st < gradeRowCount; st++) {
                    if (gradeRows[st][5].equals(advisorNames[adv])) {
                        if (gradeRows[st][2].equals(periodNames[cls])) {
                            sortedGradeRows[advisor][0] = gradeRows[st][0];
                            sortedGradeRows[advisor][1] = gradeRows[st][1];
                            sortedGradeRows[advisor][2] = gradeRows[st][2];
                            sortedGradeRows[advisor][3] = gradeRows[st][3];
                            sortedGradeRows[advisor][4] = gradeRows[st][4];
                            sortedGradeRows[advisor][5] = gradeRows[st][5];
                            addedRows[st] = true;
                            advisor++;
                        }
                    }
                }
            }
        }
        // add the students with no advisor
        for (int st = 0; st < gradeRowCount; st++) {
            if (!addedRows[st]) {
                sortedGradeRows[advisor][0] = gradeRows[st][0];
                sortedGradeRows[advisor][1] = gradeRows[st][1];
                sortedGradeRows[advisor][2] = gradeRows[st][2];
                sortedGradeRows[advisor][3] = gradeRows[st][3];
                sortedGradeRows[advisor][4] = gradeRows[st][4];
                sortedGradeRows[advisor][5] = gradeRows[st][5];
                advisor++;
            }
        }
    }

    /**
     * Counts each student's notes flagged "N" in the "sNotes" records and keeps those reaching
     * improvementNotesMin, then builds the advisor-grouped copy in the same way as the other
     * loaders.
     */
    public void loadNoteRows() {
        String lastName;
        int improvements;
        int periodsToInclude;
        String[] studentData, noteRecords;
        // Full access scans all 20 period slots; otherwise only period 0.
        if (trialMode || premium) periodsToInclude = periodCount;
        else periodsToInclude = 1;
        noteRowCount = 0;
        int periodID, studentsToCheck;
        for (int period = 0; period < periodsToInclude; period++) {
            periodID = IndexMath.linearIndex(currentTerm, 100, currentYear * 10000, period);
            studentData = PreferenceSplitter.getSplitPreference("classStudentNames", periodID, prefs, " , ", ",");
            studentsToCheck = (studentData.length - 2) / 4;
            for (int student = 0; student < studentsToCheck; student++) {
                lastName = studentData[(student * 4) + 1] + studentData[(student * 4) + 2] + studentData[(student * 4) + 3];
                // Notes are stored as three fields each after a leading sentinel, with the flag in
                // the third field of each note.
                noteRecords = PreferenceKeyReader.getIndexedPreference("sNotes", periodID, lastName, prefs, " , ").split(",");
                improvements = 0;
                // Walks the notes from last to first and checks field cell * 3: a list of 8 fields
                // gives (8 - 2) / 3 = 2, so fields 6 and 3 are checked, and the loop stops before
                // cell 0, which would be the sentinel.
                for (int cell = (int)((noteRecords.length - 2) / 3); cell > 0; cell--) {
                    if (noteRecords[(cell * 3)].equals("N")) improvements++;
                }
                // Logs each student's first-name field and count at error level under the
                // "TAPRO33" tag.
                Log.e("TAPRO33", "notes: " + studentData[(student * 4) + 1] + " - " + improvements);
                if (improvements >= improvementNotesMin) {
                    // Advisor name from field 10 of the year record.
                    String studentTable = prefs.getString("year" + currentYear + lastName, " , ");
                    String[] studentInfo = studentTable.split(",");
                    // add the student by line
                    noteRows[noteRowCount][0] = studentData[(student * 4) + 1];
                    noteRows[noteRowCount][1] = studentData[(student * 4) + 2];
                    noteRows[noteRowCount][2] = periodNames[period];
                    noteRows[noteRowCount][3] = improvements + "";
                    // Column 4 is skipped; column 3 holds the count as text.
                    noteRows[noteRowCount][5] = studentInfo[10];
                    noteRowCount++;
                }
            }
        }

        // Marks the raw rows already placed in an advisor group.
        boolean[] addedRows = new boolean[noteRowCount];
        for (int row = 0; row < noteRowCount; row++) {
            addedRows[row] = false;
        }

        // copy the array - all the students in the same advisor group together ordered by period
        int advisor = 0;
        for (int adv = 0; adv < advisorCount; adv++) {
            for (int cls = 0; cls < periodsToInclude; cls++) {
                for (int st = 0; st < noteRowCount; st++) {
                    if (noteRows[st][5].equals(advisorNames[adv])) {
                        if (noteRows[st][2].equals(periodNames[cls])) {
                            sortedNoteRows[advisor][0] = noteRows[st][0];
                            sortedNoteRows[advisor][1] = noteRows[st][1];
                            sortedNoteRows[advisor][2] = noteRows[st][2];
                            sortedNoteRows[advisor][3] = noteRows[st][3];
                            sortedNoteRows[advisor][4] = noteRows[st][4];
                            sortedNoteRows[advisor][5] = noteRows[st][5];
                            addedRows[st] = true;
                            advisor++;
                        }
                    }
                }
            }
        }
        // add the students with no advisor
        for (int st = 0; st < noteRowCount; st++) {
            if (!addedRows[st]) {
                sortedNoteRows[advisor][0] = noteRows[st][0];
                sortedNoteRows[advisor][1] = noteRows[st][1];
                sortedNoteRows[advisor][2] = noteRows[st][2];
                sortedNoteRows[advisor][3] = noteRows[st][3];
                sortedNoteRows[advisor][4] = noteRows[st][4];
                sortedNoteRows[advisor][5] = noteRows[st][5];
                advisor++;
            }
        }
    }


    /**
     * Stores only the current mode's criteria, because reportLayout shows only that mode's panel
     * and so only its popups can call this. Each string uses the layout onCreate parses:
     * absencesMin 3, tardyEquivalent 2 and indexes 1, -1, 2, -1 give " ,3,2,1,-1,2,-1, ".
     */
    public void saveCriteria() {
        String attendanceCriteriaString;
        String noteCriteriaString;
        String gradeCriteriaString;
        if (mode.equals("Attendance")) {
            attendanceCriteriaString = " ,";
            attendanceCriteriaString = new StringBuilder(attendanceCriteriaString).append(absencesMin).append(",").toString();
            attendanceCriteriaString = new StringBuilder(attendanceCriteriaString).append(tardyEquivalent).append(",").toString();
            attendanceCriteriaString = new StringBuilder(attendanceCriteriaString).append(absentSymbolIndex1).append(",").toString();
            attendanceCriteriaString = new StringBuilder(attendanceCriteriaString).append(absentSymbolIndex2).append(",").toString();
            attendanceCriteriaString = new StringBuilder(attendanceCriteriaString).append(tardySymbolIndex1).append(",").toString();
            // The trailing ", " adds the end sentinel, so the last real value survives the split
            // when read back.
            attendanceCriteriaString = new StringBuilder(attendanceCriteriaString).append(tardySymbolIndex2).append(", ").toString();
            prefsEditor.putString("attendanceCriteria", attendanceCriteriaString);
        }
        else if (mode.equals("Grades")) {
            gradeCriteriaString = " ,";
            gradeCriteriaString = new StringBuilder(gradeCriteriaString).append(gradeMissingSetting).append(",").toString();
            gradeCriteriaString = new StringBuilder(gradeCriteriaString).append(gradeAbsentSetting).append(",").toString();
            gradeCriteriaString = new StringBuilder(gradeCriteriaString).append(missingAssignmentsMin).append(",").toString();
            // Grade string: missing mark, absent mark, minimum missing count, maximum percent,
            // then the end sentinel; the default settings give " ,MISSING,ABSENT,2,70, ".
            gradeCriteriaString = new StringBuilder(gradeCriteriaString).append(gradePercentMax).append(", ").toString();
            prefsEditor.putString("gradeCriteria", gradeCriteriaString);
        }
        else {
            noteCriteriaString = " ,";
            // Notes string: " ,N, " with N the minimum note count.
            noteCriteriaString = new StringBuilder(noteCriteriaString).append(improvementNotesMin).append(", ").toString();
            prefsEditor.putString("noteCriteria", noteCriteriaString);
        }
        // commit writes synchronously; the reload below reads the fields, not the stored string.
        prefsEditor.commit();
        // Only the current mode's rows change, and the other two row sets stay as loaded.
        if (mode.equals("Attendance")) loadAttendanceRows();
        else if (mode.equals("Grades")) loadGradeRows();
        else loadNoteRows();
        refreshReportView();
    }

    /**
     * Clears and refills both areas: reportLayout gets the current mode's criteria panel, and
     * reportContainer gets freshly built cards for the class or advisor view. Advisor views also
     * rebuild sectionNames and sectionCount, which the advisor PDF export reads. Grade views are
     * delegated to populateGradesByClass and populateGradesByAdvisor.
     */
    public void refreshReportView() {
        int periodsToInclude;
        // The panels are reused rather than rebuilt, so their labels keep the values the popups
        // last set.
        reportLayout.removeAllViews();
        if (mode.equals("Attendance")) {
            reportLayout.addView(attendanceCriteriaLayout);
            if (viewType.equals("class")) {
                int minWidth;
                // Name column width: 300 dp above 900 dp, 240 dp above 450 dp, otherwise 200 dp; a
                // 411 dp phone at scale 2.625 gets 525 px.
                if (screenDpWidth > 900) minWidth = (int)(300 * scale);
                else if (screenDpWidth > 450) minWidth = (int)(240 * scale);
                else minWidth = (int)(200 * scale);
                // The periods drawn match the periods the loaders scanned.
                if (trialMode || premium) periodsToInclude = periodCount;
                else periodsToInclude = 1;
                // show the report grouped by class
                reportContainer.removeAllViews();
                int rowsInPeriod;
                // A card is built for every period but attached only when that period has rows.
                for (int period = 0; period < periodsToInclude; period++) {
                    LinearLayout periodLayout = new LinearLayout(this);
                    periodLayout.setOrientation(LinearLayout.VERTICAL);
                    periodLayout.setGravity(Gravity.CENTER);
                    periodLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode) periodLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    periodLayout.setPadding(0, 0, 0, paddingUnit * 2);
                    periodLayout.setClipToPadding(false);
                    periodLayout.setClipToOutline(true);
                    periodLayout.setElevation(5);
                    rowsInPeriod = 0;
                    for (int student = 0; student < attendanceRowCount; student++) {
                        if (attendanceRows[student][2].equals(periodNames[period])) {
                            // add the student by line
                            LinearLayout studentLayout = new LinearLayout(this);
                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                            studentLayout.setGravity(Gravity.CENTER);
                            TextView nameLabel = new TextView(this);
                            nameLabel.setWidth(minWidth);
                            if (darkMode) nameLabel.setTextColor(Color.rgb(220, 220, 220));
                            else nameLabel.setTextColor(Color.rgb(60, 60, 60));
                            nameLabel.setPadding(paddingUnit * 3, paddingUnit, paddingUnit, 0);
                            nameLabel.setTextSize(1, 16);
                            nameLabel.setText(attendanceRows[student][0] + " " + attendanceRows[student][1]);

                            TextView valueLabel = new TextView(this);
                            valueLabel.setTextSize(1, 16);
                            if (darkMode) valueLabel.setTextColor(Color.rgb(220, 220, 220));
                            else valueLabel.setTextColor(Color.rgb(60, 60, 60));
                            // Shows "N" plus the localized absent abbreviation, then "M" plus the
                            // tardy abbreviation, from columns 3 and 4.
                            valueLabel.setText(attendanceRows[student][3] + " " + getString(R.string.AbsentAbbreviation) + ", " +
                                    attendanceRows[student][4] + " " + getString(R.string.TardyAbbreviation));

                            studentLayout.addView(nameLabel);
                            studentLayout.addView(valueLabel);
                            // The coloured period header is added just before the first row, so a
                            // period without rows never gets one.
                            if (rowsInPeriod == 0) {
                                TextView periodLabel = new TextView(this);
                                periodLabel.setText(periodNames[period]);
                                periodLabel.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 2, paddingUnit);
                                periodLabel.setTextSize(1, 18);
                                periodLabel.setTextColor(Color.WHITE);
                                if (darkMode) periodLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                                else periodLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                                periodLayout.addView(periodLabel);
                            }
                            periodLayout.addView(studentLayout);
                            rowsInPeriod++;
                        }
                    }
                    // A blank text view at 14 sp adds the gap before each attached card.
                    if (rowsInPeriod > 0) {
                        TextView sideLabel2 = new TextView(this);
                        sideLabel2.setTextSize(1, 14);
                        sideLabel2.setText(" ");
                        reportContainer.addView(sideLabel2);
                        reportContainer.addView(periodLayout);
                    }
                }
            }
            else {
                int minWidth;
                if (screenDpWidth > 900) minWidth = (int)(300 * scale);
                else if (screenDpWidth > 450) minWidth = (int)(240 * scale);
                else minWidth = (int)(200 * scale);
                if (trialMode || premium) periodsToInclude = periodCount;
                else periodsToInclude = 1;

                reportContainer.removeAllViews();
                // Advisor view: one card per advisor in advisorNames order that has any row, then
                // a card for rows with an empty advisor.
                boolean rowAdded = false;
                sectionCount = 0;
                // sectionNames gets only the advisors that get a card, keeping it in step with
                // what is on screen.
                for (int advisor = 0; advisor < advisorCount; advisor++) {
                    rowAdded = false;
                    for (int student = 0; student < attendanceRowCount; student++) {
                        if (attendanceRows[student][5].equals(advisorNames[advisor])) rowAdded = true;
                    }
                    if (rowAdded) {
                        sectionNames[sectionCount] = advisorNames[advisor];
                        sectionCount++;
                        LinearLayout advisorLayout = new LinearLayout(this);
                        advisorLayout.setOrientation(LinearLayout.VERTICAL);
                        advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode) advisorLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                        advisorLayout.setPadding(0, 0, 0, paddingUnit * 2);
                        advisorLayout.setClipToPadding(false);
                        advisorLayout.setClipToOutline(true);
                        advisorLayout.setElevation(5);
                        TextView nameLabel = new TextView(this);
                        nameLabel.setText(advisorNames[advisor]);
                        nameLabel.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 2, paddingUnit);
                        nameLabel.setTextSize(1, 18);
                        nameLabel.setTextColor(Color.WHITE);
                        if (darkMode) nameLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                        else nameLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                        advisorLayout.addView(nameLabel);
                        boolean rowAddedX = false;
                        // Inside an advisor's card, each period with rows for that advisor gets a
                        // plain label followed by its rows in raw order.
                        for (int period = 0; period < periodsToInclude; period++) {
                            rowAddedX = false;
                            for (int student = 0; student < attendanceRowCount; student++) {
                                if (attendanceRows[student][5].equals(advisorNames[advisor])) { if (attendanceRows[student][2].equals(periodNames[period])) rowAddedX = true; }
                            }
                            if (rowAddedX) {
                                TextView periodLabel = new TextView(this);
                                if (darkMode) periodLabel.setTextColor(Color.rgb(220, 220, 220));
                                else periodLabel.setTextColor(Color.rgb(60, 60, 60));
                                periodLabel.setPadding(paddingUnit * 5, paddingUnit * 2, paddingUnit, 0);
                                periodLabel.setTextSize(1, 17);
                                periodLabel.setText(periodNames[period]);
                                advisorLayout.addView(periodLabel);
                                for (int pos = 0; pos < attendanceRowCount; pos++) {
                                    // add the student by line
                                    if (attendanceRows[pos][5].equals(advisorNames[advisor])) {
                                        if (attendanceRows[pos][2].equals(periodNames[period])) {
                                            LinearLayout studentLayout = new LinearLayout(this);
                                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                            studentLayout.setGravity(Gravity.CENTER);
                                            TextView nameLabel2 = new TextView(this);
                                            nameLabel2.setWidth(minWidth);
                                            if (darkMode) nameLabel2.setTextColor(Color.rgb(200, 200, 200));
                                            else nameLabel2.setTextColor(Color.rgb(90, 90, 90));
                                            nameLabel2.setPadding(paddingUnit * 5, paddingUnit, paddingUnit, 0);
                                            nameLabel2.setTextSize(1, 16);
                                            nameLabel2.setText(attendanceRows[pos][0] + " " + attendanceRows[pos][1]);

                                            TextView valueLabel2 = new TextView(this);
                                            valueLabel2.setTextSize(1, 16);
                                            if (darkMode) valueLabel2.setTextColor(Color.rgb(200, 200, 200));
                                            else valueLabel2.setTextColor(Color.rgb(90, 90, 90));
                                            valueLabel2.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                                            valueLabel2.setText(attendanceRows[pos][3] + " " + getString(R.string.AbsentAbbreviation) + ", " +
                                                    attendanceRows[pos][4] + " " + getString(R.string.TardyAbbreviation));

                                            studentLayout.addView(nameLabel2);
                                            studentLayout.addView(valueLabel2);
                                            advisorLayout.addView(studentLayout);
                                        }
                                    }
                                }
                            }
                        }
                        TextView sideLabel2 = new TextView(this);
                        sideLabel2.setTextSize(1, 10);
                        sideLabel2.setText(" ");
                        reportContainer.addView(sideLabel2);
                        reportContainer.addView(advisorLayout);
                    }
                }
                // Rows whose advisor field is empty form a final section, recorded as "", which
                // the export titles with the NoAdvisor text.
                rowAdded = false;
                for (int student = 0; student < attendanceRowCount; student++) {
                    if (attendanceRows[student][5].equals("")) rowAdded = true;
                }
                if (rowAdded) {
                    sectionNames[sectionCount] = "";
                    sectionCount++;
                    LinearLayout advisorLayout = new LinearLayout(this);
                    advisorLayout.setOrientation(LinearLayout.VERTICAL);
                    advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode) advisorLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    advisorLayout.setPadding(0, 0, 0, paddingUnit * 2);
                    advisorLayout.setClipToPadding(false);
                    advisorLayout.setClipToOutline(true);
                    advisorLayout.setElevation(5);
                    TextView nameLabel = new TextView(this);
                    nameLabel.setText(getString(R.string.NoAdvisor));
                    nameLabel.setPadding(paddingUnit * 4, 0, paddingUnit * 2, paddingUnit);
                    nameLabel.setTextSize(1, 18);
                    nameLabel.setTextColor(Color.WHITE);
                    if (darkMode) nameLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    else nameLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                    advisorLayout.addView(nameLabel);
                    // Same per-period layout as the named-advisor cards, filtered on an empty
                    // advisor.
                    for (int period = 0; period < periodsToInclude; period++) {
                        rowAdded = false;
                        for (int student = 0; student < attendanceRowCount; student++) {
                            if (attendanceRows[student][5].equals("")) { if (attendanceRows[student][2].equals(periodNames[period])) rowAdded = true; }
                        }
                        if (rowAdded) {
                            TextView periodLabel = new TextView(this);
                            if (darkMode) periodLabel.setTextColor(Color.rgb(220, 220, 220));
                            else periodLabel.setTextColor(Color.rgb(60, 60, 60));
                            periodLabel.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, 0);
                            periodLabel.setTextSize(1, 17);
                            periodLabel.setText(periodNames[period]);
                            advisorLayout.addView(periodLabel);
                            for (int pos = 0; pos < attendanceRowCount; pos++) {
                                // add the student by line
                                if (attendanceRows[pos][5].equals("")) {
                                    if (attendanceRows[pos][2].equals(periodNames[period])) {
                                        LinearLayout studentLayout = new LinearLayout(this);
                                        studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        studentLayout.setGravity(Gravity.CENTER);
                                        TextView nameLabel2 = new TextView(this);
                                        nameLabel2.setWidth(minWidth);
                                        nameLabel2.setPadding(paddingUnit * 4, paddingUnit, paddingUnit, 0);
                                        nameLabel2.setTextSize(1, 16);
                                        if (darkMode) nameLabel2.setTextColor(Color.rgb(200, 200, 200));
                                        else nameLabel2.setTextColor(Color.rgb(80, 80, 80));
                                        nameLabel2.setText(attendanceRows[pos][0] + " " + attendanceRows[pos][1]);

                                        TextView valueLabel2 = new TextView(this);
                                        valueLabel2.setTextSize(1, 16);
                                        if (darkMode) valueLabel2.setTextColor(Color.rgb(200, 200, 200));
                                        else valueLabel2.setTextColor(Color.rgb(80, 80, 80));
                                        valueLabel2.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                                        valueLabel2.setText(attendanceRows[pos][3] + " " + getString(R.string.AbsentAbbreviation) + ", " +
                                                attendanceRows[pos][4] + " " + getString(R.string.TardyAbbreviation));

                                        studentLayout.addView(nameLabel2);
                                        studentLayout.addView(valueLabel2);
                                        advisorLayout.addView(studentLayout);
                                    }
                                }
                            }
                        }
                    }
                    TextView sideLabel2 = new TextView(this);
                    sideLabel2.setTextSize(1, 12);
                    sideLabel2.setText(" ");
                    reportContainer.addView(sideLabel2);
                    reportContainer.addView(advisorLayout);
                }
            }
        }
        else if (mode.equals("Grades")) {
            // Grade views are built by the two helpers, which also clear reportContainer first.
            reportLayout.addView(gradeCriteriaLayout);
            if (viewType.equals("class")) populateGradesByClass();
            else populateGradesByAdvisor();
        }
        else {
            // Notes views follow the attendance layout, with the note count as the only value.
            reportLayout.addView(noteCriteriaLayout);
            if (viewType.equals("class")) {
                int minWidth;
                if (screenDpWidth > 900) minWidth = (int)(300 * scale);
                else if (screenDpWidth > 450) minWidth = (int)(240 * scale);
                else minWidth = (int)(200 * scale);
                if (trialMode || premium) periodsToInclude = periodCount;
                else periodsToInclude = 1;
                // show the report grouped by class
                reportContainer.removeAllViews();
                int rowsInPeriod;
                for (int period = 0; period < periodsToInclude; period++) {
                    LinearLayout periodLayout = new LinearLayout(this);
                    periodLayout.setOrientation(LinearLayout.VERTICAL);
                    periodLayout.setGravity(Gravity.CENTER);
                    periodLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode) periodLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    periodLayout.setPadding(0, 0, 0, paddingUnit * 2);
                    periodLayout.setClipToPadding(false);
                    periodLayout.setClipToOutline(true);
                    periodLayout.setElevation(5);
                    rowsInPeriod = 0;
                    for (int student = 0; student < noteRowCount; student++) {
                        if (noteRows[student][2].equals(periodNames[period])) {
                            // add the student by line
                            LinearLayout studentLayout = new LinearLayout(this);
                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                            studentLayout.setGravity(Gravity.CENTER);
                            TextView nameLabel = new TextView(this);
                            nameLabel.setWidth(minWidth);
                            if (darkMode) nameLabel.setTextColor(Color.rgb(220, 220, 220));
                            else nameLabel.setTextColor(Color.rgb(60, 60, 60));
                            nameLabel.setPadding(paddingUnit * 3, paddingUnit, paddingUnit, 0);
                            nameLabel.setTextSize(1, 16);
                            nameLabel.setText(noteRows[student][0] + " " + noteRows[student][1]);

                            TextView valueLabel = new TextView(this);
                            valueLabel.setTextSize(1, 16);
                            if (darkMode) valueLabel.setTextColor(Color.rgb(220, 220, 220));
                            else valueLabel.setTextColor(Color.rgb(60, 60, 60));
                            // Shows the improvement-note count from column 3.
                            valueLabel.setText("" + noteRows[student][3]);

                            studentLayout.addView(nameLabel);
                            studentLayout.addView(valueLabel);
                            if (rowsInPeriod == 0) {
                                TextView periodLabel = new TextView(this);
                                periodLabel.setText(periodNames[period]);
                                periodLabel.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 2, paddingUnit);
                                periodLabel.setTextSize(1, 18);
                                periodLabel.setTextColor(Color.WHITE);
                                if (darkMode) periodLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                                else periodLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                                periodLayout.addView(periodLabel);
                            }
                            periodLayout.addView(studentLayout);
                            rowsInPeriod++;
                        }
                    }
                    if (rowsInPeriod > 0) {
                        TextView sideLabel2 = new TextView(this);
                        sideLabel2.setTextSize(1, 14);
                        sideLabel2.setText(" ");
                        reportContainer.addView(sideLabel2);
                        reportContainer.addView(periodLayout);
                    }
                }
            }
            else {
                int minWidth;
                if (screenDpWidth > 900) minWidth = (int)(300 * scale);
                else if (screenDpWidth > 450) minWidth = (int)(240 * scale);
                else minWidth = (int)(200 * scale);
                if (trialMode || premium) periodsToInclude = periodCount;
                else periodsToInclude = 1;

                // Notes advisor view: rebuilds sectionNames from the note rows, so an advisor
                // export then lists the advisors who have notes rows.
                reportContainer.removeAllViews();
                boolean rowAdded = false;
                sectionCount = 0;
                for (int advisor = 0; advisor < advisorCount; advisor++) {
                    rowAdded = false;
                    for (int student = 0; student < noteRowCount; student++) {
                        if (noteRows[student][5].equals(advisorNames[advisor])) rowAdded = true;
                    }
                    if (rowAdded) {
                        sectionNames[sectionCount] = advisorNames[advisor];
                        sectionCount++;
                        LinearLayout advisorLayout = new LinearLayout(this);
                        advisorLayout.setOrientation(LinearLayout.VERTICAL);
                        advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode) advisorLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                        advisorLayout.setPadding(0, 0, 0, paddingUnit * 2);
                        advisorLayout.setClipToPadding(false);
                        advisorLayout.setClipToOutline(true);
                        advisorLayout.setElevation(5);
                        TextView nameLabel = new TextView(this);
                        nameLabel.setText(advisorNames[advisor]);
                        nameLabel.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 2, paddingUnit);
                        nameLabel.setTextSize(1, 18);
                        nameLabel.setTextColor(Color.WHITE);
                        if (darkMode) nameLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                        else nameLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                        advisorLayout.addView(nameLabel);
                        boolean rowAddedX = false;
                        for (int period = 0; period < periodsToInclude; period++) {
                            rowAddedX = false;
                            for (int student = 0; student < noteRowCount; student++) {
                                if (noteRows[student][5].equals(advisorNames[advisor])) { if (noteRows[student][2].equals(periodNames[period])) rowAddedX = true; }
                            }
                            if (rowAddedX) {
                                TextView periodLabel = new TextView(this);
                                if (darkMode) periodLabel.setTextColor(Color.rgb(220, 220, 220));
                                else periodLabel.setTextColor(Color.rgb(60, 60, 60));
                                periodLabel.setPadding(paddingUnit * 5, paddingUnit * 2, paddingUnit, 0);
                                periodLabel.setTextSize(1, 17);
                                periodLabel.setText(periodNames[period]);
                                advisorLayout.addView(periodLabel);
                                for (int pos = 0; pos < noteRowCount; pos++) {
                                    // add the student by line
                                    if (noteRows[pos][5].equals(advisorNames[advisor])) {
                                        if (noteRows[pos][2].equals(periodNames[period])) {
                                            LinearLayout studentLayout = new LinearLayout(this);
                                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                            studentLayout.setGravity(Gravity.CENTER);
                                            TextView nameLabel2 = new TextView(this);
                                            nameLabel2.setWidth(minWidth);
                                            if (darkMode) nameLabel2.setTextColor(Color.rgb(200, 200, 200));
                                            else nameLabel2.setTextColor(Color.rgb(90, 90, 90));
                                            nameLabel2.setPadding(paddingUnit * 5, paddingUnit, paddingUnit, 0);
                                            nameLabel2.setTextSize(1, 16);
                                            nameLabel2.setText(noteRows[pos][0] + " " + noteRows[pos][1]);

                                            TextView valueLabel2 = new TextView(this);
                                            valueLabel2.setTextSize(1, 16);
                                            if (darkMode) valueLabel2.setTextColor(Color.rgb(200, 200, 200));
                                            else valueLabel2.setTextColor(Color.rgb(90, 90, 90));
                                            valueLabel2.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                                            valueLabel2.setText(noteRows[pos][3]);

                                            studentLayout.addView(nameLabel2);
                                            studentLayout.addView(valueLabel2);
                                            advisorLayout.addView(studentLayout);
                                        }
                                    }
                                }
                            }
                        }
                        TextView sideLabel2 = new TextView(this);
                        sideLabel2.setTextSize(1, 10);
                        sideLabel2.setText(" ");
                        reportContainer.addView(sideLabel2);
                        reportContainer.addView(advisorLayout);
                    }
                }
                // Rows with an empty advisor field get the final NoAdvisor card, recorded as "".
                rowAdded = false;
                for (int student = 0; student < noteRowCount; student++) {
                    if (noteRows[student][5].equals("")) rowAdded = true;
                }
                if (rowAdded) {
                    sectionNames[sectionCount] = "";
                    sectionCount++;
                    LinearLayout advisorLayout = new LinearLayout(this);
                    advisorLayout.setOrientation(LinearLayout.VERTICAL);
                    advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode) advisorLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    advisorLayout.setPadding(0, 0, 0, paddingUnit * 2);
                    advisorLayout.setClipToPadding(false);
                    advisorLayout.setClipToOutline(true);
                    advisorLayout.setElevation(5);
                    TextView nameLabel = new TextView(this);
                    nameLabel.setText(getString(R.string.NoAdvisor));
                    nameLabel.setPadding(paddingUnit * 4, 0, paddingUnit * 2, paddingUnit);
                    nameLabel.setTextSize(1, 18);
                    nameLabel.setTextColor(Color.WHITE);
                    if (darkMode) nameLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    else nameLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                    advisorLayout.addView(nameLabel);
                    for (int period = 0; period < periodsToInclude; period++) {
                        rowAdded = false;
                        for (int student = 0; student < noteRowCount; student++) {
                            if (noteRows[student][5].equals("")) { if (noteRows[student][2].equals(periodNames[period])) rowAdded = true; }
                        }
                        if (rowAdded) {
                            TextView periodLabel = new TextView(this);
                            if (darkMode) periodLabel.setTextColor(Color.rgb(220, 220, 220));
                            else periodLabel.setTextColor(Color.rgb(60, 60, 60));
                            periodLabel.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, 0);
                            periodLabel.setTextSize(1, 17);
                            periodLabel.setText(periodNames[period]);
                            advisorLayout.addView(periodLabel);
                            for (int pos = 0; pos < noteRowCount; pos++) {
                                // add the student by line
                                if (noteRows[pos][5].equals("")) {
                                    if (noteRows[pos][2].equals(periodNames[period])) {
                                        LinearLayout studentLayout = new LinearLayout(this);
                                        studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        studentLayout.setGravity(Gravity.CENTER);
                                        TextView nameLabel2 = new TextView(this);
                                        nameLabel2.setWidth(minWidth);
                                        nameLabel2.setPadding(paddingUnit * 4, paddingUnit, paddingUnit, 0);
                                        nameLabel2.setTextSize(1, 16);
                                        if (darkMode) nameLabel2.setTextColor(Color.rgb(200, 200, 200));
                                        else nameLabel2.setTextColor(Color.rgb(80, 80, 80));
                                        nameLabel2.setText(noteRows[pos][0] + " " + noteRows[pos][1]);

                                        TextView valueLabel2 = new TextView(this);
                                        valueLabel2.setTextSize(1, 16);
                                        if (darkMode) valueLabel2.setTextColor(Color.rgb(200, 200, 220));
                                        else valueLabel2.setTextColor(Color.rgb(80, 80, 80));
                                        valueLabel2.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                                        valueLabel2.setText(noteRows[pos][3]);

                                        studentLayout.addView(nameLabel2);
                                        studentLayout.addView(valueLabel2);
                                        advisorLayout.addView(studentLayout);
                                    }
                                }
                            }
                        }
                    }
                    TextView sideLabel2 = new TextView(this);
                    sideLabel2.setTextSize(1, 12);
                    sideLabel2.setText(" ");
                    reportContainer.addView(sideLabel2);
                    reportContainer.addView(advisorLayout);
                }
            }
        }
        // Appended last on every redraw; the removeAllViews calls above detach it each time, so it
        // can be re-added.
        if (!trialMode && !premium) reportContainer.addView(subscriptionLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_at_risk, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // menu_at_risk must define the PDF and TipsOverlay items, because their icons are tinted
        // unconditionally: white in dark mode, dark grey otherwise.
        MenuItem pdf = menu.findItem(R.id.PDF);
        MenuItem tips = menu.findItem(R.id.TipsOverlay);
        if (darkMode) {
            pdf.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            tips.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            pdf.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            tips.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.PDF) {
            // export as PDF
            StringBuilder htmlBuilder = new StringBuilder();
            if (mode.equals("Attendance")) {
                if (viewType.equals("class")) {
                    // The report title string goes to StudentTextAppender, wrapped in a body tag
                    // with a 60 margin and followed by two line breaks.
                    StudentTextAppender.appendStudentText(this, R.string.AtRiskAttendanceReport, new StringBuilder("<body style='margin:60;'>"), "<BR><BR>", htmlBuilder);
                    // CSS classes for the rounded header cells and the centred watermark used
                    // below.
                    htmlBuilder.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n</head>");
                    // Without trial or premium status, a watermark div with the localized
                    // watermark text is added.
                    if (!premium && !trialMode) {
                        StudentTextAppender.appendStudentText(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
                    }
                    int rowColor;
                    // Walks all 20 slots; rows exist only for periods the loader scanned, so the
                    // rest produce nothing.
                    for (int cls = 0; cls < periodCount; cls++) {
                        rowColor = 0;
                        for (int student = 0; student < attendanceRowCount; student++) {
                            // rowColor is 0 before a period's first row, which triggers the table
                            // start and the header; its parity picks the row shade, and a nonzero
                            // value after the loop closes the table.
                            if (attendanceRows[student][2].equals(periodNames[cls])) {
                                // add the student by line
                                if (rowColor == 0) {
                                    // Period table: a blue title row spanning three columns, then
                                    // a grey header with name, absences and tardies.
                                    htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                    htmlBuilder.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[cls] + "</th>");
                                    htmlBuilder.append("<TR BGCOLOR=\"#919191\">");
                                    StringBuilder nameHeader = new StringBuilder();
                                    AppendThreeUtil.appendAll(nameHeader, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    StringBuilder absencesHeader = StringBuilderFlusher.appendAndReset(nameHeader, getString(R.string.UseName), "</TD>", htmlBuilder);
                                    AppendThreeUtil.appendAll(absencesHeader, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    StringBuilder tardiesHeader = StringBuilderFlusher.appendAndReset(absencesHeader, getString(R.string.Absences), "&nbsp</TD>", htmlBuilder);
                                    AppendThreeUtil.appendAll(tardiesHeader, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    StudentTextAppender.appendStudentText(this, R.string.Tardies, tardiesHeader, "&nbsp</TD></TR>", htmlBuilder);
                                }
                                // The nested helper calls write one table row into htmlBuilder: a
                                // name cell, a centred absence cell and a centred tardy cell, in
                                // alternating shades by rowColor parity.
                                StringBuilder rowBuilder = StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(rowColor % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp").append(attendanceRows[student][0]).append(" "), attendanceRows[student][1],
                                        "&nbsp</TD>", htmlBuilder, "<TD align=\"center\">").append("<FONT SIZE=3>"),
                                        attendanceRows[student][3], "</TD>", htmlBuilder, "<TD align=\"center\">");
                                rowBuilder.append("<FONT SIZE=3>");
                                // The value returned by appendAndSum becomes the new rowColor,
                                // which drives the shading and the table close.
                                rowColor = StringAppendUtil.appendAndSum(rowBuilder, attendanceRows[student][4], "</TD></TR>", htmlBuilder, rowColor, 1);
                            }
                        }
                        if (rowColor > 0) htmlBuilder.append("</TABLE><br>");
                    }
                    htmlBody = htmlBuilder.toString();
                    generatePdf();
                }
                else {
                    StudentTextAppender.appendStudentText(this, R.string.AtRiskAttendanceReport, new StringBuilder("<body style='margin:60;'>"), "<BR><BR>", htmlBuilder);
                    htmlBuilder.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n</head>");
                    if (!premium && !trialMode) {
                        StudentTextAppender.appendStudentText(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
                    }
                    int rowColor;
                    // Uses sectionNames from the last advisor-view redraw; since switching view or
                    // mode always redraws, it matches the rows shown.
                    for (int advisor = 0; advisor < sectionCount; advisor++) {
                        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        // The "" entry becomes the localized NoAdvisor title; any other entry is
                        // used as the title as it is.
                        if (sectionNames[advisor].equals("")) {
                            StudentTextAppender.appendStudentText(this, R.string.NoAdvisor, new StringBuilder().append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), "</th>", htmlBuilder);
                        }
                        else StringBuilderFlusher.appendAndReset(new StringBuilder().append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), sectionNames[advisor], "</th>", htmlBuilder);
                        // The header row holds name and period over grey; absences and tardies
                        // follow, making four columns under the four-column title.
                        htmlBuilder.append(HtmlBuilderUtil.appendParts(htmlBuilder,
                                HtmlBuilderUtil.appendParts(htmlBuilder, "<TR>", "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">")
                                .append("<FONT SIZE=3>").append(getString(R.string.UseName)).append("</TD>")
                                .toString(), "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">")
                                .append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Period)).append("&nbsp</TD>")
                                .toString());
                        StringBuilder absencesHeader = new StringBuilder();
                        absencesHeader.append("<TD ");
                        absencesHeader.append("BGCOLOR=\"#919191\"");
                        AppendThreeUtil.appendAll(absencesHeader, "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                        StringBuilder tardiesHeader = StringBuilderFlusher.appendAndReset(absencesHeader, getString(R.string.Absences), "&nbsp</TD>", htmlBuilder);
                        StringBuilderAppender.appendAll(tardiesHeader, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                        htmlBuilder.append(tardiesHeader.append("&nbsp").append(getString(R.string.Tardies)).append("&nbsp</TD></TR>").toString());
                        rowColor = 0;
                        for (int student = 0; student < attendanceRowCount; student++) {
                            // Filters the sorted rows by section name, so each table lists its
                            // students grouped by period in advisor order.
                            if (sectionNames[advisor].equals(sortedAttendanceRows[student][5])) {
                                // add the student by line
                                StringBuilder rowBuilder = StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(rowColor % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp").append(sortedAttendanceRows[student][0]).append(" "), sortedAttendanceRows[student][1],
                                        "&nbsp</TD>", htmlBuilder, "<TD>").append("<FONT SIZE=3>").append("&nbsp"),
                                        sortedAttendanceRows[student][2], "&nbsp</TD>", htmlBuilder, "<TD align=\"center\">")
                                        .append("<FONT SIZE=3>"), sortedAttendanceRows[student][3], "</TD>", htmlBuilder, "<TD  align=\"center\">");
                                rowBuilder.append("<FONT SIZE=3>");
                                // The returned value becomes rowColor, so the shades alternate
                                // within each table.
                                rowColor = StringAppendUtil.appendAndSum(rowBuilder, sortedAttendanceRows[student][4], "</TD></TR>", htmlBuilder, rowColor, 1);
                            }
                        }
                        // Every section's table is closed, since a section exists only when it has
                        // rows.
                        htmlBuilder.append("</TABLE><br>");
                    }
                    htmlBody = htmlBuilder.toString();
                    generatePdf();
                }
            }
            else if (mode.equals("Grades")) {
                if (viewType.equals("class")) {
                    StudentTextAppender.appendStudentText(this, R.string.AtRiskGradeReport, new StringBuilder("<body style='margin:60;'>"), "<BR><BR>", htmlBuilder);
                    htmlBuilder.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n</head>");
                    if (!premium && !trialMode) {
                        StudentTextAppender.appendStudentText(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
                    }
                    int rowColor;
                    // Grades class view: the same per-period tables, with name, missing count and
                    // grade columns.
                    for (int cls = 0; cls < periodCount; cls++) {
                        rowColor = 0;
                        for (int student = 0; student < gradeRowCount; student++) {
                            if (periodNames[cls].equals(gradeRows[student][2])) {
                                // The shade is chosen before the header so the header block does
                                // not change it.
                                String rowColorString = (rowColor % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"");
                                if (rowColor == 0) {
                                    htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                    StringBuilder nameHeader = StringBuilderUtils.appendAndCopy(new StringBuilder()
                                            .append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">")
                                            .append("<FONT SIZE=3>"), periodNames[cls], "</th>", htmlBuilder, "<TR><TD ");
                                    AppendThreeUtil.appendAll(nameHeader, "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                                    StringBuilder missingHeader = StringBuilderFlusher.appendAndReset(nameHeader, getString(R.string.UseName), "</TD>", htmlBuilder);
                                    StringBuilderAppender.appendAll(missingHeader, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                                    htmlBuilder.append(HtmlBuilderUtil.appendParts(htmlBuilder,
                                            missingHeader.append("&nbsp").append(getString(R.string.AtRiskNumberMissing))
                                            .append("&nbsp</TD>").toString(), "<TD ", "BGCOLOR=\"#919191\"",
                                            "><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp")
                                            .append(getString(R.string.Grade)).append("&nbsp</TD></TR>").toString());
                                }
                                // Writes the name, missing count and grade cells; the grade text
                                // is "N%" or "---".
                                StringBuilder rowBuilder = StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(rowColorString).append("><TD>").append("<FONT SIZE=3>").append("&nbsp").append(gradeRows[student][0]).append(" "), gradeRows[student][1], "&nbsp</TD>", htmlBuilder,
                                        "<TD align=\"center\">").append("<FONT SIZE=3>"), gradeRows[student][3], "</TD>", htmlBuilder,
                                        "<TD align=\"center\">");
                                rowBuilder.append("<FONT SIZE=3>");
                                rowColor = StringAppendUtil.appendAndSum(rowBuilder, gradeRows[student][4], "</TD></TR>", htmlBuilder, rowColor, 1);
                            }
                        }
                        if (rowColor > 0) htmlBuilder.append("</TABLE><br>");
                    }
                    htmlBody = htmlBuilder.toString();
                    generatePdf();
                }
                else {
                    StudentTextAppender.appendStudentText(this, R.string.AtRiskGradeReport, new StringBuilder("<body style='margin:60;'>"), "<BR><BR>", htmlBuilder);
                    htmlBuilder.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n</head>");
                    if (!premium && !trialMode) {
                        StudentTextAppender.appendStudentText(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
                    }
                    int rowColor;
                    // Grades advisor view: per section, a four-column table of name, period,
                    // missing count and grade from the sorted rows.
                    for (int advisor = 0; advisor < sectionCount; advisor++) {
                        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        if (sectionNames[advisor].equals("")) {
                            StudentTextAppender.appendStudentText(this, R.string.NoAdvisor, new StringBuilder().append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), "</th>", htmlBuilder);
                        }
                        else {
                            StringBuilderFlusher.appendAndReset(new StringBuilder().append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), sectionNames[advisor], "</th>", htmlBuilder);
                        }
                        // Name and period header cells, each pushed into htmlBuilder by
                        // StringBuilderFlusher.
                        StringBuilder periodHeader = StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TR><TD ").append("BGCOLOR=\"#919191\"").append("><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), getString(R.string.UseName), "</TD>", htmlBuilder);
                        StringBuilderAppender.appendAll(periodHeader, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                        StringBuilder missingHeader = StringBuilderFlusher.appendAndReset(periodHeader, getString(R.string.Period), "</TD>", htmlBuilder);
                        StringBuilderAppender.appendAll(missingHeader, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                        htmlBuilder.append(HtmlBuilderUtil.appendParts(htmlBuilder,
                                missingHeader.append("&nbsp").append(getString(R.string.AtRiskNumberMissing))
                                .append("&nbsp</TD>").toString(), "<TD ", "BGCOLOR=\"#919191\"",
                                "><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp")
                                .append(getString(R.string.Grade)).append("&nbsp</TD></TR>").toString());
                        rowColor = 0;
                        for (int student = 0; student < gradeRowCount; student++) {
                            // Matches sorted rows to the section by advisor name; the "" section
                            // collects rows with an empty advisor.
                            if (sectionNames[advisor].equals(sortedGradeRows[student][5])) {
                                // add the student by line
                                StringBuilder rowBuilder = StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(rowColor % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp").append(sortedGradeRows[student][0]).append(" "), sortedGradeRows[student][1],
                                        "&nbsp</TD>", htmlBuilder, "<TD>").append("<FONT SIZE=3>").append("&nbsp"),
                                        sortedGradeRows[student][2], "&nbsp</TD>", htmlBuilder, "<TD align=\"center\">")
                                        .append("<FONT SIZE=3>"), sortedGradeRows[student][3], "</TD>", htmlBuilder, "<TD align=\"center\">");
                                rowBuilder.append("<FONT SIZE=3>");
                                rowColor = StringAppendUtil.appendAndSum(rowBuilder, sortedGradeRows[student][4], "</TD></TR>", htmlBuilder, rowColor, 1);
                            }
                        }
                        htmlBuilder.append("</TABLE><br>");
                    }
                    htmlBody = htmlBuilder.toString();
                    generatePdf();
                }
            }
            else {
                if (viewType.equals("class")) {
                    StudentTextAppender.appendStudentText(this, R.string.AtRiskNoteReport, new StringBuilder("<body style='margin:60;'>"), "<BR><BR>", htmlBuilder);
                    htmlBuilder.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n</head>");
                    if (!premium && !trialMode) {
                        StudentTextAppender.appendStudentText(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
                    }
                    int rowColor;
                    // Notes class view: a two-column table per period with name and
                    // improvement-note count.
                    for (int cls = 0; cls < periodCount; cls++) {
                        rowColor = 0;
                        for (int student = 0; student < noteRowCount; student++) {
                            if (noteRows[student][2].equals(periodNames[cls])) {
                                // add the student by line
                                if (rowColor == 0) {
                                    htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                    htmlBuilder.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[cls] + "</th>");
                                    htmlBuilder.append("<TR BGCOLOR=\"#919191\">");
                                    StringBuilder nameHeader = new StringBuilder();
                                    AppendThreeUtil.appendAll(nameHeader, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    StringBuilder notesHeader = StringBuilderFlusher.appendAndReset(nameHeader, getString(R.string.UseName), "</TD>", htmlBuilder);
                                    AppendThreeUtil.appendAll(notesHeader, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    StudentTextAppender.appendStudentText(this, R.string.ImprovementNotes, notesHeader, "&nbsp</TD></TR>", htmlBuilder);
                                }
                                // Name cell, then the centred note count from column 3.
                                StringBuilder rowBuilder = StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(rowColor % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp").append(noteRows[student][0]).append(" "), noteRows[student][1], "&nbsp</TD>",
                                        htmlBuilder, "<TD align=\"center\">");
                                rowBuilder.append("<FONT SIZE=3>");
                                rowColor = StringAppendUtil.appendAndSum(rowBuilder, noteRows[student][3], "</TD></TR>", htmlBuilder, rowColor, 1);
                            }
                        }
                        if (rowColor > 0) htmlBuilder.append("</TABLE><br>");
                    }
                    htmlBody = htmlBuilder.toString();
                    generatePdf();
                }
                else {
                    StudentTextAppender.appendStudentText(this, R.string.AtRiskNoteReport, new StringBuilder("<body style='margin:60;'>"), "<BR><BR>", htmlBuilder);
                    htmlBuilder.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n</head>");
                    if (!premium && !trialMode) {
                        StudentTextAppender.appendStudentText(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
                    }
                    int rowColor;
                    // Notes advisor view: name, period and note count under a title spanning four
                    // columns.
                    for (int advisor = 0; advisor < sectionCount; advisor++) {
                        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        if (sectionNames[advisor].equals("")) {
                            StudentTextAppender.appendStudentText(this, R.string.NoAdvisor, new StringBuilder().append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), "</th>", htmlBuilder);
                        }
                        else {
                            StringBuilderFlusher.appendAndReset(new StringBuilder().append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), sectionNames[advisor], "</th>", htmlBuilder);
                        }
                        htmlBuilder.append(HtmlBuilderUtil.appendParts(htmlBuilder,
                                HtmlBuilderUtil.appendParts(htmlBuilder, "<TR>", "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">")
                                .append("<FONT SIZE=3>").append(getString(R.string.UseName))
                                .append("</TD>").toString(), "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">")
                                .append("<FONT SIZE=3>").append("&nbsp")
                                .append(getString(R.string.Period)).append("&nbsp</TD>")
                                .toString());
                        // The third header cell carries the localized ImprovementNotes text and
                        // closes the header row.
                        StringBuilder periodBuilder = new StringBuilder();
                        periodBuilder.append("<TD ");
                        periodBuilder.append("BGCOLOR=\"#919191\"");
                        AppendThreeUtil.appendAll(periodBuilder, "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                        StudentTextAppender.appendStudentText(this, R.string.ImprovementNotes, periodBuilder, "&nbsp</TD></TR>", htmlBuilder);
                        rowColor = 0;
                        for (int student = 0; student < noteRowCount; student++) {
                            // Sorted note rows filtered by section name, in advisor-then-period
                            // order.
                            if (sectionNames[advisor].equals(sortedNoteRows[student][5])) {
                                // add the student by line
                                StringBuilder rowBuilder = StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(rowColor % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp").append(sortedNoteRows[student][0]).append(" "), sortedNoteRows[student][1], "&nbsp</TD>",
                                        htmlBuilder, "<TD>").append("<FONT SIZE=3>").append("&nbsp"), sortedNoteRows[student][2], "&nbsp</TD>",
                                        htmlBuilder, "<TD  align=\"center\">");
                                rowBuilder.append("<FONT SIZE=3>");
                                rowColor = StringAppendUtil.appendAndSum(rowBuilder, sortedNoteRows[student][3], "</TD></TR>", htmlBuilder, rowColor, 1);
                            }
                        }
                        htmlBuilder.append("</TABLE><br>");
                    }
                    htmlBody = htmlBuilder.toString();
                    generatePdf();
                }
            }
        }
        else if (id == R.id.TipsOverlay) {
            // First press adds a full-size overlay over the content; tapping it is handled by
            // HideBannerClickListener. A second press hides it and clears the flag, and a later
            // press adds a fresh overlay while the hidden one stays in the view tree.
            if (!tipsShown) {
                tipsShown = true;
                TextView tipsLabel;
                Button tutorialButton;
                LinearLayout.LayoutParams tipsOverlayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tipsOverlayLayout = new LinearLayout(this);
                tipsOverlayLayout.setOrientation(LinearLayout.VERTICAL);
                tipsOverlayLayout.setBackgroundColor(getColor(R.color.TipScreenColor));
                tipsOverlayLayout.setOnClickListener(new HideBannerClickListener(this));
                tipsLabel = new TextView(this);
                tipsLabel.setText(getString(R.string.AtRiskTips));
                tipsLabel.setTextColor(Color.WHITE);
                // Tip text is 16 sp on phones and 18 sp on other devices.
                if (deviceType.equals("phone")) tipsLabel.setTextSize(1, 16);
                else tipsLabel.setTextSize(1, 18);
                // Below 900 dp the overlay gets 10 dp side padding; wider screens get a fifth of
                // the width on each side.
                if (screenDpWidth < 900) tipsOverlayLayout.setPadding(paddingUnit * 2, paddingUnit * 12, paddingUnit * 2, paddingUnit);
                else tipsOverlayLayout.setPadding(screenWidth / 5, paddingUnit * 12, screenWidth / 5, paddingUnit);
                tutorialButton = new Button(this);
                tutorialButton.setText(getString(R.string.YouTubeTutorial));
                // The tutorial button's click goes to TutorialClickListener, built with this
                // activity.
                tutorialButton.setOnClickListener(new TutorialClickListener(this));
                tipsOverlayLayout.addView(tipsLabel);
                tipsOverlayLayout.addView(tutorialButton);
                this.addContentView(tipsOverlayLayout, tipsOverlayParams);
            }
            else {
                tipsOverlayLayout.setVisibility(View.GONE);
                tipsShown = false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders htmlBody in an off-screen WebView, shrinks tall content to fit one 1000 x 1400 px
     * page, exports it through PdfExporter and opens the file in a PDF viewer. htmlBody must be
     * set before this call; the file name comes from mode and viewType.
     */
    public void generatePdf() {
        final String outputName;
        if (mode.equals("Attendance")) {
            if (viewType.equals("class")) outputName = "AtRiskAttendanceReportByClass.pdf";
            else outputName = "AtRiskAttendanceReportByAdvisor.pdf";
        }
        else if (mode.equals("Grades")) {
            if (viewType.equals("class")) outputName = "AtRiskGradeReportByClass.pdf";
            else outputName = "AtRiskGradeReportByAdvisor.pdf";
        }
        else {
            if (viewType.equals("class")) outputName = "AtRiskNoteReportByClass.pdf";
            else outputName = "AtRiskNoteReportByAdvisor.pdf";
        }
        // The file sits under the app's external files directory in "/PDF/AtRisk/"; any old file
        // with the same name is deleted first, so the new export replaces it.
        final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/AtRisk/" + outputName);
        if (pdfFile.exists()) pdfFile.delete();
        final WebView webView = new WebView(this);
        // The WebView is never attached to the window; this layout call gives it the 1000 x 1400
        // px page size that the scaling below works against.
        webView.layout(0, 0, 1000, 1400);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Loads the HTML as UTF-8 text against a fixed base URL.
        webView.loadDataWithBaseURL("http://www.app.example", htmlBody, "text/html", "utf-8", null);
        // Called after each new picture is drawn; the export waits for a full load and a content
        // height above 0.
        webView.setPictureListener(new WebView.PictureListener() {
            // Makes sure the shrink step runs at most once for this export.
            public boolean scaled = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100) {
                    if (view.getContentHeight() <= 0) return;
                    // shrink tall reports so they fit the page, then export once redrawn
                    if (view.getContentHeight() > 1400 && !scaled) {
                        scaled =true;
                        double newValue = (140000 / (double)view.getContentHeight());
                        view.setInitialScale((int)newValue - 1);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                    } else {
                        // The listener is removed before exporting so later redraws cannot start a
                        // second export.
                        view.setPictureListener(null);
                        PdfExporter.export(AtRiskStudents.this, webView, getExternalFilesDir(null),
                                "/PDF/AtRisk/" + outputName, false, new PdfExporter.PdfExportCallback() {
                                    @Override public void onSuccess(String filename) {
                                        // The provider authority is the package name plus
                                        // ".provider", and pdfFile is the same path handed to the
                                        // exporter.
                                        Uri uri = FileProvider.getUriForFile(AtRiskStudents.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                                        docsAppInstalled = false;
                                        // Checks whether one specific viewer package is installed;
                                        // if it is, the intent is pinned to it, otherwise the
                                        // system picks any PDF handler.
                                        try {
                                            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                            docsAppInstalled = true;
                                        }
                                        catch (PackageManager.NameNotFoundException e) { }

                                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                        pdfIntent.setDataAndType(uri, "application/pdf");
                                        if (docsAppInstalled) pdfIntent.setPackage("com.google.android.apps.docs");
                                        // Grants the receiving app read access to the provider
                                        // URI.
                                        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(pdfIntent);
                                    }
                                    // A failed export ends here with nothing shown.
                                    @Override public void onFailure() {
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Draws the grade report by class: one card per period with rows, in raw row order, each line
     * showing the name and "missing count, grade". The periods drawn match those the loader
     * scanned.
     */
    public void populateGradesByClass() {
        int minWidth;
        // Name column: 300 dp above 900 dp, 240 dp above 450 dp, otherwise 200 dp.
        if (screenDpWidth > 900) minWidth = (int)(300 * scale);
        else if (screenDpWidth > 450) minWidth = (int)(240 * scale);
        else minWidth = (int)(200 * scale);
        int periodsToInclude;
        if (trialMode || premium) periodsToInclude = periodCount;
        else periodsToInclude = 1;
        // show the report grouped by class
        reportContainer.removeAllViews();
        int rowsInPeriod;
        for (int period = 0; period < periodsToInclude; period++) {
            LinearLayout periodLayout = new LinearLayout(this);
            periodLayout.setOrientation(LinearLayout.VERTICAL);
            periodLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) periodLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            periodLayout.setPadding(0, 0, 0, paddingUnit * 2);
            periodLayout.setClipToPadding(false);
            periodLayout.setClipToOutline(true);
            periodLayout.setElevation(5);
            rowsInPeriod = 0;
            for (int student = 0; student < gradeRowCount; student++) {
                if (gradeRows[student][2].equals(periodNames[period])) {
                    // add the student by line
                    LinearLayout studentLayout = new LinearLayout(this);
                    studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    studentLayout.setGravity(Gravity.CENTER);
                    TextView nameLabel = new TextView(this);
                    nameLabel.setWidth(minWidth);
                    nameLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                    nameLabel.setTextSize(1, 16);
                    if (darkMode) nameLabel.setTextColor(Color.rgb(220, 220, 220));
                    else nameLabel.setTextColor(Color.rgb(60, 60, 60));
                    nameLabel.setText(gradeRows[student][0] + " " + gradeRows[student][1]);

                    TextView valueLabel = new TextView(this);
                    valueLabel.setTextSize(1, 16);
                    if (darkMode) valueLabel.setTextColor(Color.rgb(220, 220, 220));
                    else valueLabel.setTextColor(Color.rgb(60, 60, 60));
                    // The value reads as "3, 65%", or "3, ---" when no grade could be computed.
                    valueLabel.setText(gradeRows[student][3] + ", " + gradeRows[student][4]);

                    studentLayout.addView(nameLabel);
                    studentLayout.addView(valueLabel);
                    // The period header is added before the first row, so empty periods stay
                    // hidden.
                    if (rowsInPeriod == 0) {
                        TextView periodLabel = new TextView(this);
                        periodLabel.setText(periodNames[period]);
                        periodLabel.setPadding(paddingUnit * 5, 0, 0, paddingUnit);
                        periodLabel.setTextSize(1, 18);
                        periodLabel.setTextColor(Color.WHITE);
                        if (darkMode) periodLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                        else periodLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                        periodLayout.addView(periodLabel);
                    }
                    periodLayout.addView(studentLayout);
                    rowsInPeriod++;
                }
            }
            // A 12 sp blank spacer goes before each attached card.
            if (rowsInPeriod > 0) {
                TextView sideLabel2 = new TextView(this);
                sideLabel2.setTextSize(1, 12);
                sideLabel2.setText(" ");
                reportContainer.addView(sideLabel2);
                reportContainer.addView(periodLayout);
            }
        }
    }

    /**
     * Draws the grade report by advisor and rebuilds sectionNames and sectionCount for the export:
     * one card per advisor with rows in advisorNames order, then a NoAdvisor card for rows with an
     * empty advisor. Within each card, periods with rows appear in order, each followed by its
     * students.
     */
    public void populateGradesByAdvisor() {
        int minWidth;
        if (screenDpWidth > 900) minWidth = (int)(300 * scale);
        else if (screenDpWidth > 450) minWidth = (int)(240 * scale);
        else minWidth = (int)(200 * scale);
        int periodsToInclude;
        if (trialMode || premium) periodsToInclude = periodCount;
        else periodsToInclude = 1;

        reportContainer.removeAllViews();
        boolean rowAdded = false;
        // Restarting at 0 drops the sections recorded by the previous advisor-view redraw.
        sectionCount = 0;
        for (int advisor = 0; advisor < advisorCount; advisor++) {
            rowAdded = false;
            for (int student = 0; student < gradeRowCount; student++) {
                if (gradeRows[student][5].equals(advisorNames[advisor])) rowAdded = true;
            }
            if (rowAdded) {
                sectionNames[sectionCount] = advisorNames[advisor];
                sectionCount++;
                LinearLayout advisorLayout = new LinearLayout(this);
                advisorLayout.setOrientation(LinearLayout.VERTICAL);
                advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                if (darkMode) advisorLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                advisorLayout.setPadding(0, 0, 0, paddingUnit * 2);
                advisorLayout.setClipToPadding(false);
                advisorLayout.setClipToOutline(true);
                advisorLayout.setElevation(5);
                TextView nameLabel = new TextView(this);
                nameLabel.setText(advisorNames[advisor]);
                nameLabel.setPadding(paddingUnit * 4, 0, 0, paddingUnit);
                nameLabel.setTextSize(1, 18);
                nameLabel.setTextColor(Color.WHITE);
                if (darkMode) nameLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                else nameLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
                advisorLayout.addView(nameLabel);
                // rowAdded is reused here as the per-period flag, after the advisor-level check
                // has already passed.
                for (int period = 0; period < periodsToInclude; period++) {
                    rowAdded = false;
                    for (int student = 0; student < gradeRowCount; student++) {
                        if (gradeRows[student][5].equals(advisorNames[advisor])) { if (gradeRows[student][2].equals(periodNames[period])) rowAdded = true; }
                    }
                    if (rowAdded) {
                        TextView periodLabel = new TextView(this);
                        periodLabel.setPadding(paddingUnit * 5, paddingUnit * 2, paddingUnit, 0);
                        periodLabel.setTextSize(1, 16);
                        if (darkMode) periodLabel.setTextColor(Color.rgb(220, 220, 220));
                        else periodLabel.setTextColor(Color.rgb(60, 60, 60));
                        periodLabel.setText(periodNames[period]);
                        advisorLayout.addView(periodLabel);
                        for (int student = 0; student < gradeRowCount; student++) {
                            if (gradeRows[student][5].equals(advisorNames[advisor])) {
                                if (gradeRows[student][2].equals(periodNames[period])) {
                                    // add the student by line
                                    LinearLayout studentLayout = new LinearLayout(this);
                                    studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    studentLayout.setGravity(Gravity.CENTER);
                                    TextView nameLabel2 = new TextView(this);
                                    nameLabel2.setWidth(minWidth);
                                    nameLabel2.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, 0);
                                    nameLabel2.setTextSize(1, 16);
                                    if (darkMode) nameLabel2.setTextColor(Color.rgb(200, 200, 200));
                                    else nameLabel2.setTextColor(Color.rgb(80, 80, 80));
                                    nameLabel2.setText(gradeRows[student][0] + " " + gradeRows[student][1]);

                                    TextView valueLabel2 = new TextView(this);
                                    valueLabel2.setTextSize(1, 16);
                                    valueLabel2.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, 0);
                                    if (darkMode) valueLabel2.setTextColor(Color.rgb(200, 200, 200));
                                    else valueLabel2.setTextColor(Color.rgb(80, 80, 80));
                                    valueLabel2.setText(gradeRows[student][3] + ", " + gradeRows[student][4]);

                                    studentLayout.addView(nameLabel2);
                                    studentLayout.addView(valueLabel2);
                                    advisorLayout.addView(studentLayout);
                                }
                            }
                        }
                    }
                }
                TextView sideLabel2 = new TextView(this);
                sideLabel2.setTextSize(1, 12);
                sideLabel2.setText(" ");
                reportContainer.addView(sideLabel2);
                reportContainer.addView(advisorLayout);
            }
        }
        // The check is repeated for rows whose advisor field is empty, and they get their own
        // final card.
        rowAdded = false;
        for (int student = 0; student < gradeRowCount; student++) {
            if (gradeRows[student][5].equals("")) rowAdded = true;
        }
        if (rowAdded) {
            // The "" entry tells the export to title this table with the NoAdvisor text.
            sectionNames[sectionCount] = "";
            sectionCount++;
            LinearLayout advisorLayout = new LinearLayout(this);
            advisorLayout.setOrientation(LinearLayout.VERTICAL);
            advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) advisorLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            advisorLayout.setPadding(0, 0, 0, paddingUnit * 2);
            advisorLayout.setClipToPadding(false);
            advisorLayout.setClipToOutline(true);
            advisorLayout.setElevation(5);
            TextView nameLabel = new TextView(this);
            nameLabel.setText(getString(R.string.NoAdvisor));
            nameLabel.setPadding(paddingUnit * 2, 0, 0, paddingUnit);
            nameLabel.setTextSize(1, 18);
            nameLabel.setTextColor(Color.WHITE);
            if (darkMode) nameLabel.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            else nameLabel.setBackgroundColor(getColor(R.color.ToolBarColor));
            advisorLayout.addView(nameLabel);
            for (int period = 0; period < periodsToInclude; period++) {
                rowAdded = false;
                for (int student = 0; student < gradeRowCount; student++) {
                    if (gradeRows[student][5].equals("")) { if (gradeRows[student][2].equals(periodNames[period])) rowAdded = true; }
                }
                if (rowAdded) {
                    TextView periodLabel = new TextView(this);
                    periodLabel.setPadding(paddingUnit * 5, paddingUnit * 2, paddingUnit, 0);
                    periodLabel.setTextSize(1, 16);
                    if (darkMode) periodLabel.setTextColor(Color.rgb(220, 220, 220));
                    else periodLabel.setTextColor(Color.rgb(60, 60, 60));
                    periodLabel.setText(periodNames[period]);
                    advisorLayout.addView(periodLabel);
                    for (int student = 0; student < gradeRowCount; student++) {
                        if (gradeRows[student][5].equals("")) {
                            if (gradeRows[student][2].equals(periodNames[period])) {
                                // add the student by line
                                LinearLayout studentLayout = new LinearLayout(this);
                                studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                studentLayout.setGravity(Gravity.CENTER);
                                TextView nameLabel2 = new TextView(this);
                                nameLabel2.setWidth(minWidth);
                                nameLabel2.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, 0);
                                nameLabel2.setTextSize(1, 16);
                                if (darkMode) nameLabel2.setTextColor(Color.rgb(200, 200, 200));
                                else nameLabel2.setTextColor(Color.rgb(80, 80, 80));
                                nameLabel2.setText(gradeRows[student][0] + " " + gradeRows[student][1]);

                                TextView valueLabel2 = new TextView(this);
                                valueLabel2.setTextSize(1, 16);
                                if (darkMode) valueLabel2.setTextColor(Color.rgb(200, 200, 200));
                                else valueLabel2.setTextColor(Color.rgb(80, 80, 80));
                                valueLabel2.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                                valueLabel2.setText(gradeRows[student][3] + ", " + gradeRows[student][4]);

                                studentLayout.addView(nameLabel2);
                                studentLayout.addView(valueLabel2);
                                advisorLayout.addView(studentLayout);
                            }
                        }
                    }
                }
            }
            TextView sideLabel2 = new TextView(this);
            sideLabel2.setTextSize(1, 12);
            sideLabel2.setText(" ");
            reportContainer.addView(sideLabel2);
            reportContainer.addView(advisorLayout);
        }
    }

    /**
     * Offers six choices for one criterion and applies the pick: count types show 1 to 6, where
     * item id s means s + 1; any other type shows 75% down to 50%, where item id s picks
     * chartMinimums[s]. Each pick updates the field and its label, then calls saveCriteria.
     */
    public void showCountPopup(View v, final String type) {
        PopupMenu popupMenu;
        String[] chartValues;
        // The four count types listed here get the 1-to-6 list; every other type string is treated
        // as the percent picker.
        if (type.equals("AttendanceMissingInt") || type.equals("AttendanceTardyEquivalent") || type.equals("AssignmentMissingInt") || type.equals("ImprovementNoteInt")) chartValues = new String[]{"1", "2", "3", "4", "5", "6"};
        else chartValues = new String[]{"75%", "70%", "65%", "60%", "55%", "50%"};
        // Read only for the percent type: picking "65%" has item id 2, which gives 65.
        int chartMinimums[] = {75, 70, 65, 60, 55, 50};
        final int[] values = chartMinimums;
        popupMenu = new PopupMenu(this, v);
        for (int s = 0; s < chartValues.length; s++) {
            // The item id is the list position, which is what the click handler converts back.
            popupMenu.getMenu().add(0, s, 0, chartValues[s]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (type.equals("AttendanceMissingInt")) {
                    absencesMin = item.getItemId() + 1;
                    TextAppender.appendAndSetText(new StringBuilder(), absencesMin, "", absencesValue);
                }
                else if (type.equals("AttendanceTardyEquivalent")) {
                    tardyEquivalent = item.getItemId() + 1;
                    TextAppender.appendAndSetText(new StringBuilder(), tardyEquivalent, "", tardyEquivalentValue);
                }
                else if (type.equals("AssignmentMissingInt")) {
                    missingAssignmentsMin = item.getItemId() + 1;
                    TextAppender.appendAndSetText(new StringBuilder(), missingAssignmentsMin, "", missingAssignmentsValue);
                }
                else if (type.equals("ImprovementNoteInt")) {
                    improvementNotesMin = item.getItemId() + 1;
                    TextAppender.appendAndSetText(new StringBuilder(), improvementNotesMin, "", improvementNotesValue);
                }
                else {
                    gradePercentMax = values[item.getItemId()];
                    // Shown with a "%" suffix, like the initial label set in onCreate.
                    TextAppender.appendAndSetText(new StringBuilder(), gradePercentMax, "%", gradePercentValueView);
                }
                // Persists the current mode's criteria, reloads its rows and redraws.
                saveCriteria();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Builds a picker for a symbol slot or a grade mark. The attendance slots list the non-empty
     * labels, leave out the other slot's current pick, and keep an indexes array that maps menu
     * position to symbol index. The grade-mark slots list text labels and map the chosen label
     * back to a setting. Each pick calls saveCriteria.
     */
    public void showSymbolPopup(View v, final String type) {
        PopupMenu popupMenu;
        String[] chartValues;
        int[] indexes;
        int count = 0;
        int position = 1;
        // First absent slot: every non-empty label except the second slot's pick. With 12 labels
        // and absentSymbolIndex2 at 3, there are 11 items with ids 0 to 10 and index 3 skipped.
        if (type.equals("attendanceAbsent1")) {
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) count++;
            }
            // Valid because buildAttendanceCriteria resets a second index whose label is empty to
            // -1, so a set second index always points at a non-empty label.
            if (absentSymbolIndex2 != -1) count--; // Don't repeat symbols
            chartValues = new String[count];
            indexes = new int[count];
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) {
                    if (absentSymbolIndex2 != s) {
                        chartValues[position - 1] = symbols[s];
                        indexes[position - 1] = s;
                        position++;
                    }
                }
            }
        }
        else if (type.equals("attendanceAbsent2")) {
            // Second absent slot: None at position 0 mapping to -1, then every non-empty label
            // except the first slot's pick. The sizes match because the first pick is one of the
            // non-empty labels and its place goes to None.
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) count++;
            }
            chartValues = new String[count];
            indexes = new int[count];
            chartValues[0] = getString(R.string.None);
            indexes[0] = -1;
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) {
                    if (s != absentSymbolIndex1) {
                        chartValues[position] = symbols[s];
                        indexes[position] = s;
                        position++;
                    }
                }
            }
        }
        else if (type.equals("attendanceTardy1")) {
            // First tardy slot: the same as the first absent slot, but the count drops only when
            // the second tardy label is really non-empty.
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) count++;
            }
            if (tardySymbolIndex2 != -1 && !symbols[tardySymbolIndex2].equals("")) count--; // Don't repeat symbols
            chartValues = new String[count];
            indexes = new int[count];
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) {
                    if (s != tardySymbolIndex2) {
                        chartValues[position - 1] = symbols[s];
                        indexes[position - 1] = s;
                        position++;
                    }
                }
            }
        }
        else if (type.equals("attendanceTardy2")) {
            // Second tardy slot: None first, mapping to -1, then the non-empty labels other than
            // the first tardy pick.
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) count++;
            }
            chartValues = new String[count];
            indexes = new int[count];
            chartValues[0] = getString(R.string.None);
            indexes[0] = -1;
            for (int s = 0; s < 12; s++) {
                if (!symbols[s].equals("")) {
                    if (s != tardySymbolIndex1) {
                        chartValues[position] = symbols[s];
                        indexes[position] = s;
                        position++;
                    }
                }
            }
        }
        else if (type.equals("missing1")) {
            if (gradeAbsentSetting.equals("None")) { // show all options
                chartValues = new String[4];
                indexes = new int[]{0};
                chartValues[0] = getString(R.string.None);
                chartValues[1] = getString(R.string.MissingValue);
                chartValues[2] = getString(R.string.AbsentValue);
                chartValues[3] = getString(R.string.NoGradeText);
            }
            else { // show the other two
                chartValues = new String[2];
                indexes = new int[]{0};
                if (gradeAbsentSetting.equals("MISSING")) {
                    chartValues[0] = getString(R.string.AbsentValue);
                    chartValues[1] = getString(R.string.NoGradeText);
                }
                else if (gradeAbsentSetting.equals("ABSENT")) {
                    chartValues[0] = getString(R.string.MissingValue);
                    chartValues[1] = getString(R.string.NoGradeText);
                }
                else {
                    chartValues[0] = getString(R.string.MissingValue);
                    chartValues[1] = getString(R.string.AbsentValue);
                }
            }
        }
        else { // absent
            // Absent-mark picker: None plus the two marks other than the current missing mark.
            chartValues = new String[3];
            indexes = new int[]{0};
            if (gradeMissingSetting.equals("MISSING")) {
                chartValues[0] = getString(R.string.None);
                chartValues[1] = getString(R.string.AbsentValue);
                chartValues[2] = getString(R.string.NoGradeText);
            }
            else if (gradeMissingSetting.equals("ABSENT")) {
                chartValues[0] = getString(R.string.None);
                chartValues[1] = getString(R.string.MissingValue);
                chartValues[2] = getString(R.string.NoGradeText);
            }
            else {
                chartValues[0] = getString(R.string.None);
                chartValues[1] = getString(R.string.MissingValue);
                chartValues[2] = getString(R.string.AbsentValue);
            }
        }
        // Item ids are list positions, so the handler can index both arrays with them.
        popupMenu = new PopupMenu(this, v);
        for (int s = 0; s < chartValues.length; s++) {
            popupMenu.getMenu().add(0, s, 0, chartValues[s]);
        }
        // Final copies so the anonymous listener can read the arrays built above.
        final int[] indexesToUse = indexes;
        final String[] valuesToUse = chartValues;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (type.equals("attendanceAbsent1")) {
                    // The symbol slots map the position through indexes; the second slots accept
                    // -1 and show None.
                    absentSymbolIndex1 = indexesToUse[i];
                    absentSymbol1View.setText(symbols[absentSymbolIndex1]);
                }
                else if (type.equals("attendanceAbsent2")) {
                    absentSymbolIndex2 = indexesToUse[i];
                    if (absentSymbolIndex2 == -1) absentSymbol2View.setText(getString(R.string.None));
                    else absentSymbol2View.setText(symbols[absentSymbolIndex2]);
                }
                else if (type.equals("attendanceTardy1")) {
                    tardySymbolIndex1 = indexesToUse[i];
                    tardySymbol1View.setText(symbols[tardySymbolIndex1]);
                }
                else if (type.equals("attendanceTardy2")) {
                    tardySymbolIndex2 = indexesToUse[i];
                    if (tardySymbolIndex2 == -1) tardySymbol2View.setText(getString(R.string.None));
                    else tardySymbol2View.setText(symbols[tardySymbolIndex2]);
                }
                else if (type.equals("missing1")) {
                    // Grade marks map by label text: Missing to "MISSING", Absent to "ABSENT",
                    // None to "None" and the no-grade text to "", which makes empty grade cells
                    // count as missing.
                    if (valuesToUse[i].equals(getString(R.string.MissingValue))) {
                        gradeMissingSetting = "MISSING";
                        missingSymbolView.setText(getString(R.string.MissingValue));
                    }
                    if (valuesToUse[i].equals(getString(R.string.None))) {
                        gradeMissingSetting = "None";
                        missingSymbolView.setText(getString(R.string.None));
                    }
                    if (valuesToUse[i].equals(getString(R.string.AbsentValue))) {
                        gradeMissingSetting = "ABSENT";
                        missingSymbolView.setText(getString(R.string.AbsentValue));
                    }
                    if (valuesToUse[i].equals(getString(R.string.NoGradeText))) {
                        gradeMissingSetting = "";
                        missingSymbolView.setText(getString(R.string.NoGradeText));
                    }
                }
                else { // absent
                    // The same label-to-setting mapping for the absent mark; "None" switches off
                    // its count in loadGradeRows.
                    if (valuesToUse[i].equals(getString(R.string.MissingValue))) {
                        gradeAbsentSetting = "MISSING";
                        gradeAbsentValueView.setText(getString(R.string.MissingValue));
                    }
                    if (valuesToUse[i].equals(getString(R.string.None))) {
                        gradeAbsentSetting = "None";
                        gradeAbsentValueView.setText(getString(R.string.None));
                    }
                    if (valuesToUse[i].equals(getString(R.string.AbsentValue))) {
                        gradeAbsentSetting = "ABSENT";
                        gradeAbsentValueView.setText(getString(R.string.AbsentValue));
                    }
                    if (valuesToUse[i].equals(getString(R.string.NoGradeText))) {
                        gradeAbsentSetting = "";
                        gradeAbsentValueView.setText(getString(R.string.NoGradeText));
                    }
                }
                // Stores the current mode's criteria, reloads its rows and redraws, so the labels
                // and report agree with the new choice.
                saveCriteria();
                return true;
            }
        });
        popupMenu.show();
    }
}
