/*
 * Shows one class's students as cards on a scrollable room canvas, where each card can be dragged,
 * tapped or long-pressed, and the chart can be exported as a PDF. onCreate reads the caller's
 * extras and the "UserDB" preferences, builds the toolbar, the header and the canvas, then calls
 * refreshChart. refreshChart re-reads the roster, days, marks, assignments and scores, then
 * rebuilds the chart through createSeatViews, drawDesks, placeStudents, updateSeatLabels and
 * updateSeatColors, in that order. Per-student data lives in parallel arrays indexed by roster
 * position, and the shown day, assignment and chart are held in fields. Popup menus and dialogs
 * pass their choices to listener objects that take this activity, and drags in onTouch are stored
 * through updateSeatPositions. Stored lists are comma strings that start with " ," and end with ",
 * ", so every count is taken from the split length minus 2.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import app.listeners.AttendanceSaveListener;
import app.listeners.ExclusiveCheckListener;
import app.listeners.ExclusiveCheckListener2;
import app.listeners.GradeCalculator;
import app.listeners.SeatChoiceMenuListener;
import app.listeners.SeatScoreSaveListener;
import app.listeners.SeatingChartCancelListener;
import app.listeners.SeatingChartCancelListener2;
import app.listeners.SeatingChartClickListener;
import app.listeners.SeatingChartDecimalWatcher;
import app.listeners.SeatingChartHideKeyboardListener;
import app.listeners.SeatingChartMenuListener;
import app.listeners.SeatingChartMenuListener2;
import app.listeners.SeatingChartMenuListener3;
import app.listeners.SeatingChartNewHideKeyboardListener;
import app.listeners.SeatingChartOptionsListener;
import app.listeners.SeatingChartRenderer;
import app.listeners.SeatingChartSaveListener;
import app.listeners.SeatingChartSaveListener2;
import app.listeners.SeatingChartSaveNotesListener;
import app.listeners.SeatingChartSaveNotesListener2;
import app.listeners.SeatingChartTextListener;

/**
 * The seating chart of one class: a card per student on the seats of the chosen template, dragged
 * where the student sits, and tapped for the day's attendance or the assignment's score. Two
 * charts are kept per class (seatCoordinates and seatCoordinatesTwo), positions in large-icon dp
 * as SeatingChartTemplate keeps its seats.
 */
