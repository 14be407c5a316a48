/*
 * Lets a teacher pick a term, class, report type, name style and date range, then turns the class
 * data stored in the "UserDB" shared preferences into HTML and exports it as a PDF. onCreate reads
 * intent extras and settings and builds the option screen in code. The popups opened by
 * showTermList, showClassList, showReportList, showNameOptions and selectRangePopup update shared
 * fields such as currentTerm, classIndex, gradingPeriod, reportType, nameType, filterType,
 * startDate and endDate. The "View PDF" click calls the load methods and then one builder per
 * report. loadStudents must run first, because the other loaders build their preference keys from
 * the names it fills. Each builder writes HTML into an off-screen WebView, and a picture listener
 * or client class shrinks tall pages once and then hands the view to the PDF export.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.io.BaseEncoding;

import app.listeners.GradeCalculator;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import app.listeners.StringBuilderFlusher;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;
import androidx.core.content.FileProvider;
import app.listeners.AppendThreeUtil;
import app.listeners.BuildStringUtil;
import app.listeners.ExternalDirAppender;
import app.listeners.ReportPathBuilder;
import app.listeners.ReportTextAppender;
import app.listeners.SeatingChartRenderer;
import app.listeners.StringBuilderUtils;
import app.listeners.StringReplaceUtil;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ScrollView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import app.listeners.HtmlBuilderUtil;
import android.content.DialogInterface;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import app.listeners.DialogBuilderUtil;
import app.listeners.DateRangeListener2;
import app.listeners.EndDateClickListener;
import app.listeners.PDFReportsDismissListener;
import app.listeners.PreferenceListHelper;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceSplitter2;
import app.listeners.PreferenceKeyHelper;
import app.listeners.StartDateClickListener;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    /** Receives the date chosen in the date picker dialog. */
    public interface DateSetListener {
        /**
         * Receives the picked year, month and day. showDatePicker's implementation turns them into
         * rangeStart for the start date, or rangeEnd for any other selection.
         */
        void accept(int year, int month, int day);
    }

    /**
     * Base spacing in pixels, equal to five density-independent pixels. onCreate sets it, so
     * density 3.0 gives 15 px, and most padding in the screen and the date dialog is a multiple of
     * it.
     */
    public int paddingUnit;
    public TextView nameTypeView;
    public TextView reportButton;
    public TextView classButton;
    public TextView termButton;
    public TextView startDateView;
    public TextView endDateView;
    public Calendar calendar;
    /**
     * Decides which bound a date pick fills. showDatePicker writes rangeStart when this equals
     * "startDate" and rangeEnd for any other value.
     */
    public String dateSelection;
    public TextView dateRangeView;
    public TextView classNameText;
    public float density;
    public String deviceType;
    public boolean darkMode = false;

    public String nameType;
    public int reportIndex;
    /**
     * Working bounds of the date range dialog, in milliseconds. selectRangePopup sets both to 0
     * when the current filter is "all", or copies startDate and endDate into them otherwise.
     * showDatePicker then overwrites whichever bound was picked.
     */
    public long rangeStart, rangeEnd;
    public boolean isPaid, isTrial;
    /**
     * Set from the second field of the "gradeScale" preference. When true, calculateGrades puts
     * the letter grade in front of the percentage.
     */
    public boolean gradeScaleEnabled;
    /**
     * Holds the "standardEnabled" preference of the grading period. When true, calculateGrades
     * skips the per-student fraction, and createGradesPdf leaves out the points system and
     * category columns.
     */
    public boolean hideDetails;
    public boolean hasGoogleDocs;
    /**
     * dateCount is the number of stored attendance dates, currentTerm indexes termNames and
     * currentYear is the year part of every preference key.
     */
    public int dateCount, currentTerm, currentYear;
    /**
     * Capacities of the per-student, per-note and per-period arrays below. Counts read from
     * preferences must stay under these, because nothing here grows the arrays except pageHtml.
     */
    public int maxStudents = 200;
    public int capacity = 200;
    public int maxAssignments = 200;
    public int maxCategories = 100;
    public int periodCount = 20;
    public int studentCount;
    public int selectedPeriod;
    /**
     * Set by loadNotes to the earliest note time found, starting from the current time when no
     * note is older.
     */
    public long earliestNoteTime;
    /**
     * Number of columns left over after the full pages of a paged report, for example 7 when 57
     * attendance columns are split into pages of 25.
     */
    public int remainderRows;
    public int pageCount;
    /**
     * Preference key part that combines year, term and class as year*10000 + term*100 + class, so
     * year 3, term 2, class 5 gives 30205. It must be rebuilt whenever one of the three changes,
     * as onCreate, the term and class popups and onRestoreInstanceState do.
     */
    public int gradingPeriod;
    /**
     * Decimal separator used by formatNumber and calculateGrades. A value of "." selects
     * point-decimal formatting, and anything else selects comma-decimal formatting.
     */
    public String decimalSeparator;
    /**
     * Display names of each period, and the same names with file-unsafe characters replaced, both
     * filled by loadPeriodNames.
     */
    public String[] classNames = new String[periodCount];
    public String[] classFileNames = new String[periodCount];
    public String[] firstNames = new String[maxAssignments], lastNames = new String[maxAssignments];
    public String[] studentIds = new String[maxAssignments], birthdays = new String[maxAssignments];
    public long[] attendanceDates = new long[200];
    /**
     * Raw attendance code per student (first index) and attendance date (second index), filled by
     * loadAttendance from the per-student attendance string.
     */
    public String[][] attendanceCodes = new String[200][200];
    /**
     * Description text for each code in attendanceCodes, looked up through attendanceCodeKeys. It
     * is empty where no code was stored, and buildAttendancePage prints it in the cells.
     */
    public String[][] attendanceNotes = new String[maxStudents][capacity];
    /**
     * Per student, the number of days with each of the 12 attendance codes in the chosen range,
     * and that number as a whole percentage of all days in range. computeAttendanceStats fills
     * both.
     */
    public int[][] attendanceCounts = new int[maxStudents][12];
    public int[][] statusPercents = new int[maxStudents][12];
    public String[] assignmentNames = new String[maxAssignments];
    public long[] assignmentDates = new long[maxAssignments];
    public String[] assignmentCategories = new String[maxAssignments];
    public String[] assignmentDateLabels = new String[maxAssignments];
    public int[] assignmentPoints = new int[maxAssignments];
    /**
     * Raw score string per student and assignment. The values "MISSING" and "ABSENT" are counted
     * by the missing assignment report and the snapshot, and an empty string means no score was
     * stored.
     */
    public String[][] assignmentScores = new String[maxStudents][maxAssignments];
    /**
     * finalGrades holds the display text of each grade, grades the numeric result where -1 means
     * no grade, and gradeLetters the text from getScoreFraction.
     */
    public String[] finalGrades = new String[maxStudents];
    public double[] grades = new double[maxStudents];
    public String[] gradeLetters = new String[maxStudents];
    public int assignmentCount;
    public String reportType = "";
    /**
     * Descriptions and colors of the 12 attendance codes. They line up by index with
     * attendanceCodeKeys, so index 1 always refers to the code "UA".
     */
    public String[] attendanceDescriptions = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * The 12 code strings stored in attendance records. Their order defines the meaning of each
     * index in attendanceCounts, statusPercents, attendanceDescriptions, attendanceColors and
     * colorHexes.
     */
    public String[] attendanceCodeKeys = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    /**
     * The 18 selectable colors. Each entry of the "attendanceColorInt" preference is an index into
     * this array, so stored values must lie between 0 and 17.
     */
    public int[] colorPalette = new int[]{Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99),
            Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57),
            Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212),
            Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176),
            Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    /**
     * Hex color text per attendance code for the HTML cells. onCreate overwrites these starting
     * values from attendanceColors.
     */
    public String[] colorHexes = new String[]{"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92",
            "#B4B4B4", "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    /**
     * Bounds of the date filter in milliseconds, both included by the summary, notes and missing
     * assignment tests. Titles always format them, but the builders blank the range text when
     * filterType is "all".
     */
    public long startDate = 0, endDate = 0;
    public String[] termNames = new String[6];
    public String[] periodDisplayNames = new String[periodCount];
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * "all" switches off every date test in the report code, and any other value turns the
     * startDate and endDate checks on. selectRangePopup sets it to "all", and it is saved and
     * restored with the instance state.
     */
    public String filterType = "all";
    public int categoryCount = 0;
    /**
     * Names and weights of the categories that have a non-empty name, packed from index 0 by
     * loadWeights, with categoryCount entries in use.
     */
    public String[] categoryNames = new String[50], weightValues = new String[50];
    /**
     * Per student and category, set by calculateGrades from getCategoryScores. All three are empty
     * strings when the category's possible points are zero.
     */
    public String[][] earnedPoints = new String[maxStudents][50], categoryScores = new String[maxStudents][50],
            possiblePoints = new String[maxStudents][50];
    /**
     * Per-student note data filled by loadNotes: time, month-and-day label, text with commas
     * restored, and status letter. The second index runs to noteCounts of that student.
     */
    public long[][] itemDates = new long[maxStudents][maxCategories];
    public String[][] noteDateLabels = new String[maxStudents][maxCategories], noteTexts = new String[maxStudents][maxCategories];
    public String[][] itemStatuses = new String[maxStudents][maxCategories];
    /**
     * Number of notes per student, computed by loadNotes from the length of the note record.
     */
    public int[] noteCounts = new int[maxStudents];
    public boolean showFooter;
    public int classIndex;
    public boolean excludeGrades;
    public boolean categoryEnabled;
    /**
     * Marks students with at least one note in the date range. The notes report in the click
     * handler fills it.
     */
    public boolean hasNotes[] = new boolean[maxStudents];
    /**
     * One HTML string per page for the two paged reports. It starts with 20 slots, and the
     * assignment report replaces it with a larger array when it needs more pages.
     */
    public String[] pageHtml = new String[20];
    public int currentIndex;
    /**
     * Set by the contact report so that an extra-info or contact column is added only when some
     * student has data for it, which keeps every row the same width.
     */
    public boolean hasExtraInfo;
    public boolean hasContactOne;
    public boolean hasContactTwo;
    public int textSize;
    public int displayWidth;
    public int displayWidthDp;
    /**
     * Names and descriptions of five standards, read from the "standardValues" preference in
     * groups of three fields.
     */
    public String[] standardNames = new String[5];
    public String[] standardDescriptions = new String[5];
    /**
     * Per-student fields of the contact report, copied from the student's "year" record by the
     * click handler.
     */
    public String[] studentFirstDetail = new String[200];
    public String[] studentSecondDetail = new String[200];
    public String[] studentExtraInfo = new String[200];
    public String[] contactOneTitles = new String[200];
    public String[] contactOneDetails = new String[200];
    public String[] contactOneFirstNames = new String[200];
    public String[] contactOneLastNames = new String[200];
    public String[] contactTwoTitles = new String[200];
    public String[] contactTwoDetails = new String[200];
    public String[] contactTwoFirstNames = new String[200];
    public String[] contactTwoLastNames = new String[200];
    public LinearLayout optionsLayout;
    public TextView viewPdfText;
    public TextView dateHeaderView;
    public int termCount, classCount;
    public boolean includeSummary;
    public boolean reportFlag;
    public boolean locked;
    public boolean isLoaded;
    public boolean isReady;
    public int arraySize = 200;
    public boolean needsRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to GlobalVar. Its trial and premium flags decide the
        // watermark, the subscription notice and whether term and class can be changed.
        GlobalVar globalVar = ((GlobalVar) this.getApplicationContext());
        isTrial = globalVar.trial;
        isPaid = globalVar.premium;

        // Every value the reports use is read from this preferences file, and prefsEditor is used
        // only to save the name style.
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectable item background, whose resourceId becomes the touch
        // feedback background of each clickable text view below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        String title;
        Intent intent;
        Date cryptoDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf_com = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        sdf_com.format(cryptoDate);

        calendar = Calendar.getInstance();


        intent = getIntent();
        Bundle extra = intent.getExtras();
        // The launching intent must carry these extras, because they are read without checks.
        // currentMP becomes the term, currentPeriod the class and scale the screen density.
        currentTerm = extra.getInt("currentMP");
        classIndex = extra.getInt("currentPeriod");
        currentYear = extra.getInt("currentYear");
        deviceType = extra.getString("deviceType");
        // Number of classes and terms listed in the class and term popups.
        classCount = prefs.getInt("visibleClasses", 10);
        termCount = prefs.getInt("visibleTerms", 6);


        //  if dark mode, set the theme to Black
        darkMode = extra.getBoolean("darkMode");
        // The theme is set before any view is created, so the widgets built below use the dark or
        // light theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Devices whose type is neither "ltablet" nor "mtablet" are locked to portrait.
        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Builds the key part from the intent values, for example year 3, term 2 and class 5 give
        // 30205. It is rebuilt below when free mode forces term and class to 0.
        gradingPeriod = (currentYear*10000) + (currentTerm*100) + classIndex;
        density = extra.getFloat("scale");
        // Five density-independent pixels in whole pixels, so density 2.75 gives (int)13.75 = 13.
        paddingUnit = (int)(5 * density);

        // nameType is: name, id, or both
        nameType = prefs.getString("nameType", "name");

        prefs.getBoolean("includePercent", true);
        // The locale's decimal separator is only the default. A saved "dseparator" preference
        // overrides it.
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String numSep = ""+dfs.getDecimalSeparator();
        decimalSeparator = prefs.getString("dseparator", numSep);


        String attendanceSymbolsDefault = getString(R.string.defaultAttendanceSymbols);
        String defaultAttendanceSymbols = prefs.getString("defaultAttendanceSymbols", attendanceSymbolsDefault);
        // The first field of the symbols string is a placeholder, so the code for index x is read
        // from field x + 1 and the string needs at least 13 fields.
        String[] attendanceSymbols = defaultAttendanceSymbols.split(",");

        // populate the attendance codes and their colors
        String defaultColorIntString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        // Each entry is a palette index for the code at the same position. In the default, the
        // first entry 8 gives colorPalette[8] = rgb(61, 142, 37) for "P".
        String[] colorIntArray = defaultColorIntString.split(",");

        for (int x = 0; x < 12; x++) {
            attendanceDescriptions[x] = attendanceSymbols[x + 1];
            String symbol_color_id = colorIntArray[x];
            attendanceColors[x] = colorPalette[Integer.parseInt(symbol_color_id)];
        }
        for (int x = 0; x < 12; x++) {

            // Masking with 0xFFFFFF drops the alpha byte, so rgb(61, 142, 37) becomes "#3D8E25".
            colorHexes[x] = String.format("#%06X", (0xFFFFFF & attendanceColors[x]));
        }

        String defaultStandardValues = prefs.getString("standardValues", getString(R.string.StandardsString));


        // Each standard takes three fields. Standard y reads its name from field y*3 + 1 and its
        // description from field y*3 + 2, so y = 2 reads fields 7 and 8, and fields 0, 3, 6, 9 and
        // 12 are never read.
        String[] stdParts = defaultStandardValues.split(",");
        for (int y = 0; y < 5; y++) {
            standardNames [y] = stdParts[y * 3+ 1];
            standardDescriptions [y] = stdParts[y * 3 + 2];

        }

        LinearLayout.LayoutParams matchWMatchH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // get the display width in pixels

        Point size = new Point();
        // Width of the window in pixels. Dividing by density gives dp, so 1080 px at density 3.0
        // gives 360 dp, which selects the narrow layout.
        getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        displayWidthDp = (int) (displayWidth / density);

        LinearLayout s = new LinearLayout(this);
        s.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            s.setBackgroundColor(Color.BLACK);
        } else {
            s.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        s.setGravity(Gravity.CENTER_HORIZONTAL);
        s.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Now, add a scrollView that is matchWMatchH
        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sv.setFillViewport(true);


        LinearLayout lll = new LinearLayout(this);
        lll.setOrientation(LinearLayout.VERTICAL);
        lll.setGravity(Gravity.CENTER_HORIZONTAL);
        // Three layout tiers. Under 450 dp the side padding is two units, under 900 dp it is a
        // tenth of the width on each side, and wider screens get a quarter on each side plus
        // vertical padding.
        if (displayWidthDp < 450) {
            lll.setPadding(2 * paddingUnit, 0, 2 * paddingUnit, 0);
        } else if (displayWidthDp < 900) {
            lll.setPadding(displayWidth/10, 0, displayWidth/10, 0);
        } else {
            lll.setPadding(displayWidth/4, paddingUnit, displayWidth/4, paddingUnit);
        }


        lll.setLayoutParams(matchWMatchH);


        Toolbar toolbar = new Toolbar(this);
        // The toolbar is made the support action bar before getSupportActionBar is called below,
        // which would otherwise return no bar for this activity.
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        // set the background color and the color of the title text
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY,PorterDuff.Mode.MULTIPLY);
        }
        ActionBar actionBar2 = getSupportActionBar();
        actionBar2.setDisplayHomeAsUpEnabled(true);
        actionBar2.setHomeButtonEnabled(true);
        actionBar2.setHomeAsUpIndicator(upArrow);
        // The title shows currentYear + 1, so a stored year of 0 reads as year 1.
        title = getString(R.string.Year) + " " + (currentYear + 1)+" "+getString(R.string.MenuPDFTextReports);
        actionBar2.setTitle(title);
        s.addView(toolbar);

        // set the device Status Bar color

        if (!darkMode) {
            // In light mode the light-status-bar flag is added so the status bar icons stay
            // readable on the light toolbar color. Dark mode writes back the existing flags
            // unchanged.
            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else { //  set the color to Black
            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        optionsLayout = new LinearLayout(this);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);

        optionsLayout.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);

        LinearLayout termRow = new LinearLayout(this);
        termRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout reportRow = new LinearLayout(this);
        reportRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.HORIZONTAL);

        // 3 width parameters for 3 columns

        textSize = 15;
        // Column widths in pixels. With width 1080 and density 3.0, col1 is 1080 - 150 + 0.5 cast
        // to 930, col2 is 360 and col3 is 480. Wider screens get a narrower col2 and a fixed col3
        // of 200 or 240 dp.
        int col1Width = (int) (displayWidth - (50 * density) + 0.5f);
        int col2Width = displayWidth/3;
        int col3Width = (int) (160 * density + 0.5f);
        if (displayWidthDp > 900 ){
            col2Width = displayWidth/6;
            col3Width = (int) (density * 240);
        } else if(displayWidthDp > 700) {
            col2Width = displayWidth/5;
            col3Width= (int) (density * 200);
        }


        TextView templ1 = new TextView(this);
        templ1.setWidth(col1Width);
        templ1.setText("\n"+getString(R.string.PDFTermHeader));
        templ1.setTextSize(textSize);
        templ1.setBackgroundResource(R.drawable.left_column_shape);
        if (darkMode){
            templ1.setTextColor(Color.rgb(210, 210, 210));
        } else {
            templ1.setTextColor(Color.rgb(54, 54, 54));
        }
        templ1.setTypeface(null, Typeface.BOLD);
        termButton = new TextView(this);
        termButton.setWidth(col3Width);
        if (darkMode){
            termButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            termButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        termButton.setTextSize(textSize + 4);
        termButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        termButton.setClickable(true);
        termButton.setBackgroundResource(typedValue.resourceId);
        // The term text acts as a button that opens the term popup anchored to it.
        termButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showTermList(termButton);
            }
        });


        // Term names are stored per year in a comma-separated string whose first field is a
        // placeholder. The default " ,,,,,,, " splits into 8 fields, so fields 1 to 6 are empty
        // and become "Term 1" to "Term 6". The sequence "*!" stands for a comma inside a name.
        String[] termSplit = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for(int x = 0; x < 6; x++ ){
            if (termSplit[x+1].equals("")){
                termNames[x] = getString(R.string.Term)+" "+(x+1);
            } else {
                termNames[x] = termSplit[x+1].replace("*!",",");
            }
        }

        // currentTerm from the intent must lie between 0 and 5, since termNames has six entries.
        termButton.setText(termNames[currentTerm]);
        classButton = new TextView(this);
        classButton.setWidth(col3Width);
        if (darkMode){
            classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classButton.setTextSize(textSize + 4);
        classButton.setClickable(true);
        classButton.setBackgroundResource(typedValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClassList(classButton);
            }
        });

        // Class names depend on year and term, so they are loaded here, before classButton and the
        // subscription notice read classNames.
        loadPeriodNames();

        termRow.addView(termButton);
        termRow.addView(classButton);


        // Without a purchase or subscription, term and class are forced to 0 and their pickers
        // disabled. gradingPeriod is rebuilt because it was first computed from the term and class
        // passed in the intent.
        if (!(isPaid)&&(!(isTrial))) {
            termButton.setText(termNames[0]);
            currentTerm = 0;
            termButton.setEnabled(false);
            termButton.setTextColor(Color.rgb(180, 180, 180));
            classButton.setText(classNames[0]);
            classIndex = 0;
            classButton.setEnabled(false);
            classButton.setTextColor(Color.rgb(180, 180, 180));
            gradingPeriod = (currentYear*10000) + (currentTerm*100) + classIndex;
        } else{

            // Paid or trial users see the class passed in the intent.
            classButton.setText(classNames[classIndex]);
        }


        TextView templ4 = new TextView(this);
        templ4.setWidth(col1Width);
        templ4.setText("\n"+getString(R.string.PDFReportHeader));
        templ4.setTextSize(textSize);

        templ4.setBackgroundResource(R.drawable.left_column_shape);
        if (darkMode){
            templ4.setTextColor(Color.rgb(210, 210, 210));
        } else {
            templ4.setTextColor(Color.rgb(54, 54, 54));
        }
        templ4.setTypeface(null, Typeface.BOLD);

        reportButton = new TextView(this);
        reportButton.setWidth(col3Width);
        reportButton.setTextSize(textSize+4);
        reportButton.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        reportButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        // The report button starts as "Select" in the UA color. showReportList and
        // onRestoreInstanceState switch it to the toolbar color once a report is chosen.
        reportButton.setText(getString(R.string.Select));
        reportButton.setClickable(true);
        reportButton.setBackgroundResource(typedValue.resourceId);
        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showReportList(reportButton);
            }
        });
        nameTypeView = new TextView(this);
        nameTypeView.setWidth(col3Width);
        if (darkMode){
            nameTypeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            nameTypeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        nameTypeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        nameTypeView.setTextSize(textSize+4);
        nameTypeView.setClickable(true);
        nameTypeView.setBackgroundResource(typedValue.resourceId);
        nameTypeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showNameOptions(nameTypeView);
            }
        });

        // set the value
        if (nameType.equals("name")) {
            nameTypeView.setText(getString(R.string.UseName));
        } else if (nameType.equals("id")) {
            nameTypeView.setText(getString(R.string.UseId));
        } else {
            nameTypeView.setText(getString(R.string.UseNameAndID));
        }
        reportRow.addView(reportButton);
        reportRow.addView(nameTypeView);


        dateHeaderView = new TextView(this);
        dateHeaderView.setWidth(col1Width);
        dateHeaderView.setText("\n"+getString(R.string.PDFDateHeader));
        dateHeaderView.setTextSize(textSize);
        dateHeaderView.setBackgroundResource(R.drawable.left_column_shape);
        if (darkMode){
            dateHeaderView.setTextColor(Color.rgb(210, 210, 210));
        } else {
            dateHeaderView.setTextColor(Color.rgb(54, 54, 54));
        }
        dateHeaderView.setTypeface(null, Typeface.BOLD);
        // Fixed width of 260 dp for the date range text, so the start and end dates fit on one
        // line.
        int addBoth = (int) (260 * density);

        dateRangeView = new TextView(this);
        dateRangeView.setWidth(addBoth);
        if (darkMode){
            dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dateRangeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeView.setTextSize(textSize+4);

        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(typedValue.resourceId);
        // The range starts as "All", which matches the default filterType of "all".
        dateRangeView.setText(getString(R.string.All));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                selectRangePopup(dateRangeView);
            }
        });


        dateRow.addView(dateRangeView);



        viewPdfText = new TextView(this);

        viewPdfText.setGravity(Gravity.CENTER);

        viewPdfText.setTextSize(textSize+8);
        if (darkMode){
            viewPdfText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            viewPdfText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        viewPdfText.setPadding(paddingUnit * 6, paddingUnit, paddingUnit * 6, paddingUnit);

        viewPdfText.setText(getString(R.string.MenuViewPDF));
        viewPdfText.setClickable(true);
        viewPdfText.setBackgroundResource(typedValue.resourceId);
        viewPdfText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // An empty reportType means no report was chosen yet, which ends in the
                // SelectReportType alert at the bottom.
                if (!reportType.equals("")) {

                    // Each count is read from the raw record, which has one placeholder field at
                    // each end. With the default " , ", split gives 2 fields and 0 students. Names
                    // are stored four fields per student, so 10 fields give (10 - 2) / 4 = 2
                    // students.
                    String[] nameStr = prefs.getString("classStudentNames" + gradingPeriod, " , ").split(",");
                    studentCount = (nameStr.length - 2) / 4;
                    String[] DateRangeTag = prefs.getString("date" + gradingPeriod, " , ").split(",");
                    // Dates and titles have one field each between the two placeholders, so "
                    // ,a,b, " gives 4 fields and a count of 2.
                    dateCount = DateRangeTag.length - 2;
                    String[] TitleRangeTag = prefs.getString("title" + gradingPeriod, " , ").split(",");
                    assignmentCount = TitleRangeTag.length - 2;
                    // Student contact report: one table row per student, with extra-info and
                    // contact columns added only when some student has data for them.
                    if (reportType.equals(getString(R.string.StudentContactReportPDF))) {

                        if (studentCount>0){
                            // loadStudents fills the names that form each student's "year" record
                            // key below, so it must run first.
                            loadStudents();
                            hasExtraInfo = false;
                            hasContactOne = false;
                            hasContactTwo = false;

                            // The three flags were cleared just above. Any single non-empty value
                            // turns a column on for every row.
                            for(int m = 0; m < studentCount; m++) {
                                String studentKey = "year"+currentYear+ firstNames[m] + lastNames[m] + studentIds[m];
                                // The per-student record is comma-separated, with the name and ID
                                // in fields 1 to 3 and the details, extra info and two contact
                                // blocks at the fixed positions read below.
                                String[] contentStr = prefs.getString(studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");

                                firstNames[m] = contentStr[1];
                                lastNames[m] = contentStr[2];
                                studentIds[m] = contentStr[3];
                                studentSecondDetail[m] = contentStr[7];
                                studentFirstDetail[m] = contentStr[8];
                                studentExtraInfo[m] = contentStr[9];
                                if (!studentExtraInfo[m].equals("")) {
                                    hasExtraInfo = true;
                                }
                                contactOneTitles[m] = contentStr[15];
                                contactOneFirstNames[m] = contentStr[16];
                                contactOneLastNames[m] = contentStr[17];
                                contactOneDetails[m] = contentStr[18];
                                // Once hasContactOne is true the four checks are skipped, because
                                // the column is already on.
                                if (!hasContactOne) {
                                    if (!contactOneTitles[m].equals("")) {
                                        hasContactOne = true;
                                    }
                                    if (!contactOneFirstNames[m].equals("")) {
                                        hasContactOne = true;
                                    }
                                    if (!contactOneLastNames[m].equals("")) {
                                        hasContactOne = true;
                                    }
                                    if (!contactOneDetails[m].equals("")) {
                                        hasContactOne = true;
                                    }
                                }
                                contactTwoTitles[m] = contentStr[21];
                                contactTwoFirstNames[m] = contentStr[22];
                                contactTwoLastNames[m] = contentStr[23];
                                contactTwoDetails[m] = contentStr[24];

                                if (!hasContactTwo) {
                                    if (!contactTwoTitles[m].equals("")) {
                                        hasContactTwo = true;
                                    }
                                    if (!contactTwoFirstNames[m].equals("")) {
                                        hasContactTwo = true;
                                    }
                                    if (!contactTwoLastNames[m].equals("")) {
                                        hasContactTwo = true;
                                    }
                                    if (!contactTwoDetails[m].equals("")) {
                                        hasContactTwo = true;
                                    }

                                }
                            }
                            // The class name becomes part of the file name, with each of \ / ? : "
                            // * > < | replaced by "-", so "Math 7/8" gives "Math
                            // 7-8_Student_Info.pdf" under the PDF folder. A file from an earlier
                            // run is deleted first.
                            String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf";
                            File file1 = new File(classFolder);
                            if (file1.exists()) {
                                file1.delete();
                            }


                            // The WebView is never shown. It only lays out the HTML so it can be
                            // exported.
                            WebView wv = new WebView(PDFTextReports.this);
                            wv.getSettings().setLoadWithOverviewMode(true);
                            wv.getSettings().setUseWideViewPort(true);

                            StringBuilder sb = new StringBuilder();
                            sb.append ("<html><head>");
                            // The same style block is used by every report: white header text,
                            // rounded corner classes for the first and last header cells, and a
                            // large faint absolutely positioned watermark.
                            sb.append("<style>\n" +
                                    "th.straight {color: #FFFFFF;}\n" +
                                    "th.roundRight {border-radius: 0 10px 0 0;\n" +
                                    "    color: #FFFFFF}\n" +
                                    "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                                    "    color: #FFFFFF}\n" +
                                    "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                                    "color: #FFFFFF}\n" +
                                    "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                                    "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                                    ".watermark {\n" +
                                    "    position: absolute;\n" +
                                    "    color: #929292;\n" +
                                    "    opacity: 0.25;\n" +
                                    "    font-size: 130;\n" +
                                    "    width: 100%;\n" +
                                    "    top: 10%;    \n" +
                                    "    text-align: center;\n" +
                                    "    z-index: 0;\n" +
                                    "}");

                            sb.append("</style>\n" +
                                    "\n" +
                                    "</head>");
                            // The watermark text is added only when the user has neither a
                            // subscription nor a trial.
                            if (!(isPaid)&&(!(isTrial))) {
                                sb.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
                            }
                            String headLogo = getExternalFilesDir(null) + "/Logo.png";
                            File logoFile = new File(headLogo);
                            String templ3Text = prefs.getString("pdfHeaderText", "");
                            // A logo is scaled to 50 px display height. A 300×150 logo gives org_w
                            // = 300 * 50 / 150 = 100, and the bitmap is rendered at 400×200 but
                            // shown at 100×50, so it has four times the pixels of its display
                            // size.
                            if (logoFile.exists()) {
                                Resources resources = getResources();
                                String logoPath = getExternalFilesDir(null) + "/Logo.png";
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, logoPath);
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                int org_h = 50;
                                int org_w = bitmap.getWidth() * 50 / bitmap.getHeight();
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 4 *org_w , 200, true);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                // The PNG bytes are Base64-encoded into a data URI, so the HTML
                                // carries the image itself.
                                String encoded = BaseEncoding.base64().encode(byteArray);

                                sb.append("<TABLE BORDER=\"0\">");
                                sb.append("<TR><TD>");

                                sb.append("<img src=\"data:image/png;base64," + encoded+"\"" + " " + "width=\"" + org_w + "\"" + " " + "height=\"" + org_h + "\"></TD>");


                                sb.append("<TD><I><FONT SIZE=3>");
                                // Header text is stored with "#!" between lines and "*!" in place
                                // of commas. Each line is restored and ends with a line break.
                                String[] addBR = templ3Text.split("#!");
                                for (int i = 0; i < addBR.length; i++) {
                                    sb.append(addBR[i].replace("*!", ",") + "<BR>");
                                }

                                sb.append("</I></TD></TR>");
                                sb.append("</TABLE>");
                                sb.append("<BR><BR>");
                            } else if (!templ3Text.equals("")) {
                                String[] addBR = templ3Text.split("#!");
                                for (int i = 0; i < addBR.length; i++) {
                                    sb.append(addBR[i].replace("*!", ",") + "<BR>");
                                }
                                sb.append("<BR><BR>");
                            }

                            // The body starts with the class name and the report title above the
                            // table.
                            sb.append(new StringBuilder("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.StudentInformation)).append("<BR><BR>").toString());
                            sb.append ("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
                            for (int m = 0; m < studentCount; m++) {

                                sb.append ("<TR>");
                                sb.append ("<TD><B>").append ("<FONT SIZE=3>");

                                sb.append (firstNames[m]).append ("&nbsp");

                                sb.append (lastNames[m]).append ("</B><BR/>");
                                sb.append (studentFirstDetail[m]).append ("<BR/>");
                                sb.append (studentSecondDetail[m]).append ("</TD>");


                                if (hasExtraInfo) {
                                    // In extra info the sequence "!*" (not "*!") marks a line
                                    // break.
                                    sb.append("<TD>" + "<FONT SIZE=3>" + studentExtraInfo[m].replace("!*", "<BR/>") + "</TD>");

                                }

                                if (hasContactOne) {
                                    sb.append ("<TD>").append ("<FONT SIZE=3>");
                                    sb.append (contactOneTitles[m]).append ("<BR/>");
                                    sb.append (contactOneFirstNames[m]).append ("&nbsp");
                                    sb.append (contactOneLastNames[m]).append ("<BR/>");
                                    sb.append (contactOneDetails[m]).append ("</TD>");

                                }


                                if (hasContactTwo) {
                                    sb.append ("<TD>").append ("<FONT SIZE=3>");
                                    sb.append (contactTwoTitles[m]).append ("<BR/>");
                                    sb.append (contactTwoFirstNames[m]).append ("&nbsp");
                                    sb.append (contactTwoLastNames[m]).append ("<BR/>");
                                    sb.append (contactTwoDetails[m]).append ("</TD>");

                                }


                                sb.append ("</TR>");

                            }
                            sb.append ("</TABLE>");


                            String summaryReport = sb.toString();


                            // load the reportString into the WebView in an off-screen placement
                            wv.loadDataWithBaseURL(null, summaryReport, "text/html", "utf-8", null);
                            wv.layout(0, 0, 1000, 1400);
                            // StudentInfoPictureListener receives the view and file1, the path
                            // that was cleared above.
                            wv.setPictureListener(new StudentInfoPictureListener(PDFTextReports.this,  wv, file1));

                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    // Class snapshot: attendance totals, missing count, grade and note counts per
                    // student. Grade flags such as gradeScaleEnabled and categoryEnabled are not
                    // read here, so they keep whatever an earlier grades or assignment run set,
                    // and false before any.
                    if (reportType.equals(getString(R.string.ClassSnapshot))) {
                        if(studentCount > 0) {
                            loadStudents();
                            loadAttendance();
                            loadAssignments();
                            loadNotes();

                            // computeAttendanceStats needs the codes from loadAttendance, and
                            // calculateGrades needs the names from loadStudents, so the load calls
                            // above must come first.
                            computeAttendanceStats();
                            calculateGrades();
                            createQuickSummary();
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    if (reportType.equals(getString(R.string.PDFAttendanceSummary))) {
                        // check for students, check for attendance, check for attendance in range
                        loadStudents();
                        loadAttendance();
                        if (studentCount > 0) {
                            if (dateCount > 0) {
                                int trueAttendCount = 0;
                                for (int m = 0; m < dateCount; m++) {
                                    // A date counts when the range is "all" or it falls between
                                    // startDate and endDate, both ends included.
                                    if(filterType.equals("all") || (attendanceDates[m] >= startDate && attendanceDates[m] <= endDate)) {
                                        trueAttendCount++;
                                    }
                                }
                                // The summary is built only when at least one date falls in the
                                // range, so the percentages never divide by zero days.
                                if (trueAttendCount > 0) {
                                    computeAttendanceStats();

                                    generateSummaryPdf();

                                } else { // no attendance in date range
                                    showMessage(getString(R.string.Alert), getString(R.string.NoAttendanceInRange));
                                }
                            } else { // no attendance
                                showMessage(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    // Attendance detailed report: a grid of students by dates in pages of 25 date
                    // columns, each page with month and day headers.
                    if (reportType.equals(getString(R.string.AttendanceDetailedReportPDF))) { // Attendance Detailed Report
                        // Check for students, check for attendance, check for attendance in range
                        if (studentCount > 0) {
                            if (dateCount > 0) {
                                loadStudents();
                                loadAttendance();
                                // check for attendance in date range
                                int minIndex = -1;
                                boolean minIndexSet = false;
                                for (int k = 0; k < dateCount; k++) {
                                    if((filterType.equals("all") || attendanceDates[k] >= startDate) && !minIndexSet) {
                                        minIndex = k;
                                        minIndexSet = true;
                                    }
                                }
                                int maxIndex = -1;
                                for (int k = 0; k < dateCount; k++) {
                                    // The attendance end test is strict (< endDate), while the
                                    // assignment report below uses <= endDate.
                                    if(filterType.equals("all") || attendanceDates[k] < endDate) {
                                        maxIndex = k;
                                    }
                                }
                                // maxIndex is turned into an exclusive end. For ten dates where
                                // indexes 3 to 7 fall in the range, minIndex 3 and maxIndex 8 give
                                // five columns. When no date passes the end test, maxIndex ends at
                                // 0 and the difference test below rejects the range.
                                maxIndex++;

                                if ((minIndex == -1) || (maxIndex == -1) || (maxIndex - minIndex < 1)) {
                                    showMessage(getString(R.string.Alert), getString(R.string.NoAttendanceInDateRange));
                                } else {
                                    // a maximum of 25 attendance days per page, plus a last page for any remainder
                                    pageCount = ((maxIndex - minIndex) / 25);
                                    remainderRows = (maxIndex - minIndex) - (pageCount * 25);
                                    for(int page = 0; page < pageCount; page++) {
                                        pageHtml[page] = buildAttendancePage((page*25)+minIndex,((page+1)*25)+minIndex);
                                    }
                                    if (remainderRows > 0) {
                                        pageHtml[pageCount] = buildAttendancePage((pageCount*25)+minIndex,maxIndex);
                                        pageCount++;
                                    }

                                    String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf";
                                    File file1 = new File(classFolder);
                                    if (file1.exists()) {
                                        file1.delete();
                                    }

                                    // file2 names the same path as file1 and is the file handed to
                                    // the web view client.
                                    String filePath = getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf";
                                    File file2 = new File(filePath);
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                    String summaryReport = "";
                                    for (int page = 0; page < pageCount; page++) {
                                        // A page-break paragraph goes in front of every page
                                        // except the first, so three pages join as page 0, break,
                                        // page 1, break, page 2.
                                        if (summaryReport.equals("")){

                                        } else {
                                            summaryReport = summaryReport + "<P style=\"page-break-before: always\">";
                                        }
                                        summaryReport = new StringBuilder(summaryReport).append(pageHtml[page]).toString();
                                    }
                                    // The view is placed in a 1000×500 layout at 100 percent
                                    // scale, and AttendanceDetailedWebViewClient receives the view
                                    // and file2.
                                    LinearLayout streamLayout = new LinearLayout(PDFTextReports.this);
                                    streamLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
                                    WebView webview = new WebView(PDFTextReports.this);
                                    streamLayout.addView(webview);

                                    webview.layout(0, 0, 1000, 500);
                                    webview.getSettings().setLoadWithOverviewMode(true);
                                    webview.getSettings().setUseWideViewPort(true);
                                    webview.setInitialScale(100);
                                    webview.loadDataWithBaseURL(null, summaryReport, "text/HTML", "UTF-8", null);
                                    webview.setWebViewClient(new AttendanceDetailedWebViewClient( PDFTextReports.this, webview, file2));

                                }

                            } else { // no attendance
                                showMessage(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }

                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }
                    }  // end if Attendance Detailed Report

                    if (reportType.equals(getString(R.string.PDFGradesSummary))) { // grades

                        if(studentCount > 0) {
                            if (assignmentCount > 0) {
                                // The default grade scale depends on the locale and is used only
                                // when no "gradeScale" record exists for the grading period. Its
                                // second field, "false" in every default, says whether letters are
                                // shown.
                                String localeString = Locale.getDefault().toString();
                                String gradeScaleStr = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
                                if (localeString.equals("es_MX")) {
                                    gradeScaleStr = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 ";
                                } else if (localeString.equals("pt_BR")) {
                                    gradeScaleStr = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, ";
                                }
                                String[] gradeScale = prefs.getString("gradeScale" + gradingPeriod, gradeScaleStr).split(",");
                                // Only the exact text "true" in field 1 turns the grade scale on.
                                if (!gradeScale[1].equals("true")) {
                                    gradeScaleEnabled = false;
                                } else {
                                    gradeScaleEnabled = true;
                                }

                                //set filters standardEnabled, categoryEnabled and weightingEnabled
                                hideDetails = prefs.getBoolean("standardEnabled" + gradingPeriod, false);
                                categoryEnabled = prefs.getBoolean("categoryEnabled" + gradingPeriod, false);
                                excludeGrades = prefs.getBoolean("weightingEnabled" + gradingPeriod, false);

                                // Categories are loaded before calculateGrades and
                                // createGradesPdf, which read categoryCount and the category
                                // arrays.
                                if (categoryEnabled) {
                                    loadWeights();
                                }

                                loadStudents();
                                loadAssignments();
                                calculateGrades();
                                createGradesPdf();
                            } else { // no assignments
                                showMessage(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    // Assignment report: students by assignments in pages of 8 assignment columns,
                    // each page with name, category, date and points header rows.
                    if (reportType.equals(getString(R.string.PDFAssignmentSummary))) { //  Assignments
                        if (studentCount > 0) {
                            if (assignmentCount > 0) {
                                hideDetails = prefs.getBoolean("standardEnabled" + gradingPeriod, false);
                                categoryEnabled = prefs.getBoolean("categoryEnabled" + gradingPeriod, false);
                                excludeGrades = prefs.getBoolean("weightingEnabled" + gradingPeriod, false);
                                // Unlike the grades report, this default is always the letter
                                // scale, whatever the locale.
                                String[] gradeScale = prefs.getString("gradeScale" + gradingPeriod, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ").split(",");

                                if (!gradeScale[1].equals("true")) {
                                    gradeScaleEnabled = false;
                                } else {
                                    gradeScaleEnabled = true;
                                }
                                if (categoryEnabled) {
                                    loadWeights();
                                }
                                loadStudents();
                                loadAssignments();
                                calculateGrades();
                                int minIndex = -1;
                                boolean minIndexSet = false;

                                // minIndex becomes the first assignment dated on or after
                                // startDate, or 0 for "all", in stored order.
                                for (int k = 0; k < assignmentCount; k++) {
                                    if ((filterType.equals("all") || assignmentDates[k] >= startDate) && !minIndexSet) {
                                        minIndex = k;
                                        minIndexSet = true;
                                    }
                                }
                                int maxIndex = -1;
                                for (int k = 0; k < assignmentCount; k++) {
                                    // The assignment end test includes endDate itself, unlike the
                                    // attendance report.
                                    if (filterType.equals("all") || assignmentDates[k] <= endDate) {
                                        maxIndex = k;
                                    }
                                }
                                // Makes maxIndex an exclusive end. With 20 assignments and the
                                // "all" filter, minIndex is 0 and maxIndex is 20.
                                maxIndex++;


                                if ((maxIndex == -1)||(minIndex == -1)||(maxIndex - minIndex < 1)) {
                                    showMessage(getString(R.string.Alert), getString(R.string.NoAssignmentsInDateRange));
                                } else {
                                    // 8 assignments per page, plus a last page for any remainder
                                    pageCount = ((maxIndex - minIndex) / 8);
                                    remainderRows = (maxIndex - minIndex) - (pageCount * 8);
                                    // With 200 assignments, pageCount 25 exceeds the 20 slots, so
                                    // a 26-slot array replaces pageHtml before any page is stored.
                                    if (pageCount >= pageHtml.length) {
                                        pageHtml = new String[pageCount + 1];
                                    }
                                    for(int page = 0; page < pageCount; page++) {
                                        pageHtml[page] = buildDetailedReportHtml((page*8)+minIndex,((page+1)*8)+minIndex);
                                    }
                                    if (remainderRows > 0) {
                                        pageHtml[pageCount] = buildDetailedReportHtml((pageCount*8)+minIndex,maxIndex);
                                        pageCount++;
                                    }

                                    String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf";
                                    File file1 = new File(classFolder);
                                    if (file1.exists()) {
                                        file1.delete();
                                    }

                                    String filePath = getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf";
                                    File file2 = new File(filePath);
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                    String summaryReport = "";
                                    // A page-break paragraph is added after every page but the
                                    // last, so the join has breaks only between pages.
                                    for (int page = 0; page < pageCount; page++) {
                                        summaryReport = new StringBuilder(summaryReport).append(pageHtml[page]).toString();
                                        if (page < pageCount-1) {
                                            summaryReport = summaryReport + "<P style=\"page-break-before: always\">";
                                        }

                                    }
                                    WebView wv = new WebView(PDFTextReports.this);
                                    wv.getSettings().setLoadWithOverviewMode(true);
                                    wv.getSettings().setUseWideViewPort(true);


                                    // load the reportString into the WebView in an off-screen placement
                                    wv.loadDataWithBaseURL(null, summaryReport, "text/html", "utf-8", null);
                                    wv.layout(0, 0, 1000, 1400);
                                    // AssignmentsPictureListener receives the view and file2.
                                    wv.setPictureListener(new AssignmentsPictureListener(PDFTextReports.this, wv, file2));

                                }

                            } else {
                                showMessage(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    // Missing assignment report: lists, per student, the assignments in range
                    // whose score is "MISSING" or "ABSENT".
                    if (reportType.equals(getString(R.string.MissingAssignmentReport))) { // Missing assignments
                        if(studentCount > 0) {
                            if (assignmentCount > 0) {
                                loadStudents();
                                loadAssignments();
                                createMissingAssignmentsPdf();
                            } else { // no assignments
                                showMessage(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    // Student notes report: one page per student with that student's notes in the
                    // date range.
                    if (reportType.equals(getString(R.string.StudentNotes))) { // Notes

                        if(studentCount > 0) {
                            String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf";
                            File file1 = new File(classFolder);
                            if (file1.exists()) {
                                file1.delete();
                            }

                            loadStudents();
                            loadNotes();

                            // mark each student that has at least one note in the date range
                            for(int a = 0; a < studentCount; a++){
                                hasNotes[a] = false;
                                for (int m = 0; m < noteCounts[a]; m++) {
                                    // && binds tighter than ||, so a note counts when the range is
                                    // "all" or its date lies between startDate and endDate, both
                                    // ends included.
                                    if (filterType.equals("all") || itemDates[a][m] >= startDate && itemDates[a][m] <= endDate) {
                                        hasNotes[a] = true;
                                    }

                                }

                            }

                            createStudentNotesPdf();
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    if (reportType.equals(getString(R.string.PDFBirthdays))) { //Birthdays
                        if (studentCount > 0) {
                            loadStudents();
                            // get the birthdays and store in arrays
                            for (int m = 0; m < studentCount; m++){
                                String studentKey = "year"+currentYear+ firstNames[m] + lastNames[m] + studentIds[m];
                                // The birthday is field 29 of the student's record. Records with
                                // more than 30 fields supply it, and shorter records leave the
                                // birthday empty.
                                String[] contentStr = prefs.getString(studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
                                if (contentStr.length > 30) {

                                    birthdays[m] = contentStr[29];
                                } else {
                                    birthdays[m] = "";
                                }
                            }

                            exportBirthdaysPdf();
                        } else { // students in class = 0
                            showMessage(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    } // end if Birthday Report
                } else { // No report group is selected
                    showMessage(getString(R.string.Alert), getString(R.string.SelectReportType));

                }

            }
        });

        // The date row stays hidden until a report that uses dates is picked in showReportList.
        dateHeaderView.setVisibility(View.GONE);
        dateRangeView.setVisibility(View.GONE);
        // a LinearLayout with the "View PDF Report" button in the center
        LinearLayout viewPdfLayout = new LinearLayout(this);
        viewPdfLayout.setGravity(Gravity.CENTER);
        viewPdfLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 4);
        viewPdfLayout.addView(viewPdfText);
        // Opens PDFSubstituteReports with the same class, term, year, density, device type and
        // dark mode, under the extra names that activity is given here.
        TextView substitute = new TextView(this);
        substitute.setGravity(Gravity.CENTER);
        substitute.setWidth(col2Width);
        substitute.setTextSize(textSize + 8);
        if(darkMode){
            substitute.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        } else {
            substitute.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        substitute.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);
        substitute.setText(getString(R.string.SubstituteDocuments));
        substitute.setBackgroundResource(typedValue.resourceId);
        substitute.setClickable(true);
        substitute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                intent.putExtra("currentClass", classIndex);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        LinearLayout bottomRow = new LinearLayout(this);
        bottomRow.setBackgroundResource(R.drawable.left_column_shape);
        // A 20 dp blank text view that separates the options from the View PDF button.
        int dim = (int) (20 * density);
        TextView buffer = new TextView(this);
        buffer.setText(" ");
        buffer.setHeight(dim);

        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(20);
        if (darkMode){
            border.setColor(Color.rgb(180, 180, 180));
        } else {
            border.setColor(Color.rgb(120, 120, 120));
        }
        TextView activateNotice = new TextView(this);
        activateNotice.setPadding(paddingUnit * 4,paddingUnit * 4,paddingUnit * 4,paddingUnit * 4);
        activateNotice.setTextSize(16);
        activateNotice.setBackground(border);
        activateNotice.setTextColor(Color.WHITE);
        activateNotice.setText(getString(R.string.PDFReportsFor)+" "+classNames[classIndex]+" "+getString(R.string.ActivateSubscriptionForPDFReports));
        optionsLayout.addView(templ1);
        optionsLayout.addView(termRow);
        optionsLayout.addView(templ4);
        optionsLayout.addView(reportRow);
        optionsLayout.addView(dateHeaderView);
        optionsLayout.addView(dateRow);


        lll.addView(optionsLayout);
        lll.addView(buffer);
        lll.addView(viewPdfLayout);
           // The notice about activating PDF reports appears only without a subscription or trial.
           if (!(isPaid)&&(!(isTrial))) {
               lll.addView(activateNotice);
           }
        lll.addView(bottomRow);
        lll.addView(substitute);


        sv.addView(lll);
        s.addView(sv);


        setContentView(s);


    }

    public void showDatePicker() {

        // The framework fragment manager is used, and the picked date arrives through the
        // DateSetListener defined below. calendar is passed along with it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GenericDatePickerFragment.newInstance(this, new DateSetListener() {
            // Makes accept act only on its first call for this dialog, so repeated callbacks
            // cannot overwrite the first pick.
            public boolean scaledOnce = false;

            @Override
            public void accept(int year, int month, int day) {
                if (!scaledOnce) {
                    Calendar fromCal = Calendar.getInstance();
                    Date dispDate;
                    String dateString;
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy",
                            Locale.getDefault());

                    if (dateSelection.equals("startDate")) {
                        // A start date is set to 00:00:01 of the picked day and an end date to
                        // 23:59:59, so picking the same day for both covers that whole day.
                        fromCal.set(year, month, day, 0, 0, 1);
                        rangeStart = fromCal.getTimeInMillis();

                        dispDate = new Date(rangeStart); //date
                        dateString = sdf.format(dispDate);
                        startDateView.setText(dateString);
                    } else {
                        fromCal.set(year, month, day, 23, 59, 59);
                        rangeEnd = fromCal.getTimeInMillis();

                        dispDate = new Date(rangeEnd); //date
                        dateString = sdf.format(dispDate);
                        endDateView.setText(dateString);
                    }
                    scaledOnce = true;
                }
            }
        }, calendar).show(ft, "DateDialogFragmentForPDF");
    }

    /**
     * Returns one page of the assignment report covering assignment columns from start (included)
     * to until (excluded) for every student. The caller joins the pages and loads them into a
     * WebView.
     */
    public String buildDetailedReportHtml(int start, int until) {
        StringBuilder pageHtmlBuilder = new StringBuilder();
        String classReportHtml, logoPath,
                footerText, strReportLabel, strDateRange;
        int imageHeight = 50, width, height;
        Bitmap bitmap, resizedBitmap;
        byte[] imageBytes;

        height = 200;
        logoPath = getExternalFilesDir(null) + "/Logo.png";
        File file = new File(logoPath);
        String strPdfHeader = prefs.getString("pdfHeaderText", "");
        if (file.exists()) {
            //Process the image
            bitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // A 300×150 logo gives width 100, a 400×200 bitmap and a 100×50 display size.
            width = bitmap.getWidth() * imageHeight / bitmap.getHeight();
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width * 4, height, true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            imageBytes = outputStream.toByteArray();
            String base64Image = BaseEncoding.base64().encode(imageBytes);

            //Report header
            pageHtmlBuilder.append("<TABLE BORDER=\"0\">");
            pageHtmlBuilder.append("<TR><TD>");
            pageHtmlBuilder.append("<img src=\"data:image/png;base64," + base64Image + "\" width=\"" +
                    width + "\" height=\"" + imageHeight + "\">" + "</TD>");
            pageHtmlBuilder.append("<TD><I><FONT SIZE=2>");
            //Process footer or header text
            String[] footerTextTmp = strPdfHeader.split("#!");
            for (int i = 0; i < footerTextTmp.length; i++) {
                StringBuilder sb = new StringBuilder();
                footerText = sb.append(footerTextTmp[i].replaceAll("\\*!", ","))
                        .append("<BR>").toString();
                pageHtmlBuilder.append(footerText);
            }
            pageHtmlBuilder.append("</I></TD></TR>");
            pageHtmlBuilder.append("</TABLE>");
            pageHtmlBuilder.append("<BR><BR>");
        } else {
            //Report header
            if (!strPdfHeader.equals("")) {
                String[] footerTextTmp = strPdfHeader.split("#!");
                for (int i = 0; i < footerTextTmp.length; i++) {
                    StringBuilder sb = new StringBuilder();
                    footerText = sb.append(footerTextTmp[i].replaceAll("\\*!", ","))
                            .append("<BR>").toString();
                    pageHtmlBuilder.append(footerText);
                }
                pageHtmlBuilder.append("<BR><BR>");
            }
        }

        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String strStartDate = dateFormatter.format(startDate);
        String strEndDate = dateFormatter.format(endDate);
        strDateRange = strStartDate+ " - " +strEndDate;
        // With the "all" filter the header shows no date range.
        if (filterType.equals("all"))
            strDateRange = "";
        strReportLabel = classNames[classIndex]+"&nbsp"+getString(R.string.Assignments)+
                "&nbsp&nbsp&nbsp&nbsp"+strDateRange+" <BR><BR>";
        pageHtmlBuilder.append("<body style='margin:20;'>"+strReportLabel);

        //Header row borders
        pageHtmlBuilder.append(
                "<style>\n"+
                        "th.straight {color: #FFFFFF;}\n"+
                        "th.roundRight {border-radius: 0 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLeft {border-radius: 10px 0 0 0;\n"+
                        "color: #FFFFFF}\n"+
                        "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"+
                        "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+
                        ".watermark {\n" +
                        "    position: absolute;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n"+
                        "    text-align: center;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                        "</style>\n"+
                        "\n");
        if (!isPaid && !isTrial)
            pageHtmlBuilder.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        // excludeGrades holds the "weightingEnabled" preference. When true, a small table of
        // category names and weight percentages precedes the scores.
        if (excludeGrades) {
            pageHtmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            for (int i=0; i< categoryCount; i++) {
                pageHtmlBuilder.append(
                        "<TR>" +
                                "<TD><FONT SIZE=1>" + categoryNames[i] + "</TD>" +
                                "<TD><FONT SIZE=1>" + weightValues[i] + "%" + "</TD>" +
                                "</TR>");
            }
            pageHtmlBuilder.append("</TABLE><BR>");
        }
        //Header row - top with names
        pageHtmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        int tableWidth;
        String headerCellPortion;
        // Each assignment column gets tableWidth percent of the table, 9 in the name modes and 11
        // for ID only. headerCellPortion has one blank cell per name column plus one for the final
        // grade column: 3 for names, 2 for ID and 4 for both.
        if (nameType.equals("name")) {
            tableWidth = 9;
            pageHtmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            headerCellPortion = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else if (nameType.equals("id")) {
            tableWidth = 11;
            pageHtmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            headerCellPortion = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else {
            tableWidth = 9;
            pageHtmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
            pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
            pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
            headerCellPortion = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        }
        pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp" +
                "<FONT SIZE=2>" + getString(R.string.FinalGrade) + "&nbsp</B></Th>");


        //Put assignment names in the header row
        StringBuilder sb;

        //Assignment cells for header row
        for (int j = start; j < until; j++) {
            //add colored header block
            if (j<until-1) {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<Th BGCOLOR=\"#0F73C6\" width=\"" + tableWidth +
                                        "%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>").
                                append(assignmentNames[j].replaceAll("\\*!", ",")).append("&nbsp</B></Th>"));
            } else {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"" + tableWidth +
                                        "%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>").
                                append(assignmentNames[j].replaceAll("\\*!", ",")).append("&nbsp</B></Th>"));
            }

        } //end for-j loop
        pageHtmlBuilder.append("</TR>"); //end header row
        // The category row appears only when categories are enabled. The date and points rows
        // below always appear, each led by the same blank cells.
        if (categoryEnabled) {
            //Assignment cells for header row
            pageHtmlBuilder.append("<TR>");
            pageHtmlBuilder.append(headerCellPortion); //add cells to match top names row above
            for (int j = start; j < until; j++) {
                //add colored header block
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>").append(assignmentCategories[j]).append("&nbsp</B></TD>"));
            } //end for-j loop
            pageHtmlBuilder.append("</TR>"); //end header row
        }
        pageHtmlBuilder.append("<TR>");
        pageHtmlBuilder.append(headerCellPortion); //add cells to match top names row above
        for (int j = start; j < until; j++) {
            //add colored header block
            sb = new StringBuilder();
            pageHtmlBuilder.append(
                    sb.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                            append("<FONT SIZE=2>").append(assignmentDateLabels[j]).append("&nbsp</B></TD>"));
        } //end for-j loop
        pageHtmlBuilder.append("</TR>"+
                "<TR>");
        pageHtmlBuilder.append(headerCellPortion); //add cells to match top names row above
        for (int j = start; j < until; j++) {
            //add colored header block
            sb = new StringBuilder();
            pageHtmlBuilder.append(
                    sb.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                            append("<FONT SIZE=2>").append(assignmentPoints[j]).
                            append(" pts&nbsp</B></TD>"));
        } //end for-j loop
        pageHtmlBuilder.append("</TR>"); //end header row

        GradeCalculator calculator = new GradeCalculator();
        //Assignment cells for each student row
        for (int i = 0; i < studentCount; i++) {
            //define the row
            pageHtmlBuilder.append("<TR "+(i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" :
                    "BGCOLOR=\"#EBEBEB\"")+">");
            //Add the name cells
            if (nameType.equals("name")) {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(firstNames[i]).append("&nbsp</B></TD>"));
                // The builder is cleared and reused for the last-name cell.
                sb.delete(0, sb.length());
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(lastNames[i]).append("&nbsp</B></TD>"));
            } else if (nameType.equals("id")) {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(studentIds[i]).append("&nbsp</B></TD>"));
            } else {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(firstNames[i]).append("&nbsp</B></TD>"));
                sb.delete(0, sb.length());
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(lastNames[i]).append("&nbsp</B></TD>"));
                sb.delete(0, sb.length());
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(studentIds[i]).append("&nbsp</B></TD>"));
            }
            //Add final grade
            sb = new StringBuilder();
            pageHtmlBuilder.append(
                    sb.append("<TD align=\"center\">").append("<FONT SIZE=2>").
                            append(finalGrades[i]).append("</TD>"));
            for (int j = start; j < until; j++) {
                // Text and color of each score come from GradeCalculator. The color is formatted
                // without alpha, the same way as colorHexes.
                String strCellText = calculator.getDisplayScore(PDFTextReports.this,
                        assignmentScores[i][j], gradingPeriod);
                String strRGBColor = String.format("#%06X", (0xFFFFFF & calculator.getScoreColor(
                        PDFTextReports.this, assignmentScores[i][j], assignmentPoints[j], gradingPeriod))); //RGB hex value color

                //Add the assignment score cell
                if (strCellText.equals("")) {
                    pageHtmlBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2>"+"&nbsp</TD>");
                } else {
                    pageHtmlBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2 FONT COLOR = \"" +
                            strRGBColor + "\">" + strCellText + "</TD>");
                }
            }
            pageHtmlBuilder.append("</TR>");
        } //end for loop
        pageHtmlBuilder.append("</TABLE>"); //close the table
        classReportHtml = pageHtmlBuilder.toString();
        return classReportHtml;
    } //end build html function

    // Builds the detailed attendance table as HTML for the date columns from startIndex to endIndex
    public String buildAttendancePage(int startIndex, int endIndex) {

        StringBuilder html = new StringBuilder("");
        String headerText=prefs.getString("pdfHeaderText","");
        // The logo path comes from ReportPathBuilder with "/Logo.png". The header block that
        // follows matches the other reports.
        File externalImageFile = new File(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));

        if (externalImageFile.exists()) {
            BitmapDrawable myLogo = new BitmapDrawable(getResources(), ReportPathBuilder.buildFilePath(this,
                    null, new StringBuilder(), "/Logo.png"));
            Bitmap bitmap = myLogo.getBitmap();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int commonHeight = 50;
            int commonWidth = w * commonHeight / h;
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, commonWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            String base64source = BaseEncoding.base64().encode(byteArray);
            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", base64source, "\" width=\"", commonWidth, "\" height=\"").append(commonHeight).append("\">" + "</TD>").toString());
            html.append("<TD><I><FONT SIZE=3>");
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else if (!headerText.equals("")){
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            html.append( "<BR><BR>");
        }

        Locale locale = Locale.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);

        // The range text is formatted from startDate and endDate and blanked below for the "all"
        // filter.
        String dateRangeString = dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
        if (filterType.equals("all")) {
            dateRangeString = "";
        }

        html.append(new StringBuilder("<body cellpadding=\"2\" style='margin:20;'>").append(classNames[classIndex])
                .append(" ").append(getString(R.string.AttendanceDetailedReportPDF))
                .append("&nbsp&nbsp&nbsp&nbsp").append(dateRangeString).append(" <BR><BR>").toString());
        html.append("<html><head>" + "<style>\nth.straight {color: #FFFFFF;}\n" + "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        html.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        html.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        html.append(".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}");


        html.append("</style>\n" + "\n" + "</head>");
        if (!isPaid&&!isTrial) {
            ReportTextAppender.appendString(this, R.string.WaterMarkText,
                    new StringBuilder("<div class = \"watermark\">"), "</div>", html);
        }

        html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");


        // SeatingChartRenderer supplies the month index, the month name and the day-of-month text
        // of each date.
        SeatingChartRenderer seatingChartRenderer=new SeatingChartRenderer();

        // Group the date columns by month: first column index and number of columns of each month
        int monthIndex = seatingChartRenderer.getMonthIndex(this, attendanceDates[startIndex]);
        int[] monthStartingIndex = new int[12];
        int[] monthEndingIndex = new int[12];
        monthStartingIndex[0] = startIndex;
        int count = 0;
        int monthCount = 0;
        // monthStartingIndex holds the first column of each month and monthEndingIndex, despite
        // its name, the number of columns, which becomes the colspan. Columns from index 10 dated
        // Jan, Jan, Feb, Feb, Feb give starts 10 and 12, counts 2 and 3, and monthCount 2.
        for (int i = startIndex; i < endIndex; i++) {
            int cellMonthIndex = seatingChartRenderer.getMonthIndex(this, attendanceDates[i]);
            if (cellMonthIndex != monthIndex) {
                monthEndingIndex[monthCount] = count;
                monthCount = monthCount + 1;
                monthStartingIndex[monthCount] = i;
                count = 1;
                monthIndex = cellMonthIndex;
            } else {
                count = count + 1;
            }
        }
        monthEndingIndex[monthCount] = count;
        monthCount = monthCount + 1;

        // The leading blank cells match the name columns of the student rows: two for names, one
        // for ID, three for both.
        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }else {
            AppendThreeUtil.appendAll(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>"
                    , "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }

        for (int i=0; i<monthCount; i++) {
            html.append(new StringBuilder("<th BGCOLOR=\"#0F73C6\" colspan=\"")
                    .append(monthEndingIndex[i]).append("\"><FONT COLOR = \"FFFFFF\">")
                    .append("<FONT SIZE=3>").append(seatingChartRenderer.
                            formatMonthName(this, attendanceDates[monthStartingIndex[i]]))
                    .append("</th>").toString());
        }
        html.append("</TR>");

        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }else {
            AppendThreeUtil.appendAll(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>"
                    , "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }
        // Second header row: one cell per date showing its day of the month.
        for (int i=startIndex;i<endIndex;i++) {
            html.append(new StringBuilder().append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp")
                    .append(seatingChartRenderer.formatDayOfMonth(this, attendanceDates[i])).append("&nbsp</B></TD>").toString());
        }
        html.append("</TR>");


        for (int s = 0; s < studentCount; s++) {

            String rowColor="";
            if (s%2==0){
                rowColor="BGCOLOR=\"#F5F5F5\"";
            } else {
                rowColor="BGCOLOR=\"#EBEBEB\"";
            }

            html.append("<TR "+rowColor+">");


            if (nameType.equals("name")) {
                html.append(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", html,"<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp"));
                html.append(lastNames[s] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                html.append(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp").
                        append(studentIds[s]).append("&nbsp</B></TD>").toString());
            } else {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s]
                        ,"&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>")
                        .append("&nbsp"), lastNames[s], "&nbsp</B></TD>", html, "<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp"), studentIds[s], "&nbsp</B></TD>", html);
            }


            // An empty code gives a blank cell. A code equal to one of the 12 keys gives a cell
            // showing its description in that code's color.
            for (int i=startIndex;i<endIndex;i++){
                String cellValue=attendanceCodes[s][i];
                if (cellValue.equals("")){
                    html.append("<TD>&nbsp</TD>");
                } else {

                    for (int c=0; c<12;c++){
                        if (cellValue.equals(attendanceCodeKeys[c])){
                            StringBuilderFlusher.appendAndReset(new StringBuilder("<TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"").append(colorHexes[c])
                                    .append("\">"), attendanceNotes[s][i], "</TD>", html);

                        }
                    }

                }

            }
            html.append("</TR>");
        }
        html.append("</TABLE>");

        return html.toString();
    }



    /**
     * Counts, for each student, the days in range with each of the 12 codes and converts each
     * count to a whole percentage of all days in range. Integer division truncates, so 3 days of
     * 40 give 300 / 40 = 7 percent.
     */
    public void computeAttendanceStats (){

        int totalDays=0;
        for (int i=0; i<dateCount;i++){
            if (filterType.equals("all")||(attendanceDates[i]>=startDate
                    &&attendanceDates[i]<=endDate)) {
                totalDays=totalDays+1;
            }
        }

        for (int s=0;s<studentCount;s++){


            // The counts are cleared first because the arrays keep values from earlier reports.
            for (int c=0;c<12; c++){
                attendanceCounts[s][c]=0;
                statusPercents[s][c]=0;
            }


            for (int i=0; i<dateCount;i++){
                if (filterType.equals("all")||(attendanceDates[i]>=startDate
                        &&attendanceDates[i]<=endDate)){

                    for (int c=0; c<12;c++){
                        if (attendanceCodes[s][i].equals(attendanceCodeKeys[c])){
                            attendanceCounts[s][c]=attendanceCounts[s][c]+1;
                        }
                    }
                }

            }

            // With no dates in range, the percentages stay at the zero set above.
            if (totalDays>0){
                for (int c=0;c<12;c++){
                    statusPercents[s][c]=attendanceCounts[s][c]*100/totalDays;
                }

            }
        }
    }

    /**
     * Sets hasGoogleDocs to true when the package manager knows the package named in
     * googleDocsPackage, and false otherwise. The open-PDF callbacks use it to pick the viewer.
     */
    public void checkGoogleDocsInstalled () {
        hasGoogleDocs = false;
        String googleDocsPackage = "com.google.android.apps.docs";

        PackageManager packageManager = getPackageManager();
        try {

            // getApplicationInfo throws NameNotFoundException for an unknown package, which the
            // catch turns into false.
            packageManager.getApplicationInfo(googleDocsPackage, 0);
            hasGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Formats a percentage with exactly one decimal, rounding half up. With "." as separator,
     * 87.25 gives "87.3" and 1234.5 gives "1,234.5". With any other separator, the same values
     * give "87,3" and "1.234,5".
     */
    public String formatNumber(Double averageSum) {
        boolean decimalPointSeparator = false;
        if (decimalSeparator.equals(".")) {
            decimalPointSeparator = true;
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        if (decimalPointSeparator) {
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormatSymbols.setGroupingSeparator(',');
        } else {
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
        }
        DecimalFormat decimalFormat = new DecimalFormat("###,###.###", decimalFormatSymbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);

        return decimalFormat.format(averageSum);
    }



    /**
     * Builds the attendance summary table, with one column per code that has a description, each
     * showing the count and percentage from computeAttendanceStats. The HTML goes into an
     * off-screen WebView whose picture listener exports it and opens the result.
     */
    public void generateSummaryPdf() {

        StringBuilder builder = new StringBuilder();

        ExternalDirAppender.appendExternalDir(this, null, builder, "/PDF/");

        // The target path is built from the external PDF folder, the class name with file-unsafe
        // characters replaced and the "_Attendance_Summary.pdf" suffix. An existing file is
        // deleted first.
        String fileName=StringReplaceUtil.replaceAndAppend(classNames[classIndex],"[\\\\/?:\"*><|]", "-",
                builder, "_Attendance_Summary.pdf");

        File summaryFile=new File(fileName);
        if (summaryFile.exists()) {
            summaryFile.delete();
        }

        StringBuilder html = new StringBuilder("");
        File externalImageFile = new File(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText=prefs.getString("pdfHeaderText","");
        if (externalImageFile.exists()) {
            Resources res = getResources();
            BitmapDrawable myLogo = new BitmapDrawable(res, ReportPathBuilder.buildFilePath(
                    this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bitmap = myLogo.getBitmap();

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int commonHeight = 50;
            int commonWidth = w * commonHeight / h;
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, commonWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String base64source = BaseEncoding.base64().encode(byteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", base64source, "\" width=\"", commonWidth, "\" height=\"").append(commonHeight).append("\">" + "</TD>").toString());
            html.append("<TD><I><FONT SIZE=3>");
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else if (!headerText.equals("")){
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            html.append( "<BR><BR>");
        }
        Locale locale = Locale.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);

        String dateRangeString = dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
        if (filterType.equals("all")) {
            dateRangeString = "";
        }

        html.append(new StringBuilder("<body style='margin:20;'>")
                .append(classNames[classIndex]).append("&nbsp").append(getString(R.string.PDFAttendanceSummary))
                .append("&nbsp&nbsp&nbsp&nbsp").append(dateRangeString).append(" <BR><BR>").toString());
        html.append("<style>\nth.straight {color: #FFFFFF;}\n" + "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        html.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        html.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        html.append(".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}");


        html.append("</style>\n" + "\n" );

        if (!isPaid&&!isTrial) {
            ReportTextAppender.appendString(this, R.string.WaterMarkText,
                    new StringBuilder("<div class = \"watermark\">"), "</div>", html);
        }
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        if (nameType.equals("name")) {
            html.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            html.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        }else {
            AppendThreeUtil.appendAll(html, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>"
                    , "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        // Finds the last code with a description, whose header cell gets the rounded right corner.
        // When codes 0 to 5 have descriptions, index 5 is the last.
        int lastActiveIndex=0;
        for (int g=0; g<12;g++){
            if (!attendanceDescriptions[g].equals("")){
                lastActiveIndex=g;
            }
        }

        // Only codes with a description get a column, and the row loop below checks the same
        // condition, so header and row cells line up.
        for (int g=0; g<12;g++) {
            if (!attendanceDescriptions[g].equals("")) {
                if (g==lastActiveIndex){
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp"), attendanceDescriptions[g], "&nbsp</B></Th>", html);
                } else {
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp"), attendanceDescriptions[g], "&nbsp</B></Th>", html);
                }
            }
        }
        html.append("</TR>");


        for (int s = 0; s < studentCount; s++) {
            String rowColor="";
            if (s%2==0){
                rowColor="BGCOLOR=\"#F5F5F5\"";
            } else {
                rowColor="BGCOLOR=\"#EBEBEB\"";
            }
            html.append("<TR "+rowColor+">");


            if (nameType.equals("name")) {
                html.append(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", html
                        ,"<TD><B>").append("<FONT SIZE=3>")
                        .append("&nbsp"));
                html.append(lastNames[s] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                html.append(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp")
                        .append(studentIds[s]).append("&nbsp</B></TD>").toString());
            } else {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", html, "<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp")
                        , lastNames[s],"&nbsp</B></TD>", html, "<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp"), studentIds[s], "&nbsp</B></TD>", html);

            }

            for (int i=0;i<12;i++){

                if (!attendanceDescriptions[i].equals("")){
                    // A zero count leaves the cell blank. Otherwise it shows the count and
                    // percentage, for example "3 (7%)".
                    if (attendanceCounts[s][i]==0){
                        html.append("<TD align=\"center\"><FONT SIZE=3>&nbsp</TD>");
                    } else {
                        html.append(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp")
                                .append(attendanceCounts[s][i])
                                .append("&nbsp(").append(statusPercents[s][i]).append("%)&nbsp</TD>").toString());

                    }
                }

            }

            html.append("</TR>");
        }
        html.append("</TABLE>");
        WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings()
                .setLoadWithOverviewMode(true);
        webView.getSettings()
                .setUseWideViewPort(true);


        webView.loadDataWithBaseURL(null,html.toString(),
                "text/html", "utf-8", null);


        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaledOnce  =false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures are ignored until loading reaches 100 percent and the content has a
                // height.
                if (view.getProgress() == 100) {
                    if ((view.getContentHeight()>0)){
                        if ((view.getContentHeight()>1400)&&!scaledOnce){
                            // Content taller than 1400 is shrunk once to fit. A height of 2000
                            // gives 140000 / 2000 - 1 = 69, which is used as a 69 percent initial
                            // scale. The wide-viewport settings are switched off, and invalidate
                            // forces the next picture, which then goes to the export branch.
                            double zoomFactor=(double)(1400*100)/view.getContentHeight()-1;
                            view.setInitialScale((int)zoomFactor);

                            view.getSettings()
                                    .setLoadWithOverviewMode(false);
                            view.getSettings()
                                    .setUseWideViewPort(false);
                            view.invalidate();
                            scaledOnce=true;
                        } else {
                            // Stop listening, otherwise this listener keeps being called
                            webView.setPictureListener(null);
                            PdfExporter.export(PDFTextReports.this, webView,
                                    getExternalFilesDir(null),
                                    StringReplaceUtil.replaceAndAppend(classNames[classIndex],
                                            "[\\\\/?:\"*><|]", "-",
                                            new StringBuilder("/PDF/"),
                                            "_Attendance_Summary.pdf"), false,
                                    new PdfExporter.PdfExportCallback() {
                                        @Override
                                        public void onSuccess(String path) {
                                            // The file is shared through the app's FileProvider,
                                            // whose authority is the package name plus
                                            // ".provider". The read permission flag lets the
                                            // viewer open it.
                                            Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this, PDFTextReports.this.getApplicationContext().getPackageName() + ".provider", summaryFile);
                                            // Checked again on each export, since the set of
                                            // installed apps can change.
                                            checkGoogleDocsInstalled();
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(pdfUri, "application/pdf");
                                            if (hasGoogleDocs){
                                                intent.setPackage("com.google.android.apps.pdfviewer");
                                            }
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            PDFTextReports.this.startActivity(intent);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    }
                            );




                        }
                    }
                }
            }
        });

    }

	/**
	 * Lists the class sorted by birthday month and day, with students without a birthday last, and
	 * exports the table to "_Birthdays.pdf". The student order is kept in sortIndex, so the name
	 * and birthday arrays stay unchanged.
	 */
	public void exportBirthdaysPdf() {
		StringBuilder pdfDirBuilder = new StringBuilder();
		ExternalDirAppender.appendExternalDir(this, null, pdfDirBuilder, "/PDF/");
		String textReportFilePath = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDirBuilder, "_Birthdays.pdf");
		Date studentBirthdays[] = new Date[studentCount];
		final File pdfFile = new File(textReportFilePath);
		// Birthdays are stored as year-month-day text.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		int validBirthdayCount = 0;
		int[] sortIndex = new int[studentCount];
		for (int currentIndex = 0; currentIndex < studentCount; currentIndex++) {
			sortIndex[currentIndex] = currentIndex;
			if (!birthdays[currentIndex].equals("")) {
				try {
					// A parsed birthday counts toward validBirthdayCount. A non-empty birthday
					// that fails to parse gets the fallback date instead and is not counted.
					studentBirthdays[currentIndex] = dateFormatter.parse(birthdays[currentIndex]);
					validBirthdayCount++;
				} catch (Exception birthdayParseException) {
					try {
						studentBirthdays[currentIndex] = dateFormatter.parse("2000-12-31");
					} catch (Exception ignored) {

					}
				}
			}
		}
		// Move students without a birthday behind those with one
		boolean performedSwap;
		// Repeats passes until none swaps, so a student with an empty birthday moves behind every
		// student who has one. For example, blank, A, blank, B becomes A, B, blank, blank.
		do {
			int iteration = 0;
			performedSwap = false;
			while (iteration < (studentCount - 1)) {
				if (birthdays[sortIndex[iteration]].equals("") && !birthdays[sortIndex[iteration + 1]].equals("")) {
					int originalStartIndex = sortIndex[iteration + 1];
					sortIndex[iteration + 1] = sortIndex[iteration];
					sortIndex[iteration] = originalStartIndex;
					performedSwap = true;
				}
				iteration += 1;
			}
		} while (performedSwap);
		int IterationCount = 0;
		// The two passes sort the first validBirthdayCount entries. Both are stable bubble sorts,
		// so sorting by day first and by month last leaves the order by month, then day. Birthdays
		// Mar 5, Jan 20 and Mar 2 become Mar 2, Mar 5, Jan 20 after the day pass and Jan 20, Mar
		// 2, Mar 5 after the month pass.
		if (validBirthdayCount > 0) {
			// Sort by day of month, then by month
			boolean performedDaySwap;
			do {
				performedDaySwap = false;
				int iterationCount = 0;
				while (iterationCount < validBirthdayCount - 1) {
					Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.setTime(studentBirthdays[sortIndex[iterationCount]]);
					Calendar nextCalendar = Calendar.getInstance();
					nextCalendar.setTime(studentBirthdays[sortIndex[iterationCount + 1]]);
					if (currentCalendar.get(Calendar.DAY_OF_MONTH) > nextCalendar.get(Calendar.DAY_OF_MONTH)) {
						int originalCompanyIndex = sortIndex[iterationCount + 1];
						sortIndex[iterationCount + 1] = sortIndex[iterationCount];
						sortIndex[iterationCount] = originalCompanyIndex;
						performedDaySwap = true;
					}
					iterationCount++;
				}
			} while (performedDaySwap);
			boolean performedMonthSwap;
			do {
				performedMonthSwap = false;
				IterationCount = 0;
				while (IterationCount < validBirthdayCount - 1) {
					Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.setTime(studentBirthdays[sortIndex[IterationCount]]);
					Calendar nextCalendar = Calendar.getInstance();
					nextCalendar.setTime(studentBirthdays[sortIndex[IterationCount + 1]]);
					if (currentCalendar.get(Calendar.MONTH) > nextCalendar.get(Calendar.MONTH)) {
						int originalCompanyIndex = sortIndex[IterationCount + 1];
						sortIndex[IterationCount + 1] = sortIndex[IterationCount];
						sortIndex[IterationCount] = originalCompanyIndex;
						performedMonthSwap = true;
					}
					IterationCount++;
				}
			} while (performedMonthSwap);
		}
		StringBuilder partialPdfText = new StringBuilder();
		final String logoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
		File schoolLogo = new File(logoPath);
		String headerText;
		headerText = prefs.getString("pdfHeaderText", "");
		if (schoolLogo.exists()) {
			final String instanceLogoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
			Bitmap test = new BitmapDrawable(getResources(), instanceLogoPath).getBitmap();
			int originalWidth = test.getWidth();
			int originalHeight = test.getHeight();
			int logoHeight = 50;
			// A 300×150 logo gives logoWidth 100, a 400×200 bitmap and a 100×50 display size.
			int logoWidth = (originalWidth * logoHeight)/originalHeight;
			Bitmap logoBitmap = Bitmap.createScaledBitmap(test, logoWidth*4, 200, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageByteArray = stream.toByteArray();
			String encodedImage = BaseEncoding.base64().encode(imageByteArray);
			StringBuilder html = partialPdfText;
			html.append("<TABLE BORDER=\"0\">");
			html.append("<TR><TD>");
			html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", encodedImage, "\" width=\"", logoWidth, "\" height=\"").append(logoHeight).append("\"></TD>").toString());
			html.append("<TD><I><FONT SIZE=3>");
			String[] locationPieces;
			locationPieces = headerText.split("#!");
			int headerIndex = 0;
			StringBuilder header;
			// Each "#!" piece of the header text becomes one line, with "*!" turned back into a
			// comma.
			while (headerIndex < locationPieces.length) {
				StringBuilder partial = new StringBuilder();
				header = new StringBuilder();
				String headerPiece;
				headerPiece = locationPieces[headerIndex];
				StringBuilder headerPieces = new StringBuilder();
				headerPieces.append(headerPiece);
				header.append(partial.append(headerPieces.toString().replace("*!", ",")).append("<BR>").toString());
				html.append(header);
				headerIndex += 1;
			}
			AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
		} else {
			StringBuilder header;
			if (!headerText.equals("")) {
				String[] locationPieces;
				locationPieces = headerText.split("#!");
				int headerIndex = 0;
				while (headerIndex < locationPieces.length) {
					StringBuilder partial = new StringBuilder();
					header = new StringBuilder();
					String headerPiece;
					headerPiece = locationPieces[headerIndex];
					StringBuilder headerPieces = new StringBuilder();
					headerPieces.append(headerPiece);
					header.append(partial.append(headerPieces.toString().replace("*!", ",")).append("<BR>").toString());
					partialPdfText.append(header);
					headerIndex += 1;
				}
				partialPdfText.append("<BR><BR>");
			}
		}
		Locale currentLocale = Locale.getDefault();
		final SimpleDateFormat startFormat = new SimpleDateFormat("MMM d, yyyy", currentLocale);
		final String fromDate = startFormat.format(startDate);
		final String toDate = startFormat.format(endDate);
		final String scoresThrough = fromDate + " - " + toDate;
		final String realScoresThrough;
		// With the "all" filter no date range follows the title.
		if (filterType.equals("all")) {
			realScoresThrough = "";
		} else {
			realScoresThrough = scoresThrough;
		}
		StringBuilder inHouseTop = new StringBuilder("<body style='margin:20;'>");
		inHouseTop.append(classNames[classIndex]).append("&nbsp").append(getString(R.string.PDFBirthdays)).append("&nbsp&nbsp&nbsp&nbsp").append(realScoresThrough).append("<BR><BR>");
		partialPdfText.append(inHouseTop.toString());
		partialPdfText.append("<style>\n" +
				"th.straight {color: #FFFFFF;}\n"+
				"th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
				"th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
				"th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n" +
				"td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
				"td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
				".watermark {\n" +
				"    position: absolute;\n" +
				"    color: #929292;\n" +
				"    opacity: 0.25;\n" +
				"    font-size: 130;\n" +
				"    width: 100%;\n" +
				"    top: 10%;    \n" +
				"    text-align: center;\n" +
				"    z-index: 0;\n" +
				"}" +
				"</style>\n\n" );
		if (!isPaid && !isTrial) {
			ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", partialPdfText);
		}
		partialPdfText.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
		if (nameType.equals("name")) {
			partialPdfText.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
			partialPdfText.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		} else if (nameType.equals("id")) {
			partialPdfText.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
		} else {
			AppendThreeUtil.appendAll(partialPdfText, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		// The last header cell carries the report title and the rounded right corner.
		ReportTextAppender.appendString(this, R.string.PDFBirthdays, new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></TD>", partialPdfText);

		partialPdfText.append("</TR>");
		for (int studentIndex = 0; studentIndex < studentCount; studentIndex++) {
			// Every birthday row uses the same shade, unlike the alternating rows of the other
			// reports.
			String tableRowColor = "BGCOLOR=\"#F5F5F5\"";
			partialPdfText.append("<TR " + tableRowColor + ">");
			if (nameType.equals("name")) {
				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText);
			} else if (nameType.equals("id")) {
				StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText);
			} else {
				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText);
			}

			// An empty birthday leaves the cell blank. Otherwise the stored date is parsed again
			// and shown as day, short month and year, for example "5 Mar 2010".
			if (birthdays[sortIndex[studentIndex]].equals("")) {
				partialPdfText.append("<TD>");
			} else {
				final Date tempBirthday;
				try {
					tempBirthday = dateFormatter.parse(birthdays[sortIndex[studentIndex]]);
					String niceBirthday = new SimpleDateFormat("d MMM yyyy").format(tempBirthday);
					partialPdfText.append("<TD>&nbsp&nbsp&nbsp" + niceBirthday);
				} catch (Exception ignored) {
					partialPdfText.append("<TD>");
				}
			}
			partialPdfText.append("</TD></TR>");
		}
		partialPdfText.append("</TABLE>");
		final StringBuilder htmlReport = partialPdfText;
		final WebView pdfWebView = new WebView(this);
		// The off-screen page is 1000 wide and 1400 high, and the same height is the limit for
		// shrinking.
		final int PDF_CONTENT_WIDTH = 1000;
		final int PDF_CONTENT_HEIGHT = 1400;
		pdfWebView.layout(0, 0, PDF_CONTENT_WIDTH, PDF_CONTENT_HEIGHT);
		pdfWebView.getSettings().setLoadWithOverviewMode(true);
		pdfWebView.getSettings().setUseWideViewPort(true);
		pdfWebView.loadDataWithBaseURL(null, htmlReport.toString(), "text/html", "utf-8", null);
		pdfWebView.setPictureListener(new WebView.PictureListener() {
			public boolean scaledOnce = false;

			@Override
			public void onNewPicture(WebView webView, Picture picture) {
				if (webView.getProgress() != 100 || webView.getContentHeight() <= 0) return;
				if (webView.getContentHeight() > PDF_CONTENT_HEIGHT && !scaledOnce) {
					// Shrink the page once so that it fits the PDF page height
					final int sc = 140000 / webView.getContentHeight() - 1;
					webView.setInitialScale(sc);
					webView.getSettings().setLoadWithOverviewMode(false);
					webView.getSettings().setUseWideViewPort(false);
					webView.invalidate();
					scaledOnce = true;
				} else {
					// The listener is removed before export so that later pictures of the same
					// view do not export again.
					webView.setPictureListener(null);
					final File destinationDirectory = getExternalFilesDir(null);
					final String pdfReportFileName = StringReplaceUtil.replaceAndAppend(classNames[classIndex],"[\\\\/?:\"*><|]", "-", new StringBuilder("/PDF/"), "_Birthdays.pdf");
					PdfExporter.export(PDFTextReports.this, pdfWebView, destinationDirectory, pdfReportFileName, false, new PdfExporter.PdfExportCallback() {
						@Override
						public void onSuccess(String pdfPath) {
							// pdfFile is the path built at the start of the method, shared through
							// the ".provider" FileProvider authority.
							Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
							checkGoogleDocsInstalled();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(pdfUri, "application/pdf");
							if (hasGoogleDocs) {
								intent.setPackage("com.google.android.apps.docs");
							}
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						}

						@Override
						public void onFailure() {
						}
					});
				}
			}
		});
	}

    // region Create Final Grade pdf
    public void createGradesPdf() {

        // Put Logo and Header information in the HTML string
        StringBuilder htmlBuilder = new StringBuilder();

        // Get logo information
        StringBuilder logoPathBuilder = new StringBuilder();
        // Builds the final grade table for every student: names or ID, the final grade text, then,
        // unless hidden, the points system column and one column per named, non-default category.
        // The table is exported to "_Final_Grades.pdf".
        String logoFile = ReportPathBuilder.buildFilePath(this, null, logoPathBuilder, "/Logo.png");
        File mFileLogo = new File(logoFile);

        String headerInformation = prefs.getString("pdfHeaderText", "");

        // Include logo in pdf if one exists in the app's files directory
        if (mFileLogo.exists()) {
            Resources res = getResources();
            // Add image to pdf
            StringBuilder logoPathBuilder1 = new StringBuilder();
            String logoPath1 = ReportPathBuilder.buildFilePath(this, null, logoPathBuilder1, "/Logo.png");
            BitmapDrawable bd_1 = new BitmapDrawable(res, logoPath1);
            Bitmap imageBit = bd_1.getBitmap();
            // The logo width at 50 px height is computed and then multiplied by 4 for the bitmap.
            // The img tag divides it by 4 again, so a 300×150 logo is rendered at 400×200 and
            // shown at 100×50.
            int width = (imageBit.getWidth() * 50) / imageBit.getHeight();
            width = width * 4;
            Bitmap bm = Bitmap.createScaledBitmap(imageBit, width, 200, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String encoded = BaseEncoding.base64().encode(byteArray);
            htmlBuilder.append("<TABLE BORDER=\"0\">");
            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", encoded, "\" width=\"", width / 4, "\" height=\"").append(50 / 1).append("\"></TD>").toString());
            htmlBuilder.append("<TD><I><FONT SIZE=3>");
            String[] headerArray = headerInformation.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                StringBuilder headerString = new StringBuilder();
                htmlBuilder.append(headerString.append(headerArray[i].replace("*!", ",")).append("<BR>").toString());
            }
            AppendThreeUtil.appendAll(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            // Add only the header text when there is no logo
            if (!headerInformation.equals("")) {
                String[] headerArray = headerInformation.split("#!");
                for (int i = 0; i < headerArray.length; i++) {
                    StringBuilder headerString = new StringBuilder();
                    htmlBuilder.append(headerString.append(headerArray[i].replace("*!", ",")).append("<BR>").toString());
                }
                htmlBuilder.append("<BR><BR>");
            }

        }
        htmlBuilder.append(new StringBuilder("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.PDFGradesSummary)).append(" <BR><BR>").toString());
        htmlBuilder.append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n");

        // Append watermark to form when not paid user
        if (!isPaid && !isTrial) {
            ReportTextAppender.appendString(PDFTextReports.this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
        }

        // Start table for the HTML pdf table
        // Add table headers - Depending on Name Type (Name or ID)
        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        if (nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        } else {
            AppendThreeUtil.appendAll(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        }
        ReportTextAppender.appendString(PDFTextReports.this, R.string.FinalGrade, new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
        // The header columns depend on hideDetails, excludeGrades and categoryEnabled. The row
        // code below tests the same three flags in the same way, so each row has one cell per
        // header.
        if (!hideDetails) {
            if (!excludeGrades) {
                // Append points system to the heading
                if (!categoryEnabled) ReportTextAppender.appendString(PDFTextReports.this, R.string.PointsSystem, new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
                else
                    ReportTextAppender.appendString(PDFTextReports.this, R.string.PointsSystem, new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
            }
            if (categoryEnabled) {
                for (int i = 0; i < categoryCount; i++) {
                    // Categories with an empty name or the default category name get no column.
                    // Only index categoryCount - 1 gets the rounded corner.
                    if (!categoryNames[i].equals("")) {
                        if (!categoryNames[i].equals(getString(R.string.defaultCategory))) {
                            if (i == categoryCount - 1) {
                                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), categoryNames[i], "&nbsp</B></Th>", htmlBuilder);
                            } else {
                                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), categoryNames[i], "&nbsp</B></Th>", htmlBuilder);
                            }
                        }
                    }
                }
            }
        }
        htmlBuilder.append("</TR>");

        // Add Student Results
        for (int i = 0; i < studentCount; i++) {
            // Set background
            String colBG = i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";

            // Add row to table
            htmlBuilder.append("<TR " + colBG + ">");

            // Add Student First and Last name or ID
            if (nameType.equals("name")) {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder);
            } else if (nameType.equals("id")) {
                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            } else {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            }

            // Add Final Grade
            StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp"), finalGrades[i], "&nbsp</TD>", htmlBuilder);

            //  Add Final gradeLetter
            if (!hideDetails) {
                if (!excludeGrades) {
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp"), gradeLetters[i], "&nbsp</TD>", htmlBuilder);
                }
                if (categoryEnabled) {
                    for (int j = 0; j < categoryCount; j++) {
                        if (!categoryNames[j].equals("")) {
                            if (!categoryNames[j].equals(getString(R.string.defaultCategory))) {
                                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>"), categoryScores[i][j], "</TD>", htmlBuilder);
                            }
                        }
                    }
                }
            }
            htmlBuilder.append("</TR>");
        }
        StringBuilder htmlFinal = htmlBuilder.append("</TABLE>");

        // Generate Export Path
        StringBuilder pathBuilder = new StringBuilder();
        ExternalDirAppender.appendExternalDir(PDFTextReports.this, null, pathBuilder, "/PDF/");
        String dest = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pathBuilder, "_Final_Grades.pdf");
        File finalFile = new File(dest);
        // Any earlier export at this path is deleted before the new one is written.
        if (finalFile.exists()) finalFile.delete();
        final WebView webView = new WebView(this);

        // Scale down very long HTML output so that it fits the page
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, htmlFinal.toString(), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaledOnce = false;

            @SuppressWarnings("deprecation")
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    if (view.getContentHeight() > 1400 && !scaledOnce) {
                        // A content height of 3000 gives 140000 / 3000 = 46, minus 1 = 45 percent,
                        // used once.
                        view.setInitialScale((int) (double) ((140000 / view.getContentHeight()) - 1));
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaledOnce = true;
                    } else {
                        view.setPictureListener(null);
                        // Set the File Path
                        Activity cont = PDFTextReports.this;
                        WebView webViewToConvert = webView;
                        File mFile = cont.getExternalFilesDir(null);
                        StringBuilder pathBuilder = new StringBuilder("/PDF/");
                        // The export path is built again from the same folder, class name and
                        // suffix as finalFile, which the success callback shares.
                        PdfExporter.export(cont, webViewToConvert, mFile, StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pathBuilder, "_Final_Grades.pdf"), false, new PdfExporter.PdfExportCallback() {

                            @Override
                            public void onSuccess(String outputFile) {
                                // Set the Path
                                Uri dest = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() +
                                        ".provider", finalFile);

                                checkGoogleDocsInstalled();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(dest, "application/pdf");
                                if (hasGoogleDocs) {
                                    intent
                                            .setPackage("com.google.android.apps.docs");
                                }
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                            }

                        });
                    }
                }
            }
        });
    }
    // endregion

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_blank, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar's up arrow closes this screen.
    if (id == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Runs after onCreate has built the views, so the restored values can be written straight into
    // the buttons.
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      reportType = savedInstanceState.getString("reportType");
      classIndex = savedInstanceState.getInt("reportClassInt");
      currentTerm = savedInstanceState.getInt("reportTermInt");
      nameType = savedInstanceState.getString("nameType");
      // The term and class may differ from the intent values, so the key part is rebuilt and the
      // class names are reloaded for the restored term.
      gradingPeriod = (currentYear*10000) + (currentTerm*100) + classIndex;
      loadPeriodNames();
      termButton.setText(termNames[currentTerm]);
      classButton.setText(classNames[classIndex]);
      if (reportType.equals("")) {
        reportButton.setText(getString(R.string.Select));
      } else {
        reportButton.setText(reportType);
      }
      boolean showDates = savedInstanceState.getBoolean("showDates");
      filterType = savedInstanceState.getString("dateRangeString");
      // Dates are restored only when the date row was visible when the state was saved. The filter
      // type itself is always restored.
      if (showDates) {
        dateHeaderView.setVisibility(View.VISIBLE);
        dateRangeView.setVisibility(View.VISIBLE);
        startDate = savedInstanceState.getLong("startDate");
        endDate = savedInstanceState.getLong("endDate");
        if (filterType.equals("all")) {
          dateRangeView.setText(getString(R.string.All));
        } else {
          Date firstDate = new Date(startDate);
          Date secondDate = new Date(endDate);
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
          dateRangeView.setText((simpleDateFormat.format(firstDate) + " - " + simpleDateFormat.format(secondDate)));
        }
      }
      if (nameType.equals("name")) {
        nameTypeView.setText(getString(R.string.UseName));
      } else if (nameType.equals("id")) {
        nameTypeView.setText(getString(R.string.UseId));
      } else {
        nameTypeView.setText(getString(R.string.UseNameAndID));
      }
      if (!reportType.equals("")) {
        // A restored report choice switches the report button from the "Select" color to the
        // toolbar color, as a popup choice does.
        if (darkMode) {
          reportButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
          reportButton.setTextColor(getColor(R.color.ToolBarColor));
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putString("reportType", reportType);
    savedInstanceState.putInt("reportClassInt", classIndex);
    savedInstanceState.putInt("reportTermInt", currentTerm);
    savedInstanceState.putString("nameType", nameType);
    // isShown is false while the date row is GONE, so showDates records whether a dated report was
    // chosen.
    if (dateRangeView.isShown()) {
      savedInstanceState.putBoolean("showDates", true);
    } else {
      savedInstanceState.putBoolean("showDates", false);
    }
    savedInstanceState.putLong("startDate", startDate);
    savedInstanceState.putLong("endDate", endDate);
    savedInstanceState.putString("dateRangeString", filterType);
  }
  /**
   * Lists each student who has at least one assignment in range scored "MISSING" or "ABSENT", with
   * the assignment names in one cell. The table is exported to "_Missing_Assignments.pdf".
   */
  public void createMissingAssignmentsPdf(){
    StringBuilder pdfBuilder = new StringBuilder();
    ExternalDirAppender.appendExternalDir(this, null, pdfBuilder, "/PDF/");
    String pdfPath = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfBuilder, "_Missing_Assignments.pdf");
    final File outFile = new File(pdfPath);
    if (outFile.exists()){
      outFile.delete();
    }
    StringBuilder htmlBuilder = new StringBuilder();

    StringBuilder pathBuilder = new StringBuilder();
    pathBuilder.append(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
    File logoFile = new File(pathBuilder.toString());

    String pdfHeaderText = prefs.getString("pdfHeaderText","");
    if (logoFile.exists()){
      Resources res = getResources();
      String logoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
      BitmapDrawable bmd = new BitmapDrawable(res, logoPath);
      Bitmap mBitmap = bmd.getBitmap();
      int mWidth = mBitmap.getWidth();
      int mHeight = mBitmap.getHeight();
      // The logo is drawn at four times its 50 px display height, so a 300×150 logo gives
      // scaledWidth 100, a 400×200 bitmap and a 100×50 display size.
      int scaledWidth = (50 * mWidth)/mHeight;
      Bitmap b = Bitmap.createScaledBitmap(mBitmap,(scaledWidth * 4),(50 * 4),true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      b.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] byteArray = baos.toByteArray();
      String encodedImage = BaseEncoding.base64().encode(byteArray);

      htmlBuilder.append("<TABLE BORDER=\"0\">");
      htmlBuilder.append("<TR><TD>");
      htmlBuilder.append("<img src=\"data:image/png;base64,"+encodedImage+"\" width=\""+scaledWidth+"\" height=\""+50+"\">" +
          "</TD>");
      htmlBuilder.append("<TD><I><FONT SIZE=3>");
      String[] headerLines = pdfHeaderText.split("#!");
      for (int i = 0; i < headerLines.length; i++) {
        StringBuilder newLineBuilder = new StringBuilder();
        htmlBuilder.append(newLineBuilder.append(headerLines[i].replace("*!", ",")).append("<BR>").toString());
      }
      htmlBuilder.append("</I></TD></TR>");
      htmlBuilder.append("</TABLE>");
      htmlBuilder.append("<BR><BR>");
    } else if (!pdfHeaderText.equals("")){
      String[] headerLines = pdfHeaderText.split("#!");
      for (int i = 0; i < headerLines.length; i++) {
        StringBuilder newLineBuilder = new StringBuilder();
        htmlBuilder.append(newLineBuilder.append(headerLines[i].replace("*!", ",")).append("<BR>").toString());
      }
      htmlBuilder.append("<BR><BR>");
    }

    Locale currentLocale = Locale.getDefault();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", currentLocale);
    String dateRange = simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate);
    if (filterType.equals("all")){
      dateRange = "";
    }
    htmlBuilder.append("<body style='margin:20;'>");
    htmlBuilder.append(classNames[classIndex]).append("&nbsp").append(getString(R.string.MissingAssignmentReport)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>");

    String css = "<style>\n" +
        "th.straight {color: #FFFFFF;}\n" +
        "th.roundRight {border-radius: 0 10px 0 0;\n" +
        "    color: #FFFFFF}\n" +
        "th.roundLR {border-radius: 10px 10px 0 0;\n" +
        "    color: #FFFFFF}\n" +
        "th.roundLeft {border-radius: 10px 0 0 0;\n" +
        "color: #FFFFFF}\n" +
        "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
        "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+
        ".watermark {\n" +
        "    position: absolute;\n" +
        "    color: #929292;\n" +
        "    opacity: 0.25;\n" +
        "    font-size: 130;\n" +
        "    width: 100%;\n" +
        "    top: 10%;    \n" +
        "    text-align: center;\n" +
        "    z-index: 0;\n" +
        "}"+
        "</style>\n\n";

    htmlBuilder.append(css);
    if (!isPaid && !isTrial) {
      ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
    }

    htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
    if (nameType.equals("name")) {
      htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
      htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
    } else if (nameType.equals("id")) {
      htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
    } else {
      htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
      htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
      htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
    }
    StringBuilder newLineBuilder = new StringBuilder();
    newLineBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp");
    newLineBuilder.append("<FONT SIZE=3>");
    ReportTextAppender.appendString(this, R.string.MissingAssignmentReport, newLineBuilder, "&nbsp</B></TD>", htmlBuilder);
    htmlBuilder.append("</TR>");


    // printRows counts only printed rows, so the shading alternates among listed students rather
    // than among all students.
    int printRows = 0;
    String missingList = "";
    for (int i = 0; i < studentCount; i++) {
      String bgColor;
      if ((printRows % 2) == 0){
        bgColor = "BGCOLOR=\"#F5F5F5\"";
      } else {
        bgColor = "BGCOLOR=\"#EBEBEB\"";
      }
      int rowMissingCount = 0;
      for (int j = 0; j < assignmentCount; j++) {
        // Outside "all", only assignments dated from startDate to endDate, both included, are
        // checked.
        if (!filterType.equals("all") && (assignmentDates[j] < startDate || assignmentDates[j] > endDate)) {
          continue;
        }
        if (assignmentScores[i][j].equals("MISSING") ||
            assignmentScores[i][j].equals("ABSENT")){
          // A line break goes in front of every name after the first, so the cell reads one
          // assignment per line.
          if (rowMissingCount > 0){
            missingList = missingList + "<BR>";
          }
          StringBuilder missingBuilder = new StringBuilder();
          missingBuilder.append(missingList).append("&nbsp");
          missingList = missingBuilder.append(assignmentNames[j].replace("*!", ",")).append("&nbsp").toString();
          rowMissingCount++;
        }
      }
      // Students with no missing assignments get no row at all.
      if (rowMissingCount > 0){
        htmlBuilder.append("<TR " + bgColor + ">");
        if (nameType.equals("name")) {
          htmlBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] + "&nbsp" +"</B></TD>" +
              "<TD><B>"+ "<FONT SIZE=3>" + "&nbsp" + lastNames[i] + "&nbsp" +"</B></TD>");
        } else if (nameType.equals("id")) {
          htmlBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[i] +"&nbsp" +"</B></TD>");
        } else {
          htmlBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] +"&nbsp" +"</B></TD>" +
              "<TD><B>"+ "<FONT SIZE=3>" + "&nbsp" + lastNames[i] +"&nbsp" +"</B></TD>" +
              "<TD><B>"+ "<FONT SIZE=3>" + "&nbsp" + studentIds[i] +"&nbsp" +"</B></TD>");
        }
        htmlBuilder.append("<TD>" + missingList);
        htmlBuilder.append("</TD></TR>");
        printRows++;
      }
      // The list is cleared for the next student whether or not a row was printed.
      missingList = "";
    }
    htmlBuilder.append("</TABLE>");
    final WebView webView  = new WebView(this);
    webView.layout(0, 0, 1000, 1400);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);
    webView.setPictureListener(new WebView.PictureListener() {
      boolean scaledOnce = false;
      @Override
      public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0){
          // Shrink content taller than one page once, then export on the next render
          if (view.getContentHeight() > 1400 && !scaledOnce) {
            // Integer division: a height of 2000 gives 70 - 1 = 69 percent.
            double contentScale = (140000 / view.getContentHeight()) - 1;
            int initScale = (int)contentScale;
            view.setInitialScale(initScale);
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
            view.invalidate();
            scaledOnce = true;

          } else {
            view.setPictureListener(null);
            PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null),
                StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", new StringBuilder("/PDF/"), "_Missing_Assignments.pdf"), false, new PdfExporter.PdfExportCallback() {
              @Override
              public void onSuccess(String path) {
                Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", outFile);
                checkGoogleDocsInstalled();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                if (hasGoogleDocs) {
                  intent.setPackage("com.google.android.apps.docs");
                }
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
              }

              @Override
              public void onFailure() {
              }
            });
          }
        }
      }
    });
  }
  /**
   * Builds one page per student, each with the full header, title and style block, followed by
   * that student's notes in range or a no-notes message. The pages are separated by page breaks
   * and handed to PdfSaveListener with the "_Student_Notes.pdf" path.
   */
  public void createStudentNotesPdf(){
    StringBuilder pdfBuilder = new StringBuilder();
    ExternalDirAppender.appendExternalDir(this, null, pdfBuilder, "/PDF/");
    String pdfPath = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfBuilder, "_Student_Notes.pdf");
    final File outFile = new File(pdfPath);
    if (outFile.exists()){
      outFile.delete();
    }
    // The report is kept as a growing string. Each pass copies it into htmlBuilder1 and appends
    // the current student's page.
    String htmlBuilder = "";
    for (int i = 0; i < studentCount; i ++) {
      StringBuilder htmlBuilder1 = new StringBuilder();
      htmlBuilder1.append(htmlBuilder);

      StringBuilder htmlBuilder2 = new StringBuilder();
      StringBuilder pathBuilder = new StringBuilder();
      // The logo and header text are read and encoded again for every student, because each page
      // repeats the full header.
      pathBuilder.append(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
      File logoFile = new File(pathBuilder.toString());

      String pdfHeaderText = prefs.getString("pdfHeaderText", "");
      if (logoFile.exists()) {
        Resources res = getResources();
        String logoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
        BitmapDrawable bmd = new BitmapDrawable(res, logoPath);
        Bitmap mBitmap = bmd.getBitmap();
        int mWidth = mBitmap.getWidth();
        int mHeight = mBitmap.getHeight();
        int scaledWidth = (50 * mWidth) / mHeight;
        Bitmap b = Bitmap.createScaledBitmap(mBitmap, (scaledWidth * 4), (50 * 4), true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        String encodedImage = BaseEncoding.base64().encode(byteArray);
        htmlBuilder2.append("<TABLE BORDER=\"0\">");
        htmlBuilder2.append("<TR><TD>");
        htmlBuilder2.append("<img src=\"data:image/png;base64," + encodedImage + "\" width=\"" + scaledWidth + "\" height=\"" + 50 + "\">" +
            "</TD>");
        htmlBuilder2.append("<TD><I><FONT SIZE=2>");
        String[] headerLines = pdfHeaderText.split("#!");
        for (int i1 = 0; i1 < headerLines.length; i1++) {
          StringBuilder newLineBuilder = new StringBuilder();
          htmlBuilder2.append(newLineBuilder.append(headerLines[i1].replace("*!", ",")).append("<BR>").toString());
        }
        htmlBuilder2.append("</I></TD></TR>");
        htmlBuilder2.append("</TABLE>");
        htmlBuilder2.append("<BR><BR>");
      } else {
        if (!pdfHeaderText.equals("")) {
          String[] headerLines = pdfHeaderText.split("#!");
          for (int i1 = 0; i1 < headerLines.length; i1++) {
            StringBuilder newLineBuilder = new StringBuilder();
            htmlBuilder2.append(newLineBuilder.append(headerLines[i1].replace("*!", ",")).append("<BR>").toString());
          }
          htmlBuilder2.append("<BR><BR>");
        }
      }

      Locale currentLocale = Locale.getDefault();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", currentLocale);
      String dateRange = simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate);
      if (filterType.equals("all")) {
        dateRange = "";
      }
      htmlBuilder2.append("<body style='margin:20;'>");
      htmlBuilder2.append(classNames[classIndex]).append("&nbsp").append(getString(R.string.StudentNotes)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>");

      String css = "<style>\n" +
          "th.straight {color: #FFFFFF;}\n" +
          "th.roundRight {border-radius: 0 10px 0 0;\n" +
          "    color: #FFFFFF}\n" +
          "th.roundLR {border-radius: 10px 10px 0 0;\n" +
          "    color: #FFFFFF}\n" +
          "th.roundLeft {border-radius: 10px 0 0 0;\n" +
          "color: #FFFFFF}\n" +
          "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
          "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
          ".watermark {\n" +
          "    position: absolute;\n" +
          "    color: #929292;\n" +
          "    opacity: 0.25;\n" +
          "    font-size: 130;\n" +
          "    width: 100%;\n" +
          "    top: 10%;    \n" +
          "    text-align: center;\n" +
          "    z-index: 0;\n" +
          "}" +
          "</style>\n\n";
      htmlBuilder2.append(css);

      if (!isPaid && !isTrial) {
        ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder2);
      }
      // True when at least one note falls in range, which decides between the notes table and the
      // no-notes message.
      boolean notePrinted = false;
      for (int j = 0; j < noteCounts[i]; j++) {
        if (!filterType.equals("all") && (itemDates[i][j] < startDate || itemDates[i][j] > endDate)) {
          continue;
        } else {
          notePrinted = true;
        }
      }
      if (notePrinted) {
        htmlBuilder2.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
        htmlBuilder2.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">"+"<FONT SIZE=2>");
        if (nameType.equals("name")) {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i]);
        } else if (nameType.equals("id")) {
          htmlBuilder2.append(studentIds[i]);
        } else {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i] + " " + studentIds[i]);
        }
        htmlBuilder2.append("</TH>");
        int printRows = 0;
        for (int j = 0; j < noteCounts[i]; j++) {
          // The same inclusive date test as above selects the printed notes, and printRows
          // alternates their shading.
          if (!filterType.equals("all") && (itemDates[i][j] < startDate || itemDates[i][j] > endDate)) {
            continue;
          }
          String bgColor;
          if ((printRows % 2) == 0){
            bgColor = "BGCOLOR=\"#F5F5F5\"";
          } else {
            bgColor = "BGCOLOR=\"#EBEBEB\"";
          }
          htmlBuilder2.append("<TR " + bgColor + ">");
          StringBuilder newLineBuilder = new StringBuilder();
          newLineBuilder.append("<TD><B>").append("<FONT SIZE=2>");
          newLineBuilder.append(noteDateLabels[i][j]);
          newLineBuilder.append("</B></TD>");
          htmlBuilder2.append(newLineBuilder);
          StringBuilder newLineBuilder1 = new StringBuilder();
          newLineBuilder1.append("<TD>");
          newLineBuilder1.append("<FONT SIZE=2>");
          newLineBuilder1.append(noteTexts[i][j]);
          newLineBuilder1.append("</TD></TR>");
          htmlBuilder2.append(newLineBuilder1);
          printRows++;
        }
        htmlBuilder2.append("</TABLE></BR>");
      } else {
        if (nameType.equals("name")) {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i]);
        } else if (nameType.equals("id")) {
          htmlBuilder2.append(studentIds[i]);
        } else {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i] + " " + studentIds[i]);
        }
        htmlBuilder2.append("<br><br>");
        htmlBuilder2.append(getString(R.string.NoStudentNotesAvailable));
      }
      htmlBuilder1.append(htmlBuilder2.toString());
      htmlBuilder = htmlBuilder1.toString();
      // A page break is added after every student except the last.
      if (i < studentCount - 1) {
        htmlBuilder = htmlBuilder + "<P style=\"page-break-before: always\">";
      }
    }

      final WebView webView  = new WebView(this);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setUseWideViewPort(true);
      webView.loadDataWithBaseURL(null, htmlBuilder, "text/html", "utf-8", null);
      webView.layout(0, 0, 1000, 1400);
      // PdfSaveListener receives the view and outFile, the path that was cleared at the start.
      webView.setPictureListener(new PdfSaveListener(this, webView, outFile));
    }

	/**
	 * Builds the class snapshot table: names or ID, unexcused absence count, missing assignment
	 * count, final grade, and the counts of notes with status "P" and "N" in range. The table is
	 * exported to "_QuickSummary.pdf".
	 */
	public void createQuickSummary() {

		StringBuilder outDirBuilder = new StringBuilder();
		ExternalDirAppender.appendExternalDir(this, null, outDirBuilder, "/PDF/");

		String fileName = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-",
				outDirBuilder, "_QuickSummary.pdf");
		File mFile = new File(fileName);
		if (mFile.exists()) {
			mFile.delete();
		}

		StringBuilder htmlBuilder = new StringBuilder();

		String filePath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
		File newFile = new File(filePath);

		String pdfHeaderText = prefs.getString("pdfHeaderText", "");

		if (newFile.exists()) {
			Resources res = getResources();
			BitmapDrawable d = new BitmapDrawable(res, ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
			Bitmap bitmap = d.getBitmap();
			int imageHeight = 50;
			// At 50 px display height a 300×150 logo gives imageWidth 100. The bitmap is rendered
			// at 400×200 for a 100×50 display.
			int imageWidth = imageHeight * bitmap.getWidth() / bitmap.getHeight();

			bitmap = Bitmap.createScaledBitmap(bitmap, 4 * imageWidth, 4 * imageHeight, true); // SCALE!
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // COMPRESS!
			byte[] byteArray = stream.toByteArray();

			String encodedImage = BaseEncoding.base64().encode(byteArray);

			htmlBuilder.append("<TABLE BORDER=\"0\">");
			htmlBuilder.append("<TR><TD>");
			// insert logo
			htmlBuilder.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", encodedImage, "\" width=\"",
					imageWidth, "\" height=\"").append(imageHeight).append("\"></TD>").toString());

			// insert name/address text
			htmlBuilder.append("<TD><I><FONT SIZE=2>");

			String[] phrases = pdfHeaderText.split("#!");
			for (int i = 0; i < phrases.length; i++) {
				phrases[i] = phrases[i].replace("*!", ",");
				htmlBuilder.append(phrases[i]).append("<BR>");

			}

			AppendThreeUtil.appendAll(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

		} else if (!pdfHeaderText.equals("")) {
			// insert name/address text
			String[] phrases = pdfHeaderText.split("#!");
			for (int i = 0; i < phrases.length; i++) {
				phrases[i] = phrases[i].replace("*!", ",");
				htmlBuilder.append(phrases[i]).append("<BR>");

			}
			htmlBuilder.append("<BR><BR>");
		}

		String dateText = "";
		Locale locale = Locale.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", locale);
		dateText = sdf.format(startDate) + " - " + sdf.format(endDate);

		if (filterType.equals("all")) {
			dateText = "";
		}
		htmlBuilder.append(new StringBuilder("<body style='margin:20;'>").append(classNames[classIndex])
				.append("&nbsp").append(getString(R.string.ClassSnapshot)).append("&nbsp&nbsp&nbsp&nbsp")
				.append(dateText).append(" <BR><BR>").toString());

		htmlBuilder.append("<style>\n" + "th.straight {color: #FFFFFF;}\n"
				+ "th.roundRight {border-radius: 0 10px 0 0;\n"
				+ "    color: #FFFFFF}\n"
				+ "th.roundLR {border-radius: 10px 10px 0 0;\n"
				+ "    color: #FFFFFF}\n"
				+ "th.roundLeft {border-radius: 10px 0 0 0;\n"
				+ "color: #FFFFFF}\n"
				+ "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"
				+ "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"

				+ ".watermark {\n" + "    position: absolute;\n"
				+ "    color: #929292;\n" + "    opacity: 0.25;\n"
				+ "    font-size: 130;\n" + "    width: 100%;\n"
				+ "    top: 10%;    \n" + "    text-align: center;\n"
				+ "    z-index: 0;\n" + "}" + "</style>\n\n");

		if ((!isPaid) && (!isTrial)) {
			ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
		}

		htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

		if (nameType.equals("name")) {
			htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
			htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

		} else if (nameType.equals("id")) {
			htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
		} else {
			AppendThreeUtil.appendAll(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
					"<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

		}

		// The five data headers are absences, missing assignments, grade, positive notes and
		// improvement notes. The last one takes the rounded right corner.
		htmlBuilder.append(new StringBuilder().append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp").append(getString(R.string.NumberOfAbsences)).append("&nbsp</B></Th>").toString());

		StringBuilder missingHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(missingHeaderBuilder, "<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
				"<FONT SIZE=2>", "&nbsp");
		htmlBuilder.append(missingHeaderBuilder.append(getString(R.string.NumMissingAssignments))
				.append("&nbsp</B></Th>").toString());

		StringBuilder gradeHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(gradeHeaderBuilder, "<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
				"<FONT SIZE=2>", "&nbsp");
		htmlBuilder.append(gradeHeaderBuilder.append(getString(R.string.Grade)).append("&nbsp</B></Th>").toString());

		StringBuilder positiveHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(positiveHeaderBuilder, "<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
				"<FONT SIZE=2>", "&nbsp");
		htmlBuilder.append(positiveHeaderBuilder.append(getString(R.string.PositiveNote))
				.append("&nbsp</B></Th>").toString());

		StringBuilder improvementHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(improvementHeaderBuilder,
				"<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
		ReportTextAppender.appendString(this, R.string.ImprovementNote, improvementHeaderBuilder,
				"&nbsp</B></Th></TR>", htmlBuilder);

		for (int i = 0; i < studentCount; i++) {

			htmlBuilder.append(
					"<TR " + (i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");

			if (nameType.equals("name")) {

				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=2>")
						.append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder);
			} else if (nameType.equals("id")) {
				StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);

			} else {
				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
						firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=2>")
						.append("&nbsp"), lastNames[i],
						"&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
			}

			// attendanceCounts[i][1] is the count for attendanceCodeKeys[1], "UA", as filled by
			// computeAttendanceStats.
			htmlBuilder.append(new StringBuilder().append("<TD align=\"center\"><B>").append("<FONT SIZE=2>").append("&nbsp")
					.append(attendanceCounts[i][1]).append("&nbsp</B></TD>").toString());

			// Counts the assignments in range whose score is "MISSING" or "ABSENT", with the same
			// inclusive date test as the missing assignment report.
			int sumIndex = 0;
			for (int j = 0; j < assignmentCount; j++) {
				if (!filterType.equals("all")) {
					if ((assignmentDates[j] < startDate) || (assignmentDates[j] > endDate)) {
						continue;
					}
				}

				if ((assignmentScores[i][j].equals("MISSING")) || (assignmentScores[i][j].equals("ABSENT"))) {
					sumIndex = sumIndex + 1;
				}
			}

			// Appends the missing count cell and then the final grade cell from calculateGrades.
			StringBuilderFlusher.appendAndReset(HtmlBuilderUtil.appendParts(htmlBuilder,
					"<TD align=\"center\"><B>" + "<FONT SIZE=2>" + "&nbsp" + sumIndex + "&nbsp</B></TD>",
					"<TD align=\"center\"><B>", "<FONT SIZE=2>", "&nbsp"
			), finalGrades[i], "&nbsp</B></TD>", htmlBuilder);
			sumIndex = 0;
			for (int j = 0; j < noteCounts[i]; j++) {

				if (!filterType.equals("all")) {
					if ((itemDates[i][j] < startDate) || (itemDates[i][j] > endDate)) {
						continue;
					}
				}
				// Counts notes in range with status "P" for the positive note column.
				if (itemStatuses[i][j].equals("P")) {
					sumIndex = sumIndex + 1;
				}
			}

			htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + sumIndex + "&nbsp</B></TD>");

			sumIndex = 0;
			for (int j = 0; j < noteCounts[i]; j++) {

				if (!filterType.equals("all")) {
					if ((itemDates[i][j] < startDate) || (itemDates[i][j] > endDate)) {
						continue;
					}

				}
				// Counts notes in range with status "N" for the improvement note column.
				if (itemStatuses[i][j].equals("N")) {
					sumIndex = sumIndex + 1;
				}
			}

			htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + sumIndex + "&nbsp</B></TD>");

			htmlBuilder.append("</TR>");
		}
		// Close the table
		htmlBuilder.append("</TABLE>");

		final WebView webView = new WebView(this);
		webView.layout(0, 0, 1000, 1400);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);

		// Content taller than one page is scaled down once before it is exported
		webView.setPictureListener(new WebView.PictureListener() {

			public boolean scaledOnce = false;

			@Override
			public void onNewPicture(WebView view, Picture picture) {


				if (view.getProgress() == 100) {

					if (view.getContentHeight() > 0) {

						if ((view.getContentHeight() > 1400) && (!scaledOnce)) {
							// A double division: a height of 3000 gives 46.67, and subtracting 1
							// and casting gives 45 percent.
							double currScaleFactor = 1.40e5 / view.getContentHeight();
							view.setInitialScale((int) (currScaleFactor - 1));
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							scaledOnce = true;
						} else {

							view.setPictureListener(null);
							PdfExporter.export(PDFTextReports.this, webView,
									getExternalFilesDir(null),
									StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-",
											new StringBuilder("/PDF/"), "_QuickSummary.pdf"),
									false, new PdfExporter.PdfExportCallback() {


										@Override
										public void onFailure() {

										}

										@Override
										public void onSuccess(String path) {

											Uri uri = FileProvider.getUriForFile(
													PDFTextReports.this,
													getApplicationContext().getPackageName() + ".provider",
													mFile);
											checkGoogleDocsInstalled();
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setDataAndType(uri, "application/pdf");
											if (hasGoogleDocs) {
												intent.setPackage("com.google.android.apps.docs");
											}
											intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											startActivity(intent);
										}
									});
						}

					}
				}
			}
		});

	}

	/**
	 * Fills grades, finalGrades, gradeLetters and, when categories are on, the category strings
	 * for each loaded student through GradeCalculator. Each student is identified by first name,
	 * last name and ID joined together.
	 */
	public void calculateGrades() {

		GradeCalculator gc = new GradeCalculator();
		for (int i = 0; i < studentCount; i++) {

			grades[i] = gc.computeFinalGrade(this, firstNames[i] + lastNames[i] + studentIds[i], gradingPeriod, 1451635200000L, 8424000000L + System.currentTimeMillis());
			// The fraction text is computed only when details are not hidden and weighting is off,
			// which are the same conditions under which createGradesPdf prints that column.
			if ((!hideDetails) && (!excludeGrades)) {
				gradeLetters[i] = gc.getScoreFraction(this, firstNames[i] + lastNames[i] + studentIds[i], gradingPeriod);
			}
			// GradeCalculator returns -1 when there is no grade, which is shown as NoGradeText.
			if (grades[i] == -1) {
				finalGrades[i] = getString(R.string.NoGradeText);
			} else {

				// With a grade scale the letter comes first, for example "B   (85.0%)". Without
				// one the cell is just "85.0%".
				if (gradeScaleEnabled) {
					String gradeLetter = gc.getLetterGrade(this, grades[i], gradingPeriod);
					finalGrades[i] = gradeLetter + "   (" + formatNumber(grades[i]) + "%)";

				} else {
					finalGrades[i] = formatNumber(grades[i]) + "%";
				}
			}
			if (categoryEnabled) {
				float[] scores = gc.getCategoryScores(this, gradingPeriod, firstNames[i] + lastNames[i] + studentIds[i], 1451635200000L, 8424000000L + System.currentTimeMillis());
				// The scores come in pairs per category, earned at 2j and possible at 2j + 1.
				for (int j = 0; j < scores.length / 2; j++) {
					// Zero possible points gives empty strings, so an empty category shows a blank
					// cell and no division by zero happens.
					if (scores[2 * j + 1] == 0) {
						earnedPoints[i][j] = "";
						possiblePoints[i][j] = "";
						categoryScores[i][j] = "";
					} else {
						earnedPoints[i][j] = "" + scores[2 * j];
						possiblePoints[i][j] = "" + scores[2 * j + 1];
						// 45 earned of 50 possible gives 90.0, which formats as "90%". 2 of 3
						// gives 66.67, which rounds half up to "67%".
						Float percentScoreValue = (scores[2 * j] * 100) / scores[2 * j + 1];

						DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();

						if (decimalSeparator.equals(".")) {
							otherSymbols.setDecimalSeparator('.');
							otherSymbols.setGroupingSeparator(',');
						} else {
							otherSymbols.setDecimalSeparator(',');
							otherSymbols.setGroupingSeparator('.');
						}

						DecimalFormat formatTwoPlaces = new DecimalFormat("###,###.###", otherSymbols);
						formatTwoPlaces.setRoundingMode(RoundingMode.HALF_UP);
						formatTwoPlaces.setMinimumFractionDigits(0);
						formatTwoPlaces.setMaximumFractionDigits(0);
						String doublePercentString = formatTwoPlaces.format(percentScoreValue);
						categoryScores[i][j] = new StringBuilder().append(doublePercentString).append("%").toString();
					}
				}

			}
		}
	}

    /**
     * Select range popup.
     *
     * @param view the view
     */
    public void selectRangePopup(View view) {
        // Two entries: item 0 switches the filter to "all" and item 1 opens the start and end date
        // dialog.
        PopupMenu popup = new PopupMenu(this, view);
        String[] rangeLabels = new String[]{
                getString(R.string.All),
                getString(R.string.SpecificDateRange),
        };
        for (int i = 0; i < rangeLabels.length; i++) {
            popup.getMenu().add(0, i, 0, rangeLabels[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // All values will be included in the report.
                    startDate = 1483254000000L;
                    // With the "all" filter, startDate is a fixed constant and endDate is one year
                    // after now (365 days in milliseconds). These bounds still appear in the date
                    // formats, but the titles blank them.
                    endDate = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000;
                    dateRangeView.setText(rangeLabels[item.getItemId()]);
                    filterType = "all";
                }
                if (item.getItemId() == 1) {
                    // User has request a report for a specific range of dates.
                    // Show a custom date range picker.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    // Coming from "all", both working bounds are 0, so the date fields show
                    // "Select". Otherwise they start from the current range.
                    if (filterType.equals("all")) {
                        rangeStart = 0;
                        rangeEnd = 0;
                    } else {
                        rangeStart = startDate;
                        rangeEnd = endDate;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PDFTextReports.this);

                    LinearLayout dialogLayout = new LinearLayout(PDFTextReports.this);
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);
                    // Labels and the end date field are 140 dp wide, so the two rows line up.
                    int buttonWidth = (int) (density * 140.0F);

                    LinearLayout startDateRow = new LinearLayout(PDFTextReports.this);
                    startDateRow.setOrientation(LinearLayout.HORIZONTAL);
                    startDateRow.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit, paddingUnit); // Add padding to row

                    TextView startDateLabel = new TextView(PDFTextReports.this);
                    startDateLabel.setText(getString(R.string.StartDate) + ":");
                    startDateLabel.setWidth(buttonWidth);
                    startDateLabel.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit); // Add padding to TextView
                    startDateLabel.setTextSize(16); // Adjust text size

                    startDateView = new TextView(PDFTextReports.this);
                    startDateView.setText(getString(R.string.Select));
                    startDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit); // Add padding to button
                    if (darkMode) {
                        startDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        startDateView.setTextColor(getColor(R.color.ToolBarColor));
                    }
                    startDateView.setTextSize(16); // Adjust text size
                    if (rangeStart == 0) {
                        startDateView.setText(getString(R.string.Select));
                    } else {
                        Date selectedDate = new Date(startDate);
                        startDateView.setText(dateFormat.format(selectedDate));
                    }
                    // The start and end listeners receive this activity. Saving goes to
                    // DateRangeListener2 with the same date format, and Dismiss to
                    // PDFReportsDismissListener.
                    startDateView.setOnClickListener(new StartDateClickListener(PDFTextReports.this));
                    startDateRow.addView(startDateLabel);
                    startDateRow.addView(startDateView);

                    LinearLayout endDateRow = new LinearLayout(PDFTextReports.this);
                    endDateRow.setOrientation(LinearLayout.HORIZONTAL);
                    endDateRow.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit); // Add padding to row

                    TextView endDateLabel = new TextView(PDFTextReports.this);
                    endDateLabel.setText(getString(R.string.EndDate) + ":");
                    endDateLabel.setWidth(buttonWidth);
                    endDateLabel.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit); // Add padding to TextView
                    endDateLabel.setTextSize(16); // Adjust text size

                    endDateView = new TextView(PDFTextReports.this);
                    endDateView.setText(getString(R.string.Select));
                    endDateView.setWidth(buttonWidth);
                    endDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit); // Add padding to button
                    if (darkMode) {
                        endDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        endDateView.setTextColor(getColor(R.color.ToolBarColor));
                    }
                    endDateView.setTextSize(16); // Adjust text size
                    if (rangeStart == 0) {
                        startDateView.setText(getString(R.string.Select));
                    } else {
                        Date selectedDate = new Date(endDate);
                        endDateView.setText(dateFormat.format(selectedDate));
                    }
                    endDateView.setOnClickListener(new EndDateClickListener(PDFTextReports.this));
                    endDateRow.addView(endDateLabel);
                    endDateRow.addView(endDateView);

                    dialogLayout.addView(startDateRow);
                    dialogLayout.addView(endDateRow);


                    // setCancelable(false) means only the Save and Dismiss buttons close the
                    // dialog.
                    builder.setTitle(getString(R.string.SelectDateRange))
                            .setView(dialogLayout)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Save), new DateRangeListener2(PDFTextReports.this, dateFormat))
                            .setNegativeButton(getString(R.string.Dismiss), new PDFReportsDismissListener(PDFTextReports.this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Show class list.
     *
     * @param view the view
     */
    public void showClassList(View view) {
        // The popup lists the first classCount classes, from the "visibleClasses" preference with
        // 10 as the default, and the item id is the class index.
        PopupMenu classListPopup = new PopupMenu(PDFTextReports.this, view);
        for (int i = 0; i < classCount; i++) {
            classListPopup.getMenu().add(0, i, 0, classNames[i]);
        }

        classListPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classButton.setText(classNames[item.getItemId()]);
                classIndex = item.getItemId();
                // Picking a class rebuilds the key part, so later loads read that class's data.
                gradingPeriod = currentYear * 10000 + currentTerm * 100 + classIndex;
                return true;
            }
        });
        classListPopup.show();
    }

    /**
     * Show name options.
     *
     * @param view the view
     */
    public void showNameOptions(View view) {
        String[] nameOptions = new String[]{
                getString(R.string.UseName),
                getString(R.string.UseId),
                getString(R.string.UseNameAndID),
        };

        PopupMenu nameOptionsPopup = new PopupMenu(PDFTextReports.this, view);
        for (int i = 0; i < nameOptions.length; i++) {
            nameOptionsPopup.getMenu().add(0, i, 0, nameOptions[i]);
        }

        nameOptionsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int selectedId = item.getItemId();
                if (selectedId == 0) {
                    // Use First and Last Name
                    nameType = "name";
                    nameTypeView.setText(getString(R.string.UseName));
                }
                if (selectedId == 1) {
                    // Use Student ID
                    nameType = "id";
                    nameTypeView.setText(getString(R.string.UseId));
                }
                if (selectedId == 2) {
                    // Use First and Last Name and Student ID
                    nameType = "both";
                    nameTypeView.setText(getString(R.string.UseNameAndID));
                }
                // Save the selected name type.
                prefsEditor.putString("nameType", nameType);
                // commit writes the name style synchronously before the popup returns.
                prefsEditor.commit();
                return true;
            }
        });
        nameOptionsPopup.show();
    }

    /**
     * Shows a list of report options.
     *
     * @param view The view.
     */
    public void showReportList(View view) {
        // The order of this array fixes the item ids. Ids 0 and 7, the contact and grades reports,
        // are the ones that hide the date row.
        String[] reportNames = new String[]{
                getString(R.string.StudentContactReportPDF),
                getString(R.string.ClassSnapshot),
                getString(R.string.PDFAttendanceSummary),
                getString(R.string.AttendanceDetailedReportPDF),
                getString(R.string.PDFAssignmentSummary),
                getString(R.string.MissingAssignmentReport),
                getString(R.string.StudentNotes),
                getString(R.string.PDFGradesSummary),
                getString(R.string.PDFBirthdays),
        };

        PopupMenu reportsPopup = new PopupMenu(PDFTextReports.this, view);
        for (int i = 0; i < reportNames.length; i++) {
            reportsPopup.getMenu().add(0, i, 0, reportNames[i]);
        }

        reportsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int selectedId = item.getItemId();
                reportButton.setText(reportNames[selectedId]);
                // reportType holds the label itself, and the View PDF handler compares it against
                // the same strings.
                reportType = reportNames[selectedId];
                if (selectedId == 0 || selectedId == 7) {
                    dateHeaderView.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                } else { // If any other report is selected, show the date range
                    dateHeaderView.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);
                    if (filterType.equals("all")) {
                        dateRangeView.setText(getString(R.string.All));
                    } else {
                        Date startFormatted = new Date(startDate);
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date endFormatted = new Date(endDate);
                        SimpleDateFormat drv = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(dateFormat.format(startFormatted) + " - " + dateFormat.format(endFormatted));
                    }
                }
                if (darkMode) {
                    reportButton.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    reportButton.setTextColor(getColor(R.color.ToolBarColor));
                }
                return true;
            }
        });
        reportsPopup.show();
    }

    /**
     * Show term list.
     *
     * @param view the view
     */
    public void showTermList(View view) {
        PopupMenu termPopup = new PopupMenu(PDFTextReports.this, view);
        for (int i = 0; i < termCount; i++) {
            termPopup.getMenu().add(0, i, 0, termNames[i]);
        }

        termPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                termButton.setText(termNames[item.getItemId()]);
                // The item id is the term index. The key part is rebuilt, and the class names are
                // reloaded because they are stored per year and term.
                currentTerm = item.getItemId();
                gradingPeriod = currentYear * 10000 + currentTerm * 100 + classIndex;
                loadPeriodNames();
                classButton.setText(classNames[classIndex]);
                return true;
            }
        });
        termPopup.show();
    }

    /**
     * Load attendance.
     */
    public void loadAttendance() {
        // Get the attendance codes of each student in the current class.
        for (int student = 0; student < studentCount; student++) {
            // Attendance is stored per student under "attendance", the key part and the student's
            // name and ID, with one code per date after a placeholder field.
            String studentPreferenceKey = "attendance" + gradingPeriod + firstNames[student] + lastNames[student] + studentIds[student];
            String[] codesArray = prefs.getString(studentPreferenceKey, " , ").split(",");
            for (int m = 0; m < dateCount; m++) {
                // Codes start at field 1. The record needs dateCount + 1 fields, since no length
                // check is made.
                attendanceCodes[student][m] = codesArray[m + 1];

                if (attendanceCodes[student][m].equals("")) {
                    attendanceNotes[student][m] = "";
                } else {
                    // Compare the saved code against each of the attendance codes and get the associated description.
                    for (int k = 0; k < 12; k++) {
                        if (attendanceCodes[student][m].equals(attendanceCodeKeys[k])) {
                            attendanceNotes[student][m] = attendanceDescriptions[k];
                        }
                    }
                }
            }
        }
        // Retrieve attendance dates
        String[] attendanceDatesArray = PreferenceListHelper.getSplitValues(new StringBuilder("date"), gradingPeriod, prefs, " , ", ",");
        // Dates stored with a decimal point are converted to milliseconds.
        for (int j = 0; j < dateCount; j++) {
            // A value containing "." is read as seconds and converted to milliseconds, so "12.5"
            // becomes 12500. Whole numbers are used as milliseconds as they are.
            if (attendanceDatesArray[j + 1].contains(".")) {
                double doubleAttendDates = Double.parseDouble(attendanceDatesArray[j + 1]);
                attendanceDates[j] = (long) (doubleAttendDates * 1000);
            } else {
                attendanceDates[j] = Long.parseLong(attendanceDatesArray[j + 1]);
            }
        }
    }

    /**
     * Load period names.
     */
    public void loadPeriodNames() {
        // Class names are read under the prefix "cn" with year*100 + term, with field i + 1
        // holding period i.
        String[] classNamesFromPrefs = PreferenceSplitter.getSplitPreference("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < periodCount; i++) {
            // Periods beyond the stored list, or with an empty name, are shown as "Period n" with
            // a 1-based number.
            if (classNamesFromPrefs.length > i + 1) {
                if (classNamesFromPrefs[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1); // for the UI.
                    classFileNames[i] = getString(R.string.Period) + " " + (i + 1);
                    periodDisplayNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    classNames[i] = classNamesFromPrefs[i + 1].replace("*!", ",");
                    // The file name form turns "*!" back into a comma and replaces each of \ / ? :
                    // " * > < | with "-".
                    classFileNames[i] = classNames[i].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "-");
                    periodDisplayNames[i] = classNames[i];
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
                classFileNames[i] = getString(R.string.Period) + " " + (i + 1);
                periodDisplayNames[i] = getString(R.string.Period) + " " + (i + 1);
            }

        }
    }

    /**
     * Load assignments.
     */
    // Load the assignments, scores, date.
    public void loadAssignments() {
        String assignmentNamesPreferenceLabel = "title"; // The label used to save the assignment title is "title".
        // Titles, maximum points, categories and dates are four comma-separated lists, each with a
        // placeholder first field, so assignment i is read from field i + 1.
        String assignmentNamesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel), gradingPeriod, prefs, "");
        // Retrieve the assignment point values.
        String assignmentNamesPreferenceLabel2 = "mxp"; // The label used to save the maximum point value.
        String assignmentMaxPointValuesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel2), gradingPeriod, prefs, "");
        // Retrieve the assignment categories.
        String assignmentNamesPreferenceLabel3 = "Acat"; // The label used to save the assignment category.
        String assignmentCategoriesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel3), gradingPeriod, prefs, "");
        // Retrieve the assignment dates.
        String assignmentNamesPreferenceLabel4 = "Adate"; // The label used to save the assignment date.
        String assignmentDatesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel4), gradingPeriod, prefs, "");

        String[] assignmentNameArray = assignmentNamesPreference.split(",");
        String[] assignmentMaxArray = assignmentMaxPointValuesPreference.split(",");
        String[] assignmentCategoryArray = assignmentCategoriesPreference.split(",");
        String[] assignmentDateArray = assignmentDatesPreference.split(",");
        for (int i = 0; i < assignmentCount; i++) {
            assignmentNames[i] = assignmentNameArray[i + 1];
            if (assignmentDateArray[i + 1].contains(".")) {
                double dateFromPreference = Double.parseDouble(assignmentDateArray[i + 1]);
                assignmentDates[i] = (long) (dateFromPreference * 1000);
            } else {
                assignmentDates[i] = Long.parseLong(assignmentDateArray[i + 1]);
            }
            // Maximum points are parsed as a double and truncated, so "10.0" gives 10 and "9.9"
            // gives 9.
            assignmentPoints[i] = (int) Double.parseDouble(assignmentMaxArray[i + 1].trim());
            assignmentCategories[i] = assignmentCategoryArray[i + 1];

            // Convert dates to month and day labels.
            SeatingChartRenderer dayOfWeekProvider = new SeatingChartRenderer();
            // Each assignment gets a short label of month name and day number for the date header
            // row.
            assignmentDateLabels[i] = dayOfWeekProvider.formatMonthName(this, assignmentDates[i]) + " " + dayOfWeekProvider.formatDayOfMonth(this, assignmentDates[i]);
        }

        for (int j = 0; j < studentCount; j++) {
            // Scores are stored per student, with the key built from "as", the key part, the names
            // and the student ID.
            StringBuilder studentsPositiveReinforcementPreferenceName = new StringBuilder("as").append(gradingPeriod).append(firstNames[j]).append(lastNames[j]);
            String[] positiveReinforcementPreferencesString = PreferenceSplitter2.splitPreference(studentsPositiveReinforcementPreferenceName, studentIds[j], prefs, " , ", ",");

            for (int k = 0; k < assignmentCount; k++) {
                // When the score record is too short for an assignment, the score is left empty.
                // For k = 2, the record needs more than 4 fields.
                if (positiveReinforcementPreferencesString.length > k + 2) {
                    assignmentScores[j][k] = positiveReinforcementPreferencesString[k + 1];
                } else {
                    assignmentScores[j][k] = "";
                }

            }
        }
    }

    /**
     * Load notes.
     */
    public void loadNotes() {
        // The earliest time starts at now and is lowered by every older note.
        earliestNoteTime = System.currentTimeMillis();
        for (int studentDate = 0; studentDate < studentCount; studentDate++) {
            StringBuilder noteTimesPreferenceLabel = new StringBuilder("sNotes").append(gradingPeriod).append(firstNames[studentDate]).append(lastNames[studentDate]);
            String[] studentNotePreferences = PreferenceSplitter2.splitPreference(noteTimesPreferenceLabel, studentIds[studentDate], prefs, " , ", ",");
            // Notes are stored as triples of time, text and status after a placeholder field, so a
            // record of 8 fields holds (8 - 2) / 3 = 2 notes.
            noteCounts[studentDate] = (studentNotePreferences.length - 2) / 3;
            for (int noteDate2 = 0; noteDate2 < noteCounts[studentDate]; noteDate2++) {
                // The time is needed for calculating the earliest note time. So it has to be retrieved here.
                try {
                    // A time containing "." is read as seconds and converted to milliseconds, the
                    // same rule as for attendance and assignment dates.
                    if (studentNotePreferences[(noteDate2 * 3) + 1].contains(".")) {
                        double dateFromPreference = Double.parseDouble(studentNotePreferences[(noteDate2 * 3) + 1]);
                        itemDates[studentDate][noteDate2] = (long) (dateFromPreference * 1000);
                    } else {
                        itemDates[studentDate][noteDate2] = Long.parseLong(studentNotePreferences[(noteDate2 * 3) + 1]);
                    }

                } catch (java.lang.NumberFormatException e) {
                    // A time that cannot be parsed is replaced by the current time, so the note
                    // still falls into an open-ended range.
                    itemDates[studentDate][noteDate2] = System.currentTimeMillis();
                }

                if (earliestNoteTime > itemDates[studentDate][noteDate2]) {
                    earliestNoteTime = itemDates[studentDate][noteDate2];
                }

                // Convert dates to month and day labels.
                SeatingChartRenderer dayOfWeekProvider = new SeatingChartRenderer();
                noteDateLabels[studentDate][noteDate2] = dayOfWeekProvider.formatMonthName(this, itemDates[studentDate][noteDate2]) + " " + dayOfWeekProvider.formatDayOfMonth(this, itemDates[studentDate][noteDate2]);
                // Load note text
                // Restore commas and turn line separators into <br>
                noteTexts[studentDate][noteDate2] = studentNotePreferences[(noteDate2 * 3) + 2].replace("*!", ",").replace("|", "<br>");
                itemStatuses[studentDate][noteDate2] = studentNotePreferences[(noteDate2 * 3) + 3]; // Load the note status
            }
        }
    }

    /**
     * Load students.
     */
    public void loadStudents() {
        // Get the first names, last names, and ids.
        String classStudentNamesPreferenceLabel = "classStudentNames";
        // Students are stored four fields each after a placeholder field. A record of 10 fields
        // gives (10 - 2) / 4 = 2 students, and the fourth field of each group is not read here.
        String[] studentNamesFromPrefs = PreferenceListHelper.getSplitValues(new StringBuilder(classStudentNamesPreferenceLabel), gradingPeriod, prefs, " , ", ",");
        studentCount = (studentNamesFromPrefs.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = studentNamesFromPrefs[i * 4 + 1];
            lastNames[i] = studentNamesFromPrefs[i * 4 + 2];
            studentIds[i] = studentNamesFromPrefs[i * 4 + 3];
        }

    }

    /**
     * Load weights.
     */
    public void loadWeights() {
        // Get category names and weight names.
        String weightLabel = "w";
        // Categories are stored as name and weight pairs after a placeholder field. The default
        // has ten pairs with empty names, so categoryCount stays 0.
        String[] weightNamesFromPrefs = PreferenceListHelper.getSplitValues(new StringBuilder(weightLabel), gradingPeriod, prefs, " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ", ",");
        int weightsLength = (weightNamesFromPrefs.length - 2) / 2;
        categoryCount = 0;
        for (int i = 0; i < weightsLength; i++) {
            // Pairs with an empty name are skipped and the rest are packed from index 0, so the
            // pairs ("", 0) and ("HW", 40) give categoryNames[0] = "HW" and weightValues[0] =
            // "40".
            if (!weightNamesFromPrefs[(i * 2) + 1].equals("")) {
                categoryNames[categoryCount] = weightNamesFromPrefs[(i * 2) + 1];
                weightValues[categoryCount] = weightNamesFromPrefs[(i * 2) + 2];
                categoryCount++;
            }
        }
    }

    /**
     * Show an alert dialog with a message.
     *
     * @param title   The alert dialog title.
     * @param message The alert dialog message.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // DialogBuilderUtil applies the title and message, and the Dismiss button only closes the
        // dialog.
        DialogBuilderUtil.applyDialogSettings(builder, title, message, true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int optionID) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {

    }


}
