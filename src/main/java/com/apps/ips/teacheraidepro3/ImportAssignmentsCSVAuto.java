/*
 * Shows a rubric passed in through the intent as a four-column table and leads the user through
 * two steps: pick a class, then confirm the import. onCreate does all the work in one pass: it
 * reads preferences and extras, builds every view in code, parses rubricData into the column
 * arrays and fills one row of cells per rubric row. The class and category pickers build their
 * lists from split preferences keyed by year, marking period and class, and pass the chosen item
 * to listener classes. The confirm dialog hands Import and Cancel to two more listeners. Each
 * listener is given a reference to this activity, whose state is kept in public fields.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.ImportAssignmentsCSVAutoConfirmListener;
import app.listeners.ImportAssignmentsCSVAutoDismissListener;
import app.listeners.ImportCategorySelectListener;
import app.listeners.ImportClassSelectListener;
import app.listeners.ObservableHorizontalScrollView;
import app.listeners.PreferenceSplitter;
import app.listeners.ScrollViewListener;

/**
 * All state lives in public fields, and the row-indexed arrays are sized by maxRows, so every row
 * index used here must stay below 400.
 */
public class ImportAssignmentsCSVAuto extends AppCompatActivity 
{
    /**
     * maxColumns only sets the second dimension of cellViews; each row built here fills indexes 0
     * to 3.
     */
    public int maxColumns = 200;
    public int maxRows = 400;
    /**
     * column1 to column4 hold CSV fields 1 to 4 of each rubric row, indexed from 0 in the order
     * the rows follow the three leading lines of rubricData.
     */
    public String[] column1 = new String[maxRows];
    public String[] column2 = new String[maxRows];
    public String[] column3 = new String[maxRows];
    public String[] column4 = new String[maxRows];
    public int[] rowOffsets = new int[maxRows];

    public LinearLayout cornerLayout;
    public TableLayout headerTable;
    public TableLayout dataTable;
    public int screenWidth;
    public int screenHeight;
    public int rosterCount;
    public int currentYear, currentMarkingPeriod;
    public TextView cornerView, cornerSpacer;
    public String[] assignmentTitle = new String[maxRows];
    public String[] maxPointsText = new String[maxRows];
    public String[] rosterKeys = new String[maxRows];
    public boolean[] rowFlags = new boolean[maxRows];
    public TextView assignmentTitleView;
    public TextView pointsView;
    /**
     * rowCount is the rubric text's line count minus three; onCreate sets it once, and it bounds
     * every loop over rows.
     */
    public int rowCount;
    public TableRow[] headerRows = new TableRow[maxRows];
    public TableRow[] dataRows = new TableRow[maxRows];
    /**
     * cellViews[i][j] is the cell for row i and column j; only columns 0 to 3 of the first
     * rowCount rows are created, and all other slots stay null.
     */
    public TextView[][] cellViews = new TextView[maxRows][maxColumns];
    /**
     * The header and data scroll views mirror each other's horizontal position through the
     * listeners set in onCreate.
     */
    public ObservableHorizontalScrollView headerScrollView = null;
    public ObservableHorizontalScrollView dataScrollView = null;

    public String screenSizeClass, rubricTitle;
    public String selectedCategory = "";
    public String rubricData, rubricMaxPoints;
    // Name shown in the import confirmation dialog
    public String targetName;

    public boolean darkMode;

    public TextView classPrompt;
    public TextView selectClassButton;
    public TextView saveButton;
    public TextView categoryButton;
    public LinearLayout selectClassRow;
    public LinearLayout saveRow;

    /**
     * paddingUnit is five times scale, in pixels; with scale 2 it is 10.
     */
    public int paddingUnit;
    /**
     * This class only reads selectedClass, as part of the category key, and its default is 0.
     */
    public int selectedClass;

    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * scale comes from the intent extra "scale", defaulting to 2.0, and multiplies most pixel
     * sizes built in onCreate.
     */
    public float scale;
    /**
     * layoutFactor is set to 1.5 in onCreate before any size that uses it is computed.
     */
    public double layoutFactor;

