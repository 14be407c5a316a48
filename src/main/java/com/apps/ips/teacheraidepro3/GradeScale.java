/*
 * Edits, for one class at a time, two sets of grade settings: a list of custom grade symbols with
 * whole-number percents, and a grade scale that pairs each symbol with a lower percent limit. The
 * class can also be switched between a points system and standards. onCreate builds every view
 * once, including 30 hidden custom-grade rows and 50 hidden scale rows, and updateContent then
 * places one of three panels in the scrolling list, chosen by the mode field and standardEnabled.
 * Each class's data lives in SharedPreferences under a numeric classKey, as comma-separated
 * strings that begin with a placeholder entry; the load methods fill parallel symbol/percent
 * arrays and show only the first count rows. A dialog save sorts those arrays from high to low
 * percent, writes them back and refreshes the rows, while choosing another class recomputes
 * classKey and reloads through updateContent.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.listeners.GradeScaleCheckedListener;
import app.listeners.GradeScaleImageMenuClick;
import app.listeners.ScaleItemPopupListener;
import app.listeners.TermPickerListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Activity that holds all editing state for one year and term; the selected class can change while
 * it is open. The listener objects created here with this instance and, for row menus, a row index
 * (GradeScaleImageMenuClick, ScaleItemPopupListener, GradeScaleCheckedListener,
 * TermPickerListener) receive this instance directly.
 */
public class GradeScale extends AppCompatActivity
{
    /**
     * The "UserDB" preferences and a single shared editor; every save path calls commit right
     * after its put so the value is written before the next load reads it back.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public boolean darkMode = false;
    /**
     * classKey packs the selection as yearIndex * 10000 + termIndex * 100 + classIndex, e.g. year
     * 1, term 2, class 3 gives 10203, and is appended to the "customGrades", "gradeScale" and
     * "standardEnabled" keys. dpWidth is screenWidth divided by scale.
     */
    public int yearIndex = 0, termIndex = 0, classIndex = 0, classKey = 0, screenWidth, dpWidth;
    public float scale;
    /**
     * decimalSeparator is the default locale's decimal separator as a one-character string;
     * formatNumber and the scale dialog's save step both branch on it.
     */
    public String deviceType, decimalSeparator;
    /**
     * Either "grades" or "scale"; it chooses which panel updateContent shows and whether the add
     * button creates a custom grade or a scale entry.
     */
    public String mode = "grades";
    /**
     * Holds the stored scale flag once loadScales has run; before that it is false.
     */
    public boolean useScale;
    /**
     * True when the current class uses standards; read from prefs per classKey and written by
     * showGradeSystemMenu.
     */
    public boolean standardEnabled;

    public int textSize;
    /**
     * Number of class names read in onCreate and offered by showClassList, 10 unless stored
     * otherwise.
     */
    public int visibleClasses;

    /**
     * Base spacing of 5 dp converted to pixels; paddings throughout are multiples of it.
     */
    public int padUnit;
    public TextView classButton, gradingSystemButton, gradingSystemLabel;
    public LinearLayout contentLayout, fabLayout, tabLayout, customGradesLayout, customGradesNotice, scaleLayout, gradeListLayout;
    public TextView customGradesTab, customGradesIndicator, gradeScaleTab, gradeScaleIndicator;
    public androidx.appcompat.widget.SwitchCompat scaleSwitch;
    public FloatingActionButton addFab;
    public ScrollView scrollView;
    public TypedValue typedValue;

    //CustomGrade Arrays
    public int customCount;
    /**
     * Only the first visibleClasses entries are filled, and the class list menu uses the same
     * count.
     */
    public String[] classNames = new String[20];
    /**
     * Three year names shown as choices in the copy dialog; the listener receives the tapped
     * position 0 to 2.
     */
    public String[] yearNames = new String[3];
    public String[] copyTermNames = new String[6];
    public String[] copyClassNames = new String[20];
    /**
     * customSymbols[i] and customPercents[i] form one pair, and only indices below customCount
     * hold real entries; the add button blanks the slot at customCount before opening the dialog
     * for it.
     */
    public String[] customSymbols = new String[30];
    public String[] customPercents = new String[30];   //Percent number must be stored as int and cast to a string when used
    /**
     * Row views are prebuilt so that view index i always shows data index i; the row count of 30
     * matches the customCount limit enforced by the add button.
     */
    public LinearLayout[] gradeRows = new LinearLayout[30], gradeContents = new LinearLayout[30];
    public TextView[] gradeSymbolViews = new TextView[30], gradePercentViews = new TextView[30];
    public ImageView[] gradeMenuIcons = new ImageView[30];

    //Scale Arrays
    public TextView gradeSymbolHeader, gradeRangeHeader;
    /**
     * Number of real entries at the front of scaleSymbols and scaleLowerPercents, at most 50, one
     * per prebuilt scale row.
     */
    public int scaleCount;
    public LinearLayout[] scaleRows = new LinearLayout[50], scaleRowContents = new LinearLayout[50];
    public TextView[] scaleIndexViews = new TextView[50], scaleRangeViews = new TextView[50];
    public ImageView[] scaleMenuIcons = new ImageView[50];
    /**
     * Parallel with scaleLowerPercents: entry i is the symbol given to scores at or above
     * scaleLowerPercents[i].
     */
    public String[] scaleSymbols = new String[50];
    /**
     * Lower limits are kept with "." as the decimal point whatever the locale, e.g. "72.5", so
     * Double.parseDouble in the sort and BigDecimal in formatNumber can read them; the scale
     * dialog converts a typed comma before storing.
     */
    public String[] scaleLowerPercents = new String[50];

    // <editor-fold defaultstate="collapsed" desc="OnCreate Override">
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the whole view tree once, and the order of steps matters: loadScales needs
        // scaleSwitch and the scale rows, refreshScaleText needs scaleRangeViews, and
        // updateContent needs addFab, so each call comes after the views it touches.
        super.onCreate(savedInstanceState);
        //Resolve the selectable background used by clickable views
        typedValue = new TypedValue();
        // The resolved resourceId is reused below as the touch-feedback background of every
        // clickable text, tab and row icon.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        prefs = getSharedPreferences("UserDB", 0);
        editor = prefs.edit();

        //Get variables passed to this activity
        Bundle extras = getIntent().getExtras();
        // All five values come from the starting intent; the activity keeps that intent across
        // recreation, so year, term and theme come back on rotation without being saved in
        // onSaveInstanceState.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        yearIndex = extras.getInt("currentYearInt");
        termIndex = extras.getInt("currentTermInt");
        classIndex = extras.getInt("currentClassInt");

        darkMode = extras.getBoolean("darkMode");
        if (darkMode) setTheme(R.style.AppThemeDark); else setTheme(R.style.AppTheme);

        // Same formula as showClassList and onRestoreInstanceState; e.g. yearIndex 0, termIndex 1,
        // classIndex 4 gives 104.
        int classKeyYearRef = yearIndex * 10000;
        classKey = classKeyYearRef + (termIndex * 100) + (classIndex);
        visibleClasses = prefs.getInt("visibleClasses", 10);
        standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
        prefs.getBoolean("categoryEnabled" + classKey, false);

        // For a locale that writes three and a half as 3,5 this yields ",", which later makes
        // formatNumber swap the separators and the scale dialog turn commas into points.
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = otherSymbols.getDecimalSeparator() + "";

