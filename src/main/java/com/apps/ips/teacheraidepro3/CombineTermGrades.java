/*
 * Builds, entirely in code, a screen that merges one class period's grades from up to six terms of
 * the current year into a weighted final grade per student, then shows it as a PDF, exports it as
 * CSV, or offers an empty term to save it to. onCreate reads the year, term, period and display
 * options from the launching Intent and SharedPreferences, builds one row per term with a weight
 * label and a switch, and calls updateVisibility so only terms with students are offered. Flipping
 * switches fills termWeights. Each output button calls countCheckedTerms, then loadStudents and
 * computeGrades in that order, which fill the shared name arrays, gradeMatrix and combinedGrades
 * that the PDF and CSV builders read. Stored data is keyed by a class ID of year*10000 + term*100
 * + period.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.listeners.CombineTermGradesKeyboardListener;
import app.listeners.CombineTermGradesSaveListener;
import app.listeners.GradeCalculator;
import app.listeners.GradeInputListener;


import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all screen state in public fields and passes itself to GradeInputListener,
 * CombineTermGradesKeyboardListener, CombineTermGradesSaveListener and PdfExportPictureListener,
 * so those objects are handed this instance.
 */
public class CombineTermGrades extends AppCompatActivity {

    /**
     * Year, term and period come from the Intent. The period changes when another class is picked
     * in showClassList.
     */
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    /**
     * Key of the class whose roster loadStudents reads. showClassList rebuilds it as year*10000 +
     * term*100 + period, so year 3, term 1, period 4 gives 30104.
     */
    public int classId;
    /**
     * Set in onCreate to 5 * scale. It is the base pixel step for every padding on the screen.
     */
    public int paddingUnit;
    public int screenWidth;
    /**
     * Screen width in density-independent units. A value above 700 switches onCreate to the wide
     * layout.
     */
    public int screenWidthDp;

    public TextView classButton;

    public float scale;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Upper bound on active students held at once. It sizes the name arrays, gradeMatrix and
     * combinedGrades.
     */
    public int maxStudents = 200;
    /**
     * Number of periods listed in the class picker, read from prefs with a default of 10.
     */
    public int visibleClasses;
    public int maxPeriods = 20;
    public int studentCount;

    public boolean darkMode = false;

    /**
     * Percent weight per term index. Every switch change resets all six to -1 and then fills only
     * the checked terms, so an unchecked term reads -1.
     */
    public int[] termWeights = new int[6];