public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener {

    /** What AttendanceDateDialog holds while its date picker is open. */
    public interface SeatingChartEditState {
    }

    /**
     * Everything shown comes from the "UserDB" store, and prefsEditor is created once and reused;
     * updateSeatPositions writes through it and commits at once.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Display density passed in by the caller, and every dp size below is multiplied by it, e.g. a
     * 75 dp card at scale 2 is 150 px wide; padding is 5 dp in pixels.
     */
    public float scale;
    public int padding;
    public boolean darkMode;
    public String deviceType;
    public String market;
    /**
     * Either "Attendance", which shows and sets the chosen day's marks, or any other value, which
     * works on assignment scores; every branch only tests for "Attendance".
     */
    public String mode;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    /**
     * Built in onCreate as year * 10000 + term * 100 + class, e.g. year 3, term 2, class 5 gives
     * 30205; it ends the per-class preference keys and starts each student's key.
     */
    public int classId;
    public int screenWidth;
    /**
     * Twenty class titles for the term; currentClass indexes it for the toolbar title, the PDF
     * heading and the PDF file name.
     */
    public String[] classNames = new String[20];
    public boolean googleDocsInstalled = false;

    // The class's students in roster order, inactive ones included, and the card of each
    public int studentCount = 0;
    /**
     * Parallel arrays with one slot per roster entry, all indexed the same way; refreshChart
     * replaces them together, so a stored index is only good until the next refresh.
     */
    public String[] firstNames, lastNames, studentIds, studentStatuses;
    /**
     * Which cards are picked while selectionMode is 1; when the selection bar closes it is
     * replaced by a new all-false array.
     */
    public boolean[] selected;
    public int selectionMode = 0;
    public ActionMode actionMode;
    /**
     * One card per student plus its three labels; createSeatViews builds all of them, but
     * placeStudents adds only the active students' cards to chartLayout.
     */
    public LinearLayout[] seatViews;
    public TextView[] firstNameLabels, lastNameLabels, valueViews;

    // Attendance days; currentIndex is the day shown
    public int dateCount = 0;
    /**
     * -1 while there are no days; refreshChart moves any out-of-range value to the last day.
     */
    public int currentIndex = -1;
    /**
     * Sized dateCount + 1, so there is a slot past the last day for a newly added day.
     */
    public long[] dateTimes;
    public String[] dateTitles;
    /**
     * Rows are students and columns are days; each entry is one of the attendanceLabels symbols,
     * or "" where nothing is stored.
     */
    public String[][] attendanceValues, attendanceComments;
    /**
     * Twelve attendance choices: the symbol that is stored, its description, and its colour taken
     * from palette.
     */
    public String[] attendanceLabels = new String[12];
    public String[] attendanceTexts = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * Eighteen colours; the stored colour list holds indices into this array, so each index must
     * be 0 to 17.
     */
    public int[] palette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};

    // Assignments; currentAssignment is the one shown
    public int assignmentCount = 0;
    public int currentAssignment = -1;
    public String[] assignmentTitles;
    /**
     * Rows are students and columns are assignments, holding the stored score text; comments keep
     * "*!" in place of each comma.
     */
    public String[][] assignmentScores, assignmentComments;
    /**
     * When true, a score is picked from the standards menu instead of being typed.
     */
    public boolean standardEnabled;
    /**
     * The stored values of the five standards, kept in step by index with standardLabels, which
     * holds the text the menus show.
     */
    public String[] standardNames = {"S1", "S2", "S3", "S4", "S5"};
    public String[] standardLabels = new String[5];

    // Quick notes, and the tag of a note being written ("P", "N" or "")
    public String[] positiveNotes = new String[10];
    public String[] negativeNotes = new String[10];
    public String selectedMark = "";

    // Layout: the chart shown, its template, sizes and the seats' places in pixels
    public int chartNumber = 1;
    /**
     * 0 means no template, so no desks are drawn and every card falls back to the rows of six.
     */
    public int seatTemplate;
    public boolean useLargeIcons;
    /**
     * When true, onTouch passes every touch through, so cards can still be tapped and long-pressed
     * but not dragged.
     */
    public boolean seatsLocked;
    /**
     * Card size in pixels; the inner size is 6 px smaller and is the size of the desk drawn under
     * a card, so the card covers its desk with 3 px to spare on each side.
     */
    public int seatWidth, seatHeight, innerSeatWidth, innerSeatHeight;
    /**
     * A vertical scroll view around a horizontal one, so the square canvas can be panned both
     * ways; cards are placed on chartLayout by their left and top margins.
     */
    public ScrollView outerLayout;
    public HorizontalScrollView innerLayout;
    public RelativeLayout chartLayout;
    /**
     * Set by drawDesks: the template that was drawn and how many seats it has.
     */
    public int savedLayout, savedSeatCount;
    /**
     * Per seat index, the desk's left and top in pixels; savedPositions holds the template's seat,
     * or past the template's seats the grid place from defaultPositions.
     */
    public int[][] savedPositions, defaultPositions;
    public TextView chartLabel, columnLabel;
    /**
     * Set on ACTION_DOWN to the finger's raw position minus the card's margins, so a drag keeps
     * the same point of the card under the finger.
     */
    int touchOffsetX, touchOffsetY;
    /**
     * Raw position of the touch down, compared on ACTION_UP to tell a tap from a drag.
     */
    float touchDownX, touchDownY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All of the setup below reads from this store, and the editor is made once here for later
        // writes.
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The caller's extras; "currentMP" and "currentPeriod" become the term and the class.
        Bundle b = getIntent().getExtras();
        scale = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        market = b.getString("market");
        darkMode = b.getBoolean("darkMode");
        mode = b.getString("mode");
        currentYear = b.getInt("currentYear");
        currentTerm = b.getInt("currentMP");
        currentClass = b.getInt("currentPeriod");
        classId = currentYear * 10000 + currentTerm * 100 + currentClass;
        padding = (int) (scale * 5);

        // The theme is set before any view is built, so the views created below take it.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Class names for the term sit in fields 1 to 20, with a comma inside a name stored as
        // "*!"; a missing or empty entry becomes the Period string plus t + 1, e.g. t = 4 gives
        // number 5.
        String[] storedNames = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int t = 0; t < 20; t++) {
            if (storedNames.length > t + 1 && !storedNames[t + 1].equals("")) classNames[t] = storedNames[t + 1].replace("*!", ",");
            else classNames[t] = getString(R.string.Period) + " " + (t + 1);
        }

        // Attendance symbols, descriptions and colours; field 0 of each stored list is padding
        String[] symbolArray = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] textArray = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        // The colour list is read from field 0 onward, unlike the two lists above, and each entry
        // is an index into palette.
        String[] colorArray = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            attendanceLabels[i] = symbolArray[i + 1];
            attendanceTexts[i] = textArray[i + 1];
            attendanceColors[i] = palette[Integer.parseInt(colorArray[i])];
        }
        // Ten quick notes of each kind, taken from fields 1 to 10 of their lists.
        String[] posNotes = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes)).split(",");
        String[] negNotes = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes)).split(",");
        for (int i = 0; i < 10; i++) {
            positiveNotes[i] = posNotes[i + 1];
            negativeNotes[i] = negNotes[i + 1];
        }
        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        // Standards are stored as groups of three fields after the leading one; the label of
        // standard g is field g * 3 + 1, e.g. g = 2 reads field 7.
        String[] standards = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
        for (int g = 0; g < 5; g++) {
            standardLabels[g] = standards[g * 3 + 1];
        }

        // Phones default to small icons, as in SeatingChartTemplate
        useLargeIcons = prefs.getBoolean("useLargeIcons", !deviceType.equals("phone"));
        seatsLocked = prefs.getBoolean("seatsLocked", false);
        seatTemplate = prefs.getInt("seatingChartTemplateInt" + classId, 0);
        // Large cards are 1.5 times small ones on each side (75 by 90 against 50 by 60), the same
        // ratio used whenever a stored position is converted.
        if (useLargeIcons) {
            seatWidth = (int) (75 * scale);
            seatHeight = (int) (90 * scale);
        } else {
            seatWidth = (int) (50 * scale);
            seatHeight = (int) (60 * scale);
        }
        innerSeatWidth = seatWidth - 6;
        innerSeatHeight = seatHeight - 6;
        // Screen width in pixels, used below to centre a canvas that is narrower than the screen.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) rootLayout.setBackgroundColor(Color.BLACK);
        else rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        //Set up the top toolbar
        Toolbar toolbar = new Toolbar(this);
        // getSupportActionBar only returns this toolbar after this call, so the calls below must
        // follow it.
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // The back arrow is tinted to match the title colour of each theme.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(classNames[currentClass]);
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        // On the light theme the status bar switches to dark icons so they stay readable on the
        // light toolbar colour.
        if (!darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // The chart shown (a tap picks chart 1 or 2) and the day or assignment shown
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setPadding(padding * 3, padding, padding * 3, padding * 2);
        chartLabel = new TextView(this);
        columnLabel = new TextView(this);
        TextView[] headerLabels = {chartLabel, columnLabel};
        for (TextView label : headerLabels) {
            label.setTextSize(16);
            label.setPadding(0, padding, padding * 6, padding);
            label.setTextColor(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
            header.addView(label);
        }
        // Chart 1 is shown first each time the activity starts.
        chartLabel.setText(getString(R.string.SeatingChartTitle) + " " + chartNumber);
        chartLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SeatingChartNew.this, v);
                popup.getMenu().add(0, 1, 0, getString(R.string.SeatingChartTitle) + " 1");
                popup.getMenu().add(0, 2, 0, getString(R.string.SeatingChartTitle) + " 2");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Stores the cards' current places under the chart still shown, before
                        // chartNumber changes, so the positions are not written under the other
                        // chart.
                        updateSeatPositions();
                        chartNumber = item.getItemId();
                        // Each chart has its own template key, and the menu item ids 1 and 2 are
                        // the chart numbers themselves.
                        seatTemplate = prefs.getInt((chartNumber == 1 ? "seatingChartTemplateInt" : "seatingChartTemplateIntTwo") + classId, 0);
                        chartLabel.setText(item.getTitle());
                        refreshChart();
                        return true;
                    }
                });
                popup.show();
            }
        });
        columnLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColumnMenu(v);
            }
        });
        rootLayout.addView(header);

        // The room: 1366 dp square for large icons, 910 for small, centred on a wider screen
        int canvasSize = (int) (scale * (useLargeIcons ? 1366 : 910));
        outerLayout = new ScrollView(this);
        innerLayout = new HorizontalScrollView(this);
        chartLayout = new RelativeLayout(this);
        // 1366 is 910 times 1.5, the same large-to-small ratio as the cards.
        chartLayout.setLayoutParams(new LinearLayout.LayoutParams(canvasSize, canvasSize));
        if (darkMode) chartLayout.setBackgroundColor(Color.rgb(30, 30, 30));
        else chartLayout.setBackgroundColor(Color.rgb(240, 240, 240));
        // A left padding of half the spare width centres the canvas, e.g. a 3000 px screen and a
        // 2732 px canvas give 134 px.
        if (screenWidth > canvasSize) outerLayout.setPadding((screenWidth - canvasSize) / 2, 0, 0, 0);
        innerLayout.addView(chartLayout);
        outerLayout.addView(innerLayout);
        rootLayout.addView(outerLayout);
        setContentView(rootLayout);

        // chartLayout has to exist by this point, because refreshChart clears it and fills it
        // again.
        refreshChart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from SeatingChartTemplate: its seats may have moved
        refreshChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Besides the inflated menu, which holds the PDF item, three items are added with ids 1, 2
        // and 3 for select, order and options.
        getMenuInflater().inflate(R.menu.menu_class_notes, menu);
        menu.add(0, 1, 0, getString(R.string.Select)).setIcon(R.drawable.vector_check).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 0, getString(R.string.Order)).setIcon(R.drawable.vector_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 3, 0, getString(R.string.Options)).setIcon(R.drawable.vector_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints every menu icon to the theme's colour each time the menu is prepared.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).getIcon().setColorFilter(darkMode ? Color.WHITE : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.PDF) {
            createPdf();
        } else if (item.getItemId() == 1) {
            // Taps now select seats; the bar's items act on the selection
            selectionMode = 1;
            actionMode = startSupportActionMode(new ActionMode.Callback() {
                public boolean onCreateActionMode(ActionMode am, Menu menu) {
                    // Item ids 0, 1 and 2 are the action codes that showSelectionDialog expects.
                    menu.add(0, 0, 0, getString(mode.equals("Attendance") ? R.string.Attendance : R.string.Grade));
                    menu.add(0, 1, 0, getString(R.string.PositiveNoteHeader));
                    menu.add(0, 2, 0, getString(R.string.NegativeNoteHeader));
                    return true;
                }

                public boolean onPrepareActionMode(ActionMode am, Menu menu) {
                    // Nothing in the bar changes after it is created, hence false.
                    return false;
                }

                public boolean onActionItemClicked(ActionMode am, MenuItem menuItem) {
                    showSelectionDialog(menuItem.getItemId());
                    return true;
                }

                public void onDestroyActionMode(ActionMode am) {
                    selectionMode = 0;
                    actionMode = null;
                    // A new all-false array clears the selection, and the cards are then redrawn
                    // in their plain colour.
                    selected = new boolean[studentCount];
                    updateSeatColors();
                }
            });
        } else if (item.getItemId() == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Order));
            // Three ordering choices; the chosen index goes to SeatingChartMenuListener, while the
            // cancel button and a back-out go to their own listeners.
            builder.setItems(new String[]{getString(R.string.Shuffle), getString(R.string.RosterOrder), getString(R.string.SortStudentsLastAZ)}, new SeatingChartMenuListener(this));
            builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartClickListener(this));
            builder.setOnCancelListener(new SeatingChartCancelListener2(this));
            builder.show();
        } else if (item.getItemId() == 3) {
            showOptions();
        }
        // Every item is also passed to the framework, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the roster, days, attendance, assignments and scores again and lays the chart out
     * anew; the day and assignment shown stay where they are.
     */
    public void refreshChart() {
        // Each roster entry is four fields (first, last, id, status) between the leading and
        // trailing blanks; " ,A,B,7,active, " splits into six parts, giving (6 - 2) / 4 = 1
        // student.
        String[] roster = prefs.getString("classStudentNames" + classId, " , ").split(",");
        studentCount = (roster.length - 2) / 4;
        firstNames = new String[studentCount];
        lastNames = new String[studentCount];
        studentIds = new String[studentCount];
        studentStatuses = new String[studentCount];
        // The selection starts empty on every refresh.
        selected = new boolean[studentCount];
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = roster[i * 4 + 1];
            lastNames[i] = roster[i * 4 + 2];
            studentIds[i] = roster[i * 4 + 3];
            studentStatuses[i] = roster[i * 4 + 4];
        }

        // One slot more than the days, for the day AttendanceDateDialog adds. A date with a
        // decimal point is in seconds, any other in milliseconds.
        String[] dates = prefs.getString("date" + classId, " , ").split(",");
        String[] titles = prefs.getString("classNotes" + classId, " , ").split(",");
        // The default " , " splits into two parts and so gives zero days.
        dateCount = dates.length - 2;
        dateTimes = new long[dateCount + 1];
        dateTitles = new String[dateCount + 1];
        for (int d = 0; d < dateCount; d++) {
            if (dates[d + 1].contains(".")) dateTimes[d] = (long) (Double.parseDouble(dates[d + 1]) * 1000);
            else dateTimes[d] = Long.parseLong(dates[d + 1]);
            // A title is taken only when the titles list reaches past this day, otherwise it is
            // ""; e.g. " ,T, " has three parts, so day 0 gets T and day 1 gets "".
            dateTitles[d] = titles.length > d + 2 ? titles[d + 1] : "";
        }
        String[] assignments = prefs.getString("title" + classId, " , ").split(",");
        // Assignment titles use the same list shape, so the default gives zero assignments.
        assignmentCount = assignments.length - 2;
        assignmentTitles = new String[assignmentCount];
        for (int a = 0; a < assignmentCount; a++) {
            assignmentTitles[a] = assignments[a + 1];
        }

        // Attendance rows keep the extra slot that dateTimes has, but readList fills only the
        // first dateCount of them.
        attendanceValues = new String[studentCount][dateCount + 1];
        attendanceComments = new String[studentCount][dateCount + 1];
        assignmentScores = new String[studentCount][assignmentCount];
        assignmentComments = new String[studentCount][assignmentCount];
        for (int i = 0; i < studentCount; i++) {
            // Each student's lists are keyed by the class id followed by first name, last name and
            // id, joined with no separator.
            String key = classId + firstNames[i] + lastNames[i] + studentIds[i];
            readList(prefs.getString("attendance" + key, " , "), attendanceValues[i], dateCount);
            readList(prefs.getString("attendanceCom" + key, " , "), attendanceComments[i], dateCount);
            readList(prefs.getString("as" + key, " , "), assignmentScores[i], assignmentCount);
            readList(prefs.getString("assignmentCom" + key, " , "), assignmentComments[i], assignmentCount);
        }
        // The latest day and assignment until another is chosen
        if (currentIndex < 0 || currentIndex >= dateCount) currentIndex = dateCount - 1;
        // With no assignments this gives -1; updateColumnLabel and updateSeatLabels check the
        // count before reading it.
        if (currentAssignment < 0 || currentAssignment >= assignmentCount) currentAssignment = assignmentCount - 1;
        updateColumnLabel();

        // The order matters: desks are added before the cards so that the cards, added later, draw
        // above them; placeStudents uses the positions drawDesks worked out; and labels and
        // colours need the cards to exist.
        chartLayout.removeAllViews();
        createSeatViews();
        drawDesks();
        placeStudents();
        updateSeatLabels();
        updateSeatColors();
    }

    /** Fills values from a stored list " ,a,b, "; entries past its end are "". */
    void readList(String stored, String[] values, int count) {
        String[] parts = stored.split(",");
        for (int i = 0; i < count; i++) {
            // For " ,P,A, " and a count of 3 the parts number 4, so slot 0 gets P, slot 1 gets A,
            // and slot 2 gets "" because 4 is not greater than 4.
            values[i] = parts.length > i + 2 ? parts[i + 1] : "";
        }
    }

    /** Makes the card of each student: first name, last name, and the day's mark or the score. */
    public void createSeatViews() {
        seatViews = new LinearLayout[studentCount];
        firstNameLabels = new TextView[studentCount];
        lastNameLabels = new TextView[studentCount];
        valueViews = new TextView[studentCount];
        int textSize = useLargeIcons ? 12 : 9;
        for (int i = 0; i < studentCount; i++) {
            // A final copy of i for the listeners below to capture.
            final int index = i;
            // No colour is set here; updateSeatColors sets it later and depends on every card
            // background being a GradientDrawable.
            GradientDrawable card = new GradientDrawable();
            card.setCornerRadius(10);
            seatViews[i] = new LinearLayout(this);
            seatViews[i].setOrientation(LinearLayout.VERTICAL);
            seatViews[i].setGravity(Gravity.CENTER);
            seatViews[i].setBackground(card);
            seatViews[i].setElevation(5);
            // This activity handles every card's drags through onTouch.
            seatViews[i].setOnTouchListener(this);
            seatViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    seatClicked(index);
                }
            });
            seatViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Notes and the progress report of this student
                    PopupMenu popup = new PopupMenu(SeatingChartNew.this, v);
                    popup.getMenu().add(0, 0, 0, getString(R.string.PositiveNoteHeader));
                    popup.getMenu().add(0, 1, 0, getString(R.string.NegativeNoteHeader));
                    popup.getMenu().add(0, 2, 0, getString(R.string.AddNotes));
                    popup.getMenu().add(0, 3, 0, getString(R.string.ProgressReport));
                    // SeatingChartMenuListener2 receives the student's roster index along with the
                    // chosen item id (0 to 3).
                    popup.setOnMenuItemClickListener(new SeatingChartMenuListener2(SeatingChartNew.this, index));
                    popup.show();
                    return true;
                }
            });
            firstNameLabels[i] = new TextView(this);
            lastNameLabels[i] = new TextView(this);
            valueViews[i] = new TextView(this);
            TextView[] labels = {firstNameLabels[i], lastNameLabels[i], valueViews[i]};
            for (TextView label : labels) {
                label.setTextSize(textSize);
                label.setSingleLine(true);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
                seatViews[i].addView(label);
            }
            // The value line is bold so the mark or score stands out from the two name lines.
            valueViews[i].setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Works out where the seats are: the template's seats (in large-icon dp, as the template
     * keeps them) and, past them, rows of six; draws the template's seats.
     */
    public void drawDesks() {
        // Template seats are stored per template and year as x,y pairs; three seats give eight
        // parts, so (8 - 2) / 2 = 3 seats.
        String[] coordinates = prefs.getString("templateCoordinates" + seatTemplate + "-" + currentYear, " , ").split(",");
        savedLayout = seatTemplate;
        // Template 0 counts as having no seats, whatever is stored under its key.
        savedSeatCount = seatTemplate == 0 ? 0 : (coordinates.length - 2) / 2;
        int gap = seatWidth / 5;
        // At least one slot per student and one per template seat, so placeStudents can index
        // savedPositions by any roster index.
        int count = Math.max(studentCount, savedSeatCount);
        savedPositions = new int[count][2];
        defaultPositions = new int[count][2];
        for (int k = 0; k < count; k++) {
            // A grid of six per row with a gap of a fifth of a card, plus the 3 px desk inset;
            // e.g. large icons at scale 2 give width 150, height 180 and gap 30, so seat 7 (column
            // 1, row 1) is at x = 30 + 180 + 3 = 213 and y = 30 + 210 + 3 = 243.
            defaultPositions[k][0] = gap + (k % 6) * (seatWidth + gap) + 3;
            defaultPositions[k][1] = gap + (k / 6) * (seatHeight + gap) + 3;
            if (k < savedSeatCount) {
                if (useLargeIcons) {
                    // Seats are stored in large-icon dp, so small icons shrink them by 1.5; e.g.
                    // 300 dp at scale 2 is 600 px with large icons and 400 px with small ones.
                    savedPositions[k][0] = (int) (Double.parseDouble(coordinates[k * 2 + 1]) * scale);
                    savedPositions[k][1] = (int) (Double.parseDouble(coordinates[k * 2 + 2]) * scale);
                } else {
                    savedPositions[k][0] = (int) (Double.parseDouble(coordinates[k * 2 + 1]) * scale / 1.5);
                    savedPositions[k][1] = (int) (Double.parseDouble(coordinates[k * 2 + 2]) * scale / 1.5);
                }
                // Each template seat is drawn as a grey rounded desk at the inner size, placed
                // behind where a card will go.
                GradientDrawable desk = new GradientDrawable();
                desk.setCornerRadius(10);
                desk.setColor(darkMode ? Color.rgb(60, 60, 60) : Color.rgb(200, 200, 200));
                LinearLayout deskView = new LinearLayout(this);
                deskView.setBackground(desk);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(innerSeatWidth, innerSeatHeight);
                params.leftMargin = savedPositions[k][0];
                params.topMargin = savedPositions[k][1];
                chartLayout.addView(deskView, params);
            } else {
                // Seats past the template's own seats use the grid places.
                savedPositions[k][0] = defaultPositions[k][0];
                savedPositions[k][1] = defaultPositions[k][1];
            }
        }
    }

    /** Puts each active student's card where the chart keeps it, or else on the student's seat. */
    public void placeStudents() {
        // Each stored chart record is five fields: first name, last name, id, x and y.
        String[] seats = prefs.getString((chartNumber == 1 ? "seatCoordinates" : "seatCoordinatesTwo") + classId, " , ").split(",");
        int records = (seats.length - 2) / 5;
        for (int i = 0; i < studentCount; i++) {
            // Inactive students get no card on the canvas.
            if (!studentStatuses[i].equals("active")) continue;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
            // By default the card goes on the seat with the student's roster index, shifted 3 px
            // up and left so it frames the desk.
            params.leftMargin = savedPositions[i][0] - 3;
            params.topMargin = savedPositions[i][1] - 3;
            for (int p = 0; p < records; p++) {
                // A record matches only on all three identity fields; every record is checked, so
                // a later match overrides an earlier one.
                if (seats[5 * p + 1].equals(firstNames[i]) && seats[5 * p + 2].equals(lastNames[i]) && seats[5 * p + 3].equals(studentIds[i])) {
                    double x = Double.parseDouble(seats[5 * p + 4]);
                    double y = Double.parseDouble(seats[5 * p + 5]);
                    // The same dp-to-pixel conversion as for the template seats, so cards and
                    // desks line up.
                    params.leftMargin = (int) (useLargeIcons ? x * scale : x * scale / 1.5);
                    params.topMargin = (int) (useLargeIcons ? y * scale : y * scale / 1.5);
                }
            }
            chartLayout.addView(seatViews[i], params);
        }
    }

    /**
     * Stores where each active student's card lies as " ,first,last,id,x,y,..., ", in large-icon
     * dp like the template's seats, under the chart shown.
     */
    public void updateSeatPositions() {
        // Produces e.g. " ,A,B,7,120.0,80.0, ", the five-field records that placeStudents reads
        // back.
        StringBuilder coordinates = new StringBuilder(" ,");
        for (int i = 0; i < studentCount; i++) {
            // Inactive cards are never added to the canvas and so have no layout params; skipping
            // them also leaves them out of the stored chart.
            if (!studentStatuses[i].equals("active")) continue;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();
            coordinates.append(firstNames[i]).append(",").append(lastNames[i]).append(",").append(studentIds[i]).append(",");
            if (useLargeIcons) {
                // Converts pixels back to large-icon dp, the inverse of placeStudents; e.g. 400 px
                // with small icons at scale 2 becomes 400 * 1.5 / 2 = 300.
                coordinates.append(lp.leftMargin / scale).append(",").append(lp.topMargin / scale).append(",");
            } else {
                coordinates.append(lp.leftMargin * 1.5 / scale).append(",").append(lp.topMargin * 1.5 / scale).append(",");
            }
        }
        coordinates.append(" ");
        prefsEditor.putString((chartNumber == 1 ? "seatCoordinates" : "seatCoordinatesTwo") + classId, coordinates.toString());
        // commit writes the positions before returning, so they are stored ahead of a chart
        // switch, a refresh or the PDF drawing that follow.
        prefsEditor.commit();
    }

    /**
     * Sets the names and, in attendance mode, the day's mark; in score mode with no assignments
     * the value line is not touched.
     */
    public void updateSeatLabels() {
        for (int i = 0; i < studentCount; i++) {
            firstNameLabels[i].setText(firstNames[i]);
            lastNameLabels[i].setText(lastNames[i]);
            if (mode.equals("Attendance")) updateAttendanceView(i);
            else if (assignmentCount > 0) updateStudentScore(i, assignmentScores[i][currentAssignment]);
        }
    }

    /** Selected cards are tinted. */
    public void updateSeatColors() {
        for (int i = 0; i < studentCount; i++) {
            GradientDrawable card = (GradientDrawable) seatViews[i].getBackground();
            // Picked cards get a blue tint suited to each theme, and all other cards get the
            // theme's plain colour.
            if (selected[i]) card.setColor(darkMode ? Color.rgb(21, 101, 192) : Color.rgb(187, 222, 251));
            else card.setColor(darkMode ? Color.rgb(90, 90, 90) : Color.WHITE);
        }
    }

    /** Shows the student's mark of the day shown, in the mark's colour. */
    public void updateAttendanceView(int row) {
        // With no days currentIndex is -1, so a mark is read only when a day exists.
        String mark = dateCount > 0 ? attendanceValues[row][currentIndex] : "";
        valueViews[row].setText(mark);
        // The text stays grey unless the mark equals one of the twelve symbols; an empty mark
        // never matches, and if two symbols are the same the later one's colour wins.
        valueViews[row].setTextColor(Color.GRAY);
        for (int c = 0; c < 12; c++) {
            if (!mark.equals("") && mark.equals(attendanceLabels[c])) valueViews[row].setTextColor(attendanceColors[c]);
        }
    }

    /** Shows a stored score as the grade book shows it. */
    public void updateStudentScore(int row, String score) {
        valueViews[row].setText(new GradeCalculator().getDisplayScore(this, score, classId));
    }

    /**
     * Shows the chosen day or assignment, or a notice when there is none; the label also opens
     * showColumnMenu when tapped.
     */
    public void updateColumnLabel() {
        if (mode.equals("Attendance")) {
            if (dateCount == 0) columnLabel.setText(getString(R.string.NoAttendanceAddedYet));
            else columnLabel.setText(dateText(currentIndex));
        } else {
            if (assignmentCount == 0) columnLabel.setText(getString(R.string.NoAssignmentsAddedYet));
            else columnLabel.setText(assignmentTitles[currentAssignment]);
        }
    }

    /**
     * Weekday, month name and day of month, each from SeatingChartRenderer, joined by spaces.
     */
    String dateText(int d) {
        SeatingChartRenderer renderer = new SeatingChartRenderer();
        return renderer.formatDayOfWeek(this, dateTimes[d]) + " " + renderer.formatMonthName(this, dateTimes[d]) + " " + renderer.formatDayOfMonth(this, dateTimes[d]);
    }

    /** Lists the days (and a new day) or the assignments to show. */
    public void showColumnMenu(View view) {
        final boolean attendance = mode.equals("Attendance");
        PopupMenu popup = new PopupMenu(this, view);
        if (attendance) {
            // Each item id is the index of its day or assignment, so the click handler can use it
            // directly.
            for (int d = 0; d < dateCount; d++) popup.getMenu().add(0, d, 0, dateText(d));
            // The extra item's id is dateCount, one past the last day, which is how the handler
            // tells it apart from the days.
            popup.getMenu().add(0, dateCount, 0, getString(R.string.NewAttendance));
        } else {
            for (int a = 0; a < assignmentCount; a++) popup.getMenu().add(0, a, 0, assignmentTitles[a]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (attendance && item.getItemId() == dateCount) {
                    // The date dialog reads its start date, this activity and a
                    // SeatingChartListener from static fields, so all of them are set, to today's
                    // date, before it is shown.
                    Calendar calendar = Calendar.getInstance();
                    AttendanceDateDialog.year = calendar.get(Calendar.YEAR);
                    AttendanceDateDialog.month = calendar.get(Calendar.MONTH);
                    AttendanceDateDialog.day = calendar.get(Calendar.DAY_OF_MONTH);
                    AttendanceDateDialog.context = SeatingChartNew.this;
                    AttendanceDateDialog.chartState = new SeatingChartListener(SeatingChartNew.this);
                    new AttendanceDateDialog().show(getFragmentManager(), "attendanceDate");
                    return true;
                }
                // Only the labels are updated here; the cards stay where they are.
                if (attendance) currentIndex = item.getItemId();
                else currentAssignment = item.getItemId();
                updateColumnLabel();
                updateSeatLabels();
                return true;
            }
        });
        popup.show();
    }

    /** A tap selects the seat, or marks the student's attendance or score. */
    public void seatClicked(int i) {
        // Selection mode is checked first, so seats can be picked even when there is no day or
        // assignment yet.
        if (selectionMode != 0) {
            selected[i] = !selected[i];
            updateSeatColors();
        } else if (mode.equals("Attendance") ? dateCount == 0 : assignmentCount == 0) {
            showAlert(mode.equals("Attendance") ? R.string.NoAttendanceAddedYet : R.string.NoAssignmentsAddedYet);
        } else if (mode.equals("Attendance")) {
            PopupMenu popup = new PopupMenu(this, seatViews[i]);
            // Each item id is the symbol's index in attendanceLabels; empty symbols are skipped,
            // so ids may have gaps but still index the array passed to the listener.
            for (int c = 0; c < 12; c++) {
                if (!attendanceLabels[c].equals("")) popup.getMenu().add(0, c, 0, attendanceLabels[c] + "  " + attendanceTexts[c]);
            }
            popup.setOnMenuItemClickListener(new SeatChoiceMenuListener(this, i, attendanceLabels));
            popup.show();
        } else if (standardEnabled) {
            PopupMenu popup = new PopupMenu(this, seatViews[i]);
            // Standards are listed the same way: the ids are indices into standardNames and
            // standardLabels, with empty labels left out.
            for (int g = 0; g < 5; g++) {
                if (!standardLabels[g].equals("")) popup.getMenu().add(0, g, 0, standardLabels[g]);
            }
            popup.setOnMenuItemClickListener(new SeatingChartMenuListener3(this, i, standardNames, standardLabels));
            popup.show();
        } else {
            // Typed scores for one student go through the score dialog, using the student's roster
            // index as the seat.
            showScoreDialog(i);
        }
    }

    /**
     * A one-button alert showing the given message resource.
     */
    void showAlert(int message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.Alert)).setMessage(getString(message));
        alert.setPositiveButton(getString(R.string.OK), new SeatingChartClickListener(this));
        alert.show();
    }

    /** A score and comment for one student (seat at least 0) or for every selected student. */
    public void showScoreDialog(int seat) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 4, padding * 2, padding * 4, padding);
        LinearLayout scoreRow = new LinearLayout(this);
        scoreRow.setGravity(Gravity.CENTER_VERTICAL);
        EditText scoreInput = new EditText(this);
        scoreInput.setHint(getString(R.string.Grade));
        // Width 0 with weight 1 lets the field take all the space beside the drop-down arrow; -2
        // means wrap content.
        scoreInput.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        // SeatingChartDecimalWatcher is attached only where the locale writes decimals with a
        // comma.
        if (DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() == ',') {
            scoreInput.addTextChangedListener(new SeatingChartDecimalWatcher(this, scoreInput));
        }
        ImageView valueButton = new ImageView(this);
        valueButton.setImageResource(R.drawable.vector_arrow_drop_down);
        // The arrow's listener is given the score field, so a value picked from showValueMenu can
        // be written into it.
        valueButton.setOnClickListener(new SeatingChartTextListener(this, valueButton, scoreInput));
        scoreRow.addView(scoreInput);
        scoreRow.addView(valueButton);
        EditText commentInput = new EditText(this);
        commentInput.setHint(getString(R.string.Comments));
        commentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        layout.addView(scoreRow);
        layout.addView(commentInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog scores the current assignment; callers only get here when at least one
        // assignment exists.
        builder.setTitle(assignmentTitles[currentAssignment]);
        builder.setView(layout);
        // A single student's dialog starts filled with the stored score and comment; the
        // selection's dialog starts empty and uses its own pair of listeners.
        if (seat >= 0) {
            builder.setMessage(firstNames[seat] + " " + lastNames[seat]);
            scoreInput.setText(new GradeCalculator().getDisplayScore(this, assignmentScores[seat][currentAssignment], classId));
            // Stored comments hold "*!" for each comma, which is turned back into a comma for
            // editing.
            commentInput.setText(assignmentComments[seat][currentAssignment].replace("*!", ","));
            builder.setPositiveButton(getString(R.string.Save), new SeatScoreSaveListener(this, scoreInput, seat, commentInput));
            builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartHideKeyboardListener(this, scoreInput));
        } else {
            builder.setPositiveButton(getString(R.string.Save), new SeatingChartSaveListener2(this, scoreInput, commentInput));
            builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartNewHideKeyboardListener(this, scoreInput));
        }
        builder.show();
        // Focus is put on the score field once the dialog is shown.
        scoreInput.requestFocus();
    }

    /** The grade book's words and the class's custom grades, put in the score field. */
    public void showValueMenu(ImageView view, final EditText text) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(getString(R.string.MissingValue));
        popup.getMenu().add(getString(R.string.AbsentValue));
        popup.getMenu().add(getString(R.string.ExemptValue));
        // Custom grades are stored in pairs and only the first field of each pair is listed; "
        // ,A,95,B,85, " gives (6 - 2) / 2 = 2 items, A and B.
        String[] custom = prefs.getString("customGrades" + classId, " , ").split(",");
        for (int i = 0; i < (custom.length - 2) / 2; i++) {
            popup.getMenu().add(custom[i * 2 + 1]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The picked title replaces whatever text the field held.
                text.setText(item.getTitle());
                return true;
            }
        });
        popup.show();
    }

    /** What the selection bar's items do: 0 a mark or score, 1 a positive note, 2 a negative one. */
    public void showSelectionDialog(int action) {
        boolean attendance = mode.equals("Attendance");
        // Setting a mark or score needs a day or an assignment; notes do not.
        if (action == 0 && (attendance ? dateCount == 0 : assignmentCount == 0)) {
            showAlert(attendance ? R.string.NoAttendanceAddedYet : R.string.NoAssignmentsAddedYet);
            return;
        }
        // Typed scores use the score dialog with seat -1, which means the whole selection.
        if (action == 0 && !attendance && !standardEnabled) {
            showScoreDialog(-1);
            return;
        }
        // names holds the values to store: the attendance symbols, standardNames, or one of the
        // two note lists.
        String[] names = action == 0 ? (attendance ? attendanceLabels : standardNames) : (action == 1 ? positiveNotes : negativeNotes);
        String[] shown = new String[names.length];
        // Builds the text shown for each entry: attendance shows the symbol and its description,
        // with an empty symbol left empty; standards show their labels; notes turn "*!" into
        // commas and "|" into line breaks.
        for (int i = 0; i < names.length; i++) {
            if (action == 0 && attendance) shown[i] = names[i].equals("") ? "" : names[i] + "  " + attendanceTexts[i];
            else if (action == 0) shown[i] = standardLabels[i];
            else shown[i] = names[i].replace("*!", ",").replace("|", "\n");
        }
        // Only the entries in use are listed, each stored value in step with its label; the note
        // listeners take the shown text
        int count = 0;
        // Counted first so the two arrays below can be sized exactly.
        for (String label : shown) {
            if (!label.equals("")) count++;
        }
        String[] usedNames = new String[count];
        String[] usedLabels = new String[count];
        count = 0;
        // E.g. symbols P, "", A give a count of 2 and usedNames P and A, so the dialog's second
        // row maps to A and not to the empty slot.
        for (int i = 0; i < names.length; i++) {
            if (shown[i].equals("")) continue;
            usedNames[count] = action == 0 ? names[i] : shown[i];
            usedLabels[count] = shown[i];
            count++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each kind of action has its own listener, handed the stored values in the same order as
        // the dialog's rows.
        if (action == 0 && attendance) builder.setItems(usedLabels, new AttendanceSaveListener(this, usedNames));
        else if (action == 0) builder.setItems(usedLabels, new SeatingChartSaveListener(this, usedNames, usedLabels));
        else if (action == 1) builder.setItems(usedLabels, new SeatingChartSaveNotesListener(this, usedNames));
        else builder.setItems(usedLabels, new SeatingChartSaveNotesListener2(this, usedNames));
        builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartClickListener(this));
        builder.show();
    }

    /** Templates, icon size and whether seats move; the neutral button edits the templates. */
    public void showOptions() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 4, padding * 2, padding * 4, padding);
        SwitchCompat templateOne = new SwitchCompat(this);
        SwitchCompat templateTwo = new SwitchCompat(this);
        SwitchCompat largeIcons = new SwitchCompat(this);
        SwitchCompat moveSeats = new SwitchCompat(this);
        templateOne.setText(getString(R.string.Template) + " 1");
        templateTwo.setText(getString(R.string.Template) + " 2");
        largeIcons.setText(getString(R.string.LargeIcons));
        moveSeats.setText(getString(R.string.MoveSeats));
        // The switches start from the current settings; "move seats" is shown as the inverse of
        // seatsLocked.
        templateOne.setChecked(seatTemplate == 1);
        templateTwo.setChecked(seatTemplate == 2);
        largeIcons.setChecked(useLargeIcons);
        moveSeats.setChecked(!seatsLocked);
        // Each template switch's listener is handed both template switches.
        templateOne.setOnCheckedChangeListener(new ExclusiveCheckListener(this, templateOne, templateTwo));
        templateTwo.setOnCheckedChangeListener(new ExclusiveCheckListener2(this, templateTwo, templateOne));
        SwitchCompat[] switches = {templateOne, templateTwo, largeIcons, moveSeats};
        for (SwitchCompat option : switches) {
            option.setTextSize(16);
            option.setPadding(0, padding * 2, 0, padding * 2);
            layout.addView(option);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Options));
        builder.setView(layout);
        // Save passes all four switches to SeatingChartOptionsListener.
        builder.setPositiveButton(getString(R.string.Save), new SeatingChartOptionsListener(this, templateOne, templateTwo, largeIcons, moveSeats));
        builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartClickListener(this));
        builder.setNeutralButton(getString(R.string.SeatingTemplates), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the template editor with the extras given here; onRestart rebuilds the
                // chart when the user comes back.
                Intent intent = new Intent(SeatingChartNew.this, SeatingChartTemplate.class);
                intent.putExtra("scale", scale);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        builder.setOnCancelListener(new SeatingChartCancelListener(this));
        builder.show();
    }

    /**
     * Draws the chart as the substitute documents draw it and writes it, under the class name, to
     * PDF/SeatingCharts; SeatingChartPictureListener writes and opens the file.
     */
    public void createPdf() {
        // The cards' current places are stored first, so the stored chart matches the screen when
        // the renderer is called.
        updateSeatPositions();
        Bitmap chart = new SeatingChartRenderer().createSeatingChart(this, classNames[currentClass], chartNumber, currentYear, currentTerm, currentClass);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encoded as lossless PNG and embedded below as a base64 data URI.
        chart.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // A chart wider than it is tall is shown 950 wide for a landscape page, any other chart
        // 650 wide.
        boolean landscape = chart.getWidth() > chart.getHeight();
        String html = classNames[currentClass] + " " + getString(R.string.SeatingChartTitle) + " " + chartNumber + "<br><br>"
                + "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(stream.toByteArray()) + "\" width=\"" + (landscape ? 950 : 650) + "\">";
        // Characters not allowed in file names become "-", e.g. a class named "7/8" gives
        // "7-8_SeatingChart.pdf".
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/SeatingCharts/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_SeatingChart.pdf");
        WebView webView = new WebView(this);
        // The WebView is never attached to a window, so its size is set by hand before loading.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // SeatingChartPictureListener is given the view, the page orientation and the target file.
        webView.setPictureListener(new SeatingChartPictureListener(this, webView, landscape, pdfFile));
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** Drags an unlocked seat; a short touch is a tap, a held one a long press. */
    @Override
    public boolean onTouch(View view, MotionEvent me) {
        // Returning false lets the card's own click and long-click listeners handle the touch.
        if (seatsLocked) return false;
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int X = (int) me.getRawX();
        int Y = (int) me.getRawY();
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // E.g. a card at margin 200 touched at raw x 260 gives an offset of 60, and moving
                // to 300 puts the margin at 240.
                touchOffsetX = X - lParams.leftMargin;
                touchOffsetY = Y - lParams.topMargin;
                // Brought to the front so it draws above the other cards while it is dragged.
                view.bringToFront();
                // Stops the scroll views from taking over the gesture as a scroll.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = me.getRawX();
                touchDownY = me.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis only moves while the card stays inside the canvas, so at an edge it
                // slides along that edge instead of stopping.
                if (X - touchOffsetX > 0 && X - touchOffsetX < chartLayout.getWidth() - seatWidth) {
                    lParams.leftMargin = X - touchOffsetX;
                }
                if (Y - touchOffsetY > 0 && Y - touchOffsetY < chartLayout.getHeight() - seatHeight) {
                    lParams.topMargin = Y - touchOffsetY;
                }
                view.setLayoutParams(lParams);
                break;
            case MotionEvent.ACTION_UP:
                // Less than 6 dp of travel counts as a tap or a long press, e.g. 10 px at scale 2
                // is 5 dp; because this method consumes the touch, the click is fired here, and a
                // long press fires on release once the system long-press timeout has passed.
                float a = touchDownX - me.getRawX();
                float b = touchDownY - me.getRawY();
                if (Math.sqrt(a * a + b * b) / scale < 6) {
                    if (me.getEventTime() - me.getDownTime() >= ViewConfiguration.getLongPressTimeout()) view.performLongClick();
                    else view.performClick();
                } else {
                    // Only a real drag stores the new places.
                    updateSeatPositions();
                }
                break;
            default:
                // Other actions, such as a cancel, are not consumed.
                return false;
        }
        return true;
    }
}