    public boolean categoriesEnabled;

    public ImportAssignmentsCSVAuto()
    {
        String[][] dataStrings = new String[maxRows][maxColumns];
    }

    /**
     * Sets the spacer to the width of the first cell plus 4, which matches the 2-pixel left and
     * right margins in params2; a 240-pixel cell gives 244. Before layout getWidth returns 0, so
     * the call at the end of onCreate yields 4, and the call from onWindowFocusChanged corrects it
     * once cells are measured. With no rows, cellViews[0][0] stays null and nothing changes.
     */
    public void syncCornerWidth()
    {
        if (cellViews[0][0] != null)
        {
            int headerCellWidth = cellViews[0][0].getWidth();
            int cornerSpacerWidth = headerCellWidth + 4;
            cornerSpacer.setWidth(cornerSpacerWidth);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen without setting a result or writing preferences.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All settings are read from the private "UserDB" preferences; currentYear and currentMP
        // default to 0.
        preferences = this.getSharedPreferences("UserDB", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        layoutFactor = 1.5;

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, because getExtras returns null otherwise and this call
        // would throw.
        scale = extras.getFloat("scale", 2.0f);
        rubricData = extras.getString("rubricData", "");
        currentYear = preferences.getInt("currentYear", 0);
        currentMarkingPeriod = preferences.getInt("currentMP", 0);

        darkMode = preferences.getBoolean("darkMode", false);

        // For example, scale 2 gives 10 pixels of padding.
        paddingUnit = (int) (scale * 5);

        // The theme is set before any view is created or setContentView runs, so the chosen theme
        // applies to everything built below.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Maps the screen size bucket to screenSizeClass; later code checks only "phone" and
        // "stablet", which get 15sp prompt text instead of 16sp.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeClass = "phone";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeClass = "stablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeClass = "mtablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeClass = "ltablet";
                break;
            default:
                Toast.makeText(this, "Screen size is neither xlarger, large, normal or small", Toast.LENGTH_LONG).show();
        }

        preferences.getString("cloudService", "none");

        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Locks orientation to the longer side at launch. The sensor variants allow a 180-degree
        // flip but no switch between portrait and landscape, so the layout branch chosen below
        // stays valid.
        if (screenWidth < screenHeight)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        headerTable = new TableLayout(this);
        headerTable.setBackgroundColor(Color.BLACK);
        dataTable = new TableLayout(this);
        dataTable.setBackgroundColor(Color.BLACK);

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            outerLayout.setBackgroundColor(Color.rgb(15,15,15));
        else
            outerLayout.setBackgroundColor(Color.rgb(233,233,233));

        Toolbar tb = new Toolbar(this);
        setSupportActionBar(tb);
        // The back arrow is tinted to match the toolbar title colour in each mode.
        Drawable dr = getResources().getDrawable(R.drawable.vector_arrow_back);
        if (darkMode)
        {
            tb.setBackgroundColor(Color.BLACK);
            dr.setColorFilter(Color.WHITE , PorterDuff.Mode.SRC_ATOP);
            tb.setTitleTextColor(Color.WHITE);
        }
        else
        {
            tb.setBackgroundColor(getColor(R.color.ToolBarColor2));
            dr.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            tb.setTitleTextColor(Color.DKGRAY);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(dr);
        getSupportActionBar().setTitle(getString(R.string.TitleRubricScorerImport));
        if (!darkMode)
        {
            // In light mode the light-status-bar flag gives dark icons on the light bar colour.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else
        {
            // In dark mode the current flags are written back unchanged, so no light-status-bar
            // flag is added.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        outerLayout.addView(tb);

        cornerLayout = new LinearLayout(this);
        cornerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout containerRow = new LinearLayout(this);
        containerRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView verticalScrollView = new ScrollView(this);
        verticalScrollView.setScrollbarFadingEnabled(false);
        verticalScrollView.setHorizontalFadingEdgeEnabled(false);

        headerScrollView = new ObservableHorizontalScrollView(this);
        headerScrollView.setScrollbarFadingEnabled(false);
        dataScrollView = new ObservableHorizontalScrollView(this);
        dataScrollView.setScrollbarFadingEnabled(false);

        // Each listener scrolls the other view to the same x and y, so both horizontal views keep
        // the same offset.
        headerScrollView.setScrollViewListener(new ScrollViewListener()
        {
            @Override
            public void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY)
            {
                dataScrollView.scrollTo(x, y);
            }
        });

        dataScrollView.setScrollViewListener(new ScrollViewListener()
        {
            @Override
            public void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY)
            {
                headerScrollView.scrollTo(x, y);
            }
        });

        // 30 × scale × 1.5 is rounded by adding 0.5 and truncating; with scale 2 that is 90.5,
        // giving 90 pixels.
        int cornerHeight = (int)(30.0f * scale * layoutFactor + 0.5);
        cornerView = new TextView(this);
        cornerView.setWidth((int)(30.0f * scale * layoutFactor + 0.5));
        cornerView.setHeight(cornerHeight);
        cornerView.setBackgroundColor(Color.rgb(233,233,233));

        cornerSpacer = new TextView(this);
        cornerSpacer.setHeight(cornerHeight);
        cornerSpacer.setBackgroundColor(Color.rgb(233,233,233));

        int labelMargin = (int)(4.0f * scale);

        // dataTable sits in the horizontal dataScrollView, beside headerTable in one row, and all
        // of it goes in a vertical ScrollView, so the header rows scroll vertically together with
        // the data.
        dataScrollView.addView(dataTable);
        verticalLayout.addView(dataScrollView);
        horizontalLayout.addView(headerTable);
        horizontalLayout.addView(verticalLayout);
        verticalScrollView.addView(horizontalLayout);

        int selectorPadding = (int)(5.0f * scale);

        classPrompt = new TextView(this);
        classPrompt.setText(getString(R.string.ImportAssignmentSelectClassText));
        classPrompt.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        if (screenSizeClass.equals("phone") || screenSizeClass.equals("stablet") )
            classPrompt.setTextSize(15f);
        else
            classPrompt.setTextSize(16f);

        if (darkMode)
            classPrompt.setTextColor(Color.rgb(235, 235, 235));
        else
            classPrompt.setTextColor(Color.rgb(30, 30, 30));

        selectClassRow = new LinearLayout(this);
        selectClassRow.setOrientation(LinearLayout.HORIZONTAL);
        selectClassRow.setPadding(selectorPadding, selectorPadding, selectorPadding, selectorPadding);

        selectClassButton = new TextView(this);
        selectClassButton.setTextSize(15f);
        selectClassButton.setTextColor(Color.WHITE);
        selectClassButton.setTypeface(null, Typeface.BOLD);
        selectClassButton.setText(" "+getString(R.string.SelectClass).toUpperCase());
        selectClassButton.setPadding(selectorPadding, selectorPadding, selectorPadding, selectorPadding);
        if (darkMode)
        {
            selectClassButton.setBackgroundColor(Color.rgb(150, 150, 150));
            selectClassButton.setTextColor(Color.WHITE);
        }
        else
        {
            selectClassButton.setBackgroundColor(Color.rgb(150, 150, 150));
            selectClassButton.setTextColor(Color.WHITE);
        }
        selectClassButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String[] piv;
                // Class names come from the "cn" preference keyed by year × 100 + marking period;
                // for example, year 3 and period 2 give 302. The long comma string is the fallback
                // passed to PreferenceSplitter.
                String[] spva = PreferenceSplitter.getSplitPreference("cn", ((currentYear*100)+currentMarkingPeriod), preferences, " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ", ",");
                String[] rva = new String[20];
                // Entries start at index 1, so entry i+1 becomes class i. A missing or empty entry
                // becomes "Period n" with n = i+1; an empty spva[3], for example, gives "Period
                // 3". "*!" is turned back into a comma, since a raw comma would split the name.
                for(int i = 0; i < 20; i++)
                {
                    if(spva.length > i+1)
                    {
                        if(spva[i + 1].equals(""))
                            rva[i] = getString(R.string.Period) + " " + (i + 1);
                        else
                            rva[i] = spva[i + 1].replace("*!", ",");
                    }
                    else
                        rva[i] = getString(R.string.Period) + " " + (i+1);
                }

                // Only the first visibleClasses names, 10 by default, are offered; rva has 20
                // entries, so this count is expected to be 20 or less.
                int visibleClasses = preferences.getInt("visibleClasses", 10);
                piv = new String[visibleClasses];
                for (int i = 0; i < visibleClasses; i++)
                {
                    piv[i] = rva[i];
                }
                AlertDialog.Builder termSelector = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                termSelector.setTitle(getString(R.string.ImportAssignmentSelectClassText));
                // ImportClassSelectListener handles the tapped index and is given this activity
                // and the displayed names.
                termSelector.setItems(piv, new ImportClassSelectListener(ImportAssignmentsCSVAuto.this,piv));

                termSelector.show();
            }
        });

