package com.apps.ips.teacheraidepro3;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen where the user picks term, class, report type and name format, then builds the chosen
 * report as HTML and renders it to a PDF through an off-screen WebView.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public boolean subscribed;
    public boolean purchased;
    public boolean darkMode = false;
    public boolean hasExtraInfo;
    public boolean hasContactOne;
    public boolean hasContactTwo;
    public boolean categoryEnabled;
    public boolean standardEnabled;
    public boolean gradeScaleEnabled;
    public Calendar calendar;
    public int studentLimit = 200;
    public int dateLimit = 200;
    public int noteLimit = 100;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    public int classKey;
    public int studentCount;
    public int attendanceCount;
    public int assignmentCount;
    public int pageCount;
    public int lastPageCount;
    public int textSize;
    public float scale;
    public int pad;
    public int displayWidth;
    public int displayWidthDp;
    public int visibleClasses;
    public int visibleTerms;

    public String[] standardNames = new String[5];
    public String[] standardDescriptions = new String[5];

    public String[] classNames = new String[20];
    public String[] termNames;
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];

    public String[] studentFirstDetail = new String[200];
    public String[] studentSecondDetail = new String[200];
    public String[] studentExtraInfo = new String[200];
    public String[] studentBirthdays = new String[200];
    public String[] contactOneTitles = new String[200];
    public String[] contactOneDetails = new String[200];
    public String[] contactOneFirstNames = new String[200];
    public String[] contactOneLastNames = new String[200];
    public String[] contactTwoTitles = new String[200];
    public String[] contactTwoDetails = new String[200];
    public String[] contactTwoFirstNames = new String[200];
    public String[] contactTwoLastNames = new String[200];

    public long[] attendanceDates = new long[200];
    public long[] assignmentDates;
    public String selectedReport;
    public String[] attendanceCodes;
    public int[] attendanceColors;
    public int[] colorChoices;
    public String[] attendanceColorHex;
    public long rangeStart;
    public long rangeEnd;

    public String dateRange;

    public TextView termText;
    public TextView classText;
    public LinearLayout optionsLayout;
    public TextView dateRangeText;
    public TextView reportTypeText;
    public TextView nameOptionText;
    public TextView viewPdfText;
    public TextView dateHeaderText;

    public boolean weightingEnabled;
    public long[][] noteDates;
    public int[] noteCounts;
    public boolean[] hasNotesInRange;
    public String[] pageHtml;

    public String decimalSeparator;
    public String deviceType;
    public String nameType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar globalVar = ((GlobalVar) this.getApplicationContext());
        subscribed = globalVar.trial;
        purchased = globalVar.premium;

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        editor = prefs.edit();

        TypedValue typedValue = new TypedValue();
        // This resolves the theme's touch-feedback background, which is reused on every clickable
        // text below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        String title;
        Intent intent;
        Date cryptoDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf_com = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        sdf_com.format(cryptoDate);

        calendar = Calendar.getInstance();


        intent = getIntent();
        Bundle extra = intent.getExtras();
        currentTerm = extra.getInt("currentMP");
        currentClass = extra.getInt("currentPeriod");
        currentYear = extra.getInt("currentYear");
        deviceType = extra.getString("deviceType");
        visibleClasses = prefs.getInt("visibleClasses", 10);
        visibleTerms = prefs.getInt("visibleTerms", 6);


        //  if dark mode, set the theme to Black
        darkMode = extra.getBoolean("darkMode");
        // The theme is chosen from the intent flag before any view is built, so every view below
        // picks up the right theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Only "ltablet" and "mtablet" may rotate; every other device is locked to portrait.
        // deviceType must be present in the intent because it is dereferenced here.
        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Packs year, term and class into one key: year 3, term 2, class 5 gives 30205. Keys stay
        // distinct only while term and class are below 100. Every per-class preference below is
        // looked up with this key.
        classKey = (currentYear*10000) + (currentTerm*100) + currentClass;
        scale = extra.getFloat("scale");
        pad = (int)(5 * scale);

        // nameType is: name, id, or both
        nameType = prefs.getString("nameType", "name");

        prefs.getBoolean("includePercent", true);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String numSep = ""+dfs.getDecimalSeparator();
        decimalSeparator = prefs.getString("dseparator", numSep);


        String attendanceSymbolsDefault = getString(R.string.defaultAttendanceSymbols);
        String defaultAttendanceSymbols = prefs.getString("defaultAttendanceSymbols", attendanceSymbolsDefault);
        String[] attendanceSymbols = defaultAttendanceSymbols.split(",");

        // populate the attendance codes and their colors
        String defaultColorIntString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] colorIntArray = defaultColorIntString.split(",");

        // Symbol index 0 is a placeholder, so code x comes from symbol x + 1. The symbol list
        // therefore needs at least 13 entries, and the color list 12 indices into colorChoices.
        for (int x = 0; x < 12; x++) {
            attendanceCodes[x] = attendanceSymbols[x + 1];
            String symbol_color_id = colorIntArray[x];
            attendanceColors[x] = colorChoices[Integer.parseInt(symbol_color_id)];
        }
        for (int x = 0; x < 12; x++) {

            // Masking drops the alpha byte, so 0xFF336699 becomes "#336699" for use in HTML.
            attendanceColorHex[x] = String.format("#%06X", (0xFFFFFF & attendanceColors[x]));
        }

        String defaultStandardValues = prefs.getString("standardValues", getString(R.string.StandardsString));


        // Standards are stored as triples after a leading placeholder, with the name at 3y + 1 and
        // the description at 3y + 2. Standard 1 reads fields 4 and 5, and all five need at least
        // 15 fields.
        String[] stdParts = defaultStandardValues.split(",");
        for (int y = 0; y < 5; y++) {
            standardNames [y] = stdParts[y * 3+ 1];
            standardDescriptions [y] = stdParts[y * 3 + 2];

        }

        LinearLayout.LayoutParams matchWMatchH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // get the display width in pixels

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        // Width in dp decides the layout breakpoints below: under 450, under 900, and 900 or more.
        displayWidthDp = (int) (displayWidth / scale);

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
        // Narrow screens get a small fixed margin. Wider screens are inset by 10% or 25% of the
        // width on each side to keep the form narrow.
        if (displayWidthDp < 450) {
            lll.setPadding(2 * pad, 0, 2 * pad, 0);
        } else if (displayWidthDp < 900) {
            lll.setPadding(displayWidth/10, 0, displayWidth/10, 0);
        } else {
            lll.setPadding(displayWidth/4, pad, displayWidth/4, pad);
        }


        lll.setLayoutParams(matchWMatchH);


        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed before getSupportActionBar(), or that call has no bar to
        // return.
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
        // The stored year is shown one higher than its index.
        title = getString(R.string.Year) + " " + (currentYear + 1)+" "+getString(R.string.MenuPDFTextReports);
        actionBar2.setTitle(title);
        s.addView(toolbar);

        // set the device Status Bar color

        if (!darkMode) {
            // On the light theme, the light-status-bar flag switches the status icons to dark so
            // they stay visible.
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

        optionsLayout.setPadding(pad*2, pad, pad*2, pad);

        LinearLayout termRow = new LinearLayout(this);
        termRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout reportRow = new LinearLayout(this);
        reportRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.HORIZONTAL);

        // 3 width parameters for 3 columns

        textSize = 15;
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating.
        int col1Width = (int) (displayWidth - (50 * scale) + 0.5f);
        int col2Width = displayWidth/3;
        int col3Width = (int) (160 * scale + 0.5f);
        // Wider screens give the middle and right columns a smaller share of the width but more
        // fixed dp.
        if (displayWidthDp > 900 ){
            col2Width = displayWidth/6;
            col3Width = (int) (scale * 240);
        } else if(displayWidthDp > 700) {
            col2Width = displayWidth/5;
            col3Width= (int) (scale * 200);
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
        termText = new TextView(this);
        termText.setWidth(col3Width);
        if (darkMode){
            termText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            termText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        termText.setTextSize(textSize + 4);
        termText.setPadding(pad, pad, pad, pad);

        termText.setClickable(true);
        termText.setBackgroundResource(typedValue.resourceId);
        termText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showTermList(termText);
            }
        });


        // Term names follow a leading placeholder and store commas as "*!". An empty slot shows as
        // "Term n". The default's trailing space keeps split() from dropping the empty slots, so
        // index 6 still exists.
        String[] termSplit = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for(int x = 0; x < 6; x++ ){
            if (termSplit[x+1].equals("")){
                termNames[x] = getString(R.string.Term)+" "+(x+1);
            } else {
                termNames[x] = termSplit[x+1].replace("*!",",");
            }
        }

        termText.setText(termNames[currentTerm]);
        classText = new TextView(this);
        classText.setWidth(col3Width);
        if (darkMode){
            classText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classText.setPadding(pad, pad, pad, pad);
        classText.setTextSize(textSize + 4);
        classText.setClickable(true);
        classText.setBackgroundResource(typedValue.resourceId);
        classText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClassList(classText);
            }
        });

        loadClassNames();

        termRow.addView(termText);
        termRow.addView(classText);


        // Without a purchase or subscription, term and class are forced to 0 and their pickers
        // disabled. classKey is rebuilt because it was first computed from the term and class
        // passed in the intent.
        if (!(purchased)&&(!(subscribed))) {
            termText.setText(termNames[0]);
            currentTerm = 0;
            termText.setEnabled(false);
            termText.setTextColor(Color.rgb(180, 180, 180));
            classText.setText(classNames[0]);
            currentClass = 0;
            classText.setEnabled(false);
            classText.setTextColor(Color.rgb(180, 180, 180));
            classKey = (currentYear*10000) + (currentTerm*100) + currentClass;
        } else{

            classText.setText(classNames[currentClass]);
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

        reportTypeText = new TextView(this);
        reportTypeText.setWidth(col3Width);
        reportTypeText.setTextSize(textSize+4);
        reportTypeText.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        reportTypeText.setPadding(pad,pad,pad,pad);

        reportTypeText.setText(getString(R.string.Select));
        reportTypeText.setClickable(true);
        reportTypeText.setBackgroundResource(typedValue.resourceId);
        reportTypeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showReportList(reportTypeText);
            }
        });
        nameOptionText = new TextView(this);
        nameOptionText.setWidth(col3Width);
        if (darkMode){
            nameOptionText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            nameOptionText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        nameOptionText.setPadding(pad, pad, pad, pad);
        nameOptionText.setTextSize(textSize+4);
        nameOptionText.setClickable(true);
        nameOptionText.setBackgroundResource(typedValue.resourceId);
        nameOptionText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showNameOptions(nameOptionText);
            }
        });

        // set the value
        if (nameType.equals("name")) {
            nameOptionText.setText(getString(R.string.UseName));
        } else if (nameType.equals("id")) {
            nameOptionText.setText(getString(R.string.UseId));
        } else {
            nameOptionText.setText(getString(R.string.UseNameAndID));
        }
        reportRow.addView(reportTypeText);
        reportRow.addView(nameOptionText);


        dateHeaderText = new TextView(this);
        dateHeaderText.setWidth(col1Width);
        dateHeaderText.setText("\n"+getString(R.string.PDFDateHeader));
        dateHeaderText.setTextSize(textSize);
        dateHeaderText.setBackgroundResource(R.drawable.left_column_shape);
        if (darkMode){
            dateHeaderText.setTextColor(Color.rgb(210, 210, 210));
        } else {
            dateHeaderText.setTextColor(Color.rgb(54, 54, 54));
        }
        dateHeaderText.setTypeface(null, Typeface.BOLD);
        int addBoth = (int) (260 * scale);

        dateRangeText = new TextView(this);
        dateRangeText.setWidth(addBoth);
        if (darkMode){
            dateRangeText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dateRangeText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dateRangeText.setPadding(pad, pad, pad, pad);
        dateRangeText.setTextSize(textSize+4);

        dateRangeText.setClickable(true);
        dateRangeText.setBackgroundResource(typedValue.resourceId);
        dateRangeText.setText(getString(R.string.All));
        dateRangeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                selectRangePopup(dateRangeText);
            }
        });


        dateRow.addView(dateRangeText);



        viewPdfText = new TextView(this);

        viewPdfText.setGravity(Gravity.CENTER);

        viewPdfText.setTextSize(textSize+8);
        if (darkMode){
            viewPdfText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            viewPdfText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        viewPdfText.setPadding(pad * 6, pad, pad * 6, pad);

        viewPdfText.setText(getString(R.string.MenuViewPDF));
        viewPdfText.setClickable(true);
        viewPdfText.setBackgroundResource(typedValue.resourceId);
        viewPdfText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (!selectedReport.equals("")) {

                    // Both defaults split to two placeholder fields, so an unsaved class counts as
                    // zero students, dates and titles.
                    String[] nameStr = prefs.getString("classStudentNames" + classKey, " , ").split(",");
                    // The student list has one leading and one trailing placeholder with four
                    // fields per student. For example, 3 students give 14 fields and (14 - 2) / 4
                    // = 3.
                    studentCount = (nameStr.length - 2) / 4;
                    String[] DateRangeTag = prefs.getString("date" + classKey, " , ").split(",");
                    // The date and title lists have one leading and one trailing placeholder, so
                    // each count is the field count minus 2.
                    attendanceCount = DateRangeTag.length - 2;
                    String[] TitleRangeTag = prefs.getString("title" + classKey, " , ").split(",");
                    assignmentCount = TitleRangeTag.length - 2;
                    if (selectedReport.equals(getString(R.string.StudentContactReportPDF))) {

                        if (studentCount>0){
                            loadStudents();
                            hasExtraInfo = false;
                            hasContactOne = false;
                            hasContactTwo = false;

                            for(int m = 0; m < studentCount; m++) {
                                // The record key is built from the name and id loaded by
                                // loadStudents(). It must be built before the fields below
                                // overwrite them with the stored record's values.
                                String studentKey = "year"+currentYear+ firstNames[m] + lastNames[m] + studentIds[m];
                                // Student records use fixed comma positions: 1-3 name and id, 7-9
                                // details and extra info, 15-18 first contact, 21-24 second
                                // contact. The default supplies every position, so an unsaved
                                // student reads as empty strings.
                                String[] contentStr = prefs.getString(studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");

                                firstNames[m] = contentStr[1];
                                lastNames[m] = contentStr[2];
                                studentIds[m] = contentStr[3];
                                studentSecondDetail[m] = contentStr[7];
                                studentFirstDetail[m] = contentStr[8];
                                studentExtraInfo[m] = contentStr[9];
                                // Any one student with extra info adds the extra-info column for
                                // the whole table, so every row keeps the same number of cells.
                                if (!studentExtraInfo[m].equals("")) {
                                    hasExtraInfo = true;
                                }
                                contactOneTitles[m] = contentStr[15];
                                contactOneFirstNames[m] = contentStr[16];
                                contactOneLastNames[m] = contentStr[17];
                                contactOneDetails[m] = contentStr[18];
                                // Once any student has first-contact data the column is on, and
                                // later students are no longer checked.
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
                            // Characters not allowed in file names are replaced with '-': class
                            // "Math 1/2" becomes "Math 1-2_Student_Info.pdf".
                            String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf";
                            File file1 = new File(classFolder);
                            // Any earlier PDF with this name is removed before the listener writes
                            // the new one.
                            if (file1.exists()) {
                                file1.delete();
                            }


                            WebView wv = new WebView(PDFTextReports.this);
                            wv.getSettings().setLoadWithOverviewMode(true);
                            wv.getSettings().setUseWideViewPort(true);

                            StringBuilder sb = new StringBuilder();
                            sb.append ("<html><head>");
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
                            if (!(purchased)&&(!(subscribed))) {
                                sb.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
                            }
                            String headLogo = getExternalFilesDir(null) + "/Logo.png";
                            File logoFile = new File(headLogo);
                            String templ3Text = prefs.getString("pdfHeaderText", "");
                            if (logoFile.exists()) {
                                Resources resources = getResources();
                                String logoPath = getExternalFilesDir(null) + "/Logo.png";
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, logoPath);
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                // The logo is shown 50 px high, with its width kept in proportion.
                                // It is encoded at four times that size (200 px high) so it prints
                                // sharper. A 300x150 image gives org_w = 100 and a 400x200 encoded
                                // bitmap.
                                int org_h = 50;
                                int org_w = bitmap.getWidth() * 50 / bitmap.getHeight();
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 4 *org_w , 200, true);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                String encoded = BaseEncoding.base64().encode(byteArray);

                                sb.append("<TABLE BORDER=\"0\">");
                                sb.append("<TR><TD>");

                                sb.append("<img src=\"data:image/png;base64," + encoded+"\"" + " " + "width=\"" + org_w + "\"" + " " + "height=\"" + org_h + "\"></TD>");


                                sb.append("<TD><I><FONT SIZE=3>");
                                // The header text stores line breaks as "#!" and commas as "*!",
                                // because the preference itself is comma-separated.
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

                            sb.append(new StringBuilder("<body style='margin:20;'>").append(classNames[currentClass]).append(" ").append(getString(R.string.StudentInformation)).append("<BR><BR>").toString());
                            sb.append ("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
                            for (int m = 0; m < studentCount; m++) {

                                sb.append ("<TR>");
                                sb.append ("<TD><B>").append ("<FONT SIZE=3>");

                                sb.append (firstNames[m]).append ("&nbsp");

                                sb.append (lastNames[m]).append ("</B><BR/>");
                                sb.append (studentFirstDetail[m]).append ("<BR/>");
                                sb.append (studentSecondDetail[m]).append ("</TD>");


                                if (hasExtraInfo) {
                                    // Extra info uses "!*" as its line-break marker, which is not
                                    // the "*!" comma marker used elsewhere.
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
                            // The WebView is never attached to the screen, so it is given a fixed
                            // 1000x1400 size here to lay out the page. The picture listener writes
                            // the PDF once the page has been drawn.
                            wv.layout(0, 0, 1000, 1400);
                            wv.setPictureListener(new StudentInfoPictureListener(PDFTextReports.this,  wv, file1));

                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if (selectedReport.equals(getString(R.string.ClassSnapshot))) {
                        if(studentCount > 0) {
                            loadStudents();
                            loadAttendance();
                            loadAssignments();
                            loadNotes();

                            countAttendance();
                            loadScores();
                            createClassSnapshotPdf();
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    if (selectedReport.equals(getString(R.string.PDFAttendanceSummary))) {
                        // check for students, check for attendance, check for attendance in range
                        loadStudents();
                        loadAttendance();
                        if (studentCount > 0) {
                            if (attendanceCount > 0) {
                                int trueAttendCount = 0;
                                for (int m = 0; m < attendanceCount; m++) {
                                    // A date counts when the range is "all" or it falls between
                                    // rangeStart and rangeEnd, both ends included.
                                    if(dateRange.equals("all") || (attendanceDates[m] >= rangeStart && attendanceDates[m] <= rangeEnd)) {
                                        trueAttendCount++;
                                    }
                                }
                                if (trueAttendCount > 0) {
                                    countAttendance();

                                    createAttendanceSummaryPdf();

                                } else { // no attendance in date range
                                    showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceInRange));
                                }
                            } else { // no attendance
                                showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    if (selectedReport.equals(getString(R.string.AttendanceDetailedReportPDF))) { // Attendance Detailed Report
                        // Check for students, check for attendance, check for attendance in range
                        if (studentCount > 0) {
                            if (attendanceCount > 0) {
                                loadStudents();
                                loadAttendance();
                                // check for attendance in date range
                                int minIndex = -1;
                                boolean minIndexSet = false;
                                for (int k = 0; k < attendanceCount; k++) {
                                    if((dateRange.equals("all") || attendanceDates[k] >= rangeStart) && !minIndexSet) {
                                        minIndex = k;
                                        minIndexSet = true;
                                    }
                                }
                                int maxIndex = -1;
                                for (int k = 0; k < attendanceCount; k++) {
                                    // The attendance end test is strict (< rangeEnd), while the
                                    // assignment report below uses <= rangeEnd.
                                    if(dateRange.equals("all") || attendanceDates[k] < rangeEnd) {
                                        maxIndex = k;
                                    }
                                }
                                // maxIndex becomes an exclusive end. If no date matched it becomes
                                // 0, not -1, so an empty range is caught by maxIndex - minIndex <
                                // 1.
                                maxIndex++;

                                if ((minIndex == -1) || (maxIndex == -1) || (maxIndex - minIndex < 1)) {
                                    showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceInDateRange));
                                } else {
                                    // a maximum of 25 attendance days per page, plus a last page for any remainder
                                    pageCount = ((maxIndex - minIndex) / 25);
                                    lastPageCount = (maxIndex - minIndex) - (pageCount * 25);
                                    // pageHtml must have a slot for every page, including the
                                    // remainder page.
                                    for(int page = 0; page < pageCount; page++) {
                                        pageHtml[page] = buildAttendancePage((page*25)+minIndex,((page+1)*25)+minIndex);
                                    }
                                    if (lastPageCount > 0) {
                                        pageHtml[pageCount] = buildAttendancePage((pageCount*25)+minIndex,maxIndex);
                                        pageCount++;
                                    }

                                    String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf";
                                    File file1 = new File(classFolder);
                                    if (file1.exists()) {
                                        file1.delete();
                                    }

                                    String filePath = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf";
                                    File file2 = new File(filePath);
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                    String summaryReport = "";
                                    for (int page = 0; page < pageCount; page++) {
                                        // A page break goes before every page except the first, so
                                        // no blank leading page is printed.
                                        if (summaryReport.equals("")){

                                        } else {
                                            summaryReport = summaryReport + "<P style=\"page-break-before: always\">";
                                        }
                                        summaryReport = new StringBuilder(summaryReport).append(pageHtml[page]).toString();
                                    }
                                    LinearLayout streamLayout = new LinearLayout(PDFTextReports.this);
                                    // The WebView sits in a fixed 1000x500 layout at 100% scale.
                                    // The WebViewClient writes file2 once the page finishes
                                    // loading.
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
                                showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }

                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }
                    }  // end if Attendance Detailed Report

                    if (selectedReport.equals(getString(R.string.PDFGradesSummary))) { // grades

                        if(studentCount > 0) {
                            if (assignmentCount > 0) {
                                String localeString = Locale.getDefault().toString();
                                // The grade scale has a leading placeholder, an enabled flag at
                                // index 1, then letter and minimum-percent pairs. The defaults
                                // depend on the locale, so Mexican Spanish and Brazilian
                                // Portuguese get their own labels.
                                String gradeScaleStr = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
                                if (localeString.equals("es_MX")) {
                                    gradeScaleStr = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 ";
                                } else if (localeString.equals("pt_BR")) {
                                    gradeScaleStr = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, ";
                                }
                                String[] gradeScale = prefs.getString("gradeScale" + classKey, gradeScaleStr).split(",");
                                // Only the exact text "true" turns the grade scale on. Anything
                                // else, including the default "false", leaves it off.
                                if (!gradeScale[1].equals("true")) {
                                    gradeScaleEnabled = false;
                                } else {
                                    gradeScaleEnabled = true;
                                }

                                //set filters standardEnabled, categoryEnabled and weightingEnabled
                                standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                                categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
                                weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);

                                // Categories are loaded only when enabled for this class, before
                                // students, assignments and scores.
                                if (categoryEnabled) {
                                    loadCategories();
                                }

                                loadStudents();
                                loadAssignments();
                                loadScores();
                                createGradesSummaryPdf();
                            } else { // no assignments
                                showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    if (selectedReport.equals(getString(R.string.PDFAssignmentSummary))) { //  Assignments
                        if (studentCount > 0) {
                            if (assignmentCount > 0) {
                                standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                                categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
                                weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
                                String[] gradeScale = prefs.getString("gradeScale" + classKey, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ").split(",");

                                if (!gradeScale[1].equals("true")) {
                                    gradeScaleEnabled = false;
                                } else {
                                    gradeScaleEnabled = true;
                                }
                                if (categoryEnabled) {
                                    loadCategories();
                                }
                                loadStudents();
                                loadAssignments();
                                loadScores();
                                int minIndex = -1;
                                boolean minIndexSet = false;

                                for (int k = 0; k < assignmentCount; k++) {
                                    if ((dateRange.equals("all") || assignmentDates[k] >= rangeStart) && !minIndexSet) {
                                        minIndex = k;
                                        minIndexSet = true;
                                    }
                                }
                                int maxIndex = -1;
                                for (int k = 0; k < assignmentCount; k++) {
                                    // The assignment end test includes rangeEnd itself, unlike the
                                    // attendance report.
                                    if (dateRange.equals("all") || assignmentDates[k] <= rangeEnd) {
                                        maxIndex = k;
                                    }
                                }
                                // As in the attendance report, this makes maxIndex an exclusive
                                // end, so an empty range shows up as maxIndex - minIndex < 1.
                                maxIndex++;


                                if ((maxIndex == -1)||(minIndex == -1)||(maxIndex - minIndex < 1)) {
                                    showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsInDateRange));
                                } else {
                                    // 8 assignments per page, plus a last page for any remainder
                                    pageCount = ((maxIndex - minIndex) / 8);
                                    lastPageCount = (maxIndex - minIndex) - (pageCount * 8);
                                    for(int page = 0; page < pageCount; page++) {
                                        pageHtml[page] = buildAssignmentsPage((page*8)+minIndex,((page+1)*8)+minIndex);
                                    }
                                    if (lastPageCount > 0) {
                                        pageHtml[pageCount] = buildAssignmentsPage((pageCount*8)+minIndex,maxIndex);
                                        pageCount++;
                                    }

                                    String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf";
                                    File file1 = new File(classFolder);
                                    if (file1.exists()) {
                                        file1.delete();
                                    }

                                    String filePath = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf";
                                    File file2 = new File(filePath);
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                    String summaryReport = "";
                                    for (int page = 0; page < pageCount; page++) {
                                        summaryReport = new StringBuilder(summaryReport).append(pageHtml[page]).toString();
                                        // The page break is added after each page except the last,
                                        // which gives the same layout as the attendance report's
                                        // break-before.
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
                                    wv.setPictureListener(new AssignmentsPictureListener(PDFTextReports.this, wv, file2));

                                }

                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    if (selectedReport.equals(getString(R.string.MissingAssignmentReport))) { // Missing assignments
                        if(studentCount > 0) {
                            if (assignmentCount > 0) {
                                loadStudents();
                                loadAssignments();
                                createMissingAssignmentsPdf();
                            } else { // no assignments
                                showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    if (selectedReport.equals(getString(R.string.StudentNotes))) { // Notes

                        if(studentCount > 0) {
                            String classFolder = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf";
                            File file1 = new File(classFolder);
                            if (file1.exists()) {
                                file1.delete();
                            }

                            loadStudents();
                            loadNotes();

                            // mark each student that has at least one note in the date range
                            for(int a = 0; a < studentCount; a++){
                                hasNotesInRange[a] = false;
                                for (int m = 0; m < noteCounts[a]; m++) {
                                    // && binds tighter than ||, so a note counts when the range is
                                    // "all" or its date lies between rangeStart and rangeEnd, both
                                    // ends included.
                                    if (dateRange.equals("all") || noteDates[a][m] >= rangeStart && noteDates[a][m] <= rangeEnd) {
                                        hasNotesInRange[a] = true;
                                    }

                                }

                            }

                            createStudentNotesPdf();
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    }

                    if (selectedReport.equals(getString(R.string.PDFBirthdays))) { //Birthdays
                        if (studentCount > 0) {
                            loadStudents();
                            // get the birthdays and store in arrays
                            for (int m = 0; m < studentCount; m++){
                                String studentKey = "year"+currentYear+ firstNames[m] + lastNames[m] + studentIds[m];
                                String[] contentStr = prefs.getString(studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
                                // The birthday is field 29. It is read only when the record has
                                // more than 30 fields, and any shorter record gets an empty
                                // birthday.
                                if (contentStr.length > 30) {

                                    studentBirthdays[m] = contentStr[29];
                                } else {
                                    studentBirthdays[m] = "";
                                }
                            }

                            createBirthdaysPdf();
                        } else { // students in class = 0
                            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));

                        }

                    } // end if Birthday Report
                } else { // No report group is selected
                    showAlert(getString(R.string.Alert), getString(R.string.SelectReportType));

                }

            }
        });

        // The date-range header and picker start hidden.
        dateHeaderText.setVisibility(View.GONE);
        dateRangeText.setVisibility(View.GONE);
        // a LinearLayout with the "View PDF Report" button in the center
        LinearLayout viewPdfLayout = new LinearLayout(this);
        viewPdfLayout.setGravity(Gravity.CENTER);
        viewPdfLayout.setPadding(pad, pad, pad, pad * 4);
        viewPdfLayout.addView(viewPdfText);
        TextView substitute = new TextView(this);
        substitute.setGravity(Gravity.CENTER);
        substitute.setWidth(col2Width);
        substitute.setTextSize(textSize + 8);
        if(darkMode){
            substitute.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        } else {
            substitute.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        substitute.setPadding(pad, pad*2, pad, pad*2);
        substitute.setText(getString(R.string.SubstituteDocuments));
        substitute.setBackgroundResource(typedValue.resourceId);
        substitute.setClickable(true);
        substitute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                intent.putExtra("currentClass", currentClass);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        LinearLayout bottomRow = new LinearLayout(this);
        bottomRow.setBackgroundResource(R.drawable.left_column_shape);
        int dim = (int) (20 * scale);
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
        activateNotice.setPadding(pad * 4,pad * 4,pad * 4,pad * 4);
        activateNotice.setTextSize(16);
        activateNotice.setBackground(border);
        activateNotice.setTextColor(Color.WHITE);
        activateNotice.setText(getString(R.string.PDFReportsFor)+" "+classNames[currentClass]+" "+getString(R.string.ActivateSubscriptionForPDFReports));
        optionsLayout.addView(templ1);
        optionsLayout.addView(termRow);
        optionsLayout.addView(templ4);
        optionsLayout.addView(reportRow);
        optionsLayout.addView(dateHeaderText);
        optionsLayout.addView(dateRow);


        lll.addView(optionsLayout);
        lll.addView(buffer);
        lll.addView(viewPdfLayout);
           // The subscription notice is added only when nothing has been purchased or subscribed.
           if (!(purchased)&&(!(subscribed))) {
               lll.addView(activateNotice);
           }
        lll.addView(bottomRow);
        lll.addView(substitute);


        sv.addView(lll);
        s.addView(sv);


        setContentView(s);


    }


    /**
     * Callback that receives a picked date as year, month and day.
     */
    public interface DateSetListener {
        void accept(int year, int month, int day);
    }


}
