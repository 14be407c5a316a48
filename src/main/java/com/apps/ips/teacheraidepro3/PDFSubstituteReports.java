/*
 * Builds, entirely in code, a screen where the user picks classes, report types (attendance, two
 * seating charts, student photos) and a date of absence before a substitute PDF is generated.
 * onCreate reads year, term, scale, device type and dark mode from the launching intent and class
 * names from the "UserDB" preferences. It then lays out a toolbar, a class picker, four switches,
 * a date field and a View PDF button. The public fields are the shared state: helper listeners are
 * built with this activity, and the View PDF handler hands off to SubstituteReportExporter only
 * once a class, a report switch and a date are all set. Selections survive recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.common.io.BaseEncoding;

import app.listeners.DialogBuilderUtil;
import app.listeners.PDFSubstituteReportsDismissListener;
import app.listeners.PDFSubstituteReportsSelectionListener;
import app.listeners.PreferenceSplitter;
import app.listeners.SeatingChartRenderer;
import app.listeners.SubstituteReportChoiceListener;
import app.listeners.SubstituteReportExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFSubstituteReports extends AppCompatActivity {
    public Calendar calendar;
    public File outputFile;
    public int screenWidth;
    public int screenHeight;
    /**
     * Density factor passed in by the caller and multiplied into pixel sizes below; with a scale
     * of 2.0, padding becomes 10 px and the minimum button width 400 px.
     */
    public float scale;
    public int padding;
    /**
     * Number of class slots offered, read from preferences with a default of 10 and forced to 1
     * without premium or trial; it indexes the periodCount-sized arrays, so it must not exceed
     * periodCount.
     */
    public int visibleClasses;
    /**
     * Sizes classSelected and periodNames, which are initialised after it, and bounds the loop
     * that fills every name slot in onCreate.
     */
    public int periodCount = 20;
    public TextView classButton;
    public int headerTextSize;
    /**
     * One flag per class slot; only the first visibleClasses entries are offered in the dialog,
     * checked by View PDF, and saved or restored.
     */
    public boolean[] classSelected = new boolean[periodCount];
    public boolean fullAccess;
    public boolean subscribed;
    public String deviceType;
    public boolean darkMode = false;
    /**
     * Display name per class slot, falling back to a localized "Period n" when no name is stored.
     */
    public String[] periodNames = new String[periodCount];
    public int reservedCount;
    public boolean reservedFlag;
    public androidx.appcompat.widget.SwitchCompat seatingChart1Switch;
    public androidx.appcompat.widget.SwitchCompat seatingChart2Switch;
    public androidx.appcompat.widget.SwitchCompat attendanceSwitch;
    public androidx.appcompat.widget.SwitchCompat studentPhotosSwitch;
    public TextView dateView;
    /**
     * A value of 0 means no date has been picked; the date click handler, the View PDF check,
     * saving and restoring all rely on this sentinel.
     */
    public long selectedDateMs = 0;
    public int reservedIndex;
    public String reservedNames1[] = new String[200];
    public String reservedNames2[] = new String[200];
    public String reservedNames3[] = new String[200];
    public String reservedNames4[] = new String[200];

    public SharedPreferences prefs;
    /**
     * Year and term from the intent; combined as currentYear*100+currentTerm to look up class
     * names, and passed unchanged to the seating chart renderer.
     */
    public int currentYear;
    public int currentTerm;


    /**
     * Renders the seating chart for one student index and class slot through SeatingChartRenderer,
     * with each "*!" in the class name turned into a comma. It returns an HTML img tag whose data
     * URI carries the bitmap as base64 PNG, so the chart can sit inside generated HTML without a
     * separate file. Only the tag's height and width attributes are scaled; the encoded bitmap
     * keeps its full pixel size.
     */
    public String buildImageTag(int currentStudent, int currentClass){
        SeatingChartRenderer gen = new SeatingChartRenderer();
        Bitmap bmp = gen.createSeatingChart(this,periodNames[currentClass].replace("*!",","), currentStudent, currentYear, currentTerm, currentClass);
        //keep the image within 900 x 600
        int height = 900;
        // Fit to a height of 900 first, using integer arithmetic: a 1200x1000 bitmap gives width
        // 1200*900/1000 = 1080.
        int width = bmp.getWidth() * height / bmp.getHeight();
        // Too wide, so width is capped at 600 and height is rescaled instead: the same bitmap ends
        // at 600 x 1000*600/1200 = 500, while a 400x800 bitmap stays at 450x900.
        if(width>600){
            width = 600;
            height = bmp.getHeight() * width / bmp.getWidth();
        }

        //Get base64 encoded text of image
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();

        // Guava's standard base64 alphabet with padding, the form a data URI expects.
        String encoded = BaseEncoding.base64().encode(byteArray);
        return "<img src=\"data:image/png;base64,"+encoded+"\" height=\""+height+"\" width=\""+width+"\">";
    }

    /**
     * Informational dialog used by the View PDF checks; the Dismiss button's empty listener only
     * lets the dialog close.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        DialogBuilderUtil.applyDialogSettings(dialog, title, message, true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.create().show();
    }





    /**
     * Reads all configuration first, builds the whole view tree in code and sets it as the content
     * view at the end. onRestoreInstanceState runs after this, so the switches, dateView and
     * classButton created here must exist before any saved state is applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        GlobalVar global = ((GlobalVar) getApplicationContext());

        // The premium and trial flags gate the number of visible classes, the class button's
        // colour and click handling, the preselection of the first class and the subscription
        // notice.
        fullAccess = global.premium;
        subscribed = global.trial;
        TypedValue outValue = new TypedValue();

        // Resolves the theme's selectable background so classButton, dateView and viewPDF can
        // reuse its resourceId as touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The launching intent must supply these extras; deviceType is dereferenced with equals
        // below, so it has to be non-null.
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        scale = extras.getFloat("scale");
        headerTextSize = 16;
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // The dark mode flag picks the theme here and every explicit colour set on the views
        // further down.
        if(darkMode == true) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }


        visibleClasses = prefs.getInt("visibleClasses", 10);

        // Without premium or trial only the first class slot is usable; that slot is preselected
        // further down.
        if(subscribed == false && fullAccess == false) {
            visibleClasses=1;
        }



        // Only the large and medium tablet types may rotate; every other deviceType is locked to
        // portrait.
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet")){
            //Don't Restrict orientation
        } else {
            //Fix Orientation to Portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        calendar = Calendar.getInstance();

        //get screen size
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // The header width leaves 50*scale of margin, rounded to nearest: a 1080 px screen at
        // scale 3 gives 1080 - 150 + 0.5, truncated to 930.
        int headerWidth = (int)(((float) screenWidth) - (50 * scale) + 0.5f);

        // Base spacing unit; most paddings below are multiples of it.
        padding = (int)(5 * scale);

        LinearLayout baseLayout = new LinearLayout(this);

        baseLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode == true) {
            baseLayout.setBackgroundColor(Color.BLACK);
        } else {
            baseLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ScrollView scrollView = new ScrollView(this);
        // Stretches the content to the viewport's height when the form is shorter than the screen.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollLayout.setPadding(2*padding,0,2*padding,0);
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        // On tablets the side margins grow with screen width and replace the 2*padding set above:
        // portrait uses a tenth per side, landscape a fifth. A 2000 px landscape width leaves 2000
        // - 2*400 = 1200 px for the form.
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            if(screenWidth < screenHeight) { //tablet in portrait mode
                scrollLayout.setPadding( screenWidth/10, 0,  screenWidth/10, 0);
            } else {  //tablet in landscape mode
                scrollLayout.setPadding( screenWidth/5, padding,  screenWidth/5, padding);
            }
        }


        Toolbar toolBar = new Toolbar(this);
        // Installing the code-built toolbar as the support action bar is what makes the
        // getSupportActionBar calls below non-null. It also routes the back arrow to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolBar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode == true) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow so it matches the title colour.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolBar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        getSupportActionBar().setTitle(getString(R.string.SubstituteDocuments));
        baseLayout.addView(toolBar);
        //status bar colour matches the toolbar colour
        if(darkMode == false) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            // The light status bar flag switches status bar icons to dark so they stay visible on
            // the light toolbar colour.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add LIGHT_STATUS_BAR to flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            // OR-ing 0 keeps the current flags, so in dark mode the icon style is left as it was.
            flags |= 0;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        //---------------------------Classes Header----------------------------
        TextView classesHeader = new TextView(this);
        classesHeader.setWidth(headerWidth);
        classesHeader.setText("\n"+getString(R.string.ClassesHeader));
        classesHeader.setTextSize(headerTextSize);
        classesHeader.setBackgroundResource(R.drawable.cardshape2);
        if(darkMode == true) {
            classesHeader.setTextColor(Color.rgb(210,210,210));
        } else {
            classesHeader.setTextColor(Color.rgb(54, 54, 54));
        }

        classesHeader.setTypeface(null, Typeface.BOLD);

        LinearLayout classesBodyLayout = new LinearLayout(this);
        classesBodyLayout.setOrientation(LinearLayout.VERTICAL);
        classesBodyLayout.setPadding(2*padding,padding,2*padding,padding);

        //extract classes from sharedpreferences
        String[] cn = PreferenceSplitter.getSplitPreference("cn",currentYear*100+currentTerm,prefs, " ,,,,,,,,,,,,,,,,,,,,, ",",");


        for(int i = 0; i < visibleClasses; i++) {
            // Entries that are missing because the split result is too short, or that are empty,
            // fall back to "Period n" with n = i+1, so slot 0 shows Period 1.
            if (cn.length > (i+1)) {
                if(cn[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period)+" "+(i + 1);

                } else {
                    periodNames[i] = cn[i + 1];
                }
            } else {
                periodNames[i] = getString(R.string.Period)+" "+(i + 1);
            }
        }


        int minWidth = (int) (scale * 200);
        classButton = new TextView(this);
        classButton.setMinWidth(minWidth);
        // Users without premium or trial see a greyed button that gets no click handler below.
        if (subscribed == false && fullAccess == false){
            classButton.setTextColor(Color.rgb(180,180,180));
        } else {
            classButton.setTextColor(getColor(R.color.UAColor));
        }
        classButton.setPadding(padding,2*padding,padding,2*padding);
        classButton.setTextSize(18);
        classButton.setBackgroundResource(outValue.resourceId);

        if(subscribed == true || fullAccess == true) {
            classButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first visibleClasses names are offered, so dialog row indices line
                    // up with classSelected and periodNames.
                    String[] multiChoiceTypes = new String[visibleClasses];
                    for (int i = 0; i < visibleClasses; i++) {
                        multiChoiceTypes[i] = periodNames[i];
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PDFSubstituteReports.this);
                    dialog.setTitle(getString(R.string.SelectClass));
                    // classSelected supplies each row's checked state; the choice, select and
                    // cancel listeners each receive this activity so they can work on its fields.
                    dialog.setMultiChoiceItems(multiChoiceTypes, classSelected, new SubstituteReportChoiceListener(PDFSubstituteReports.this));
                    dialog.setPositiveButton(getString(R.string.Select), new PDFSubstituteReportsSelectionListener(PDFSubstituteReports.this, multiChoiceTypes));
                    dialog.setNegativeButton(getString(R.string.Cancel), new PDFSubstituteReportsDismissListener(PDFSubstituteReports.this));
                    dialog.show();
                }
            });
        }
        //----------------------------------------------------------------------

        classesBodyLayout.addView(classButton);
        //----------------------------Reports Header----------------------------
        TextView msgHeader = new TextView(this);
        msgHeader.setBackgroundResource(R.drawable.cardshape2);
        msgHeader.setText(getString(R.string.PDFReportHeader));
        msgHeader.setTypeface(null, Typeface.BOLD);
        msgHeader.setTextSize(headerTextSize);
        if(darkMode == true) {
            msgHeader.setTextColor(Color.rgb(210,210,210));
        } else {
            msgHeader.setTextColor(Color.rgb(54, 54, 54));
        }
        msgHeader.setPadding(2*padding,3*padding,padding,padding);
        // Fixed width shared by the switch labels, dateView and viewPDF, so the switches line up
        // in one column.
        int switchWidth = (int) (scale * 200);

        LinearLayout switch1Layout = new LinearLayout(this);
        switch1Layout.setOrientation(LinearLayout.HORIZONTAL);
        switch1Layout.setPadding(padding,padding,padding,padding);
        TextView switch1Label = new TextView(this);
        switch1Label.setText(getString(R.string.Attendance));
        switch1Label.setTextSize(18);
        switch1Label.setWidth(switchWidth);
        if(darkMode == true) {
            switch1Label.setTextColor(Color.rgb(210,210,210));
        } else {
            switch1Label.setTextColor(Color.rgb(60, 60, 60));
        }
        switch1Label.setPadding(3*padding,padding,padding,padding);
        attendanceSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        switch1Layout.addView(switch1Label);
        switch1Layout.addView(attendanceSwitch);

        LinearLayout switch2Layout = new LinearLayout(this);
        switch2Layout.setOrientation(LinearLayout.HORIZONTAL);
        switch2Layout.setPadding(padding,padding,padding,padding);
        TextView switch2Label = new TextView(this);
        switch2Label.setText(getString(R.string.SeatingChartTitle)+" 1");
        switch2Label.setTextSize(18);
        if(darkMode == true) {
            switch2Label.setTextColor(Color.rgb(210,210,210));
        } else {
            switch2Label.setTextColor(Color.rgb(60, 60, 60));
        }
        switch2Label.setWidth(switchWidth);
        switch2Label.setPadding(3*padding,padding,padding,padding);
        seatingChart1Switch = new androidx.appcompat.widget.SwitchCompat(this);
        switch2Layout.addView(switch2Label);
        switch2Layout.addView(seatingChart1Switch);

        // Seating chart 2 row; it is added before the student photos row (switch3Layout), so the
        // on-screen order is attendance, chart 1, chart 2, photos.
        LinearLayout switch4Layout = new LinearLayout(this);
        switch4Layout.setOrientation(LinearLayout.HORIZONTAL);
        switch4Layout.setPadding(padding,padding,padding,padding);
        TextView switch4Label = new TextView(this);
        switch4Label.setText(getString(R.string.SeatingChartTitle)+" 2");
        switch4Label.setTextSize(18);
        if(darkMode == true) {
            switch4Label.setTextColor(Color.rgb(210,210,210));
        } else {
            switch4Label.setTextColor(Color.rgb(60, 60, 60));
        }
        switch4Label.setWidth(switchWidth);
        switch4Label.setPadding(3*padding,padding,padding,padding);
        seatingChart2Switch = new androidx.appcompat.widget.SwitchCompat(this);
        switch4Layout.addView(switch4Label);
        switch4Layout.addView(seatingChart2Switch);

        LinearLayout switch3Layout = new LinearLayout(this);
        switch3Layout.setOrientation(LinearLayout.HORIZONTAL);
        switch3Layout.setPadding(padding,padding,padding,padding);
        TextView switch3Label = new TextView(this);
        switch3Label.setText(getString(R.string.StudentPhotos));
        switch3Label.setTextSize(18);
        switch3Label.setWidth(switchWidth);
        if(darkMode == true) {
            switch3Label.setTextColor(Color.rgb(210,210,210));
        } else {
            switch3Label.setTextColor(Color.rgb(60, 60, 60));
        }
        switch3Label.setPadding(3*padding,padding,padding,padding);
        studentPhotosSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        switch3Layout.addView(switch3Label);
        switch3Layout.addView(studentPhotosSwitch);
        //----------------------------------------------------------------------
        //-----------------------------Select Date------------------------------
        TextView dctAttendDateLabel = new TextView(this);
        dctAttendDateLabel.setText(getString(R.string.DateOfAbsence));
        dctAttendDateLabel.setTypeface(null, Typeface.BOLD);
        dctAttendDateLabel.setBackgroundResource(R.drawable.cardshape2);
        dctAttendDateLabel.setTextSize(headerTextSize);
        if(darkMode == true) {
            dctAttendDateLabel.setTextColor(Color.rgb(210,210,210));
        } else {
            dctAttendDateLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        dctAttendDateLabel.setPadding(2*padding,3*padding,padding,padding);
        dateView = new TextView(this);
        dateView.setText(getString(R.string.SelectDate));
        dateView.setTextSize(18);
        dateView.setWidth(switchWidth);
        dateView.setClickable(true);
        dateView.setBackgroundResource(outValue.resourceId);
        dateView.setTextColor(getColor(R.color.UAColor));
        dateView.setPadding(3*padding,padding,padding,padding);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no date picked yet the picker opens on today, otherwise on the chosen day;
                // the shared calendar field carries that starting point into the picker.
                if(selectedDateMs == 0) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                } else {
                    calendar.setTimeInMillis(selectedDateMs);
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Uses the framework FragmentManager, not the support one, with a tag that names
                // the dialog; ReportDateSetListener receives this activity for handling the picked
                // date.
                GenericDatePickerFragment.newInstance(PDFSubstituteReports.this, new ReportDateSetListener(PDFSubstituteReports.this), calendar).show(ft, "DateDialogForSubstitutePDF");
            }
        });
        //----------------------------------------------------------------------

        //--------Butttons--------------
        LinearLayout buttonLayout2 = new LinearLayout(this);
        buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout2.setGravity(Gravity.CENTER);
        TextView viewPDF = new TextView(this);
        viewPDF.setText(getString(R.string.ViewPDF));
        viewPDF.setGravity(Gravity.CENTER);
        viewPDF.setTextSize(20);
        viewPDF.setWidth(switchWidth);
        viewPDF.setClickable(true);
        viewPDF.setBackgroundResource(outValue.resourceId);
        if(darkMode == true) {
            viewPDF.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            viewPDF.setTextColor(getColor(R.color.ToolBarColor));
        }
        viewPDF.setPadding(3*padding,padding,padding,padding);
        viewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order (class, then report type, then date), only the
                // first missing item is reported, and nothing is generated until all three pass.
                boolean classSelection = false;
                // Only visible slots count, so a true flag beyond visibleClasses cannot satisfy
                // the class check.
                for (int classCount = 0; classCount < visibleClasses; classCount++) {
                    if (classSelected[classCount] == true) {
                        classSelection = true;
                    }
                }
                boolean boxChecked = false;
                if (attendanceSwitch.isChecked() || seatingChart1Switch.isChecked() || seatingChart2Switch.isChecked() || studentPhotosSwitch.isChecked()) {
                    boxChecked = true;
                }
                if (classSelection == true) {
                    if (boxChecked == true) {
                        if (selectedDateMs != 0) {//Date was selected
                            // Final confirmation; only its positive button starts
                            // SubstituteReportExporter, which is given this activity.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(PDFSubstituteReports.this);
                            dialog.setTitle(getString(R.string.Alert))
                                    .setMessage(getString(R.string.GenerateReportWarning))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.ViewPDF), new SubstituteReportExporter(PDFSubstituteReports.this))
                                    .setNegativeButton(getString(R.string.Cancel), new PDFSubstituteReportsDismissListener(PDFSubstituteReports.this));
                            dialog.create().show();
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.FirstSelectADate));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.Select1Report));
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.Select1Class));
                }
            }
        });
        buttonLayout2.addView(viewPDF);

        //----------------------------------------------------------------------
        GradientDrawable shape = new GradientDrawable();
        // Rounded grey card for the notice shown only to users without premium or trial.
        shape.setCornerRadius(20);
        shape.setColor(Color.rgb(120, 120, 120));

        TextView subscriptionMessage = new TextView(this);
        subscriptionMessage.setBackground(shape);
        subscriptionMessage.setPadding(2*padding,4*padding,2*padding,4*padding);
        subscriptionMessage.setText(getString(R.string.SubstituteSubscriptionMessage));
        subscriptionMessage.setTextSize(16);
        subscriptionMessage.setTextColor(Color.WHITE);

        // Second pass over the stored names that covers all periodCount slots and replaces each
        // "*!" with a comma; these are the names that the class dialog, the class button text and
        // buildImageTag read afterwards.
        String[] cn1 = PreferenceSplitter.getSplitPreference("cn",currentYear*100+currentTerm,prefs," ,,,,,,,,,,,,,,,,,,,,, ",",");
        for(int i = 0; i < periodCount; i++) {
            if (cn1.length > (i+1)) {
                if(cn1[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period)+" "+(i + 1);

                } else {
                    periodNames[i] = cn1[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period)+" "+(i + 1);
            }
        }

        // Restricted users get slot 0 preselected and shown on the button, which is how they pass
        // the View PDF class check; everyone else starts on the Select prompt with nothing chosen.
        if(subscribed == false && fullAccess == false) {
            classButton.setText(periodNames[0]);
            classSelected[0] = true;
        } else {
            classButton.setText(getString(R.string.Select));
        }


        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        // The order of these addView calls is the top-to-bottom order on screen.
        scrollLayout.addView(classesHeader);
        scrollLayout.addView(classesBodyLayout);
        scrollLayout.addView(msgHeader);
        scrollLayout.addView(switch1Layout);
        scrollLayout.addView(switch2Layout);
        scrollLayout.addView(switch4Layout);
        scrollLayout.addView(switch3Layout);
        scrollLayout.addView(dctAttendDateLabel);
        scrollLayout.addView(dateView);
        scrollLayout.addView(buttonLayout2);
        if (subscribed == false && fullAccess == false) {
            scrollLayout.addView(subscriptionMessage);
        }

        scrollView.addView(scrollLayout);
        baseLayout.addView(scrollView);


        setContentView(baseLayout);

    }


    /**
     * The keys mirror those written in onSaveInstanceState, and the views they touch were already
     * rebuilt by onCreate.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //Restore the saved selections.

        if (savedInstanceState != null) {
            // Only the first visibleClasses flags are restored; visibleClasses is re-read in
            // onCreate, so a slot with no saved key reads as false.
            for (int i = 0; i < visibleClasses; i++) {
                classSelected[i] = savedInstanceState.getBoolean("classSelected" + i);
            }
            attendanceSwitch.setChecked(savedInstanceState.getBoolean("switchAttendance"));
            seatingChart1Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart1"));
            seatingChart2Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart2"));
            studentPhotosSwitch.setChecked(savedInstanceState.getBoolean("switchStudentPhotos"));
            // A stored 0 means no date was chosen, so dateView keeps its Select Date prompt.
            if (savedInstanceState.getLong("dateMS") != 0) {
                // Shows the restored date as abbreviated month, day and four-digit year in the
                // device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                selectedDateMs = savedInstanceState.getLong("dateMS");
                Date date = new Date(selectedDateMs);
                dateView.setText(dateFormat.format(date));
                dateView.setTextColor(getColor(R.color.UAColor));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes every selection under fixed keys that onRestoreInstanceState reads back.
        super.onSaveInstanceState(savedInstanceState);
        // Save the current selections
        for (int i = 0; i < visibleClasses; i++) {
            savedInstanceState.putBoolean("classSelected" + i, classSelected[i]);
        }
        savedInstanceState.putBoolean("switchAttendance", attendanceSwitch.isChecked());
        savedInstanceState.putBoolean("switchSeatingChart1", seatingChart1Switch.isChecked());
        savedInstanceState.putBoolean("switchSeatingChart2", seatingChart2Switch.isChecked());
        savedInstanceState.putBoolean("switchStudentPhotos", studentPhotosSwitch.isChecked());
        // Saved even when it is 0, which the restore step treats as no date.
        savedInstanceState.putLong("dateMS", selectedDateMs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        // Returning true lets the inflated menu be shown in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button closes this screen.
        int id = item.getItemId();
        // The toolbar back arrow arrives as android.R.id.home and closes the screen; the item is
        // still passed to super afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