        TextView stepCount = new TextView(this);
        stepCount.setText(getString(R.string.Step)+" 1: ");
        if (darkMode)
            stepCount.setTextColor(Color.rgb(235, 235, 235));
        else
            stepCount.setTextColor(Color.rgb(30, 30, 30));
        stepCount.setTextSize(15f);
        selectClassRow.addView(stepCount);
        selectClassRow.addView(selectClassButton);

        saveRow = new LinearLayout(this);
        saveRow.setOrientation(LinearLayout.HORIZONTAL);
        saveRow.setPadding(selectorPadding, selectorPadding, selectorPadding, selectorPadding);

        saveButton = new TextView(this);
        saveButton.setTextSize(15f);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setTypeface(null, Typeface.BOLD);
        saveButton.setText(" "+getString(R.string.SaveTo).toUpperCase());
        saveButton.setPadding(selectorPadding, selectorPadding, selectorPadding, selectorPadding);
        saveButton.setBackgroundColor(Color.rgb(150, 150, 150));
        // Step 2 asks for confirmation with targetName in the title. Import goes to the confirm
        // listener and Cancel to the dismiss listener, and both get this activity.
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                alert.setTitle(getString(R.string.ImportAssignmentAlertTitle)+" "+targetName)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.Import), new ImportAssignmentsCSVAutoConfirmListener(ImportAssignmentsCSVAuto.this))
                    .setNegativeButton(getString(R.string.Cancel), new ImportAssignmentsCSVAutoDismissListener(ImportAssignmentsCSVAuto.this));

                AlertDialog alertDialog = alert.create();

                alertDialog.show();
            }
        });

        stepCount = new TextView(this);
        stepCount.setText(getString(R.string.Step)+" 2: ");
        stepCount.setTextSize(15f);
        if (darkMode)
            stepCount.setTextColor(Color.rgb(235, 235, 235));
        else
            stepCount.setTextColor(Color.rgb(30, 30, 30));
        saveRow.addView(stepCount);
        saveRow.addView(saveButton);
        // The step 2 row starts hidden, and no code in this class makes it visible.
        saveRow.setVisibility(View.GONE);

        assignmentTitleView = new TextView(this);
        assignmentTitleView.setTextSize(17f);
        assignmentTitleView.setPadding(paddingUnit, paddingUnit,paddingUnit,0);
        pointsView = new TextView(this);
        pointsView.setTextSize(17f);
        pointsView.setPadding(paddingUnit, 0,paddingUnit,paddingUnit);

        categoryButton = new TextView(this);
        categoryButton.setTextSize(17f);
        categoryButton.setPadding(paddingUnit, 0,paddingUnit, paddingUnit);
        categoryButton.setTextColor(getColor(R.color.UAColor));
        categoryButton.setText(getString(R.string.SelectCategory));
        // The category button also starts hidden, and this class never shows it.
        categoryButton.setVisibility(View.GONE);
        categoryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The key is year × 10000 + marking period × 100 + class; year 3, period 2 and
                // class 5 give 30205. The class index must stay below 100, or it spills into the
                // period digits.
                int passTerm = (currentYear*10000)+(currentMarkingPeriod*100)+selectedClass;
                String[] vavt;
                int vc = 0;
                String[] variables = PreferenceSplitter.getSplitPreference("w", passTerm, preferences, " , ", ",");
                // The loop runs (length − 2) / 2 times and reads only the odd indexes 1, 3, 5 and
                // so on; a length of 8 reads indexes 1, 3 and 5. A length of 3 or less runs no
                // iterations and offers an empty list. Empty entries and entries equal to NotSet
                // are skipped.
                for (int i = 0; i < (variables.length-2)/2; i++)
                {
                    if(!variables[(i*2)+1].equals(""))
                        if(!variables[(i*2)+1].equals(getString(R.string.NotSet)))
                            vc += 1;
                }
                // Two passes are needed because the array is sized from the count first. The
                // second pass must apply exactly the same tests, or vt would run past the array or
                // leave null slots.
                int vt = 0;
                vavt = new String[vc];
                for (int i = 0; i < (variables.length-2)/2; i++)
                {
                    if(!variables[(i*2)+1].equals(""))
                    {
                        if (!variables[(i * 2) + 1].equals(getString(R.string.NotSet)))
                        {
                            vavt[vt] = variables[(i * 2) + 1];
                            vt+=1;
                        }
                    }
                }


                AlertDialog.Builder termSelector = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                termSelector.setTitle(getString(R.string.SelectCategory));
                // ImportCategorySelectListener receives the filtered names, so a tapped index
                // refers to vavt, not to the raw preference list.
                termSelector.setItems(vavt, new ImportCategorySelectListener(ImportAssignmentsCSVAuto.this,vavt));

                termSelector.show();
            }
        });

        if (darkMode)
        {
            assignmentTitleView.setTextColor(Color.rgb(235, 235, 235));
            pointsView.setTextColor(Color.rgb(235, 235, 235));
        }
        else
        {
            assignmentTitleView.setTextColor(Color.rgb(30, 30, 30));
            pointsView.setTextColor(Color.rgb(30, 30, 30));
        }

        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        // In landscape the controls column takes a third of the screen width, for example 800 of
        // 2400 pixels; the bottom column holds the table.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3,ViewGroup.LayoutParams.WRAP_CONTENT);
        top.setLayoutParams(params);
        top.setPadding(labelMargin, labelMargin,labelMargin,labelMargin);

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding(labelMargin, labelMargin,labelMargin,labelMargin);

        LinearLayout topBottom = new LinearLayout(this);
        topBottom.setOrientation(LinearLayout.HORIZONTAL);
        topBottom.addView(top);
        topBottom.addView(bottom);

        // Portrait stacks every control above the table, while landscape places them in two
        // columns. The else-if is always true when reached, and the orientation lock keeps the
        // chosen branch matching the screen.
        if(screenWidth < screenHeight)
        {
            outerLayout.addView(classPrompt);
            outerLayout.addView(selectClassRow);
            outerLayout.addView(saveRow);
            outerLayout.addView(assignmentTitleView);
            outerLayout.addView(pointsView);
            outerLayout.addView(categoryButton);
            outerLayout.addView(verticalScrollView);
        }
        else if(screenWidth >= screenHeight)
        {
            top.addView(classPrompt);
            top.addView(selectClassRow);
            top.addView(saveRow);
            top.addView(assignmentTitleView);
            top.addView(pointsView);
            top.addView(categoryButton);
            bottom.addView(verticalScrollView);
            outerLayout.addView(topBottom);
        }

        setContentView(outerLayout);

        String[] rubricLines = rubricData.split("\n");
        rubricTitle = rubricLines[0];
        rubricMaxPoints = rubricLines[1];
        rowCount = rubricLines.length - 3;
        for(int i = 0; i < rowCount; i++)
        {
            // Each row needs at least five comma-separated fields. Field 0 is ignored and fields 1
            // to 4 fill the four columns. The split keeps trailing empty fields, so a row
            // ending in blanks still yields all its parts. rowCount must also stay at or below maxRows
            // (400), because every per-row array has that size.
            String[] csvParts = rubricLines[i + 3].split(",", -1);
            column1[i] = csvParts[1];
            column2[i] = csvParts[2];
            column3[i] = csvParts[3];
            column4[i] = csvParts[4];
        }

        // 80 × scale × 1.5 with scale 2 is 240.0; adding 0.5 and truncating gives a 240-pixel
        // minimum width.
        double cellMinWidth = 80.0f * scale * layoutFactor;
        int cellMinWidthInt = (int) (cellMinWidth + 0.5);
        int cellPadding = (int)(4.0f * scale);

        for(int i = 0; i < rowCount; i++)
        {
            // Each row gets a new data row, a new header row and four cells styled for the current
            // mode before any text is set.
            dataRows[i] = new TableRow(this);
            headerRows[i] = new TableRow(this);

            for (int j = 0; j < 4; j++)
            {
                cellViews[i][j] = new TextView(this);
                if(darkMode)
                {
                    cellViews[i][j].setTextColor(Color.rgb(235,235,235));
                    cellViews[i][j].setBackgroundColor(Color.rgb(60, 60, 60));
                }
                else
                {
                    cellViews[i][j].setTextColor(Color.BLACK);
                    cellViews[i][j].setBackgroundColor(Color.WHITE);
                }
                cellViews[i][j].setMinWidth(cellMinWidthInt);
                cellViews[i][j].setTextSize(15f);
                cellViews[i][j].setGravity(8388627);
                cellViews[i][j].setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            }
        }

        // The margins are 2 pixels left and right and 1 pixel top and bottom; the black table
        // background shows through them as grid lines.
        TableRow.LayoutParams params2 = new TableRow.LayoutParams();
        params2.setMargins(2, 1, 2, 1);

        // Every table and row is cleared before rows are added, so no view is attached twice.
        headerTable.removeAllViews();
        dataTable.removeAllViews();
        cornerLayout.removeAllViews();
        for(int i = 0; i < rowCount; i++)
            headerRows[i].removeAllViews();
        for(int i = 0; i < rowCount; i++)
            dataRows[i].removeAllViews();

        // The header table gets one row per rubric row, and these rows have no cells added.
        for(int i = 0; i < rowCount; i++)
            headerTable.addView(headerRows[i], new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        // "*!" in the title is restored to commas, and the points line is shown followed by the
        // Points label.
        assignmentTitleView.setText(rubricTitle.replace("*!", ","));
        pointsView.setText(rubricMaxPoints+" "+getString(R.string.Points));

        // Each row gets its four texts, then the cells are added in column order with the shared
        // params2 margins.
        for(int i = 0; i < rowCount; i++)
        {
            cellViews[i][0].setText(column1[i]);
            cellViews[i][1].setText(column2[i]);
            cellViews[i][2].setText(column3[i]);
            cellViews[i][3].setText(column4[i]);
            dataRows[i].addView(cellViews[i][0], params2);
            dataRows[i].addView(cellViews[i][1], params2);
            dataRows[i].addView(cellViews[i][2], params2);
            dataRows[i].addView(cellViews[i][3], params2);
            dataTable.addView(dataRows[i], new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // Runs before layout, so the spacer gets only the 4-pixel margin allowance here.
        syncCornerWidth();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // menu_blank is inflated, and returning true makes the menu display.
        inflater.inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home arrow closes the screen just as Back does.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        // Only the base state is saved; on recreation onCreate rebuilds everything from the intent
        // and preferences.
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // This runs whenever focus is gained or lost; by then the cells are measured, so the
        // spacer gets its real width.
        syncCornerWidth();
    }
}
