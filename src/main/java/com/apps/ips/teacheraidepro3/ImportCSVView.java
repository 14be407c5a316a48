/*
 * Lets the user pick up tab-separated roster text from the clipboard, or comma-separated lines
 * passed in by another app, and shows it as a scrollable grid so each column can be tagged with a
 * student field before import. Raw text is parsed into cellData, then createCellViews builds any
 * missing TextViews, populateTables attaches them to the tables, and syncColumnWidths later copies
 * cell widths onto the header cells. Tapping a header opens a list of the categories not yet used,
 * and the save button turns header labels into columnMapped and columnSourceIndex before asking
 * which class receives the students. studentCount and columnCount, with their previous values,
 * tell the view builders how much of the grid already exists. Counts, header labels and cell text
 * are written to the instance state bundle and read back in onCreate.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.ChoiceSelectListener;
import app.listeners.ImportCSVListener;
import app.listeners.ImportTutorialListener;
import app.listeners.ImportViewDialogListener;
import app.listeners.ObservableHorizontalScrollView;
import app.listeners.PreferenceSplitter;
import app.listeners.ScrollViewListener;


/**
 * Screen for mapping pasted or received roster columns onto student fields; the dialog listeners
 * it hands itself to receive this activity as their argument.
 */
public class ImportCSVView extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Display density factor supplied by the caller; every dp-based size here is multiplied by it
     * to get pixels.
     */
    public float scale;
    public String deviceType;
    public boolean darkMode = false;

    public String market;

    public int currentYear, currentMarkingPeriod;

    /**
     * Base padding in pixels, set to 5 times scale in onCreate and used in multiples (×2, ×3) for
     * text padding.
     */
    public int paddingUnit;

    public int screenWidth;
    public int screenWidthDp;

    /**
     * Extra size factor applied to grid cells, row numbers and the corner view on top of scale.
     */
    public double layoutScale;


    public int spareCounter;

    public String gender, ethnicity, city, freeLunch, homeroomClass, homeroomPasscode, parentEmail, stateAssessNum, iepLimit, iepFineArt, iepMath, iepLanguage,
            iepWriting, iepColPlanning, parent2Phone2;

    /**
     * Upper bound on rows in the view arrays; parsing caps rows at maxDataRows instead, so only
     * the first 400 slots of the row-sized view arrays are filled.
     */
    public int maxStudents = 2000;
    public int maxColumns = 40;

    /**
     * Parsed row limit: clipboard and other-app data are cut to this many lines, and cellData has
     * this many rows.
     */
    public int maxDataRows = 400;

    //0 first name
    //1 last name
    //2 ID
    //3 gender
    //4 cell
    //5 address
    //6 email
    //7 advisor
    //8 custom title 1
    //9 custom title 2
    //10 parent 1 name
    //11 parent 1 phone 1
    //12 parent 1 phone 2
    //13 parent 1 email
    //14 parent 2 name
    //15 parent 2 phone 1
    //16 parent 2 phone 2
    //17 parent 2 email
    public boolean[] columnMapped = new boolean[maxColumns];

    /**
     * columnSourceIndex[k] holds the grid column whose header chose category k, and it is only
     * meaningful where columnMapped[k] is true.
     */
    public int[] columnSourceIndex = new int[maxColumns];

    /**
     * Set by the save button: false when any header in the visible columns is still empty.
     */
    public boolean allHeadersSet = false;

    //import screen views
    public TextView pasteDescription, selectionInfo;
    public LinearLayout step1Layout, step2Layout;

    //grid views
    public TextView[][] cellViews = new TextView[maxStudents][maxColumns];
    /**
     * One row-number label per parsed row, created by createCellViews and reused by later loads.
     */
    public TextView rowNumberViews[] = new TextView[maxStudents];
    public TextView columnHeaderViews[] = new TextView[maxColumns];
    public TextView loadButton, saveButton, tutorialLink, cornerView;
    /**
     * Single row that holds every column header view; it sits inside headerContainer so it can
     * scroll in step with the data grid.
     */
    public TableRow headerRow;
    public TableLayout rowNumberTable, dataTable;

    public int studentCount = 0;
    public int columnCount = 0;

    /**
     * Counts from before the latest load; createCellViews builds views only past these indexes and
     * populateTables clears only the rows below them.
     */
    public int previousStudentCount = 0;
    public int previousColumnCount = 0;

    public LinearLayout headerContainer;

    public ObservableHorizontalScrollView headerScroll = null;
    public ObservableHorizontalScrollView dataScroll = null;

    /**
     * Row containers are kept across loads so populateTables can detach their children before
     * attaching them again.
     */
    public TableRow[] rowNumberRows = new TableRow[maxDataRows];
    public TableRow[] dataRows = new TableRow[maxDataRows];

    /**
     * Parsed text indexed [row][column]; entries past a short row stay "" after a clipboard load,
     * and null entries become "" in populateTables.
     */
    public String[][] cellData = new String[maxDataRows][maxColumns];

    public boolean fromAnotherApp = false;
    /**
     * Raw newline-separated text from another app; each line is a comma list whose first and last
     * fields are dropped.
     */
    public String otherAppData = "";

    /**
     * Labels of the two user-defined student fields, read from the comma list stored under
     * "customTitles" plus the year.
     */
    public String[] customTitles = new String[2];

    /**
     * Reset to false each time the class dialog is shown; no code here reads it.
     */
    public boolean pendingSelection = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // All settings, class names and the current year and marking period come from this shared
        // preference store.
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The caller must pass these extras; deviceType and market are compared with equals below,
        // so they are expected to be non-null.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        fromAnotherApp = extras.getBoolean("fromAnotherApp");
        otherAppData = extras.getString("otherAppData");

        // Year and marking period together pick which saved class name list is read when saving.
        currentYear = prefs.getInt("currentYear", 0);

        currentMarkingPeriod = prefs.getInt("currentMP", 0);

        paddingUnit = (int) (5 * scale);

        layoutScale = 1.20;


        // Only items 1 and 2 of the comma list are used, so the stored or default value needs at
        // least three comma-separated items or the indexing below throws.
        String nameArray[] = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent)).split(",");
        customTitles[0] = nameArray[1];
        customTitles[1] = nameArray[2];


        // The theme is applied before any view is built so the views created below pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }


        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        // Screen width in dp decides the layout: at 900 dp or more the controls sit beside the
        // grid, e.g. a 1800 px screen at scale 2 gives exactly 900 dp and takes the side layout.
        screenWidthDp = (int) (screenWidth / scale);


        // Phones and small tablets are held in portrait.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        rowNumberTable = new TableLayout(ImportCSVView.this);
        rowNumberTable.setBackgroundColor(Color.BLACK);

        dataTable = new TableLayout(ImportCSVView.this);
        dataTable.setBackgroundColor(Color.BLACK);


        LinearLayout baseLayout = new LinearLayout(ImportCSVView.this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        if (darkMode) {
            baseLayout.setBackgroundColor(Color.BLACK);
        } else {
            baseLayout.setBackgroundColor(Color.rgb(240, 240, 240));
        }

        Toolbar toolbar = new Toolbar(ImportCSVView.this);
        getDelegate().setSupportActionBar(toolbar);
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(Color.WHITE);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(Color.DKGRAY);
        }

        //add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        // Setup Title
        if (fromAnotherApp) {
            getSupportActionBar().setTitle(getString(R.string.TeacherAideRosterImport));
        }else {
            getSupportActionBar().setTitle(getString(R.string.TitleImportCSV));
        }

        toolbar.setElevation(10f);
        baseLayout.addView(toolbar);

        // Light mode asks for dark status bar icons so they stay visible on the light toolbar
        // color; dark mode leaves the flags unchanged and paints the bar black.
        if (!darkMode) {
            int flags = ImportCSVView.this.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            ImportCSVView.this.getWindow().getDecorView().setSystemUiVisibility(flags);
            ImportCSVView.this.getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }else {
            int flags = ImportCSVView.this.getWindow().getDecorView().getSystemUiVisibility();
            ImportCSVView.this.getWindow().getDecorView().setSystemUiVisibility(flags);
            ImportCSVView.this.getWindow().setStatusBarColor(Color.BLACK);
        }


        headerContainer = new LinearLayout(ImportCSVView.this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout headerLayout = new LinearLayout(ImportCSVView.this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout dataLayout = new LinearLayout(ImportCSVView.this);
        dataLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout mainLayout = new LinearLayout(ImportCSVView.this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView vertScrollView = new ScrollView(ImportCSVView.this);
        vertScrollView.setScrollbarFadingEnabled(false);
        vertScrollView.setHorizontalFadingEdgeEnabled(false);


        // Two horizontal scrollers, one for the header row and one for the data table, so headers
        // stay fixed while the rows scroll vertically.
        headerScroll = new ObservableHorizontalScrollView(ImportCSVView.this);
        headerScroll.setScrollbarFadingEnabled(false);

        dataScroll = new ObservableHorizontalScrollView(ImportCSVView.this);
        dataScroll.setScrollbarFadingEnabled(false);


        // Each scroller mirrors the other's position, so dragging either keeps the header columns
        // over their data columns.
        headerScroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrolled(ObservableHorizontalScrollView v, int x, int y, int oldx, int oldy) {
                dataScroll.scrollTo(x,y);
            }
        });

        dataScroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrolled(ObservableHorizontalScrollView v, int x, int y, int oldx, int oldy) {
                headerScroll.scrollTo(x,y);
            }
        });


        // Blank cell above the row-number column that keeps the header row aligned with the data
        // columns; at scale 2 it is (int)(21·2·1.2+0.5) = 50 px wide.
        cornerView = new TextView(ImportCSVView.this);
        cornerView.setWidth((int) (21 * scale * layoutScale + 0.5f));
        cornerView.setHeight((int) (30 * scale * layoutScale + 0.5f));

        if (darkMode) {
            cornerView.setBackgroundColor(Color.BLACK);
        } else {
            cornerView.setBackgroundColor(Color.rgb(240, 240, 240));
        }

        headerRow = new TableRow(ImportCSVView.this);





        // Header line is corner, then header scroller; the data side puts the row-number table
        // beside the data scroller, all inside one vertical ScrollView so row numbers and rows
        // scroll together.
        headerLayout.addView(cornerView);
        headerLayout.addView(headerScroll);
        headerScroll.addView(headerContainer);

        dataScroll.addView(dataTable);


        dataLayout.addView(dataScroll);

        mainLayout.addView(rowNumberTable);
        mainLayout.addView(dataLayout);

        vertScrollView.addView(mainLayout);

        tutorialLink = new TextView(ImportCSVView.this);
        tutorialLink.setText(getString(R.string.YouTubeTutorial));
        tutorialLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        tutorialLink.setPadding(paddingUnit * 2,0,paddingUnit * 2,0);

        if (darkMode) {
            tutorialLink.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            tutorialLink.setTextColor(getColor(R.color.ToolBarColor));
        }

        tutorialLink.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialLink.setPadding(0, paddingUnit * 3, 0, 0);

        tutorialLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=5hxUxRIqRrU")));
            }
        });

        pasteDescription = new TextView(ImportCSVView.this);
        pasteDescription.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit);


        if (darkMode) {
            pasteDescription.setTextColor(Color.rgb(200,200,200));
        } else {
            pasteDescription.setTextColor(Color.rgb(60,60,60));
        }

        // The wording of the paste instructions depends on the store the app came from.
        if (market.equals("Amazon")) {
            pasteDescription.setText(getString(R.string.PasteDataAmazonDescription));
        } else {
            pasteDescription.setText(getString(R.string.PasteDataDescription));
        }

        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            pasteDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            pasteDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }


        int stepPadding = (int) (5 * scale);

        step1Layout = new LinearLayout(ImportCSVView.this);
        step1Layout.setOrientation(LinearLayout.HORIZONTAL);

        step1Layout.setPadding(stepPadding, stepPadding, stepPadding, stepPadding);

        TextView stepView1 = new TextView(ImportCSVView.this);
        stepView1.setText(getString(R.string.Step) + " 1: ");
        stepView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        loadButton = new TextView(ImportCSVView.this);
        loadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        loadButton.setTextColor(Color.WHITE);
        loadButton.setTypeface(null, Typeface.BOLD);
        loadButton.setText(" " + getString(R.string.LoadData).toUpperCase() + " ");
        loadButton.setBackgroundColor(Color.rgb(150, 150, 150));
        loadButton.setPadding(stepPadding, stepPadding, stepPadding, stepPadding);
        // Step 1: reads the clipboard, replaces the grid contents and shows the step 2 controls.
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard.hasPrimaryClip()) {

                    int i,j;

                    //initialize all data to blank
                    for (i=0; i<maxDataRows; i++) {
                        for (j=0; j<maxColumns; j++) {
                            cellData[i][j] = "";
                        }
                    }

                    // Only the first clip item is read, turned into plain text.
                    String clipOnePlain = clipboard.getPrimaryClip().getItemAt(0).coerceToText(ImportCSVView.this).toString();

                    Log.e("TAPRO33", clipOnePlain);

                    //split into lines, ignoring line breaks inside quotes
                    String[] studentRows = clipOnePlain.split("\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

                    int newStudentCount = Math.min(studentRows.length, maxDataRows);

                    int i1, i2;

                    // The column count comes from the first line only; later lines with more tab
                    // fields still fill cellData up to maxColumns but those extra columns are not
                    // shown.
                    String[] studentRowItems = studentRows[0].split("\t");

                    int newColumnCount = Math.min(studentRowItems.length, maxColumns);

                    //fill cellData[-row-][-column-] = dataPiece

                    previousStudentCount = studentCount;
                    previousColumnCount = columnCount;

                    columnCount = newColumnCount;
                    studentCount = newStudentCount;

                    for (i1 = 0; i1 < newStudentCount; i1++) {

                        Log.e("TAPRO33", "student " + i1);

                        studentRowItems = studentRows[i1].split("\t");

                        // Splitting on tabs drops trailing empty fields, so a row can be shorter
                        // than columnCount; its missing cells keep the "" set above.
                        for (i2 = 0; i2 < studentRowItems.length && i2 < maxColumns; i2++) {
                            cellData[i1][i2] = studentRowItems[i2];

                            Log.e("TAPRO33", "student " + i1 + " data -" + cellData[i1][i2]);
                        }

                    }

                    //adjust dialogue layouts
                    pasteDescription.setVisibility(View.GONE);
                    selectionInfo.setVisibility(View.VISIBLE);
                    step2Layout.setVisibility(View.VISIBLE);

                    // Order matters: views must exist before they are filled, and widths can only
                    // be copied after the tables are laid out.
                    createCellViews();
                    populateTables();

                    syncColumnWidths();

                } else {

                    // With nothing on the clipboard, a dialog offers the tutorial or dismissal,
                    // handled by the two listeners given this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.NoClipboardDataMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.Tutorial), new ImportTutorialListener(ImportCSVView.this))
                            .setNegativeButton(getString(R.string.Dismiss), new ImportViewDialogListener(ImportCSVView.this));

                    AlertDialog noClipboardDialog = builder.create();

                    noClipboardDialog.show();
                }
            }
        });


        selectionInfo = new TextView(ImportCSVView.this);
        selectionInfo.setText(getString(R.string.ImportInfoCSVSelection));

        if (darkMode) {
            selectionInfo.setTextColor(Color.rgb(240,240,240));
        } else {
            selectionInfo.setTextColor(Color.rgb(60,60,60));
        }

        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            selectionInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            selectionInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }


        step1Layout.addView(stepView1);
        step1Layout.addView(loadButton);



        step2Layout = new LinearLayout(ImportCSVView.this);
        step2Layout.setOrientation(LinearLayout.HORIZONTAL);

        step2Layout.setPadding(stepPadding, stepPadding, stepPadding, stepPadding);

        TextView stepView2 = new TextView(ImportCSVView.this);
        stepView2.setText(getString(R.string.Step) + " 2: ");
        stepView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        saveButton = new TextView(ImportCSVView.this);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setTypeface(null, Typeface.BOLD);
        saveButton.setText(" " + getString(R.string.SaveTo).toUpperCase());
        saveButton.setBackgroundColor(Color.rgb(150, 150, 150));
        saveButton.setPadding(stepPadding, stepPadding, stepPadding, stepPadding);
        // Step 2: checks the header tags, works out which category each column feeds, and asks
        // which class to add the students to.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i, ci;

                //categories that can be imported
                String importCategories[] = {getString(R.string.importIgnore), getString(R.string.importStudentFirstName), getString(R.string.importStudentLastName), getString(R.string.importStudentID), getString(R.string.importStudentGender),
                        getString(R.string.importStudentCell), getString(R.string.Address), getString(R.string.importStudentEmail), getString(R.string.importStudentAdvisor), customTitles[0], customTitles[1],
                        getString(R.string.importParent1Name), getString(R.string.importParent1Phone1), getString(R.string.importParent1Phone2), getString(R.string.importParent1Email),
                        getString(R.string.importParent2Name), getString(R.string.importParent2Phone1), getString(R.string.importParent2Phone2), getString(R.string.importParent2Email)};

                //initialize
                for (i=0;i<29;i++) {
                    columnMapped[i] = false;
                }

                allHeadersSet=true;

                for (i=0; i<columnCount; i++) {

                    // An empty header means the column was never tagged; it marks the set as
                    // incomplete but the loop keeps going.
                    if (!columnHeaderViews[i].getText().toString().equals("")) {

                        //skip columns marked as ignore
                        if (!columnHeaderViews[i].getText().toString().equals(getString(R.string.importIgnore))) {

                            //map header to destination index
                            for (ci = 0; ci < importCategories.length - 1; ci++) {
                                if (columnHeaderViews[i].getText().toString().equals(importCategories[ci+1])) {
                                    columnMapped[ci] = true;
                                    columnSourceIndex[ci] = i;
                                }
                            }
                        }
                    } else {
                        allHeadersSet = false;
                    }

                }

                if (allHeadersSet) {

                    // Slots 0, 1 and 2 are first name, last name and ID; at least one must be
                    // mapped before importing.
                    if (columnMapped[0] || columnMapped[1] || columnMapped[2]) {

                        int visibleClasses = prefs.getInt("visibleClasses", 10);

                        //create a dialogue asking which class to add the students to
                        String classNames[];
                        int classReferenceCode=0;

                        // More than 200 rows offers only the master list, without reading any
                        // class names.
                        if (studentCount > 200) {
                            classNames = new String[1];
                            classNames[0] = getString(R.string.MasterListOnly);
                        } else {

                            classNames = new String[visibleClasses+1];

                            // Class names are stored per year and marking period, e.g. year 3 and
                            // period 2 give code 302.
                            classReferenceCode = currentYear * 100 + currentMarkingPeriod;

                            classNames[0] = getString(R.string.MasterListOnly);

                            String initialArrayPrefs = " ,,,,,,,,,,,,,,,,,,, ";
                            // Class names are read as a comma-split preference keyed by "cn" and
                            // the code; slot i+1 is class i.
                            String[] className = PreferenceSplitter.getSplitPreference("cn", classReferenceCode, prefs, initialArrayPrefs, ",");

                            for (i = 0; i < visibleClasses; i++) {

                                // A short stored list or an empty name falls back to the word
                                // Period plus the number, e.g. slot 3 becomes "Period 3"; stored
                                // names have "*!" turned back into commas.
                                if (className.length >  i + 1) {

                                    if (className[i+1].equals("")) {
                                        classNames[i + 1] = getString(R.string.Period) + " " + (i + 1);
                                    } else {
                                        classNames[i + 1] = className[i + 1].replace("*!", ",");
                                    }

                                } else {
                                    classNames[i + 1] = getString(R.string.Period) + " " + (i + 1);
                                }
                            }
                        }

                        pendingSelection = false;

                        AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);

                        builder.setTitle(getString(R.string.ImportAddOnStudents));
                        // The chosen list position is handled by ImportCSVListener, which receives
                        // this activity.
                        builder.setItems(classNames, new ImportCSVListener(ImportCSVView.this));

                        builder.show();


                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NameOrIDMustBePresent));
                    }

                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.importSelectAllHeaders));
                }
            }
        });

        step2Layout.addView(stepView2);
        step2Layout.addView(saveButton);

        // The save step and selection hint stay hidden until data has been loaded.
        step2Layout.setVisibility(View.GONE);
        selectionInfo.setVisibility(View.GONE);


        int sideLayoutPadding =  (int) (4 * scale);

        ScrollView sideScrollView = new ScrollView(ImportCSVView.this);
        sideScrollView.setScrollbarFadingEnabled(false);

        LinearLayout sideImportLayout = new LinearLayout(ImportCSVView.this);
        sideImportLayout.setOrientation(LinearLayout.VERTICAL);
        // On wide screens the control column takes two fifths of the screen width, with the grid
        // beside it.
        sideImportLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2/5, LinearLayout.LayoutParams.WRAP_CONTENT));
        sideImportLayout.setPadding(sideLayoutPadding, sideLayoutPadding, sideLayoutPadding, sideLayoutPadding);


        LinearLayout sideGridLayout = new LinearLayout(ImportCSVView.this);
        sideGridLayout.setOrientation(LinearLayout.VERTICAL);
        sideGridLayout.setPadding(sideLayoutPadding, sideLayoutPadding, sideLayoutPadding, sideLayoutPadding);

        LinearLayout sideLayout = new LinearLayout(ImportCSVView.this);
        sideLayout.setOrientation(LinearLayout.HORIZONTAL);



        sideScrollView.addView(sideImportLayout);


        sideLayout.addView(sideScrollView);
        sideLayout.addView(sideGridLayout);


        //wide screens: controls beside the grid
        if (screenWidthDp >= 900) {
            sideImportLayout.addView(tutorialLink);
            sideImportLayout.addView(pasteDescription);
            sideImportLayout.addView(step1Layout);
            sideImportLayout.addView(selectionInfo);
            sideImportLayout.addView(step2Layout);

            sideGridLayout.addView(headerLayout);
            sideGridLayout.addView(vertScrollView);

            baseLayout.addView(sideLayout);


            //narrow screens: controls above the grid
        } else {
            baseLayout.addView(tutorialLink);
            baseLayout.addView(pasteDescription);
            baseLayout.addView(step1Layout);
            baseLayout.addView(selectionInfo);
            baseLayout.addView(step2Layout);
            baseLayout.addView(headerLayout);
            baseLayout.addView(vertScrollView);
        }



        // Rebuilding after a restart: counts, cell text and header labels come back from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {

            int i, ci;

            studentCount = savedInstanceState.getInt("studentNumber");
            columnCount = savedInstanceState.getInt("columnNumber");

            // The save step is shown only when the restored grid has at least one row and one
            // column.
            if (studentCount > 0 && columnCount > 0) {
                //adjust dialogue layouts
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
            }


            for (ci = 0; ci < studentCount; ci++) {
                for (i = 0; i < columnCount; i++) {
                    // The key is built by string concatenation, not addition: row 2, column 1
                    // gives "data" + "2000" + "1" = "data20001".
                    cellData[ci][i] = savedInstanceState.getString("data" + (ci*1000) + i);
                }
            }


            // Data from another app never shows the load step or tutorial link, since there is
            // nothing to paste.
            if (fromAnotherApp) {

                tutorialLink.setVisibility(View.GONE);
                step1Layout.setVisibility(View.GONE);
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
            } else {
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
            }

            // On restore the previous counts are still 0, so every row and column view is built
            // fresh.
            createCellViews();
            populateTables();

            String currentColumnHeader = "";

            for (ci = 0; ci < columnCount; ci++) {
                currentColumnHeader = savedInstanceState.getString("columnHeader" + ci);
                columnHeaderViews[ci].setText( currentColumnHeader );

                // A header that has a real label (not empty and not the prompt text) gets the
                // green "chosen" color back; others keep the red set by createCellViews.
                if (!currentColumnHeader.equals("") && !currentColumnHeader.equals(getString(R.string.selectImportCategory))) {
                    columnHeaderViews[ci].setBackgroundColor(Color.rgb(197, 226, 109));
                }
            }



            syncColumnWidths();

        } else {

            // Fresh start with data from another app: each line is a comma list and becomes one
            // grid row.
            if (fromAnotherApp) {

                String[] individualStudent = otherAppData.split("\n");

                previousStudentCount = studentCount;
                previousColumnCount = columnCount;

                studentCount = Math.min(individualStudent.length, maxDataRows);

                String[] individualDataPiece = individualStudent[0].split(",");

                //the first and last fields of each line are not imported
                columnCount = Math.min(individualDataPiece.length - 2, maxColumns);

                int i, ci;

                for (ci = 0; ci < studentCount; ci++) {

                    individualDataPiece = individualStudent[ci].split(",");

                    // Field i goes to column i-1, and i <= maxColumns keeps the column index under
                    // 40.
                    for (i = 1; i < individualDataPiece.length-1 && i <= maxColumns; i++) {
                        cellData[ci][i-1] = individualDataPiece[i];
                    }
                }

                tutorialLink.setVisibility(View.GONE);
                step1Layout.setVisibility(View.GONE);
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);

                createCellViews();
                populateTables();

                syncColumnWidths();

            } else {
                // With no data yet only views are built; counts are 0, so nothing is created and
                // the grid stays empty until a load.
                createCellViews();
            }

        }

        // The finished tree is set as the content view last, after all restore or import work.
        setContentView(baseLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The toolbar back arrow closes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // On tap of the back arrow button in the action bar
        if (item.getItemId() == android.R.id.home) {

            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Saves counts, header labels and cell text so onCreate can rebuild the grid, using the same
     * "columnHeader"+i and "data"+(row*1000)+column keys that it reads.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        int i, ci;

        outState.putInt("studentNumber", studentCount);
        outState.putInt("columnNumber", columnCount);

        for (i=0; i < columnCount; i++) {

            outState.putString("columnHeader"+i ,  columnHeaderViews[i].getText().toString());

        }

        for (ci = 0; ci < studentCount; ci++) {
            for (i = 0; i < columnCount; i++) {
                outState.putString("data" + (ci*1000) + i, cellData[ci][i]);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called once the window has focus and the grid is laid out, so header widths can match the
     * drawn cell widths.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        syncColumnWidths();
    }


    /**
     * Makes the TextViews a new load needs without rebuilding the ones that already exist, going
     * by the previous counts.
     */
    public void createCellViews() {

        // Sizes in pixels from dp, rounded by +0.5: at scale 2 a cell is (int)(80·2·1.2+0.5) = 192
        // px wide and a header (int)(45·2·1.2+0.5) = 108 px high.
        int cellWidth = (int) (80 * scale * layoutScale + 0.5f);
        int cellHeight = (int) (45 * scale * layoutScale + 0.5f);

        int widthRowNumers = (int) (20 * scale * layoutScale + 0.5f);

        int i, ci;

        // When columns grow, every header view is rebuilt from index 0, so labels chosen before
        // the load reset to the prompt hint.
        if (columnCount > previousColumnCount) {
            for (i = 0; i < columnCount; i++) {

                columnHeaderViews[i] = new TextView(ImportCSVView.this);
                columnHeaderViews[i].setBackgroundColor(Color.WHITE);
                columnHeaderViews[i].setTextColor(Color.BLACK);
                columnHeaderViews[i].setHeight(cellHeight);
                columnHeaderViews[i].setGravity(Gravity.CENTER);
                columnHeaderViews[i].setHint(getString(R.string.selectImportCategory));
                columnHeaderViews[i].setTypeface(null, Typeface.BOLD);
                columnHeaderViews[i].setBackgroundColor(Color.rgb(248, 120, 120)); //red button
                columnHeaderViews[i].setTextColor(Color.BLACK);
                columnHeaderViews[i].setHintTextColor(Color.BLACK);
                // The view id is the column index; the click and long-click handlers use it to
                // find the header to change.
                columnHeaderViews[i].setId(i);


                columnHeaderViews[i].setOnClickListener(onCellClickListener);
                columnHeaderViews[i].setOnLongClickListener(onCellLongClickListener);
            }
        }

        // Rows are only added past previousStudentCount; a smaller load reuses the existing views
        // and row containers.
        if (studentCount > previousStudentCount) {
            for (i = previousStudentCount; i < studentCount; i++) {

                rowNumberViews[i] = new TextView(ImportCSVView.this);
                rowNumberViews[i].setTextColor(Color.BLACK);
                rowNumberViews[i].setBackgroundColor(Color.WHITE);
                rowNumberViews[i].setWidth(widthRowNumers);
                rowNumberViews[i].setText("" + (i + 1));
                rowNumberViews[i].setTypeface(null, Typeface.BOLD);
                rowNumberViews[i].setGravity(Gravity.CENTER);

                rowNumberRows[i] = new TableRow(ImportCSVView.this);

            }
        }

        if (studentCount > previousStudentCount) {
            for (i=previousStudentCount; i < studentCount; i++) {

                // New rows get a cell for every current column, so their width matches the rest of
                // the grid.
                dataRows[i] = new TableRow(ImportCSVView.this);

                for (ci = 0; ci < columnCount; ci++) {

                    cellViews[i][ci] = new TextView(ImportCSVView.this);
                    cellViews[i][ci].setTextColor(Color.BLACK);
                    cellViews[i][ci].setBackgroundColor(0xFF99CCFF);
                    cellViews[i][ci].setMinWidth(cellWidth);
                    cellViews[i][ci].setGravity(Gravity.CENTER);

                }
            }
        }






        // Columns added to rows that already exist are built here; rows just made above also have
        // these columns rebuilt.
        if (columnCount > previousColumnCount) {
            //existing rows are reused, only the new columns get cells
            for (i=0; i < studentCount; i++) {

                for (ci = previousColumnCount; ci < columnCount; ci++) {

                    cellViews[i][ci] = new TextView(ImportCSVView.this);
                    cellViews[i][ci].setTextColor(Color.BLACK);
                    cellViews[i][ci].setBackgroundColor(0xFF99CCFF);
                    cellViews[i][ci].setMinWidth(cellWidth);
                    cellViews[i][ci].setGravity(Gravity.CENTER);
                }
            }
        }

    }

    /**
     * Detaches every view from its row and table, then attaches the first studentCount rows and
     * columnCount columns in order, filling the cells from cellData.
     */
    public void populateTables() {

        TableRow.LayoutParams tableParams = new TableRow.LayoutParams();
        tableParams.setMargins(2, 1, 2, 1);

        int i, ci;

        // A view can have only one parent, so tables and rows are emptied before their children
        // are added again.
        rowNumberTable.removeAllViews();
        headerRow.removeAllViews();
        dataTable.removeAllViews();
        headerContainer.removeAllViews();


        // Only rows used by the previous load have children to remove; rows past
        // previousStudentCount are new and empty.
        for (i=0; i < previousStudentCount; i++) {
            rowNumberRows[i].removeAllViews();
        }

        for (i=0; i < previousStudentCount; i++) {
            dataRows[i].removeAllViews();
        }

        for (i=0; i < studentCount; i++) {

            rowNumberRows[i].addView(rowNumberViews[i], tableParams);
            rowNumberTable.addView(rowNumberRows[i], new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

        }


        for (i=0; i < columnCount; i++) {

            // Headers are added in column order, so header i sits over data column i.
            headerRow.addView(columnHeaderViews[i], tableParams);

        }

        headerContainer.addView(headerRow);

        for (i = 0; i < studentCount; i++)  {

            for (ci = 0; ci < columnCount; ci++) {

                //test to prevent a potential error with calling a null string below
                if (cellData[i][ci] == null) {
                    cellData[i][ci] = "";
                }

                cellViews[i][ci].setText(cellData[i][ci]);
                dataRows[i].addView(cellViews[i][ci], tableParams);

            }

            dataTable.addView(dataRows[i], new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Sets each header's width to the width of the first row's cell in the same column, so the two
     * scrolling tables line up.
     */
    public void syncColumnWidths() {

        //delay to allow grid view to adjust
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                int i;

                for(i=0; i<columnCount; i++) {
                    // Uses row 0 as the reference, so it needs at least one row of cell views for
                    // every header column.
                    columnHeaderViews[i].setWidth( cellViews[0][i].getWidth());
                }
            }
        }, 250);

    }


    /**
     * Shows a title, a message and a single dismiss button.
     */
    public void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
                //nothing to do, the dialog just closes
            }
        });

        builder.show();

    }


    /**
     * Tap on a column header: offers the ignore choice plus every category no other column has
     * claimed yet, and hands the choice to ChoiceSelectListener with the column index.
     */
    public View.OnClickListener onCellClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            int cellID = view.getId();

            String onePiece[];

            String importCategories[] = {getString(R.string.importStudentFirstName), getString(R.string.importStudentLastName), getString(R.string.importStudentID), getString(R.string.importStudentGender),
                    getString(R.string.importStudentCell), getString(R.string.Address), getString(R.string.importStudentEmail), getString(R.string.importStudentAdvisor), customTitles[0], customTitles[1],
                    getString(R.string.importParent1Name), getString(R.string.importParent1Phone1), getString(R.string.importParent1Phone2), getString(R.string.importParent1Email),
                    getString(R.string.importParent2Name), getString(R.string.importParent2Phone1), getString(R.string.importParent2Phone2), getString(R.string.importParent2Email)};

            int i, ci;
            boolean categoryUsed = false;

            //remove categories that have been used already
            String availableCategories = "" + getString(R.string.importIgnore) + ",";

            // The 18 categories are checked against all header labels; a label already on some
            // column is left out of the list.
            for (i=0; i < 18; i++) {

                categoryUsed = false;
                for (ci = 0; ci < columnCount; ci++){

                    if (columnHeaderViews[ci].getText().toString().equals(importCategories[i])) {
                        categoryUsed = true;
                    }

                }
                if (!categoryUsed) availableCategories += importCategories[i] + ",";
            }

            // The choices are built as one comma list and split back into an array, with ignore
            // always first.
            onePiece = availableCategories.split(",");

            AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);

            builder.setTitle(getString(R.string.Select));
            builder.setItems(onePiece, new ChoiceSelectListener(ImportCSVView.this, cellID, onePiece));

            builder.show();


        }
    };





    /**
     * Long press on a header tags the column as ignored and colors it green like a chosen header,
     * without opening the dialog.
     */
    public View.OnLongClickListener onCellLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            int cellID = view.getId();

            columnHeaderViews[cellID].setText(getString(R.string.importIgnore));
            columnHeaderViews[cellID].setBackgroundColor(Color.rgb(197, 226, 109));


            // Returning true consumes the long press, so the click handler doesn't also fire.
            return true;
        }
    };

}