        //Set up screen size variables
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        //Get the width in dp
        dpWidth = (int)(screenWidth / scale);

        textSize = 16;

        //Lock phones to portrait orientation
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")); else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Get year names
        String yearNamesString = prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ");
        // The stored list starts and ends with a blank placeholder, so the default splits into ["
        // ", year 1, year 2, year 3, " "] and indices 1 to 3 are used; "*!" in a stored name
        // stands for a comma that was escaped so it would not split the list.
        String[] thisYearNames = yearNamesString.split(",");
        yearNames[0] = thisYearNames[1].replace("*!", ",");
        yearNames[1] = thisYearNames[2].replace("*!", ",");
        yearNames[2] = thisYearNames[3].replace("*!", ",");

        //Get size and set spacing unit
        padUnit = (int)(5 * scale);

        //Create Base Layout
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //Create Main Layout
        LinearLayout mainLayout = new LinearLayout(this);
        if (darkMode) mainLayout.setBackgroundColor(getColor(R.color.DarkBackground)); else mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        //Set up Toolbar
        Toolbar toolbar = new Toolbar(this);
        // Must run before the getSupportActionBar calls below so they configure this toolbar.
        setSupportActionBar(toolbar);

        //Get the Back button drawable instance and set its color
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow to match the title colour of each theme.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        //Set up the action bar's back button and title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        String mTitle = getString(R.string.MenuGradeOptions);
        getSupportActionBar().setTitle(mTitle);

        //Add Toolbar to layout
        mainLayout.addView(toolbar);

        //Add Base Layout to Main Layout
        mainLayout.addView(baseLayout);

