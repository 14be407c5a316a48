/*
 * Builds and runs a screen, entirely in code, where the grading categories and optional weights of
 * one class in a chosen year and term are listed, added, renamed and re-weighted. Year, term,
 * class, scale and theme arrive as intent extras, and all persistent state lives in the "UserDB"
 * preferences under keys suffixed with periodKey. onCreate builds the view tree once, including a
 * fixed pool of 50 reusable category rows. onStart, state restore and class switching each call
 * loadCategories and then updateModeVisibility, which re-reads the stored list into parallel name
 * and weight arrays and then either rebuilds the visible rows or, when standards are enabled for
 * the class, hides them behind a message. The edit dialog writes the whole list back and renames
 * matching entries in the stored assessment categories.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;


import app.listeners.CategoriesHideClickListener;
import app.listeners.CategoryMenuListener;
import app.listeners.CopyCategoriesTermListener;
import app.listeners.TutorialClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CategoriesAndWeightingNew extends AppCompatActivity {
    /**
     * Density factor from the extras; sizes are written as dp-like numbers times scale, e.g. 5 *
     * 2.0 gives a 10 px padding unit.
     */
    public float scale;

    /**
     * Number of classes filled into periodNames and offered by the class selector, read from
     * preferences with a default of 10.
     */
    public int visibleClasses;
    public String deviceType;
    public int paddingUnit;
    public boolean weightingEnabled;
    public boolean categoryEnabled;
    public int textSizeBase;
    /**
     * Display names indexed by class number, filled in onCreate from the stored comma list or a
     * numbered fallback.
     */
    public String[] periodNames = new String[20];

    /**
     * Parallel to categoryWeights: slot i holds the name and weight of the same category, and only
     * slots below categoryCount are live.
     */
    public String[] categoryNames = new String[50];
    /**
     * Weights are kept as strings: an integer written by the save dialog, a stored value that may
     * contain a dot, or "" for a slot just opened by the add button.
     */
    public String[] categoryWeights = new String[50];

    public int currentYear;
    public int currentTerm;
    public int currentPeriod;

    /**
     * Suffix for every per-class preference key; year 1, term 2, class 3 gives 1 * 10000 + 2 * 100
     * + 3 = 10203.
     */
    public int periodKey;

    /**
     * View pools share their index with categoryNames, so row i always shows category slot i.
     */
    public TextView[] categoryNameViews = new TextView[50];
    public TextView[] categoryWeightViews = new TextView[50];
    public ImageView[] categoryMenuIcons = new ImageView[50];
    /**
     * Number of live category slots; also the slot a new category goes into.
     */
    public int categoryCount = 0;
    public boolean standardsEnabled;

    public int screenWidthDp;
    public LinearLayout helpOverlay;
    public String[] periodNum = new String[20];
    public String[] termNames = new String[6];
    public String[] yearNames = new String[3];
    public int screenHeight;

    public SharedPreferences prefs;
    public SharedPreferences.Editor  prefsEditor;
    /**
     * Either the stored "dseparator" preference or the locale's decimal symbol; only the
     * comparison with "." matters to this screen.
     */
    public String decimalSeparator;

    public LinearLayout[] categoryRowContents = new LinearLayout[50];
    public TextView classSelector;
    public TextView standardsMessage;
    public TextView categoryHeader;
    public TextView weightingHeader;
    /**
     * Outer row containers, built once in onCreate; refreshCategoryRows attaches the first
     * categoryCount of them to categoryList.
     */
    public LinearLayout[] categoryRows = new LinearLayout[50];
    public LinearLayout categoryList;
    public LinearLayout weightingLayout;
    public LinearLayout categoryHeaderRow;
    public LinearLayout standardsMessageLayout;
    public LinearLayout fabLayout;
    public LinearLayout contentColumn;
    public TextView gradeOptionsLabel;
    public androidx.appcompat.widget.SwitchCompat categoryToggle;
    public androidx.appcompat.widget.SwitchCompat weightingToggle;
    /**
     * Resolved theme attribute whose resourceId gives clickable views the standard touch feedback
     * background.
     */
    public TypedValue selectableBackground;

    public boolean darkMode = false;

    public int displayWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Small padding unit of 4 * scale, used for the category header row.
        int xss;

        super.onCreate(savedInstanceState);

        selectableBackground = new TypedValue();
        // Resolving with resolveRefs true turns the attribute into a drawable resource id usable
        // with setBackgroundResource.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The launching intent must carry these extras; deviceType in particular is compared with
        // equals below, so it cannot be absent.
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        textSizeBase = 14;
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        // The theme is chosen before any view in this method is created, so the views built below
        // use the selected theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        visibleClasses = prefs.getInt("visibleClasses", 10);

        // Same formula is repeated wherever the class changes, so all preference keys for one
        // class line up.
        periodKey = currentYear * 10000 + currentTerm * 100 + currentPeriod;

        DecimalFormatSymbols lDecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // refreshCategoryRows swaps dots for commas when this is anything other than ".".
        decimalSeparator = prefs.getString("dseparator", "" + lDecimalFormatSymbols.getDecimalSeparator());

        prefs.getBoolean("vibrateTouch", false);

        // Base padding unit; at scale 3.0 it is 15 px, and most paddings below are multiples of
        // it.
        paddingUnit = (int) (5 * scale);

        // Force portrait unless device type is ltablet or mtablet

        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get display size

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        screenHeight = size.y;
        // Width in density units picks the layout class; e.g. 1080 px at scale 3.0 gives 360, the
        // narrow branch everywhere below.
        screenWidthDp = (int) (displayWidth / scale);

        categoryList = new LinearLayout(this);
        categoryList.setOrientation(LinearLayout.VERTICAL);
        categoryList.setGravity(Gravity.CENTER);

        // On wide screens (over 720) the list is indented by a fifth of the display width on each
        // side, keeping rows near the centre.
        if (screenWidthDp > 720) {
            categoryList.setPadding(displayWidth / 5, 0, displayWidth / 5, 0);
        }

        ScrollView categoriesScroll = new ScrollView(this);

        // Horizontal container under the toolbar that holds the single content column.
        LinearLayout screenLayout = new LinearLayout(this);
        screenLayout.setOrientation(LinearLayout.HORIZONTAL);
        screenLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        LinearLayout toolbarLayout = new LinearLayout(this);
        toolbarLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode)
            toolbarLayout.setBackgroundColor(Color.BLACK);
        else
            toolbarLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // The toolbar becomes the support action bar, so the options menu and the home arrow below
        // appear in it.
        Toolbar lToolbar = new Toolbar(this);  // Creating the Toolbar object
        getDelegate().setSupportActionBar(lToolbar);

        Drawable backIcon = this.getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            lToolbar.setBackgroundColor(Color.BLACK);
            lToolbar.setTitleTextColor(Color.WHITE);
            backIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            lToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            lToolbar.setTitleTextColor(Color.DKGRAY);
            backIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(backIcon);


        toolbarLayout.addView(lToolbar);
        toolbarLayout.addView(screenLayout);

        // layout
        contentColumn = new LinearLayout(this);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setElevation(8);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        screenLayout.addView(contentColumn);

        // Class names are stored per year and term under "cn" + (year * 100 + term); index 0 is a
        // placeholder, so class i is at i + 1, and "*!" stands for a comma inside a stored name.
        String[] labels = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");


        // Missing or empty entries fall back to a numbered label, e.g. class index 0 becomes the
        // Period string followed by " 1".
        for (int i = 0; i < visibleClasses; i++) {
            if (labels.length > (i + 1)) {
                if (labels[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = labels[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        LinearLayout classSelectRow = new LinearLayout(this);
        classSelectRow.setOrientation(LinearLayout.HORIZONTAL);

        classSelector = new TextView(this);
        if (darkMode)
            classSelector.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            classSelector.setTextColor(getColor(R.color.ToolBarColor));
        classSelector.setTextSize(18);
        classSelector.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, paddingUnit * 2);
        classSelector.setGravity(Gravity.CENTER_VERTICAL);
        classSelector.setWidth(displayWidth / 2);
        // Shows the class passed in; showClassList and state restore later replace this text when
        // the class changes.
        classSelector.setText(periodNames[currentPeriod]);
        classSelector.setClickable(true);
        classSelector.setBackgroundResource(selectableBackground.resourceId);
        // Tapping the class name opens the popup list of classes built in showClassList.
        classSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classSelector);
            }
        });
        classSelectRow.addView(classSelector);

        contentColumn.addView(classSelectRow);

        // Shown instead of the category controls only when standards are enabled for the class;
        // updateModeVisibility toggles it.
        standardsMessageLayout = new LinearLayout(this);
        standardsMessageLayout.setOrientation(LinearLayout.VERTICAL);

        standardsMessage = new TextView(this);
        standardsMessage.setText(getString(R.string.StandardsEnabledMessage));

        if (darkMode)
            standardsMessage.setTextColor(Color.rgb(230, 230, 230));
        else
            standardsMessage.setTextColor(Color.rgb(30, 30, 30));
        standardsMessage.setPadding(paddingUnit * 3, paddingUnit * 4, paddingUnit * 3, paddingUnit);
        standardsMessage.setGravity(Gravity.CENTER);
        standardsMessage.setTextSize(18);

        gradeOptionsLabel = new TextView(this);
        gradeOptionsLabel.setTextSize(20);
        gradeOptionsLabel.setGravity(Gravity.CENTER);

        if (darkMode)
            gradeOptionsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            gradeOptionsLabel.setTextColor(getColor(R.color.ToolBarColor));

        gradeOptionsLabel.setText(getString(R.string.MenuGradeOptions));
        gradeOptionsLabel.setPadding(0, paddingUnit * 3, 0, paddingUnit);
        // Opens the grade scale screen for the same year, term and class; note the extra names
        // there end in "Int", unlike the ones this screen reads.
        gradeOptionsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gradeOptionsIntent = new Intent(CategoriesAndWeightingNew.this, GradeScale.class);
                gradeOptionsIntent.putExtra("scale", scale);
                gradeOptionsIntent.putExtra("deviceType", deviceType);
                gradeOptionsIntent.putExtra("currentYearInt", currentYear);
                gradeOptionsIntent.putExtra("currentTermInt", currentTerm);
                gradeOptionsIntent.putExtra("currentClassInt", currentPeriod);
                startActivity(gradeOptionsIntent);
            }
        });

        standardsMessageLayout.addView(standardsMessage);
        standardsMessageLayout.addView(gradeOptionsLabel);
        contentColumn.addView(standardsMessageLayout);

        weightingLayout = new LinearLayout(this);
        weightingLayout.setOrientation(LinearLayout.VERTICAL);
        weightingLayout.setGravity(Gravity.CENTER);
        int elementHeight;

        // Fixed height of 120 * scale for the box holding the two switches.
        int rawHeight = (int) (120 * scale);
        weightingLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rawHeight));

        categoryHeaderRow = new LinearLayout(this);
        categoryHeaderRow.setOrientation(LinearLayout.HORIZONTAL);
        categoryHeaderRow.setGravity(Gravity.CENTER);

        // Rounded to the nearest pixel; e.g. scale 2.625 gives 35 * 2.625 + 0.5 = 92.375, so 92
        // px.
        elementHeight = (int) (35 * scale + 0.5f);

        categoryToggle = new androidx.appcompat.widget.SwitchCompat(this);
        categoryToggle.setMinHeight(elementHeight);
        // categoryEnabled still holds its default false here; the stored value is applied in
        // loadCategories, which runs from onStart.
        categoryToggle.setChecked(categoryEnabled);
        categoryToggle.setText(" " + getString(R.string.CategoriesLabel) + "   ");
        categoryToggle.setTextSize(textSizeBase + 2);

        // This listener also fires when loadCategories changes the switch in code, so the loaded
        // value is written straight back. Turning categories off forces weighting off first,
        // because weighting depends on categories; that setChecked call runs the weighting
        // listener too. Each change is committed at once under the current periodKey.
        categoryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    categoryEnabled = true;
                } else {
                    weightingEnabled = false;
                    weightingToggle.setChecked(false);
                    categoryEnabled = false;
                }
                prefsEditor.putBoolean("categoryEnabled" + periodKey, categoryEnabled);
                prefsEditor.commit();
            }
        });

        weightingToggle = new androidx.appcompat.widget.SwitchCompat(this);
        weightingToggle.setMinHeight(elementHeight);
        weightingToggle.setChecked(weightingEnabled);
        weightingToggle.setText(" " + getString(R.string.Weighting) + "   ");
        weightingToggle.setTextSize(textSizeBase + 2);

        // Weighting cannot be switched on while categories are off: the switch snaps back, and the
        // nested setChecked call re-enters this listener with isChecked false. Otherwise the flag
        // is stored and the rows are rebuilt so the weight column appears or disappears.
        weightingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!categoryEnabled) {
                    weightingToggle.setChecked(false);
                } else if (isChecked) {
                    weightingEnabled = true;
                    refreshCategoryRows();

                } else {
                    weightingEnabled = false;
                    refreshCategoryRows();
                }
                prefsEditor.putBoolean("weightingEnabled" + periodKey, weightingEnabled);
                prefsEditor.commit();
            }
        });

        weightingLayout.addView(categoryToggle);
        weightingLayout.addView(weightingToggle);

        int categoryCellWidth;
        int weightCellWidth;
        int weightCellPadding;

        // Cell widths depend on the width class. Example at 360 wide and scale 3.0 with 1080 px:
        // padding and weight width are 150 each, so the name cell is 1080 * 0.9 - 150 - 150 = 672
        // px. At 600 wide and scale 2.0, the name cell is 1200 * 0.8 / 2 = 480 px.
        if (screenWidthDp < 450) {
            weightCellPadding = (int) (50 * scale);
            weightCellWidth = (int) (50 * scale);
            categoryCellWidth = (int) ((displayWidth * 0.9) - weightCellPadding - weightCellWidth);
        } else if (screenWidthDp < 720) {
            weightCellPadding = (int) (70 * scale);
            weightCellWidth = (int) (70 * scale);
            categoryCellWidth = (int) (displayWidth * 0.8) / 2;
        } else {
            weightCellPadding = (int) (100 * scale);
            weightCellWidth = (int) (100 * scale);
            categoryCellWidth = (int) (displayWidth * 0.8) / 3;
        }


        // The stored year list starts with a placeholder entry. Elements 1 to 3 are copied, so the
        // stored string must split into at least four parts or the copy throws.
        String yearNamesCsv = prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ");
        String[] YearNames = yearNamesCsv.split(",");
        // These three names are the choices offered by the Copy menu dialog.
        for (int y = 0; y < 3; y++) yearNames[y] = YearNames[y + 1].replace("*!", ",");

        xss = (int) (4 * scale);  // padding

        // CATEGORY HEADER

        categoryHeader = new TextView(this);
        categoryHeader.setText(getString(R.string.CategoryText));
        categoryHeader.setTextSize(textSizeBase + 4);
        if (darkMode)
            categoryHeader.setTextColor(Color.rgb(230,230,230));
        else
            categoryHeader.setTextColor(Color.BLACK);
        // Header width equals the name cell width so the header sits over the name column.
        categoryHeader.setWidth(categoryCellWidth);
        categoryHeader.setGravity(Gravity.CENTER);
        categoryHeader.setTypeface(null, Typeface.BOLD);

        // WEIGHTING HEADER

        weightingHeader = new TextView(this);
        weightingHeader.setText(getString(R.string.Weighting));
        weightingHeader.setTextSize(textSizeBase + 4);
        if (darkMode)
            weightingHeader.setTextColor(Color.rgb(230,230,230));
        else
            weightingHeader.setTextColor(Color.BLACK);
        weightingHeader.setGravity(Gravity.CENTER);
        weightingHeader.setTypeface(null, Typeface.BOLD);

        // The header row gets extra space above (4 * xss) and a single xss below.
        categoryHeaderRow.setPadding(0, xss * 4,0, xss);
        categoryHeaderRow.addView(categoryHeader);
        categoryHeaderRow.addView(weightingHeader);

        // All 50 rows are built up front and reused; none is attached to categoryList here, so
        // rows appear only once refreshCategoryRows adds them. The pool size is the limit enforced
        // by the add button.
        for (int x = 0; x < 50; x++) {
            // CATEGORY ENTRY LINEAR

            categoryRows[x] = new LinearLayout(this);
            categoryRows[x].setGravity(Gravity.CENTER);
            categoryRows[x].setBackgroundResource(R.drawable.rounded_row);

            categoryRowContents[x] = new LinearLayout(this);
            categoryRowContents[x].setOrientation(LinearLayout.HORIZONTAL);
            categoryRowContents[x].setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            categoryRowContents[x].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            categoryRowContents[x].setGravity(Gravity.CENTER);
            categoryRowContents[x].setClickable(true);

            // CATEGORY NAME

            categoryNameViews[x] = new TextView(this);
            categoryNameViews[x].setWidth(categoryCellWidth);
            categoryNameViews[x].setSingleLine(true);
            categoryNameViews[x].setTextSize(textSizeBase + 4);

            categoryNameViews[x].setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
            if (darkMode)
                categoryNameViews[x].setTextColor(Color.rgb(210, 210, 210));
            else
                categoryNameViews[x].setTextColor(Color.rgb(60, 60, 60));
            categoryNameViews[x].setGravity(Gravity.CENTER);

            categoryWeightViews[x] = new TextView(this);
            categoryWeightViews[x].setWidth(weightCellWidth);
            categoryWeightViews[x].setSingleLine(true);
            categoryWeightViews[x].setGravity(Gravity.CENTER);
            if (darkMode)
                categoryWeightViews[x].setTextColor(Color.rgb(210, 210, 210));
            else
                categoryWeightViews[x].setTextColor(Color.rgb(60, 60, 60));
            categoryWeightViews[x].setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);

            categoryWeightViews[x].setTextSize(textSizeBase + 4);

            // CATEGORY ROW MENU ICON

            categoryMenuIcons[x] = new ImageView(this);
            categoryMenuIcons[x].setImageResource(R.drawable.vector_more_vert);

            categoryMenuIcons[x].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            categoryMenuIcons[x].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode)
                categoryMenuIcons[x].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            else
                categoryMenuIcons[x].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

            // Copied into a final local so each row's click listener keeps its own slot number.
            final int index = x;

            // Each row's menu offers Edit with item id 0 and Delete with item id 1, their
            // positions in the buttons array; CategoryMenuListener receives the activity and this
            // row's slot.
            categoryMenuIcons[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(CategoriesAndWeightingNew.this, categoryMenuIcons[index]);
                        String[] buttons = {getString(R.string.Edit), getString(R.string.Delete)};
                        for (int y = 0; y < 2; y++) {
                            popup.getMenu().add(0, y, 0, buttons[y]);
                        }

                        popup.setOnMenuItemClickListener(new CategoryMenuListener(CategoriesAndWeightingNew.this, index));
                        popup.show(); //showing popup menu
                    }
            });

            categoryRowContents[x].addView(categoryNameViews[x]);
            categoryRowContents[x].addView(categoryWeightViews[x]);
            categoryRowContents[x].addView(categoryMenuIcons[x]);

            categoryRows[x].addView(categoryRowContents[x]);

        }

        contentColumn.addView(weightingLayout);
        contentColumn.addView(categoryHeaderRow);

        fabLayout = new LinearLayout(this);
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabLayout.setClipChildren(false);
        fabLayout.setClipToPadding(false);
        if (screenWidthDp > 720)
            fabLayout.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit * 6);
        else
            fabLayout.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);

        fabLayout.setGravity(Gravity.BOTTOM | Gravity.END);

        FloatingActionButton fab = new FloatingActionButton(this);
        Drawable addIcon = this.getDrawable(R.drawable.vector_add);

        if (darkMode) {
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            addIcon.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }
        fab.setImageDrawable(addIcon);

        // A new category goes into slot categoryCount. Its name and weight are blanked so the
        // dialog opens empty, and position == categoryCount tells the dialog it is an addition.
        // Once all 50 slots are used, an alert is shown instead.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryCount < 50) {
                    categoryNames[categoryCount] = "";
                    categoryWeights[categoryCount] = "";
                    showEditCategoryDialog(categoryCount);
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.Max10Categories));
                }
            }
        });
        fabLayout.addView(fab);

        // The frame stacks the toolbar column and the button layer, so the button floats at the
        // bottom end over the list.
        FrameLayout rootFrame = new FrameLayout(this);
        rootFrame.addView(toolbarLayout);
        rootFrame.addView(fabLayout);
        categoriesScroll.addView(categoryList);

        contentColumn.addView(categoriesScroll);

        // In light mode the light status bar flag makes status icons dark against the light
        // toolbar colour; dark mode keeps the existing flags and only paints the bar black.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // add light status bar flag to current flags
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Everything above is built before it is attached here, and the stored data is loaded
        // later by onStart.
        setContentView(rootFrame);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weighting, menu);
        // Returning true shows the menu that was just inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The help overlay is added on top of the whole content with addContentView; its tap
            // handling is delegated to CategoriesHideClickListener, and the overlay is kept in a
            // field.
            case R.id.Help:
                LinearLayout.LayoutParams helpOverlayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                helpOverlay = new LinearLayout(this);
                helpOverlay.setOrientation(LinearLayout.VERTICAL);
                helpOverlay.setBackgroundColor(getColor(R.color.TipScreenColor));
                helpOverlay.setOnClickListener(new CategoriesHideClickListener(this));

                int helpPadding = (int) (10 * scale);

                TextView helpText = new TextView(this);
                helpText.setText(getString(R.string.CategoriesHelpText));
                helpText.setTextColor(Color.WHITE);
                // Width below height means portrait. Phones and small tablets get smaller text,
                // and the other layouts indent the text by a fifth of the display width.
                if (displayWidth < screenHeight) {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpText.setTextSize(15);
                        helpText.setPadding(helpPadding * 2, helpPadding * 10, helpPadding * 2, helpPadding);
                    } else {
                        helpText.setTextSize(16);
                        helpText.setPadding((int) (displayWidth * 0.2), helpPadding * 10, helpPadding, helpPadding);
                    }
                } else {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpText.setTextSize(14);
                        helpText.setPadding((int) (displayWidth * 0.2) + helpPadding, helpPadding * 10, helpPadding, helpPadding);
                    } else {
                        helpText.setTextSize(16);
                        helpText.setPadding((int) (displayWidth * 0.2) + helpPadding, helpPadding * 10, helpPadding, helpPadding);
                    }
                }
                TextView tutorialLabel = new TextView(this);
                tutorialLabel.setText(getString(R.string.YouTubeTutorial));
                tutorialLabel.setPadding(paddingUnit * 6, paddingUnit * 2, paddingUnit * 3, paddingUnit * 2);
                tutorialLabel.setTextSize(22);
                tutorialLabel.setTextColor(Color.WHITE);

                tutorialLabel.setOnClickListener(new TutorialClickListener(this));

                helpOverlay.addView(helpText);
                helpOverlay.addView(tutorialLabel);

                addContentView(helpOverlay, helpOverlayParams);
                break;

            // Lists the three year names; the chosen index is handled by
            // CopyCategoriesTermListener.
            case R.id.Copy:
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.CopyCategoriesYearMessage));

                builder2.setItems(yearNames, new CopyCategoriesTermListener(this));
                final AlertDialog alert = builder2.create();
                alert.show();

                break;

            // The toolbar back arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every branch, handled or not, still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items must exist in the inflated menu because their icons are tinted without a null
        // check.
        MenuItem item1 = menu.findItem(R.id.Help);
        MenuItem item2 = menu.findItem(R.id.Copy);

        if (darkMode) {
            item1.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item2.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item1.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item2.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            // Year and term are not restored; they come again from the intent extras in onCreate,
            // and only the class index changes the key.
            periodKey = currentTerm * 100 + currentYear * 10000 + currentPeriod;
            classSelector.setText(periodNames[currentPeriod]);

            // Restore runs after onStart, so this reload replaces the one onStart did with the
            // class from the intent.
            loadCategories();
            updateModeVisibility();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the selected class is saved; everything else is rebuilt from the intent and
        // preferences.
        savedInstanceState.putInt("currentPeriod", currentPeriod);

    }

    @Override
    public void onStart() {

        super.onStart();
        // Reloading on every start picks up values stored while another screen was in front. The
        // order matters because updateModeVisibility reads standardsEnabled, which loadCategories
        // sets.
        loadCategories();
        updateModeVisibility();
    }

    /**
     * Reads the class's flags and category list into fields and switch states, but does not touch
     * the rows; callers follow it with updateModeVisibility to redraw.
     */
    public void loadCategories() {
        standardsEnabled = prefs.getBoolean("standardEnabled" + periodKey, false);

        // The add button is hidden while standards are enabled for the class.
        if (!standardsEnabled) {
            fabLayout.setVisibility(View.VISIBLE);
        } else {
            fabLayout.setVisibility(View.GONE);
        }

        weightingEnabled = prefs.getBoolean("weightingEnabled" + periodKey, false);

        categoryEnabled = prefs.getBoolean("categoryEnabled" + periodKey, false);

        // Setting the switches fires their change listeners whenever the state differs, and those
        // listeners write the flags back.
        categoryToggle.setChecked(categoryEnabled);
        weightingToggle.setChecked(weightingEnabled);

        // Stored format is a placeholder, then name,weight pairs, then a trailing placeholder: "
        // ,Tests,40,Quizzes,60, " splits into 6 parts, so count is (6 - 2) / 2 = 2. The default "
        // , " splits into 2 parts, giving 0 categories.
        String[] weightArray = prefs.getString("w" + periodKey, " , ").split(",");

        int count = (weightArray.length - 2) / 2;  // count

        categoryCount = 0;

            for (int z = 0; z < count; z++) {
                // Pairs with an empty name are skipped, so the live slots stay packed and
                // categoryCount can end below count.
                if (!weightArray[(z * 2) + 1].equals("")) {  // if category name isn't = to an empty string
                    categoryNames[categoryCount] = weightArray[(z * 2) + 1]; // name at odd index
                    categoryWeights[categoryCount] = weightArray[(z * 2) + 2]; // weight at next even index
                    categoryCount++;
                }
            }
    }

    /**
     * Plain message box whose single Dismiss button does nothing beyond closing it.
     */
    public void showAlert(String title, String message) {
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        //Display the alert box
        builder.show();
    }

    /**
     * Rebuilds the visible list from scratch on each call, attaching rows 0 to categoryCount - 1
     * in order, so a shrinking count simply leaves the extra pooled rows detached.
     */
    public void refreshCategoryRows() {

        categoryList.removeAllViews();

        if (weightingEnabled) {
            weightingHeader.setVisibility(TextView.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the header's space in the row.
            weightingHeader.setVisibility(TextView.INVISIBLE);
        }

        for (int z = 0; z < categoryCount; z++) {

            categoryNameViews[z].setText(categoryNames[z]);

            if (weightingEnabled) {
                categoryWeightViews[z].setVisibility(TextView.VISIBLE);

                // Blank weights show as empty. With a non-dot separator a stored "2.5" is shown as
                // "2,5"; integers written by the save dialog look the same either way.
                if (categoryWeights[z].trim().equals(""))
                    categoryWeightViews[z].setText("");
                else if (decimalSeparator.equals("."))
                    categoryWeightViews[z].setText(categoryWeights[z]);
                else
                    categoryWeightViews[z].setText(categoryWeights[z].replace(".", ","));
            } else {
                // The weight cell keeps its width while hidden, so names stay where they are when
                // weighting is turned on or off.
                categoryWeightViews[z].setVisibility(TextView.INVISIBLE);
            }

            categoryRows[z].setVisibility(LinearLayout.VISIBLE);

            categoryList.addView(categoryRows[z]);

        }
        // On narrow screens a blank 70 * scale tall row is added after the last category, leaving
        // empty scroll room below it.
        if (screenWidthDp < 450) {
            int blankSize = (int) (70 * scale);

            TextView blankRow = new TextView(this);
            blankRow.setText("");
            blankRow.setHeight(blankSize);
            categoryList.addView(blankRow);
        }
    }

    /**
     * Depends on standardsEnabled having been set by loadCategories. Standards mode hides the
     * switches, header and list and shows the message; otherwise the controls come back and the
     * rows are rebuilt.
     */
    public void updateModeVisibility() {

        if (standardsEnabled) {
            weightingLayout.setVisibility(View.GONE);
            categoryRows[0].setVisibility(View.GONE);
            categoryList.setVisibility(View.GONE);
            standardsMessageLayout.setVisibility(View.VISIBLE);
            categoryHeaderRow.setVisibility(View.GONE);

        } else {
            weightingLayout.setVisibility(View.VISIBLE);
            categoryRows[0].setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.VISIBLE);
            standardsMessageLayout.setVisibility(View.GONE);
            categoryHeaderRow.setVisibility(View.VISIBLE);
            refreshCategoryRows();
        }
    }

    /**
     * A position below categoryCount edits that slot; a position equal to categoryCount adds a new
     * one. The caller must have set categoryNames and categoryWeights at that position, since both
     * are read into the fields.
     */
    public void showEditCategoryDialog(final int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LinearLayout weigting_layout = new LinearLayout(this);

        weigting_layout.setOrientation(LinearLayout.HORIZONTAL);

        weigting_layout.setPadding(paddingUnit * 3, paddingUnit, paddingUnit, paddingUnit * 3);

        int nameWidth = (int) (230 * scale);

        final EditText name = new EditText(this);
        name.setHint(getString(R.string.CategoryName));

        name.setSingleLine(true);
        name.setWidth(nameWidth);
        name.setText(categoryNames[position]);
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        weigting_layout.addView(name);

        final EditText weight = new EditText(this);
        weight.setHint(getString(R.string.Weighting));
        weight.setText(categoryWeights[position]);
        weight.setWidth(nameWidth / 2);
        // Number input limits the keyboard to digits, matching the integer parse on save.
        weight.setInputType(InputType.TYPE_CLASS_NUMBER);
        weight.setSingleLine(true);

        // The weight field is only part of the dialog when weighting is on; otherwise the stored
        // weight is kept or defaulted on save.
        if (weightingEnabled) {
            weigting_layout.addView(weight);
        }

        if (position < categoryCount) {
            alertDialogBuilder.setTitle(getString(R.string.EditCategory));
        } else  {
            alertDialogBuilder.setTitle(getString(R.string.NewCategory));
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Forces the soft keyboard open so typing can start at once; both buttons hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

        name.requestFocus();

        alertDialogBuilder.setView(weigting_layout);

        alertDialogBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Editing an existing slot, where the old name matters for the rename below.
                if (position != categoryCount) {

                    // Renaming an existing category: keep the old name for the lookup below

                    String oldName = categoryNames[position];
                    // Commas become spaces because commas separate entries in the stored lists.
                    categoryNames[position] = name.getText().toString().replace(",", " ").trim();

                    if (!oldName.equals(categoryNames[position])) {
                        // Replace the old name in the stored assessment categories

                        String assessments = prefs.getString("Acat" + periodKey, " , ").trim();
                        // Only whole entries between commas match. The string is trimmed first, so
                        // its first and last entries also have commas on both sides. The space
                        // ends are restored when saving. Two neighbours share a comma, so a
                        // second pass renames the entries the first one stepped over.
                        String assessments2 = assessments.replace("," + oldName + ",", "," + categoryNames[position] + ",").replace("," + oldName + ",", "," + categoryNames[position] + ",");

                        prefsEditor.putString("Acat" + periodKey, " " + assessments2 + " ");
                        prefsEditor.commit();
                    }

                } else {
                    // New slot: only the cleaned name is set, with no rename to propagate.
                    categoryNames[position] = name.getText().toString().replace(",", " ").trim();
                }

                // The count grows only on Save, so a cancelled addition leaves categoryCount
                // unchanged and the blanked slot unused.
                if (position == categoryCount)
                    categoryCount++;
                if (weightingEnabled) {
                    // Parsing normalises the text, e.g. "007" is stored as "7"; an empty or
                    // unparsable field becomes "0".
                    try {
                        categoryWeights[position] = "" + Integer.parseInt(weight.getText().toString());
                    } catch (NumberFormatException e) {
                        categoryWeights[position] = "0";
                    }
                } else {
                    // With weighting off the typed weight is ignored; an existing weight is kept
                    // and only a blank one from a new slot becomes "0".
                    if (categoryWeights[position].equals("")) {
                        categoryWeights[position] = "0";
                    }
                }

                // Rebuilds the whole list in the format loadCategories reads; one category Tests
                // with weight 40 gives " ,Tests,40, ".
                String combinedLabels = " ,";

                for (int z=0; z < categoryCount; z++) {
                    combinedLabels = combinedLabels + categoryNames[z] + ",";
                    combinedLabels = combinedLabels + categoryWeights[z] + ",";
                }

                prefsEditor.putString("w" + periodKey, combinedLabels + " ");
                prefsEditor.commit();

                // Redraws from the arrays right away, without reloading from preferences.
                refreshCategoryRows();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
            }
        });

        // Cancel only closes the keyboard; the arrays and the stored list are untouched.
        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                // Close keyboard

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }



    /**
     * Menu item ids are class indices 0 to visibleClasses - 1, so the chosen id can be used
     * directly as currentPeriod.
     */
    public void showClassList(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        for (int x = 0; x < visibleClasses; x++) {
            popup.getMenu().add(0, x, 0, periodNames[x]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                currentPeriod = item.getItemId();
                // Same key formula as onCreate, followed by the usual load-then-redraw order, so
                // the screen switches to the chosen class's stored data.
                periodKey = currentTerm * 100 + currentYear * 10000 + currentPeriod;
                loadCategories();
                updateModeVisibility();

                classSelector.setText(periodNames[currentPeriod]);

                return true;
            }
        });
        popup.show(); // show popup menu
    }


}