    /**
     * Parallel arrays filled by loadStudents. Only slots below studentCount hold active students
     * of the current class.
     */
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];

    public String[] studentStatuses = new String[maxStudents];

    /**
     * One row per active student. Columns 0 to 5 hold that term's grade and column 6 the weighted
     * final grade, with -1 meaning no grade.
     */
    public double[][] gradeMatrix = new double[maxStudents][7];

    /**
     * Category names gathered by computeGrades from checked terms that have categories enabled, in
     * first-seen order without duplicates. Index j names column j of combinedGrades.
     */
    public List<String> categoryNames = new ArrayList<>();
    /**
     * Whole-number percent per student and category, or -1 when the student had no gradable points
     * in that category.
     */
    public int[][] combinedGrades = new int[maxStudents][50];

    /**
     * Number of terms whose roster has students. updateVisibility recomputes it.
     */
    public int visibleClassCount;
    /**
     * Refreshed by countCheckedTerms right before each button action, and each action requires at
     * least 2.
     */
    public int checkedTermCount;

    /**
     * formatGrade uses "." as the decimal mark only when this is exactly "."; any other value
     * selects a comma.
     */
    public String decimalSeparator;

    public boolean loaded = false;
    public boolean firstNameFirst;
    /**
     * Set by computeGrades from the class's stored grade scale. When true, the PDF and CSV add
     * letter grades next to percentages.
     */
    public boolean useGradeScale;

    public String deviceType;

    public LinearLayout mainLayout;

    /**
     * Indexed by period number and filled in onCreate from the stored period list.
     */
    public String[] periodNames = new String[maxPeriods];

    public String[] termNames = new String[6];

    /**
     * One weight label and one name label per term row, indexed like termWeights.
     */
    public TextView[] weightViews = new TextView[6];
    public TextView[] termLabels = new TextView[6];

    /**
     * Which terms take part in the combination. Every action reads isChecked on these directly
     * rather than caching the state.
     */
    public androidx.appcompat.widget.SwitchCompat[] termChecks = new androidx.appcompat.widget.SwitchCompat[6];

    public TextView viewPdfButton;
    public TextView exportCsvButton;
    public TextView saveToTermButton;
    /**
     * Shown by updateVisibility in place of the PDF and CSV buttons when fewer than two terms have
     * students.
     */
    public TextView needTwoTermsLabel;

    public ImageView lockIcon;

    /**
     * Whole row per term, so updateVisibility can hide a term's label, weight and switch together.
     */
    public LinearLayout[] termRows = new LinearLayout[6];

    /**
     * Copied from GlobalVar.trial. When both this and isPremium are false, switching periods is
     * blocked and the PDF carries a watermark.
     */
    public boolean hasSubscription;
    public boolean isPremium;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_combine_terms, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.HelpVideo:
                // Opens the help video in whatever app handles the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=3-wJ5koBnrQ")));
                break;

            default:
                break;
        }

        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        // The plain Help entry from the shared menu is hidden, so only the video help shows.
        MenuItem item = menu.findItem(R.id.Help);
        item.setVisible(false);

        item = menu.findItem(R.id.HelpVideo);
        // Tints the help icon to match the toolbar text color for the current mode.
        if (darkMode) {
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return true;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreate, so lockIcon already exists. It re-reads the premium flag each time
        // the screen becomes visible, which hides the lock once premium is set and also updates
        // the value the class button checks.
        GlobalVar globalVarValues = (GlobalVar) getApplicationContext();
        isPremium = globalVarValues.premium;
        if (isPremium) {
            lockIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar globalVarValues = (GlobalVar) getApplicationContext();
        isPremium = globalVarValues.premium;
        // Trial access counts the same as premium for the gates on this screen.
        hasSubscription = globalVarValues.trial;

        TypedValue outValue = new TypedValue();

        // Resolves the theme's ripple background once. Every clickable text view below reuses its
        // resource ID.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);


        // Open the shared preferences
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Get extra data included in the Intent
        Bundle extras = getIntent().getExtras();

        // The Intent must carry these extras; getExtras() is used without a null check.
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentPeriod = extras.getInt("currentPeriod");
        classId = extras.getInt("classIdInt");
        scale = extras.getFloat("scale");

        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        // The theme is set before any view is built, because all views below are created in code
        // and must be styled by it.
        if(darkMode){
            setTheme(R.style.AppThemeDark);
        }
        else{
            setTheme(R.style.AppTheme);
        }

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A separator saved in prefs wins; otherwise the device locale's decimal mark is used.
        decimalSeparator = prefs.getString("dseparator", decimalFormatSymbols.getDecimalSeparator() + "");

        paddingUnit = (int) (5 * scale);

        visibleClasses = prefs.getInt("visibleClasses",10);

        firstNameFirst = prefs.getBoolean("firstNameFirst",true);

        // Only device types "ltablet" and "mtablet" may rotate; everything else is locked to
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point size = new Point();
        // Pixel size of the display, converted to dp below by dividing by scale.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int) (screenWidth / scale);

        LinearLayout grades_row = new LinearLayout(CombineTermGrades.this);
        grades_row.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout notesLayout = new LinearLayout(CombineTermGrades.this);
        notesLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout = new LinearLayout(CombineTermGrades.this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        if(darkMode){
            mainLayout.setBackgroundColor(Color.BLACK);
        }
        else{
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }


        Toolbar toolbar = new Toolbar(this);

        // The toolbar is created in code and registered as the action bar, so onCreateOptionsMenu
        // inflates into it.
        getDelegate().setSupportActionBar(toolbar);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode){
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else{
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mainLayout.addView(toolbar);

        if(!darkMode){
            // The light-status-bar flag makes status icons dark so they stay visible on the light
            // bar color.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else{
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);

        }


        LinearLayout mainHorizontal = new LinearLayout(this);
        mainHorizontal.setOrientation(LinearLayout.VERTICAL);
        mainHorizontal.setGravity(Gravity.CENTER_HORIZONTAL);
        mainHorizontal.setPadding(paddingUnit*3,paddingUnit,paddingUnit*3,paddingUnit);


        // Narrow screens give the class button half the width. Past 700dp it gets a quarter, and
        // the content column is fixed at 600dp so it does not stretch.
        int maxContentWidth = (int) (600 * scale);
        int rowWidth = screenWidth / 2;

        if (screenWidthDp > 700){
            rowWidth = screenWidth / 4;
            mainHorizontal.setLayoutParams(new LinearLayout.LayoutParams(maxContentWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        LinearLayout headerRow = new LinearLayout(CombineTermGrades.this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);


        lockIcon = new ImageView(CombineTermGrades.this);
        lockIcon.setImageResource(R.drawable.vector_lock_closed);

        if(darkMode){
            lockIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        }
        else{
            lockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }


        classButton = new TextView(this);
        classButton.setTextSize(19);
        classButton.setWidth(rowWidth);
        if(darkMode){
            classButton.setTextColor(getColor(R.color.ToolBarColorDark));
        }
        else{
            classButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        classButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit, paddingUnit);
        classButton.setClickable(true);
        classButton.setBackgroundResource(outValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Picking another period requires a trial or premium; otherwise only an alert is
                // shown.
                if(!hasSubscription && !isPremium){
                    showAlert(getString(R.string.Alert), getString(R.string.CombineTermSubscriptionMessage));
                }
                else{
                    showClassList(classButton);
                }
            }
        });

        // The lock appears only for users who hit the gate above; onStart hides it later if
        // premium turns on.
        if(!hasSubscription && !isPremium){
            headerRow.addView(lockIcon);
        }

        headerRow.addView(classButton);

        TextView resultsLabel = new TextView(this);
        resultsLabel.setText(this.getString(R.string.Weighting));
        resultsLabel.setTextSize(18);

        if(darkMode){
            resultsLabel.setTextColor(Color.rgb(230,230,230));
        }
        else{
            resultsLabel.setTextColor(Color.rgb(30,30,30));
        }

        resultsLabel.setGravity(Gravity.END);
        LinearLayout weightingView = new LinearLayout(this);
        weightingView.setOrientation(LinearLayout.VERTICAL);
        weightingView.setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,paddingUnit);
        weightingView.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout relativeHeader = new LinearLayout(this);
        // A 200dp right-aligned box puts the "Weighting" heading roughly over the weight column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (200 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
        relativeHeader.setLayoutParams(params);
        relativeHeader.setGravity(Gravity.END);
        relativeHeader.addView(resultsLabel);
        weightingView.addView(relativeHeader);

        int weightWidth = (int) (50 * scale);
        int weightLabelWidth = (int) (160 * scale);

        // Stored term names are comma-separated behind a leading pad field, so term j is at index
        // j+1. The default " ,,,,,,, " splits into 8 parts with empty names at 1 to 6.
        String[] termNamesArray = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");

        for (int j=0; j < 6; ++j) {
            // An empty stored name becomes the generic "Term N", for example "Term 3" for index 2.
            if(termNamesArray[j+1].equals("")){
                termNames[j] = getString(R.string.Term) + " " + (j + 1);
            }
            else{
                // "*!" is how a comma inside a name is stored; it is turned back into a comma
                // here.
                termNames[j] = termNamesArray[j+1].replace("*!",",");
            }
        }

        for (int i = 0; i < 6; ++i) {

            termRows[i] = new LinearLayout(this);
            termRows[i].setOrientation(LinearLayout.HORIZONTAL);
            termRows[i].setPadding(paddingUnit*2,0,paddingUnit*2,paddingUnit);
            termRows[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            termLabels[i] = new TextView(this);
            termLabels[i].setText(termNames[i]);
            termLabels[i].setTextSize(18);
            termLabels[i].setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,0);
            termLabels[i].setWidth(weightLabelWidth);
            if (darkMode) {
                termLabels[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                termLabels[i].setTextColor(Color.rgb(30, 30, 30));
            }

            weightViews[i] = new TextView(this);
            weightViews[i].setWidth(weightWidth);
            if (darkMode) {
                weightViews[i].setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                weightViews[i].setTextColor(getColor(R.color.ToolBarColor));
            }
            weightViews[i].setText("");
            weightViews[i].setTextSize(18);
            weightViews[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            weightViews[i].setClickable(true);
            weightViews[i].setBackgroundResource(outValue.resourceId);

            // Final copy of the loop index so the click listener below sees this row's term.
            final int rowIndex = i;

            weightViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A weight can only be edited for a term whose switch is on; taps on unchecked
                    // rows do nothing.
                    if(termChecks[rowIndex].isChecked()) {

                        AlertDialog.Builder adb = new AlertDialog.Builder(CombineTermGrades.this);
                        adb.setMessage(termNames[rowIndex] + " " + getString(R.string.Weighting));

                        final LinearLayout inputLayout = new LinearLayout(CombineTermGrades.this);
                        inputLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout horizontalScale = new LinearLayout(CombineTermGrades.this);
                        horizontalScale.setOrientation(LinearLayout.HORIZONTAL);
                        horizontalScale.setGravity(Gravity.CENTER);

                        final EditText input2 = new EditText(CombineTermGrades.this);
                        input2.setWidth((int) (80 * scale));
                        input2.setHint("%");
                        input2.setInputType(InputType.TYPE_CLASS_NUMBER);

                        horizontalScale.addView(input2);

                        inputLayout.addView(horizontalScale);

                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Forces the soft keyboard open so the user can type the percentage at
                        // once.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

                        adb.setView(inputLayout);

                        // Save hands the row index and the input field to GradeInputListener.
                        // Cancel hands the field to CombineTermGradesKeyboardListener.
                        adb.setPositiveButton(getString(R.string.Save), new GradeInputListener(CombineTermGrades.this, rowIndex, input2));

                        adb.setNegativeButton(getString(R.string.Cancel), new CombineTermGradesKeyboardListener(CombineTermGrades.this, input2));

                        adb.show();
                        input2.requestFocus();
                    }

                }
            });

            termChecks[i] = new androidx.appcompat.widget.SwitchCompat(CombineTermGrades.this);
            termChecks[i].setPadding(paddingUnit*6,paddingUnit,paddingUnit*2,paddingUnit);

            termChecks[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Recomputes every weight from scratch on each toggle: all six are reset to
                    // -1, the checked switches are counted, and default weights that total 100 are
                    // assigned.
                    int checked = 0;
                    for (int i = 0; i < 6; ++i) {
                        termWeights[i] = -1;
                        if(termChecks[i].isChecked()){
                            ++checked;
                        }
                    }

                    // With zero or one term checked, no weights are shown and all stay -1.
                    if(checked == 0 || checked == 1){
                        for (int i = 0; i < 6; ++i) {
                            weightViews[i].setText("");
                        }
                    }

                    // Even splits: 2 terms get 50 each, 4 get 25 and 5 get 20, each totalling 100.
                    if(checked == 2){
                        for (int i = 0; i < 6; ++i) {
                            if(termChecks[i].isChecked()){
                                termWeights[i] = 50;
                                weightViews[i].setText(termWeights[i] + " %");
                            }
                            else{
                                weightViews[i].setText("");
                            }
                        }
                    } else if(checked == 3){
                        int counter = 0;
                        int[] weights = {33,33,34};
                        for (int i = 0; i < 6; ++i) {
                            if(termChecks[i].isChecked()){
                                termWeights[i] = weights[counter];
                                weightViews[i].setText(termWeights[i] + " %");
                                ++counter;
                            }
                            else{
                                weightViews[i].setText("");
                            }
                        }
                    } else if(checked == 4){
                        for (int i = 0; i < 6; ++i) {
                            if(termChecks[i].isChecked()){
                                termWeights[i] = 25;
                                weightViews[i].setText(termWeights[i] + " %");
                            }
                            else{
                                weightViews[i].setText("");
                            }
                        }
                    } else if(checked == 5){
                        for (int i = 0; i < 6; ++i) {
                            if(termChecks[i].isChecked()){
                                termWeights[i] = 20;
                                weightViews[i].setText(termWeights[i] + " %");
                            }
                            else{
                                weightViews[i].setText("");
                            }
                        }
                    } else if(checked == 6){
                        // Six terms get 16, 16, 17, 17, 17, 17 in term order, which totals 100.
                        int counter = 0;
                        int[] weights = {16,16,17,17,17,17};
                        for (int i = 0; i < 6; ++i) {
                            if(termChecks[i].isChecked()){
                                termWeights[i] = weights[counter];
                                weightViews[i].setText(termWeights[i] + " %");
                                ++counter;
                            }
                            else{
                                weightViews[i].setText("");
                            }
                        }
                    }


                }
            });

            // Each row reads left to right as name, weight and switch.
            termRows[i].addView(termLabels[i]);
            termRows[i].addView(weightViews[i]);
            termRows[i].addView(termChecks[i]);
            weightingView.addView(termRows[i]);

        }

        final ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);

        viewPdfButton = new TextView(this);
        viewPdfButton.setText(getString(R.string.ViewPDF));
        viewPdfButton.setTextSize(22);
        viewPdfButton.setGravity(Gravity.CENTER);
        viewPdfButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        if(darkMode){
            viewPdfButton.setTextColor(getColor(R.color.ToolBarColorDark));
        }
        else{
            viewPdfButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        viewPdfButton.setClickable(true);
        viewPdfButton.setBackgroundResource(outValue.resourceId);
        viewPdfButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // Recounts the switches now, since toggling does not update checkedTermCount.
                countCheckedTerms();

                if(checkedTermCount >= 2) {

                    // Characters that are invalid in file names are replaced, so a period named
                    // "Math 1/2" becomes "Math 1-2_Final_Combined_Grades.pdf".
                    final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + (periodNames[currentPeriod]).replaceAll("[\\\\/?:\"*><|]", "-") + "_Final_Combined_Grades.pdf");

                    // Any earlier file with this name is removed before the new one is rendered.
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }

                    GradeCalculator gradeCalculator = new GradeCalculator();

                    // loadStudents must run first: computeGrades loops over studentCount and the
                    // name arrays it fills.
                    loadStudents();

                    computeGrades();

                    StringBuilder pdfFileStringBuilder = new StringBuilder();

                    pdfFileStringBuilder.append("<body style='margin:30;'>" + periodNames[currentPeriod] + " " + getString(R.string.FinalGrades) + " " + "<BR><BR>");

                    pdfFileStringBuilder.append("<html><head><style>\n" +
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
                            "}</style>\n" +
                            "\n" +
                            "</head>");

                    // Users without a trial or premium get a faint watermark text across the page.
                    if (!hasSubscription && !isPremium) {
                        pdfFileStringBuilder.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
                    }

                    pdfFileStringBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");

                    // Index of the last checked term, used to round the top-right corner of the
                    // header when it is the rightmost column.
                    int lastTermSelected = 0;

                    pdfFileStringBuilder.append("<TR>");

                    pdfFileStringBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</TD>");
                    pdfFileStringBuilder.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>" + getString(R.string.FinalGrade) + "</B></TD>");

                    for (int i = 0; i < 6; ++i) {
                        if(termChecks[i].isChecked()){
                            lastTermSelected = i;
                        }
                    }

                    for (int i = 0; i < 6; ++i) {
                        if (termChecks[i].isChecked()) {
                            // The term header gets the rounded right corner only when no category
                            // columns follow it.
                            if(i == lastTermSelected && categoryNames.size() == 0){
                                pdfFileStringBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=3>&nbsp" + termNames[i] + "&nbsp(" + termWeights[i] + "%)&nbsp</B></TD>");
                            }
                            else{
                                pdfFileStringBuilder.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + termNames[i] + "&nbsp(" + termWeights[i] + "%)&nbsp</B></TD>");
                            }
                        }
                    }

                    // When categories exist, the last category header takes the rounded corner
                    // instead.
                    for(int j=0; j < categoryNames.size(); ++j){
                        if(j == categoryNames.size()-1){
                            pdfFileStringBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + categoryNames.get(j) + "&nbsp</B></TD>");
                        }
                        else{
                            pdfFileStringBuilder.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + categoryNames.get(j) + "&nbsp</B></TD>");
                        }
                    }

                    pdfFileStringBuilder.append("</TR>");


                    // One table row per active student, with the name, the final grade, each
                    // checked term's grade, then each category.
                    for (int i = 0; i < studentCount; ++i) {

                        pdfFileStringBuilder.append("<TR>");

                        if(firstNameFirst) {
                            pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>" + studentFirstNames[i] + "&nbsp");
                            pdfFileStringBuilder.append(studentLastNames[i] + "</B></TD>");
                        }
                        else{
                            pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>" + studentLastNames[i] + ",&nbsp");
                            pdfFileStringBuilder.append(studentFirstNames[i] + "</B></TD>");
                        }

                        // -1 in column 6 means the student had a grade in none of the checked
                        // terms.
                        if (gradeMatrix[i][6] == -1) {
                            pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + getString(R.string.NoGradeText) + "&nbsp&nbsp</TD>");
                        } else {
                            if (useGradeScale) {
                                // With a grade scale, the letter comes from GradeCalculator for
                                // this class and the percentage follows in brackets.
                                String gradeScale = gradeCalculator.getLetterGrade(CombineTermGrades.this, gradeMatrix[i][6], classId);
                                pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + gradeScale + "  (" + formatGrade(gradeMatrix[i][6]) + "%)&nbsp&nbsp</TD>");
                            } else {
                                pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + formatGrade(gradeMatrix[i][6]) + "%&nbsp&nbsp</TD>");
                            }
                        }

                        for (int j = 0; j < 6; ++j) {
                            if (termChecks[j].isChecked()) {
                                if (gradeMatrix[i][j] == -1) {
                                    pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + getString(R.string.NoGradeText) + "&nbsp&nbsp" + "</TD>");
                                } else {
                                    if (useGradeScale) {
                                        String gradeScale = gradeCalculator.getLetterGrade(CombineTermGrades.this, gradeMatrix[i][j], classId);
                                        pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + gradeScale + "  (" + formatGrade(gradeMatrix[i][j]) + "%)&nbsp&nbsp</TD>");
                                    } else {
                                        pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + formatGrade(gradeMatrix[i][j]) + "%&nbsp&nbsp</TD>");
                                    }
                                }
                            }
                        }

                        // Category cells show the truncated whole percent from combinedGrades, or
                        // the no-grade text for -1.
                        for(int j=0; j < categoryNames.size(); ++j){
                            if (combinedGrades[i][j] == -1) {
                                pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + getString(R.string.NoGradeText) + "&nbsp&nbsp</TD>");
                            } else {
                                pdfFileStringBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>" + "&nbsp&nbsp" + combinedGrades[i][j] + "%&nbsp&nbsp</TD>");
                            }
                        }

                        pdfFileStringBuilder.append("</TR>");


                    }

                    pdfFileStringBuilder.append("</TABLE>");

                    // The WebView is never attached to the window, so it is given a fixed
                    // 1000x1400 layout for the HTML to render into.
                    final WebView pdfWebview = new WebView(CombineTermGrades.this);
                    pdfWebview.layout(0, 0, 1000, 1400);

                    pdfWebview.getSettings().setLoadWithOverviewMode(true);
                    pdfWebview.getSettings().setUseWideViewPort(true);

                    pdfWebview.loadDataWithBaseURL(null, pdfFileStringBuilder.toString(), "text/html", "utf-8", null);
                    // PdfExportPictureListener is handed the WebView and the target file and is
                    // called back once the loaded HTML has been drawn.
                    pdfWebview.setPictureListener(new PdfExportPictureListener(CombineTermGrades.this, pdfWebview, pdfFile));

                }
                else{
                    showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                }
            }
        });

        exportCsvButton = new TextView(this);
        exportCsvButton.setText(getString(R.string.ExportCSV));
        exportCsvButton.setTextSize(22);
        exportCsvButton.setGravity(Gravity.CENTER);
        exportCsvButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        if(darkMode){
            exportCsvButton.setTextColor(getColor(R.color.ToolBarColorDark));
        }
        else{
            exportCsvButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        exportCsvButton.setClickable(true);
        exportCsvButton.setBackgroundResource(outValue.resourceId);
        exportCsvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate as the PDF button: at least two checked terms, counted fresh.
                countCheckedTerms();

                if(checkedTermCount >= 2) {

                    GradeCalculator gradeCalculator = new GradeCalculator();

                    loadStudents();

                    computeGrades();

                    StringBuilder csvStringBuilder = new StringBuilder();

                    // The first CSV line is a title, and the column headers follow on the second.
                    csvStringBuilder.append(periodNames[currentPeriod] + " Final Grades" + "\n");

                    csvStringBuilder.append(getString(R.string.importStudentLastName) + ",");
                    csvStringBuilder.append(getString(R.string.importStudentFirstName) + ",");

                    // With a grade scale the final grade takes two columns, percent then letter;
                    // otherwise it takes one.
                    if(useGradeScale) {
                        csvStringBuilder.append(getString(R.string.Percent) + ",");
                        csvStringBuilder.append(getString(R.string.FinalGrade));
                    }
                    else{
                        csvStringBuilder.append(getString(R.string.Percent));
                    }

                    for (int i = 0; i < 6; ++i) {
                        if (termChecks[i].isChecked()) {
                            csvStringBuilder.append("," + getString(R.string.Term) + " " + (i+1));
                            // The ", " adds a blank header above each term's letter-grade column
                            // so headers line up with the data rows.
                            if(useGradeScale){
                                csvStringBuilder.append(", ");
                            }
                        }
                    }

                    // This extra comma, plus the leading comma of each category, leaves one empty
                    // column between the term columns and the category columns.
                    csvStringBuilder.append(",");

                    for(int j=0; j < categoryNames.size(); ++j){
                        csvStringBuilder.append("," + categoryNames.get(j));
                    }

                    csvStringBuilder.append("\n");

                    for (int i = 0; i < studentCount; ++i) {

                        // Rows always start last name then first name, matching the header,
                        // whatever firstNameFirst says.
                        csvStringBuilder.append(studentLastNames[i] + "," + studentFirstNames[i]);

                        if (gradeMatrix[i][6] == -1) {
                            csvStringBuilder.append("," + getString(R.string.NoGradeText));
                            // A missing grade still fills the letter column with a blank, so every
                            // row has the same number of fields.
                            if(useGradeScale){
                                csvStringBuilder.append(", ");
                            }
                        } else {
                            if (useGradeScale) {
                                String gradeScale = gradeCalculator.getLetterGrade(CombineTermGrades.this, gradeMatrix[i][6], classId);
                                // Percentages are quoted so that a comma decimal mark, as in
                                // "85,3%", does not split the field.
                                csvStringBuilder.append(",\"" + formatGrade(gradeMatrix[i][6]) + "%\",\"" + gradeScale + "\"");
                            } else {
                                csvStringBuilder.append(",\"" + formatGrade(gradeMatrix[i][6]) + "%\"");
                            }
                        }

                        for (int j = 0; j < 6; ++j) {
                            if (termChecks[j].isChecked()) {
                                if (gradeMatrix[i][j] == -1) {
                                    csvStringBuilder.append("," + getString(R.string.NoGradeText));
                                    if(useGradeScale){
                                        csvStringBuilder.append(", ");
                                    }
                                } else {
                                    if (useGradeScale) {
                                        String gradeScale = gradeCalculator.getLetterGrade(CombineTermGrades.this, gradeMatrix[i][j], classId);
                                        csvStringBuilder.append(",\"" + formatGrade(gradeMatrix[i][j]) + "%\",\"" + gradeScale + "\"");
                                    } else {
                                        csvStringBuilder.append(",\"" + formatGrade(gradeMatrix[i][j]) + "%\"");
                                    }
                                }
                            }
                        }

                        // Matches the empty separator column added to the header.
                        csvStringBuilder.append(",");

                        for(int j=0; j < categoryNames.size(); ++j){
                            if (combinedGrades[i][j] == -1) {
                                csvStringBuilder.append("," + getString(R.string.NoGradeText));
                            } else {
                                csvStringBuilder.append("," + combinedGrades[i][j] + "%");
                            }
                        }

                        csvStringBuilder.append("\n");
                    }

                    // Saved under CSVExport in the app's external files folder, with the same
                    // file-name character replacement as the PDF.
                    final File csvFile = new File(getExternalFilesDir(null) + "/CSVExport/" + (periodNames[currentPeriod]).replaceAll("[\\\\/?:\"*><|]", "-") + "_FinalGrades.csv");
                    try {
                        // On a write failure the error is shown and the method returns before
                        // trying to share the file.
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(csvFile));
                        bufferedWriter.write(csvStringBuilder.toString());
                        bufferedWriter.flush();
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showAlert(getString(R.string.Alert), e.getLocalizedMessage());
                        return;
                    }

                    // The file is exposed through the app's FileProvider, using the package name
                    // plus ".provider" as the authority, so other apps can read it.
                    final Uri csvUri = FileProvider.getUriForFile(CombineTermGrades.this, CombineTermGrades.this.getApplicationContext().getPackageName() + ".provider", csvFile);
                    final Intent csvIntent = new Intent(android.content.Intent.ACTION_SEND);
                    csvIntent.putExtra(Intent.EXTRA_SUBJECT, periodNames[currentPeriod] + " " + getString(R.string.FinalGradesCSVFile));
                    csvIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereAreFinalGradesCSV) + " " + periodNames[currentPeriod]);
                    csvIntent.putExtra(Intent.EXTRA_STREAM, csvUri);
                    csvIntent.setType("text/plain");
                    // Grants the receiving app read access to the shared URI.
                    csvIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(csvIntent);
                }
                else{
                    showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                }
            }
        });

        saveToTermButton = new TextView(this);
        saveToTermButton.setText(getString(R.string.SaveToNewTerm));
        saveToTermButton.setTextSize(22);
        saveToTermButton.setGravity(Gravity.CENTER);
        saveToTermButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        if(darkMode){
            saveToTermButton.setTextColor(getColor(R.color.ToolBarColorDark));
        }
        else{
            saveToTermButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        saveToTermButton.setClickable(true);
        saveToTermButton.setBackgroundResource(outValue.resourceId);
        saveToTermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving also needs at least two checked terms.
                countCheckedTerms();

                if(checkedTermCount >= 2) {

                    int[] termOptions = new int[6];
                    int unusedTermCount = 0;

                    // A term is available when it has neither students nor a title stored
                    for (int i = 0; i < 6; ++i) {

                        // Term i of this period has the key year*10000 + i*100 + period; year 3,
                        // term index 2, period 5 gives "classStudentNames30205".
                        String nextStudentNames = prefs.getString(("classStudentNames" + ((currentYear * 10000) + (i * 100) + currentPeriod)), "");
                        if (nextStudentNames.equals("") || nextStudentNames.equals(" , ")) {
                            String nextTitle = prefs.getString(("title" + ((currentYear * 10000) + (i * 100) + currentPeriod)), "");
                            if (nextTitle.equals("") || nextTitle.equals(" , ")) {
                                termOptions[unusedTermCount] = i;
                                ++unusedTermCount;
                            }
                        }

                    }

                    // Copies only the filled part of termOptions, so dialog position k maps to
                    // term availableTermInts[k].
                    int[] availableTermInts = new int[unusedTermCount];
                    String[] availableTermNames = new String[unusedTermCount];

                    for (int i = 0; i < unusedTermCount; ++i) {
                        availableTermInts[i] = termOptions[i];
                        availableTermNames[i] = termNames[termOptions[i]];
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(CombineTermGrades.this);
                    builder.setTitle(getString(R.string.SaveToTermMessage));
                    // The chosen list position and the term index array go to
                    // CombineTermGradesSaveListener.
                    builder.setItems(availableTermNames, new CombineTermGradesSaveListener(CombineTermGrades.this, availableTermInts));
                    builder.create().show();
                }
                else{
                    showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                }
            }
        });

        // Rounded grey background for the "need two terms" notice.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(20);
        shape.setColor(Color.rgb(120, 120, 120));


        needTwoTermsLabel = new TextView(this);
        needTwoTermsLabel.setText(getString(R.string.CombineGradesNeed2Terms));
        needTwoTermsLabel.setTextColor(Color.rgb(230, 230, 230));
        needTwoTermsLabel.setBackground(shape);
        needTwoTermsLabel.setPadding(paddingUnit*3,paddingUnit*2,paddingUnit*3,paddingUnit*2);
        needTwoTermsLabel.setTextSize(18);
        needTwoTermsLabel.setVisibility(View.GONE);


        mainHorizontal.addView(headerRow);
        mainHorizontal.addView(weightingView);
        mainHorizontal.addView(viewPdfButton);
        mainHorizontal.addView(exportCsvButton);
        mainHorizontal.addView(saveToTermButton);
        mainHorizontal.addView(needTwoTermsLabel);

        mainLayout.addView(mainHorizontal);


        // Period names are stored per year and term behind a leading pad field, so period i is at
        // index i+1.
        for (int i = 0; i < maxPeriods; ++i) {

            String[] periodNamesArray = prefs.getString("cn" + ((currentYear * 100) + currentTerm), " ,,,,,,,,,,,,,,,,,,,,,").split(",");

            // A stored list shorter than maxPeriods, or an empty entry, falls back to "Period N".
            if(periodNamesArray.length > i+1) {
                if(periodNamesArray[i+1].equals("")){
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                }
                else{
                    periodNames[i] = periodNamesArray[i+1].replace("*!", ",");
                }
            }
            else{
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        // Runs only after the term rows and buttons exist, because it changes their visibility.
        updateVisibility();

        classButton.setText(periodNames[currentPeriod]);

        setContentView(mainLayout);

    }

    /**
     * Shows a term row only when that term's roster for the current period has at least one
     * student, and keeps the output buttons only when two or more such terms exist.
     */
    public void updateVisibility(){


        visibleClassCount = 0;

        for (int i = 0; i < 6; ++i) {

            String[] allStudentNames = prefs.getString("classStudentNames" + ((currentYear * 10000) + (i * 100) + currentPeriod), " , ").split(",");
            // A roster is a pad field plus four fields per student plus a pad, so parts minus 2
            // divided by 4 gives the student count; the default " , " gives 0.
            int studentCount = (allStudentNames.length - 2) / 4;

            if (studentCount > 0) {
                termRows[i].setVisibility(View.VISIBLE);
                ++visibleClassCount;
            } else {
                termRows[i].setVisibility(View.GONE);
            }
        }

        if (visibleClassCount >= 2) {
            viewPdfButton.setVisibility(View.VISIBLE);
            exportCsvButton.setVisibility(View.VISIBLE);
            needTwoTermsLabel.setVisibility(View.GONE);
        } else {

            // With fewer than two terms there is nothing to combine, so even a single term that
            // has students is hidden.
            for (int i = 0; i < 6; ++i) {
                termRows[i].setVisibility(View.GONE);
            }

            viewPdfButton.setVisibility(View.GONE);
            exportCsvButton.setVisibility(View.GONE);
            needTwoTermsLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Counts the switches that are on into checkedTermCount. The buttons call it right before
     * checking the two-term minimum.
     */
    public void countCheckedTerms(){

        checkedTermCount = 0;

        for(int i = 0; i < 6; ++i){
            if(termChecks[i].isChecked()){
                ++checkedTermCount;
            }
        }

    }

    /**
     * Fills gradeMatrix with each checked term's grade and the weighted final in column 6, then
     * builds categoryNames and combinedGrades by pooling points per category across checked terms.
     * It needs loadStudents to have run first and reads termWeights as left by the switches or
     * weight dialog.
     */
    public void computeGrades(){

        // The default grade scale depends on the locale string, such as "es_MX" or "pt_BR".
        String locale = Locale.getDefault().toString();

        String LetDef = "";

        if(locale.equals("es_MX")){
            LetDef = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        }
        else if(locale.equals("pt_BR")){
            LetDef = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        }
        else{
            LetDef = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
        }


        // Field 1 of the stored scale is the on/off flag; every built-in default has "false"
        // there, so letters are off unless a scale is saved for this class.
        String[] useGradeScaleArray = prefs.getString("gradeScale" + classId, LetDef).split(",");

        if(useGradeScaleArray[1].equals("true")){
            useGradeScale = true;
        }
        else{
            useGradeScale = false;
        }

        GradeCalculator gradeCalculator = new GradeCalculator();

        for (int i = 0; i < 6; ++i) {
            if (termChecks[i].isChecked()) {

                // Key of this term's copy of the current period, laid out like classId.
                int termClassId = (i * 100) + (currentYear * 10000) + currentPeriod;

                // The default " , " contains no roster entry, so every student gets -1 for a term
                // with no roster.
                String allStudentNames = prefs.getString("classStudentNames" + termClassId, " , ");

                for (int j = 0; j < studentCount; ++j) {

                    String rosterEntry = "," + studentFirstNames[j] + "," + studentLastNames[j] + "," + studentIds[j] + ",";
                    String nameString = studentFirstNames[j] + studentLastNames[j] + studentIds[j];

                    // A student counts as enrolled in a term when the term's roster string
                    // contains ",first,last,ID," for that student. The commas on both sides keep
                    // "Ann,Lee,1" from matching inside "JoAnn,Lee,12".
                    if (allStudentNames.contains(rosterEntry)) {
                        // The grade covers a window from a fixed start time to a fixed span after
                        // now, in milliseconds. The casts to long come before the multiplication
                        // because both products exceed the int range.
                        gradeMatrix[j][i] = gradeCalculator.computeFinalGrade(CombineTermGrades.this, nameString, termClassId, (long) 1451635200 * 1000, System.currentTimeMillis() + (long) 7776000 * 1000);
                    } else {
                        gradeMatrix[j][i] = -1;
                    }
                }
            }
        }

        // Adds grade times weight / 100 over checked terms where the student has a grade. For
        // example, 80 and 90 at 50% each gives 40 + 45 = 85.
        for(int j = 0; j < studentCount; ++j){

            boolean didSave = false;
            double tempGrade = 0;

            for (int i = 0; i < 6; ++i) {
                // A term with no grade adds nothing and the other weights are not rescaled. Having
                // only the 80 at 50% gives 40.
                if(termChecks[i].isChecked() && gradeMatrix[j][i] != -1){
                    tempGrade += (gradeMatrix[j][i] * termWeights[i]) / 100;
                    didSave = true;
                }
            }

            // Column 6 is -1 only when no checked term had a grade for the student.
            if(didSave) {
                gradeMatrix[j][6] = tempGrade;
            }
            else{
                gradeMatrix[j][6] = -1;
            }
        }

        // Rebuilt on every call, so categories from terms that are no longer checked drop out.
        categoryNames = new ArrayList<>();

        for (int i = 0; i < 6; ++i) {
            if (termChecks[i].isChecked()) {

                int termClassId = (i * 100) + (currentYear * 10000) + currentPeriod;

                if (prefs.getBoolean("categoryEnabled" + termClassId, false)) {

                    // The list holds a pad, then pairs with the category name first, then a pad.
                    // Six parts gives (6 - 2) / 2 = 2 pairs, with names read from indexes 1 and 3.
                    String[] list = prefs.getString("w" + termClassId, " , ").split(",");

                    int listLength = (list.length - 2) / 2;

                    for (int j = 0; j < listLength; ++j) {
                        if (!list[(j * 2) + 1].equals("")) {
                            String listItem = list[(j * 2) + 1];
                            if (!categoryNames.contains(listItem)) {
                                categoryNames.add(listItem);
                            }
                        }
                    }
                }
            }
        }

        Log.e("TAPRO3", categoryNames.toString());
        Log.e("TAPRO3", "" + categoryNames.size());


        GradeCalculator gradeCalculatorAlt = new GradeCalculator();

        // Sized fresh for the current students and categories and summed below, then turned into
        // percentages in combinedGrades.
        double[][] categoryGrades = new double[studentCount][categoryNames.size()];
        double[][] gradableCount = new double[studentCount][categoryNames.size()];

        for (int i = 0; i < studentCount; ++i) {
            for (int j = 0; j < categoryNames.size(); ++j) {
                categoryGrades[i][j] = 0;
                gradableCount[i][j] = 0;
            }
        }

        // Sum earned and possible points per category over all selected terms
        for (int k = 0; k < 6; ++k) {
            if (termChecks[k].isChecked()) {

                int termClassId = (k * 100) + (currentYear * 10000) + currentPeriod;

                if (prefs.getBoolean("categoryEnabled" + termClassId, false)) {
                    // Maximum points and category are parallel per-assignment lists behind a pad
                    // field, so assignment col sits at index col+1 in both.
                    String[] maxPointsArray = prefs.getString("mxp" + termClassId, " , ").split(",");
                    String[] categoryArray = prefs.getString("Acat" + termClassId, " , ").split(",");

                    for (int i = 0; i < studentCount; ++i) {
                        // Each student's scores for this term are stored under the term key
                        // followed by first name, last name and ID, in the same assignment order.
                        String[] gradeArray = prefs.getString("as" + termClassId + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");

                        for (int j = 0; j < categoryNames.size(); ++j) {
                            for (int col = 0; col < categoryArray.length - 2; ++col) {
                                // An assignment counts only if it is in this category, the
                                // student's score list reaches that column, and the score is
                                // neither "EXEMPT" nor blank.
                                if (categoryArray[col + 1].equals(categoryNames.get(j)) && gradeArray.length > 2 + col && !gradeArray[col + 1].equals("EXEMPT") && !gradeArray[col + 1].equals("") ) {
                                    double score = gradeCalculatorAlt.getScoreValue(CombineTermGrades.this, gradeArray[col + 1], Integer.parseInt(maxPointsArray[col + 1]), termClassId);
                                    // The value from getScoreValue is treated as a percentage: a
                                    // score of 80 on a 10-point assignment adds 8 earned points
                                    // and 10 possible.
                                    categoryGrades[i][j] += (score * Double.parseDouble(maxPointsArray[col + 1])) / 100;
                                    gradableCount[i][j] += Double.parseDouble(maxPointsArray[col + 1]);
                                }
                            }
                        }
                    }
                }
            }
        }

        Log.e("TAPRO3", categoryNames.toString());
        Log.e("TAPRO3", "" + categoryNames.size());

        for (int i = 0; i < studentCount; ++i) {
            for(int j=0; j < categoryNames.size(); ++j){
                Log.e("TAPRO3", i + "," + j + "  " + categoryGrades[i][j] + " / " + gradableCount[i][j]);
                if (gradableCount[i][j] != 0) {
                    // Truncates toward zero, so 2 earned of 3 possible gives 66, not 67.
                    combinedGrades[i][j] = (int) (((categoryGrades[i][j] * 100) / (gradableCount[i][j])));
                } else {
                    combinedGrades[i][j] = -1;
                }
            }
        }
    }

    /**
     * Formats a percentage with at most one decimal, rounding half up, and uses the chosen decimal
     * mark with the other mark for grouping. For example, 85.25 gives "85.3", 90.0 gives "90", and
     * 1234.5 with a comma decimal gives "1.234,5".
     */
    public String formatGrade(final Double value){

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        DecimalFormat gradeDf = new DecimalFormat("###,###.###", symbols);
        gradeDf.setRoundingMode(RoundingMode.HALF_UP);
        gradeDf.setMinimumFractionDigits(0);
        gradeDf.setMaximumFractionDigits(1);
        return gradeDf.format(value);

    }

    /**
     * Reads the roster of classId and keeps only students whose status is "active", packed from
     * index 0 in stored order, then sets studentCount to how many were kept.
     */
    public void loadStudents() {

        String[] nextStudentNames = prefs.getString("classStudentNames" + classId, " , ").split(",");

        // Stored rosters are a leading pad, then four fields per student (first, last, ID,
        // status), then a trailing pad. For example, " ,Jane,Doe,7,active, " splits into 6 parts:
        // (6 - 2) / 4 = 1 student. The default " , " gives 0.
        studentCount = (nextStudentNames.length - 2) / 4;

        int count=0;

        for (int i = 0; i < studentCount; ++i) {
            // The status is the fourth field of each student, so student i's fields sit at indexes
            // 4i+1 to 4i+4.
            if(nextStudentNames[(i * 4) + 4].equals("active")) {
                studentFirstNames[count] = nextStudentNames[(i * 4) + 1];
                studentLastNames[count] = nextStudentNames[(i * 4) + 2];
                studentIds[count] = nextStudentNames[(i * 4) + 3];
                studentStatuses[count] = nextStudentNames[(i * 4) + 4];
                ++count;
            }
        }

        // Replaces the raw roster count with the active count, so later loops never touch inactive
        // slots.
        studentCount = count;

    }

    /**
     * Lists the first visibleClasses period names under the given view. Choosing one switches the
     * screen to that period and clears every term selection.
     */
    public void showClassList(View anchorView) {
        final View view = anchorView;
        PopupMenu popupMenu = new PopupMenu(this, view);

        for (int i = 0; i < visibleClasses; ++i) {
            // The menu item ID is the period index, which the click handler uses directly.
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                classButton.setText(periodNames[item.getItemId()]);
                currentPeriod = item.getItemId();

                // classId follows the new period in the current term, so loadStudents reads that
                // class's roster.
                classId = (currentYear * 10000) + (currentTerm * 100) + currentPeriod;

                updateVisibility();

                // Weights and switches are cleared because the old choices belonged to the
                // previous period; setChecked(false) also fires the switch listener for switches
                // that were on.
                for (int i = 0; i < 6; ++i) {
                    termWeights[i] = -1;
                    weightViews[i].setText("");
                    termChecks[i].setChecked(false);
                }

                return true;
            }

        });

        popupMenu.show();

    }



    /**
     * Shows a cancelable dialog with the given title and message and one dismiss button.
     */
    public void showAlert(String title, String body){
        AlertDialog.Builder adb = new AlertDialog.Builder(CombineTermGrades.this);
        adb.setTitle(title);
        adb.setMessage(body);
        adb.setCancelable(true);
        // Dismiss has no action of its own; the dialog closes when the button is pressed.
        adb.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                return;
            }
        });
        AlertDialog ad = adb.create();
        ad.show();
    }

}