        // OR-ing in the light-status-bar flag keeps any existing flags and asks for dark status
        // icons on the light bar colour.
        if (!darkMode)
        {
            //Light status bar with dark icons
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else
        {
            //Set status bar to dark color
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }


        // contentLayout stacks the header with the class and grading-system pickers, the tab
        // strip, and the scroll view whose child updateContent swaps.
        contentLayout = new LinearLayout(this);
        contentLayout.setGravity(Gravity.CENTER | Gravity.TOP);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setElevation(8);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        baseLayout.addView(contentLayout);

        //Get class names for the current term
        String[] classArray = prefs.getString("cn" + (yearIndex * 100 + termIndex), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int i = 0; i < visibleClasses; i++)
        {
            // Guards a stored list with fewer entries than visibleClasses; a missing or empty name
            // falls back to the localized word for period plus the 1-based number, e.g. class
            // index 2 becomes period 3.
            if(classArray.length > i + 1)
            {
                if (classArray[i + 1].equals("")) classNames[i] = getString(R.string.Period) + " " + (i + 1); else classNames[i] = classArray[i + 1].replace("*!", ",");
            }
            else
            {
                //If the array has no custom name for this class, use a default period name
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        //Create Class TextView and add it to the layout
        LinearLayout classRowLayout = new LinearLayout(this);
        classRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        //Create Class TextView and add it to the layout
        classButton = new TextView(this);
        if (darkMode) classButton.setTextColor(getColor(R.color.ToolBarColorDark)); else classButton.setTextColor(getColor(R.color.ToolBarColor));
        classButton.setTextSize(18);
        classButton.setPadding(padUnit, padUnit * 2, padUnit, padUnit * 2);
        classButton.setGravity(Gravity.CENTER_VERTICAL);
        classButton.setWidth(screenWidth / 2);
        // Shows the class picked by the intent; showClassList and onRestoreInstanceState replace
        // this text when the class changes.
        classButton.setText(classNames[classIndex]);
        classButton.setClickable(true);
        classButton.setBackgroundResource(typedValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
               // Opens the class menu anchored to this button; picking an item reloads every panel
               // for that class.
               showClassList(classButton);
            }
        });

        classRowLayout.addView(classButton);

        //Send Header Layout to List Format Group
        LinearLayout listFormatLayout = new LinearLayout(this);
        listFormatLayout.setOrientation(LinearLayout.VERTICAL);
        listFormatLayout.setGravity(Gravity.CENTER);
        listFormatLayout.setPadding(0, padUnit, 0, padUnit * 2);
        listFormatLayout.setElevation(5);

        listFormatLayout.addView(classRowLayout);

        LinearLayout gradingSystemLayout = new LinearLayout(this);
        gradingSystemLayout.setOrientation(LinearLayout.HORIZONTAL);
        gradingSystemLayout.setGravity(Gravity.CENTER);
        gradingSystemLayout.setPadding(0, padUnit, 0, padUnit * 2);

        gradingSystemLabel = new TextView(this);
        gradingSystemLabel.setText(getString(R.string.GradingSystem) + ":");
        if (darkMode) gradingSystemLabel.setTextColor(Color.rgb(230,230,230)); else gradingSystemLabel.setTextColor(Color.rgb(30, 30, 30));
        gradingSystemLabel.setPadding(padUnit, padUnit * 2, padUnit * 2, padUnit);
        gradingSystemLabel.setGravity(Gravity.CENTER);
        gradingSystemLabel.setTextSize(18);
        // Fixed 120 dp button width converted to pixels.
        int width = (int)(120 * scale);
        
        //Create Grading System Button and add it to the layout
        gradingSystemButton = new TextView(this);
        if (darkMode) gradingSystemButton.setTextColor(getColor(R.color.ToolBarColorDark)); else gradingSystemButton.setTextColor(getColor(R.color.ToolBarColor));
        gradingSystemButton.setPadding(padUnit, padUnit * 2, padUnit, padUnit);
        gradingSystemButton.setBackgroundResource(R.drawable.outline_background);
        gradingSystemButton.setGravity(Gravity.START);
        gradingSystemButton.setWidth(width);
        gradingSystemButton.setTextSize(18);
        gradingSystemButton.setClickable(true);
        gradingSystemButton.setBackgroundResource(typedValue.resourceId);
        gradingSystemButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Lets the user switch the current class between points and standards; the choice
                // is stored per classKey.
                showGradeSystemMenu(gradingSystemButton);
            }
        });

        gradingSystemLayout.addView(gradingSystemLabel);
        gradingSystemLayout.addView(gradingSystemButton);

        LinearLayout spaceLayout = new LinearLayout(this);
        spaceLayout.setOrientation(LinearLayout.HORIZONTAL);
        spaceLayout.setGravity(Gravity.CENTER);
        spaceLayout.setPadding(padUnit, padUnit, padUnit, padUnit);

        listFormatLayout.addView(gradingSystemLayout);

        // 4 dp, used as the height of the coloured bar under the selected tab.
        int tabVerticalPadding = (int)(4 * scale);

        //Create Custom Grades Tab
        tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setPadding(0, padUnit * 3, 0, 0);
        tabLayout.setGravity(Gravity.CENTER);

        LinearLayout customGradeTabLayout = new LinearLayout(this);
        customGradeTabLayout.setOrientation(LinearLayout.VERTICAL);
        customGradeTabLayout.setPadding(0, padUnit * 2, 0, 0);
        customGradeTabLayout.setClickable(true);
        customGradeTabLayout.setBackgroundResource(typedValue.resourceId);
        // Selecting this tab colours it and its bar, greys the other tab, sets mode to "grades"
        // and lets updateContent swap in the custom grade panel or the standards notice.
        customGradeTabLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(darkMode)
                {
                    customGradesTab.setTextColor(getColor(R.color.ToolBarColorDark));
                    customGradesIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    gradeScaleTab.setTextColor(Color.rgb(180, 180, 180));
                    gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                else
                {
                    customGradesTab.setTextColor(getColor(R.color.ToolBarColor));
                    customGradesIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    gradeScaleTab.setTextColor(Color.rgb(80, 80, 80));
                    gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                mode = "grades";
                updateContent();
            }
        });

        customGradesTab = new TextView(this);
        customGradesTab.setText(getString(R.string.CustomGrades));
        customGradesTab.setTextSize(18);
        customGradesTab.setPadding(padUnit * 4, 0, padUnit * 4, 0);

        customGradesIndicator = new TextView(this);
        customGradesIndicator.setHeight(tabVerticalPadding);

        customGradeTabLayout.addView(customGradesTab);
        customGradeTabLayout.addView(customGradesIndicator);

        //Rounded background for the standards notice
        GradientDrawable gd = new GradientDrawable();
        // Rounded, accent-coloured background for the notice that replaces the custom grade list
        // when the class uses standards.
        gd.setCornerRadius(20);
        if(darkMode) gd.setColor(getColor(R.color.ToolBarColorDark)); else gd.setColor(getColor(R.color.ToolBarColor));

        customGradesNotice = new LinearLayout(this);
        customGradesNotice.setGravity(Gravity.CENTER);
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.CustomGradesNotAvailableForStandards));
        textView.setBackground(gd);
        textView.setPadding(padUnit * 3, padUnit * 2, padUnit * 3, padUnit * 2);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        customGradesNotice.addView(textView);
        // On wide screens the notice is capped at half the screen width, e.g. 1600 pixels at scale
        // 2 gives dpWidth 800, so the text is 800 pixels wide.
        if (dpWidth > 700) textView.setWidth(screenWidth / 2);

        //Create Grade Scale Tab
        LinearLayout scaleTabLayout = new LinearLayout(this);
        scaleTabLayout.setOrientation(LinearLayout.VERTICAL);
        scaleTabLayout.setPadding(0, padUnit * 2, 0, 0);
        scaleTabLayout.setClickable(true);
        scaleTabLayout.setBackgroundResource(typedValue.resourceId);
        // Mirror of the custom grades tab: highlights the scale tab and sets mode to "scale"
        // before updateContent shows the scale panel.
        scaleTabLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(darkMode)
                {
                    customGradesTab.setTextColor(Color.rgb(180, 180, 180));
                    customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                    gradeScaleTab.setTextColor(getColor(R.color.ToolBarColorDark));
                    gradeScaleIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                }
                else
                {
                    customGradesTab.setTextColor(Color.rgb(80, 80, 80));
                    customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                    gradeScaleTab.setTextColor(getColor(R.color.ToolBarColor));
                    gradeScaleIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
                mode = "scale";
                updateContent();
            }
        });

        gradeScaleTab = new TextView(this);
        gradeScaleTab.setText(getString(R.string.GradeScale));
        gradeScaleTab.setTextSize(18);
        gradeScaleTab.setPadding(padUnit * 4, 0, padUnit * 4, 0);

        gradeScaleIndicator = new TextView(this);
        gradeScaleIndicator.setHeight(tabVerticalPadding);

        scaleTabLayout.addView(gradeScaleTab);
        scaleTabLayout.addView(gradeScaleIndicator);

        tabLayout.addView(customGradeTabLayout);
        tabLayout.addView(scaleTabLayout);


        // The starting highlight matches the initial mode "grades"; onRestoreInstanceState repeats
        // this styling if the restored mode differs.
        if (darkMode)
        {
            customGradesTab.setTextColor(getColor(R.color.ToolBarColorDark));
            customGradesIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            gradeScaleTab.setTextColor(Color.rgb(180, 180, 180));
            gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            customGradesTab.setTextColor(getColor(R.color.ToolBarColor));
            customGradesIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
            gradeScaleTab.setTextColor(Color.rgb(80, 80, 80));
            gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
        }

        // The scroll view holds gradeListLayout, whose single child updateContent replaces on each
        // tab, class or grading-system change.
        scrollView = new ScrollView(this);
        //Create the grade list layout and add it to the scrollview
        gradeListLayout = new LinearLayout(this);
        gradeListLayout.setOrientation(LinearLayout.VERTICAL);
        gradeListLayout.setGravity(Gravity.CENTER);
        gradeListLayout.setPadding(padUnit, padUnit * 4, padUnit, padUnit);
        scrollView.addView(gradeListLayout);

        contentLayout.addView(listFormatLayout);
        contentLayout.addView(tabLayout);
        contentLayout.addView(scrollView);

        //Add Layout for Grade Rows (Symbol, Percent) for Custom Grades tab
        customGradesLayout = new LinearLayout(this);
        customGradesLayout.setOrientation(LinearLayout.VERTICAL);
        customGradesLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Pixel widths for the symbol and percent columns of each custom grade row.
        int labelWidth = (int)(140 * scale);
        int percentWidth = (int)(60 * scale);

        //Add 30 rows for the 30 possible custom grade rows
        for(int i = 0; i < 30; i++)
        {
            // All 30 rows are created now and only their visibility changes later; visible rows
            // get their real text from loadCustomGrades or refreshCustomGrades.
            gradeRows[i] = new LinearLayout(this);
            gradeRows[i].setGravity(Gravity.CENTER);
            gradeRows[i].setBackgroundResource(R.drawable.outline_background);

            gradeContents[i] = new LinearLayout(this);
            gradeContents[i].setOrientation(LinearLayout.HORIZONTAL);
            gradeContents[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            gradeContents[i].setGravity(Gravity.CENTER);

            gradeSymbolViews[i] = new TextView(this);
            gradeSymbolViews[i].setWidth(labelWidth);
            gradeSymbolViews[i].setText(scaleSymbols[i]);
            gradeSymbolViews[i].setTextSize(textSize);
            gradeSymbolViews[i].setSingleLine(false);
            if (darkMode) gradeSymbolViews[i].setTextColor(Color.rgb(230, 230, 230)); else gradeSymbolViews[i].setTextColor(Color.BLACK);
            gradeSymbolViews[i].setPadding(padUnit, padUnit * 2, padUnit, padUnit * 2);

            gradePercentViews[i] = new TextView(this);
            gradePercentViews[i].setPadding(padUnit, padUnit * 2, padUnit, padUnit * 2);
            gradePercentViews[i].setWidth(percentWidth);
            gradePercentViews[i].setTextSize(textSize);
            if (darkMode) gradePercentViews[i].setTextColor(Color.rgb(230, 230, 230)); else gradePercentViews[i].setTextColor(Color.BLACK);
            gradePercentViews[i].setGravity(Gravity.CENTER);

            gradeMenuIcons[i] = new ImageView(this);
            gradeMenuIcons[i].setImageResource(R.drawable.vector_more_vert);
            gradeMenuIcons[i].setPadding(padUnit, padUnit, padUnit, padUnit);
            gradeMenuIcons[i].setBackgroundResource(typedValue.resourceId);
            if (darkMode)gradeMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            else gradeMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            // The row's menu listener is given index i, which is the same index into customSymbols
            // and customPercents.
            gradeMenuIcons[i].setOnClickListener(new GradeScaleImageMenuClick(this, i));

            gradeContents[i].addView(gradeSymbolViews[i]);
            gradeContents[i].addView(gradePercentViews[i]);
            gradeContents[i].addView(gradeMenuIcons[i]);

            gradeRows[i].addView(gradeContents[i]);

            customGradesLayout.addView(gradeRows[i]);
        }

        //Create Scale layout
        scaleLayout = new LinearLayout(this);
        scaleLayout.setOrientation(LinearLayout.VERTICAL);
        scaleLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        //Create Scale Switch
        LinearLayout switchLayout = new LinearLayout(this);
        switchLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchLayout.setGravity(Gravity.CENTER);

        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. scale 2.75 gives 123.75
        // + 0.5 = 124.25, so 124.
        int switchHeight = (int) (45 * scale + 0.5f);
        scaleSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        scaleSwitch.setMinHeight(switchHeight);
        // useScale is still false here; loadScales later sets the stored value, and setChecked
        // notifies the listener attached below whenever that changes the state.
        scaleSwitch.setChecked(useScale);
        scaleSwitch.setTextSize(textSize + 2);
        // The listener is attached before loadScales runs, so it also sees the initial switch
        // change when the stored flag is true.
        scaleSwitch.setOnCheckedChangeListener(new GradeScaleCheckedListener(this));

        TextView switchLabel = new TextView(this);
        switchLabel.setText(getString(R.string.UseScale));
        if (darkMode) switchLabel.setTextColor(Color.rgb(230, 230, 230)); else switchLabel.setTextColor(Color.BLACK);
        switchLabel.setPadding(padUnit, padUnit * 3, padUnit, padUnit * 4);
        switchLabel.setTextSize(18);

        switchLayout.addView(switchLabel);
        switchLayout.addView(scaleSwitch);

        scaleLayout.addView(switchLayout);

        int labelWidth2 = (int)(100 * scale);
        int percentWidth2 = (int)(40 * scale);

        gradeSymbolHeader = new TextView(this);
        gradeSymbolHeader.setText(getString(R.string.GradeSymbol));
        gradeSymbolHeader.setTextSize(textSize + 2);
        if (darkMode) gradeSymbolHeader.setTextColor(Color.rgb(220, 220, 220)); else gradeSymbolHeader.setTextColor(Color.rgb(54, 54, 54));
        // Header width is labelWidth2 + percentWidth2 + 2 pixels, e.g. 200 + 80 + 2 = 282 at scale
        // 2.
        gradeSymbolHeader.setWidth(labelWidth2 + percentWidth2 + 2);
        gradeSymbolHeader.setGravity(Gravity.CENTER);
        gradeSymbolHeader.setTypeface(null, Typeface.BOLD);

        gradeRangeHeader = new TextView(this);
        gradeRangeHeader.setText(getString(R.string.GradeRange));
        gradeRangeHeader.setTextSize(textSize + 2);
        if (darkMode) gradeRangeHeader.setTextColor(Color.rgb(220, 220, 220)); else gradeRangeHeader.setTextColor(Color.rgb(54, 54, 54));
        gradeRangeHeader.setWidth(labelWidth2);
        gradeRangeHeader.setGravity(Gravity.CENTER);
        gradeRangeHeader.setTypeface(null, Typeface.BOLD);

        LinearLayout scaleHeaderLayout = new LinearLayout(this);
        scaleHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        scaleHeaderLayout.setGravity(Gravity.CENTER);
        scaleHeaderLayout.addView(gradeSymbolHeader);
        scaleHeaderLayout.addView(gradeRangeHeader);

        scaleLayout.addView(scaleHeaderLayout);

        // Width of the range text in each scale row, 240 dp in pixels.
        int scaleRowWidth = (int)(240 * scale);

        //Add 50 rows for the scale entries
        for(int i = 0; i < 50; i++)
        {
            // Like the custom grade rows, the 50 scale rows are prebuilt and later shown or hidden
            // by scaleCount; each menu listener gets the row index i, which also indexes
            // scaleSymbols and scaleLowerPercents.
            scaleRows[i] = new LinearLayout(this);
            scaleRows[i].setGravity(Gravity.CENTER);
            scaleRows[i].setBackgroundResource(R.drawable.outline_background);

            scaleRowContents[i] = new LinearLayout(this);
            scaleRowContents[i].setOrientation(LinearLayout.HORIZONTAL);
            scaleRowContents[i].setGravity(Gravity.CENTER);
            scaleRowContents[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            scaleIndexViews[i] = new TextView(this);
            // 1-based position label, e.g. " 1." for i = 0.
            scaleIndexViews[i].setText(" " + (i + 1) + ".");
            scaleIndexViews[i].setTextSize(textSize - 2);
            scaleIndexViews[i].setWidth(percentWidth2);

            if (darkMode) scaleIndexViews[i].setTextColor(Color.rgb(230, 230, 230)); else scaleIndexViews[i].setTextColor(Color.BLACK);
            scaleIndexViews[i].setGravity(Gravity.CENTER);

            scaleRangeViews[i] = new TextView(this);
            scaleRangeViews[i].setPadding(padUnit, padUnit * 2, padUnit, padUnit * 2);
            scaleRangeViews[i].setWidth(scaleRowWidth);
            scaleRangeViews[i].setTextSize(textSize);

            if (darkMode) scaleRangeViews[i].setTextColor(Color.rgb(230, 230, 230)); else scaleRangeViews[i].setTextColor(Color.BLACK);
            scaleRangeViews[i].setGravity(Gravity.CENTER);

            scaleMenuIcons[i] = new ImageView(this);
            scaleMenuIcons[i].setImageResource(R.drawable.vector_more_vert);
            scaleMenuIcons[i].setPadding(padUnit, padUnit, padUnit, padUnit);
            scaleMenuIcons[i].setBackgroundResource(typedValue.resourceId);
            if (darkMode)scaleMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            else scaleMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            scaleMenuIcons[i].setOnClickListener(new ScaleItemPopupListener(this, i));

            scaleRowContents[i].addView(scaleIndexViews[i]);
            scaleRowContents[i].addView(scaleRangeViews[i]);
            scaleRowContents[i].addView(scaleMenuIcons[i]);

            scaleRows[i].addView(scaleRowContents[i]);

            scaleLayout.addView(scaleRows[i]);
        }

        // Fills both data sets and row visibility for the intent's class before the first
        // updateContent; refreshScaleText then writes the range text into the visible scale rows.
        loadCustomGrades();
        loadScales();

        refreshScaleText();

        // Bottom-end aligned so the add button sits in the lower corner once the layout is stacked
        // over the main content.
        fabLayout = new LinearLayout(this);
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        fabLayout.setPadding(padUnit, 0, 0, 0);

        //Create Layout Parameters for the add button
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //Set margin (left, top, right, bottom)
        params.setMargins(padUnit * 2, padUnit * 2, padUnit * 2, padUnit * 3);
        params.gravity = Gravity.BOTTOM;

        //Create Add Grade Button & add it to its layout
        addFab = new FloatingActionButton(this);
        Drawable plus = getDrawable(R.drawable.vector_add);
        if (darkMode)
        {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            plus.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            plus.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }
        addFab.setImageDrawable(plus);
        addFab.setLayoutParams(params);
        addFab.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A new entry always goes at the next free index: the slot is blanked so the
                // dialog opens empty, and the count grows only when the dialog saves a valid pair;
                // e.g. customCount 4 opens the dialog for index 4.
                if(mode.equals("grades"))
                {
                    if (customCount < 30)
                    {
                        customSymbols[customCount] = "";
                        customPercents[customCount] = "";
                        showCustomGradeDialog(customCount);
                    }
                    else showAlert(getString(R.string.Alert),getString(R.string.Max30CustomGrades));
                }
                else
                {
                    // The scale allows up to 50 entries, one per prebuilt row.
                    if (scaleCount < 50)
                    {
                        scaleSymbols[scaleCount] = "";
                        scaleLowerPercents[scaleCount] = "";
                        showScaleDialog(scaleCount);
                    }
                    else showAlert(getString(R.string.Alert),getString(R.string.Max30GradeScales));
                }
            }
        });

        fabLayout.addView(addFab);

        // The FrameLayout draws fabLayout on top of mainLayout, so the add button floats over the
        // scrolling list.
        FrameLayout layout = new FrameLayout(this);
        layout.addView(mainLayout);
        layout.addView(fabLayout);
        // Chooses the first panel and the add button's visibility before the view tree is shown.
        updateContent();
        setContentView(layout);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="menu">
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gradescale, menu);
        // The menu's visibility and tint are adjusted each time in onPrepareOptionsMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home closes the activity; Copy opens a list of the three year names and hands the tapped
        // position to TermPickerListener. Both cases then fall through to the superclass call.
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
            {
                //If Home button is pressed, finish the activity
                finish();
                break;
            }

            case R.id.Copy:
            {
                //Set up Alert Dialog
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                String titleString = getString(R.string.CopyCategoriesYearMessage);
                //Set Title Text
                mBuilder.setTitle(titleString);
                //Assign year names to alert dialog
                mBuilder.setItems(yearNames, new TermPickerListener(this));
                AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();
                break;
            }
        }
        // Returns the superclass result even for the handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs again after each invalidateOptionsMenu from updateContent: the Tips item is always
        // hidden and the Copy icon is tinted to match the toolbar title colour.
        MenuItem tips = menu.findItem(R.id.Tips);
        tips.setVisible(false);

        MenuItem copy = menu.findItem(R.id.Copy);
        if (darkMode)
        {
            Drawable icon = copy.getIcon();
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            Drawable icon = copy.getIcon();
            icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Save/Restore State">
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the selected class and tab are saved; year, term and theme are read again from the
        // retained intent.
        super.onSaveInstanceState(outState);
        outState.putInt("currentClassInt", classIndex);
        outState.putString("mode", mode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        if (savedInstanceState != null)
        {
            // Runs after onCreate has rebuilt the views for the intent's class, so these steps
            // override that choice: recompute classKey and the grading system, restyle the tabs
            // for the saved mode, then let updateContent reload the data.
            classIndex = savedInstanceState.getInt("currentClassInt");
            classButton.setText(classNames[classIndex]);

            classKey = (yearIndex * 10000) + (termIndex * 100) + (classIndex);
            standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
            prefs.getBoolean("categoryEnabled" + classKey, false);

            mode = savedInstanceState.getString("mode");

            if (mode.equals("grades"))
            {
                if (darkMode)
                {
                    customGradesTab.setTextColor(getColor(R.color.ToolBarColorDark));
                    customGradesIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    gradeScaleTab.setTextColor(Color.rgb(180, 180, 180));
                    gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                else
                {
                    customGradesTab.setTextColor(getColor(R.color.ToolBarColor));
                    customGradesIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    gradeScaleTab.setTextColor(Color.rgb(80, 80, 80));
                    gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else
            {
                if (darkMode)
                {
                    customGradesTab.setTextColor(Color.rgb(180, 180, 180));
                    customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                    gradeScaleTab.setTextColor(getColor(R.color.ToolBarColorDark));
                    gradeScaleIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                }
                else
                {
                    customGradesTab.setTextColor(Color.rgb(80, 80, 80));
                    customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                    gradeScaleTab.setTextColor(getColor(R.color.ToolBarColor));
                    gradeScaleIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
            }

            // Reloads from prefs for the restored classKey and shows the panel for the restored
            // mode.
            updateContent();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Custom Grade">
    public String formatNumber(String value)
    {
        //Create DecimalFormat with set symbols
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        //Use the locale's decimal separator
        if (decimalSeparator.equals("."))
        {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }
        else
        {
            // Any separator other than "." takes this branch, so the output uses either "."
            // decimal with "," grouping or "," decimal with "." grouping.
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        // BigDecimal parses the "."-based stored value and DecimalFormat prints it in the user's
        // separators, grouping thousands and showing up to 8 fraction digits (this setting
        // overrides the three in the pattern) with no trailing zeros; e.g. "72.50" becomes "72.5"
        // or "72,5", and "1234.5" becomes "1,234.5" or "1.234,5".
        DecimalFormat df = new DecimalFormat("###,###.###", symbols);
        // Digits past the eighth decimal round half up, e.g. "0.123456789" becomes "0.12345679".
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(8);
        df.setParseBigDecimal(true);

        BigDecimal number;
        String formattedNumber = "";

        try
        {
            // Text that BigDecimal cannot parse, such as the empty lower percent of a new scale
            // entry, leaves the empty result.
            number = new BigDecimal(value);
            formattedNumber = df.format(number);
        }
        catch (NumberFormatException e)
        {
            //Return an empty string if the value is not a number
        }

        return formattedNumber;
    }

    /**
     * Opens an editor for the custom grade at index, prefilled from the arrays; index equal to
     * customCount means a new entry. Nothing is written unless Save passes both the symbol check
     * and the percent check.
     */
    public void showCustomGradeDialog(int index)
    {
        // <editor-fold defaultstate="collapsed" desc="Custom Grade AlertDialog Setup">
        //Set up Alert Dialog Builder
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.EnterSymbolAndPercent));

        //Create Base Layout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padUnit * 5, padUnit, padUnit * 5, padUnit);

        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setPadding(padUnit * 5, padUnit, padUnit * 4, padUnit);
        //Create symbol & percent layout, and add each to it before adding the layout to the alert dialog
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(padUnit, padUnit, padUnit, 0);
        //Create TextInputLayout containing a TextInputEditText for the Symbol
        TextInputLayout inputLayoutSymbol = new TextInputLayout(this);

        inputLayoutSymbol.setHint(getString(R.string.Symbol));

        inputLayoutSymbol.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        //Create a new TextInputEditText
        final TextInputEditText editTextSymbol = new TextInputEditText(this);
        editTextSymbol.setId(View.generateViewId());

        editTextSymbol.setSingleLine(true);
        editTextSymbol.setText(customSymbols[index]);
        editTextSymbol.setWidth(100);
        editTextSymbol.setLines(1);
        //Allow for sentence capitalization
        editTextSymbol.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        //Add Edit Text to its TextInputLayout
        inputLayoutSymbol.addView(editTextSymbol);
        inputLayout.addView(inputLayoutSymbol);

        //Create percent layout, and add each to it before adding the layout to the alert dialog
        LinearLayout secondaryBaseLayout = new LinearLayout(this);
        secondaryBaseLayout.setOrientation(LinearLayout.VERTICAL);
        secondaryBaseLayout.setPadding(padUnit, padUnit, padUnit, 0);

        //Create TextInputLayout containing a TextInputEditText for the Percent
        TextInputLayout inputLayoutPercent = new TextInputLayout(this);

        inputLayoutPercent.setHint(getString(R.string.Percent));

        inputLayoutPercent.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        //Create a new TextInputEditText
        final TextInputEditText editTextPercent = new TextInputEditText(this);
        editTextPercent.setSingleLine(true);
        editTextPercent.setId(View.generateViewId());

        editTextPercent.setText(customPercents[index]);
        editTextPercent.setWidth(100);
        editTextPercent.setLines(1);
        //Allow for number input
        editTextPercent.setInputType(InputType.TYPE_CLASS_NUMBER);

        //Add Edit Text to its TextInputLayout
        inputLayoutPercent.addView(editTextPercent);
        secondaryBaseLayout.addView(inputLayoutPercent);

        baseLayout.addView(inputLayout);
        baseLayout.addView(secondaryBaseLayout);
        layout.addView(baseLayout);
        mBuilder.setView(layout);
        // </editor-fold>

        //Set up alert builder buttons and then create the alert builder
        mBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //Get values in symbol and percent edit text in string format
                String symbol = editTextSymbol.getText().toString();
                // Commas and line breaks are removed because a comma separates entries in the
                // stored string; a symbol such as "A,+" would otherwise shift every later pair on
                // load, so it is saved as "A+".
                symbol = symbol.replace(",", "");
                symbol = symbol.replace("\n", "");
                String percent = editTextPercent.getText().toString();
                // Commas are stripped from the percent as well, so "8,5" is read as 85.
                percent = percent.replace(",", "");
                percent = percent.replace("\n", "");

                boolean isNumber = true;

                try
                {
                    // A symbol is refused only when Double.parseDouble accepts it, e.g. "85" or
                    // "NaN"; "A" or an empty symbol throws and so is accepted.
                    double check = Double.parseDouble(symbol);
                }
                catch (NumberFormatException e)
                {
                    isNumber = false;
                }

                if (!isNumber)
                {
                    try
                    {
                        // The percent must parse; "" or "abc" jumps to the invalid-percent alert
                        // and nothing is stored.
                        double percentNumber = Double.parseDouble(percent);

                        //Create new symbol and percent pair, the percent is saved as a whole number
                        customSymbols[index] = symbol;
                        // The int cast truncates toward zero, so "89.9" is stored as "89".
                        customPercents[index] = (int) percentNumber + "";

                        // Only a new entry at index customCount grows the count; editing an
                        // existing index keeps it.
                        if (index == customCount) customCount++;

                        //Sort pairs from high to low
                        sortCustomGrades();
                        saveCustomGrades();

                        //Update custom grades
                        refreshCustomGrades();

                        //Create an instance of the input method manager to hide keyboard after clicking button
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The forced keyboard shown when the dialog opened stays up unless hidden
                        // on each exit path.
                        imm.hideSoftInputFromWindow(editTextSymbol.getWindowToken(), 0);
                    }
                    catch (NumberFormatException e)
                    {
                        //Show alert to indicate the percent was not valid
                        String title = getString(R.string.Alert);
                        String message = getString(R.string.PercentValueNotValid);
                        showAlert(title,message);

                        //Create an instance of the input method manager to hide keyboard after clicking button
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextSymbol.getWindowToken(), 0);
                    }
                }
                else
                {
                    //Show alert to indicate the symbol must not be a number
                    String title = getString(R.string.Alert);
                    String message= getString(R.string.CustomGradeNumberAlert);
                    showAlert(title,message);

                    //Create an instance of the input method manager to hide keyboard after clicking button
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextSymbol.getWindowToken(), 0);
                }
            }
        });
        mBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                //Create an instance of the input method manager to hide keyboard after clicking button
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextSymbol.getWindowToken(), 0);
            }
        });
        // The keyboard is forced open after show so typing can start in the symbol field at once.
        mBuilder.show();

        //Automatically get focus and popup keyboard
        editTextSymbol.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Grade Scale">
    public void showScaleDialog(int index)
    {
        // <editor-fold defaultstate="collapsed" desc="Grade Scale AlertDialog Setup">
        //Set up Alert Dialog Builder
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        // Opens the editor for scale entry index, where index equal to scaleCount means a new
        // entry. The stored "."-based lower percent is shown through formatNumber in the user's
        // separator, e.g. "72.5" appears as "72,5" in a comma locale.
        mBuilder.setTitle(getString(R.string.EnterSymbolAndLowerPercent));

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padUnit * 3, padUnit, padUnit * 3, padUnit);


        //Create Symbol EditText Field
        EditText inputSymbol = new EditText(this);
        inputSymbol.setSingleLine(true);
        inputSymbol.setHint(getString(R.string.Symbol));
        inputSymbol.setText(scaleSymbols[index]);
        inputSymbol.setWidth(100);
        inputSymbol.setLines(1);

        inputSymbol.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        mainLayout.addView(inputSymbol);

        //Create Lower Percent EditText Field
        final EditText inputPercent = new EditText(this);
        inputPercent.setSingleLine(true);
        inputPercent.setHint(getString(R.string.LowerPercentLimit));
        // A new entry's empty percent formats to "", so the field starts blank.
        inputPercent.setText(formatNumber(scaleLowerPercents[index]));
        inputPercent.setWidth(100);
        inputPercent.setLines(1);
        inputPercent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        //Create decimal separator number keyboard
        //Samsung keyboards need special handling for the decimal separator

        //Find current default keyboard
        String currentKeyboard = Settings.Secure.getString(getContentResolver(),Settings.Secure.DEFAULT_INPUT_METHOD);
        //Get user's decimal separator
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Reads the default input method's identifier and the locale separator. For keyboards that
        // do not match the package string checked below, the field accepts only digits, a minus
        // sign and the locale separator; matching keyboards get no key filter and, in comma
        // locales, the watcher below.
        char defaultSeparator = symbols.getDecimalSeparator();
        //If current keyboard is not a Samsung keyboard, then allow user format to determine the correct decimal separator
        if (!currentKeyboard.contains("com.sec.android.inputmethod"))
        {
            //Allow digits, minus sign and the user's decimal separator
            inputPercent.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));

        }
        else
        {
            //Samsung keyboard with comma separator: convert typed periods to commas
            if (String.valueOf(defaultSeparator).equals(","))
            {
                // Rewrites typed points as commas while the user types. setText re-enters
                // onTextChanged, but the rewritten text holds no "." any more, so the second pass
                // changes nothing and the recursion stops.
                inputPercent.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count)
                    {
                        String inputText = inputPercent.getText().toString();
                        // A point typed after a comma is dropped so only one separator remains,
                        // e.g. "12,5." becomes "12,5"; any other point becomes a comma, e.g. "12."
                        // becomes "12,".
                        if (inputText.endsWith(".") && inputText.contains(","))
                        {
                            {
                                inputText = inputText.replace(".","");
                                String newText = inputText.replace(".", ",");
                                inputPercent.setText(newText);
                                // Moves the caret to the end of the rewritten text so typing
                                // continues after it.
                                inputPercent.setSelection(inputText.length());
                            }
                        }
                        else
                        {
                            if (inputText.contains("."))
                            {
                                String newText = inputText.replace(".", ",");
                                inputPercent.setText(newText);
                                inputPercent.setSelection(inputText.length());
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
            }
        }

        // The percent field is added for every index inside the 50 row slots; the add button only
        // opens the dialog for indices below 50.
        if (index < scaleRows.length) mainLayout.addView(inputPercent);

        mBuilder.setView(mainLayout);

        // </editor-fold>

        //Set up alert builder buttons and then create the alert builder
        mBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //Get values in symbol and percent edit text in string format
                //Sanitize input to remove commas and new line characters
                String symbol = inputSymbol.getText().toString().replace(",", "").replace("\n", "");

                String percent = inputPercent.getText().toString();

                // In comma locales the typed separator is turned back into a point before storing,
                // e.g. "72,5" becomes "72.5", so sorting, colouring and formatNumber can parse it.
                if (decimalSeparator.equals(",")) percent = percent.replace(",",".");

                percent = percent.replace("\n", "");

                try
                {
                    // The parse only checks the input: "" or "abc" goes to the alert in the catch
                    // block and the arrays are left unchanged.
                    double lowerPercent = Double.parseDouble(percent);

                    scaleSymbols[index] = symbol;
                    // Stored as text with its decimals, unlike custom grade percents, which are
                    // truncated to whole numbers.
                    scaleLowerPercents[index] = percent;

                    // Only a new entry at index scaleCount grows the count.
                    if (index == scaleCount) scaleCount++;

                    //Sort pairs from high to low
                    sortScales();
                    // After sorting, the save writes the new order, and updateScaleRows then
                    // refreshScaleText redraw the rows, since the edited entry may have moved.
                    saveScales();

                    //Update scale rows
                    updateScaleRows();
                    refreshScaleText();

                    //Create an instance of the input method manager to hide keyboard after clicking button
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSymbol.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    //Show alert to indicate the entry was not valid
                    String title = getString(R.string.Alert);
                    String message = getString(R.string.PercentValueNotValid);
                    showAlert(title,message);

                    //Create an instance of the input method manager to hide keyboard after clicking button
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSymbol.getWindowToken(), 0);
                }
            }
        });
        mBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                //Create an instance of the input method manager to hide keyboard after clicking button
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSymbol.getWindowToken(), 0);
            }
        });
        mBuilder.show();

        //Automatically get focus and popup keyboard
        inputSymbol.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Supporting Functions">
    public void saveCustomGrades()
    {
        // Stored form is a placeholder, then symbol,percent pairs, then a closing blank, e.g. A 90
        // and B 80 give " ,A,90,B,80, ". The closing blank keeps split from dropping an empty
        // final value.
        String preferenceString = " ,";
        //Create new save string and add each set of grade name and percent as one string
        for (int i = 0; i < customCount; i++) preferenceString += customSymbols[i] + "," + customPercents[i] + ",";
        //Close the string with a blank entry
        preferenceString = preferenceString + " ";
        //Save and commit changes to the prefs file
        editor.putString("customGrades" + classKey, preferenceString);
        // commit writes synchronously, so a following loadCustomGrades reads the new string.
        editor.commit();
    }

    public void saveScales()
    {
        //Save the scale to prefs
        String preferenceString = " ,";
        // The flag is taken from the switch, not from useScale, so it records what the user
        // currently sees.
        preferenceString += scaleSwitch.isChecked() + ",";
        //Create new save string and add each symbol and lower percent
        for (int i = 0; i < scaleCount; i++) preferenceString += scaleSymbols[i] + "," + scaleLowerPercents[i] + ",";
        //Close the string with a blank entry
        editor.putString("gradeScale" + classKey, preferenceString + " ");
        editor.commit();
    }

    public void loadCustomGrades()
    {
        //Get this class' custom grade values and assign them to the custom grade arrays & count
        String[] customValues = prefs.getString("customGrades" + classKey, " , ").split(",");
        // Two entries fall outside the pairs (leading placeholder and closing blank), e.g. "
        // ,A,90,B,80, " splits into 6 parts, giving (6 - 2) / 2 = 2; the default " , " gives 0.
        customCount = (customValues.length - 2) / 2;

        for (int i = 0; i < customCount; i++)
        {
            customSymbols[i] = customValues[(i * 2) + 1];
            customPercents[i] = customValues[(i * 2) + 2];

            gradeSymbolViews[i].setText(customSymbols[i]);
            gradePercentViews[i].setText(customPercents[i]);
        }

        //Hide rows without grades; show rows with grades and update their text
        for(int i = 0; i < 30; i++)
        {
            // Rows below customCount are shown with their pair and the percent followed by "%";
            // all later rows are hidden.
            if (i < customCount)
            {
                //Show each row that matches a grade and set its symbol & percent
                gradeRows[i].setVisibility(View.VISIBLE);

                gradeSymbolViews[i].setText(customSymbols[i]);
                gradePercentViews[i].setText(customPercents[i] + "%");
            }
            else gradeRows[i].setVisibility(View.GONE);
        }
    }

    public void loadScales()
    {
        //Set default scale item based on device language
        String userLocale = Locale.getDefault().toString();
        // The default is chosen from the full locale string, e.g. "es_ES" or "pt_BR"; any other
        // locale gets the A+ to F scale.
        String defaultGradeScale;
        //Spanish (Spain)
        if (userLocale.equals("es_ES")) defaultGradeScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficiente,50,Insuficiente,30,Muy deficiente,0, ";
        //Spanish (Mexico)
        else if (userLocale.equals("es_MX")) defaultGradeScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        //Portuguese (Brazil)
        else if (userLocale.equals("pt_BR")) defaultGradeScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        //USA (or any other unspecified)
        else defaultGradeScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        // The locale default applies only when this classKey has no stored scale yet.
        String[] scaleValues = prefs.getString("gradeScale" + classKey, defaultGradeScale).split(",");

        // Three entries fall outside the pairs (placeholder, flag and closing blank); the A+ to F
        // default splits into 29 parts, so (29 - 3) / 2 = 13 entries.
        scaleCount = (scaleValues.length - 3) / 2;

        // Any flag text other than "true" turns the scale off.
        if (scaleValues[1].equals("true")) useScale = true; else useScale = false;

        for (int i = 0; i < scaleCount; i++)
        {
            // Pair i sits at indices 2i + 2 and 2i + 3, after the placeholder and the flag.
            scaleSymbols[i] = scaleValues[(i * 2) + 2];
            scaleLowerPercents[i] = scaleValues[(i * 2) + 3];
        }

        // setChecked notifies the switch's listener when the loaded flag differs from the current
        // state.
        scaleSwitch.setChecked(useScale);

        //Hide rows without scale entries; show rows with scale entries
        for(int i = 0; i < 50; i++)
        {
            // Only visibility changes here; refreshScaleText writes the row text.
            if (i < scaleCount) scaleRows[i].setVisibility(View.VISIBLE); else scaleRows[i].setVisibility(View.GONE);
        }
    }

    /**
     * Redisplays the in-memory pairs without reading prefs; used after a save, when the arrays are
     * already current.
     */
    public void refreshCustomGrades()
    {
        //Show rows with grades and hide the rest
        for(int i = 0; i < 30; i++)
        {
            //If we have not met the end of the array, meaning this is a valid entry display it
            if (i < customCount)
            {
                //Show each row that matches a grade and set its symbol & percent
                gradeRows[i].setVisibility(View.VISIBLE);

                gradeSymbolViews[i].setText(customSymbols[i]);

                gradePercentViews[i].setText(customPercents[i] + "%");
            }
            else gradeRows[i].setVisibility(View.GONE);
        }
    }

    public void refreshScaleText()
    {
        // The top entry has no upper limit, e.g. lower "90" and symbol "A" show "90%  ≤  A  ≤  ∞".
        if (scaleCount > 0) scaleRangeViews[0].setText(formatNumber(scaleLowerPercents[0]) + "%  " + "\u2264" + "  " + scaleSymbols[0] + "  " + "\u2264" + "  " + "\u221E"  + "  ");

        for(int i = 1; i < scaleCount; i++)
        {
            // A row with an empty symbol shows no text, although updateScaleRows still shows the
            // row itself.
            if (!scaleSymbols[i].equals(""))
            {
                // Each later row is bounded by the previous row's lower limit, e.g. "80% ≤ B <
                // 90%".
                scaleRangeViews[i].setText(formatNumber(scaleLowerPercents[i]) + "% " + "\u2264" + " " + scaleSymbols[i] + " " + "<" + " " + formatNumber(scaleLowerPercents[i-1]) + "%");

                // Here upper holds this row's lower limit and lower holds the previous row's;
                // either stays 0 when its text does not parse.
                double upper = 0, lower = 0;

                try
                {
                    lower = Double.parseDouble(scaleLowerPercents[i-1]);
                }
                catch (NumberFormatException e){}

                try
                {
                    upper = Double.parseDouble(scaleLowerPercents[i]);
                }
                catch (NumberFormatException e){}

                //If this row's lower limit is not below the previous row's, set text to red
                if (upper >= lower) scaleRangeViews[i].setTextColor(Color.RED);
                else if (darkMode) scaleRangeViews[i].setTextColor(Color.rgb(230, 230, 230)); else scaleRangeViews[i].setTextColor(Color.BLACK);
            }
            else scaleRangeViews[i].setText("");
        }
    }

    /**
     * Shows a message with a single Dismiss button, which closes the dialog through the default
     * button behaviour.
     */
    public void showAlert(String title, String message)
    {
        //Set up Alert Dialog
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        //Set Title Text
        mBuilder.setTitle(title);
        //Set message
        mBuilder.setMessage(message);
        //Set up alert builder buttons and then create the alert builder
        mBuilder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });
        mBuilder.show();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Update Content">
    public void sortCustomGrades()
    {
        //Sort entries by percent, highest to lowest
        boolean reorderedClasses;
        // Bubble sort by percent, high to low, swapping each symbol together with its percent and
        // repeating passes until one makes no swap; e.g. 80, 90, 70 becomes 90, 80, 70 in the
        // first pass and the second pass confirms it. Every percent below customCount must parse
        // as a number, or NumberFormatException leaves this method.
        do
        {
            reorderedClasses = false;

            for (int x = 0; x < customCount-1; x++)
            {
                double a = Double.parseDouble(customPercents[x]);
                double b = Double.parseDouble(customPercents[x + 1]);

                //if this percent # is larger than the percent # in the entry above it, move it up and the entry above it down
                if (a < b)
                {
                    String holdPercent = customPercents[x];
                    String holdSymbol = customSymbols[x];

                    customPercents[x] = customPercents[x + 1];
                    customSymbols[x] = customSymbols[x + 1];

                    customPercents[x + 1] = holdPercent;
                    customSymbols[x + 1] = holdSymbol;

                    reorderedClasses = true;
                }
            }
        } while (reorderedClasses);
    }

    public void sortScales()
    {
        //Sort entries by lower percent, highest to lowest
        boolean reorderedClasses;
        do
        {
            // Same bubble sort on the scale's lower limits; these use "." decimals, so
            // Double.parseDouble reads e.g. "72.5", and a parse failure leaves this method as
            // NumberFormatException.
            reorderedClasses = false;

            for (int x = 0; x < scaleCount-1; x++)
            {
                double a = Double.parseDouble(scaleLowerPercents[x]);
                double b = Double.parseDouble(scaleLowerPercents[x + 1]);

                //if this percent # is larger than the percent # in the entry above it, move it up and the entry above it down
                if (a < b)
                {
                    String holdPercent = scaleLowerPercents[x];
                    String holdSymbol = scaleSymbols[x];

                    scaleLowerPercents[x] = scaleLowerPercents[x + 1];
                    scaleSymbols[x] = scaleSymbols[x + 1];

                    scaleLowerPercents[x + 1] = holdPercent;
                    scaleSymbols[x + 1] = holdSymbol;

                    reorderedClasses = true;
                }
            }
        } while (reorderedClasses);
    }

    public void showClassList(View v)
    {
        // Each item's id is the class index, so the click handler can use it directly.
        PopupMenu popup = new PopupMenu(this, v);
        for (int i = 0; i < visibleClasses; i++) popup.getMenu().add(Menu.NONE, i, 0, classNames[i]);

        //Click to load that class' grade settings
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Recomputes classKey and the grading system for the chosen class; updateContent
                // then reloads that class's grades or scale from prefs. Edits are committed at
                // each save, so switching loses nothing.
                classIndex = item.getItemId();
                classKey = (yearIndex * 10000) + (termIndex * 100) + (classIndex);

                standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                prefs.getBoolean("categoryEnabled" + classKey, false);

                updateContent();
                classButton.setText(classNames[classIndex]);
                return true;
            }
        });
        popup.show();
    }

    public void showGradeSystemMenu(View v)
    {
        // Item id 0 is the points system and id 1 is standards.
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(Menu.NONE, 0, 0, getString(R.string.PointsSystem));
        popup.getMenu().add(Menu.NONE, 1, 0, getString(R.string.Standards));

        //Click to switch the grading system of the current class
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int id = item.getItemId();

                if (id == 0) standardEnabled = false; else standardEnabled = true;

                // Stored per class under the current classKey, so each class keeps its own grading
                // system.
                editor.putBoolean("standardEnabled" + classKey, standardEnabled);
                editor.commit();

                updateContent();

                return true;
            }
        });
        popup.show();
    }

    public void updateScaleRows()
    {
        //Hide rows without scale entries; show rows with scale entries
        for(int i = 0; i < 50; i++)
        {
            // Shows exactly the first scaleCount rows; row text is left to refreshScaleText.
            if (i < scaleCount) scaleRows[i].setVisibility(View.VISIBLE); else scaleRows[i].setVisibility(View.GONE);
        }
    }

    public void updateContent()
    {
        // A view can belong to only one parent, so the previous panel is removed before one of the
        // three is added again; adding it a second time would throw IllegalStateException.
        gradeListLayout.removeAllViews();
        if(standardEnabled)
        {
            gradingSystemButton.setText(getString(R.string.Standards));

            if(mode.equals("grades"))
            {
                // With standards, the custom grade tab shows only the notice and the add button is
                // hidden, since no custom grades are added here.
                gradeListLayout.addView(customGradesNotice);
                addFab.hide();
            }
            else
            {
                // The scale is reloaded from prefs so that a class change shows the new class's
                // entries.
                loadScales();
                refreshScaleText();
                gradeListLayout.addView(scaleLayout);
                addFab.show();
            }
        }
        else
        {
            gradingSystemButton.setText(getString(R.string.PointsSystem));
            if(mode.equals("grades"))
            {
                loadCustomGrades();
                gradeListLayout.addView(customGradesLayout);
            }
            else
            {
                loadScales();
                refreshScaleText();
                gradeListLayout.addView(scaleLayout);
            }

            // In the points system the add button shows on both tabs.
            addFab.show();
        }

        // Asks the framework to rebuild the options menu, which runs onPrepareOptionsMenu again.
        invalidateOptionsMenu();
    }
    // </editor-fold>
}
