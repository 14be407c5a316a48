/*
 * Builds the assignment form in code and saves it when the Done menu item is chosen. onCreate
 * parses the class's stored student, class name and attendance lists into arrays that addToClass
 * reads later, so the student arrays stay in the order of the stored class list. Every write goes
 * through putEntry into one shared SharedPreferences editor and is committed once in
 * saveAssignment, just before the result is set and the screen closes. The date picker, copy
 * dialog, attendance dialog and help overlay are handed this activity through separate listener
 * classes.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.AssignmentChoiceListener;
import app.listeners.AssignmentDialogListener;
import app.listeners.AssignmentHideListener;
import app.listeners.AssignmentSelectionListener;
import app.listeners.AttendanceSelectListener;
import app.listeners.EmptyAssignmentDialogListener;
import app.listeners.OpenCategoriesListener;
import app.listeners.SeatingChartRenderer;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Adds a new assignment (TeacherAidePro, request 50, result visAssignmentInt) or edits one
 * (ViewAssignment, request 101, result assignmentInt). Each per-class list is stored as " ,a,b, "
 * under title, Adescription, Adate, mxp, Acat and AclassroomId plus the class id, and every student
 * of the class gets a score and a comment slot in as and assignmentCom plus the class id and the
 * student key (first + last + id).
 */
public class EditAssignment extends AppCompatActivity {

    /**
     * The due-date picker's callback; EditAssignmentListener holds the screen.
     */
    public interface Listener {
    }

    /**
     * All stored lists live in the UserDB preferences; putEntry queues writes on this one editor,
     * and none of them land until saveAssignment commits.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Display scale from the caller; widths and paddingUnit are multiplied by it.
     */
    public float scale;
    public String deviceType;
    public boolean darkMode, assignmentFirst, tipShown, categoriesEnabled;
    /**
     * currentAssignment is the entry rewritten in edit mode and is returned unchanged as
     * visAssignmentInt in add mode; totalAssignments is the list length putEntry keeps while
     * editing.
     */
    public int currentYear, currentMarkingPeriod, currentPeriod, currentAssignment, totalAssignments;
    /**
     * assignmentKey is the class id used in every key. For example, year 3, marking period 1 and
     * period 4 give 3 * 10000 + 1 * 100 + 4 = 30104.
     */
    public int assignmentKey, studentCount, visibleClasses, attendanceDays, paddingUnit;
    /**
     * Milliseconds, as handed to Calendar.setTimeInMillis and stored under Adate.
     */
    public long dueDate;
    public String category = "";
    public String[] studentFirstNames, studentLastNames, studentIds, attendance;
    /**
     * Twenty slots, matching the 20 names read from the cn list; copySelected is indexed by the
     * same class position.
     */
    public String[] classNames = new String[20];
    public boolean[] copySelected = new boolean[20];
    public EditText titleEdit, descriptionEdit, pointsEdit;
    public TextView dateText, categoryButton, copyClassesButton, attendanceDateButton;
    public CheckBox attendanceCheck;
    public LinearLayout tipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        // The caller must supply these extras; deviceType is dereferenced below without a null
        // check.
        assignmentFirst = extras.getBoolean("assignmentFirst");
        currentYear = extras.getInt("currentYear");
        currentMarkingPeriod = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        currentAssignment = extras.getInt("currentAssignment");
        totalAssignments = extras.getInt("totalAssignments");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // The theme is set before any view is built so the widgets below pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only the two tablet types may rotate; every other device type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // For example, a scale of 2.0 gives a 10 pixel unit.
        paddingUnit = (int) (5 * scale);
        assignmentKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
        categoriesEnabled = prefs.getBoolean("categoryEnabled" + assignmentKey, false);
        visibleClasses = prefs.getInt("visibleClasses", 10);

        // The class list holds first name, last name, id and status for each student.
        String[] studs = prefs.getString("classStudentNames" + assignmentKey, " , ").split(",");
        // Splitting leaves a leading and trailing marker entry, so 2 is subtracted before dividing
        // by the 4 fields per student. For example, " ,Ann,Lee,7,A,Bo,Kim,8,A, " splits into 10
        // entries, giving (10 - 2) / 4 = 2 students; the default " , " gives 0.
        studentCount = (studs.length - 2) / 4;
        studentFirstNames = new String[studentCount];
        studentLastNames = new String[studentCount];
        studentIds = new String[studentCount];
        attendance = new String[studentCount];
        for (int i = 0; i < studentCount; i++) {
            studentFirstNames[i] = studs[4 * i + 1];
            studentLastNames[i] = studs[4 * i + 2];
            studentIds[i] = studs[4 * i + 3];
            // A blank entry never matches UA or AE, so a student scores ABSENT only when the
            // attendance dialog sets a mark.
            attendance[i] = "";
        }
        // Class names for the year and marking period, with "*!" standing in for stored commas; a
        // missing or empty slot falls back to the Period label plus i + 1, so slot 0 shows as
        // period 1.
        String[] cn = prefs.getString("cn" + (currentYear * 100 + currentMarkingPeriod), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int i = 0; i < 20; i++) {
            if (cn.length > i + 1 && !cn[i + 1].equals("")) {
                classNames[i] = cn[i + 1].replace("*!", ",");
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
        // Number of stored attendance days, again minus the two marker entries.
        attendanceDays = prefs.getString("date" + assignmentKey, " , ").split(",").length - 2;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            // The light status bar flag keeps the status icons visible on the light toolbar color.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(assignmentFirst ? R.string.NewAssignment : R.string.Edit));
        mainLayout.addView(toolbar);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(paddingUnit * 4, paddingUnit * 2, paddingUnit * 4, paddingUnit * 2);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        mainLayout.addView(scrollView);

        titleEdit = new EditText(this);
        titleEdit.setHint(getString(R.string.Assignment));
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        content.addView(titleEdit);
        descriptionEdit = new EditText(this);
        descriptionEdit.setHint(getString(R.string.Description));
        descriptionEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        content.addView(descriptionEdit);

        dateText = addRow(content, getString(R.string.DateMessageText));
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current due date; the fragment takes its start values
                // and callback through static fields, so they are all set before show.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dueDate);
                AssignmentDueDatePickerFragment.appContext = EditAssignment.this;
                AssignmentDueDatePickerFragment.year = c.get(Calendar.YEAR);
                AssignmentDueDatePickerFragment.month = c.get(Calendar.MONTH);
                AssignmentDueDatePickerFragment.day = c.get(Calendar.DAY_OF_MONTH);
                AssignmentDueDatePickerFragment.assignmentCallback = new EditAssignmentListener(EditAssignment.this);
                new AssignmentDueDatePickerFragment().show(getFragmentManager(), "datePicker");
            }
        });

        LinearLayout pointsRow = new LinearLayout(this);
        pointsRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView pointsLabel = new TextView(this);
        pointsLabel.setText(getString(R.string.MaxPointsText));
        pointsLabel.setTextSize(16);
        pointsLabel.setWidth((int) (130 * scale));
        pointsEdit = new EditText(this);
        pointsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pointsEdit.setWidth((int) (100 * scale));
        pointsRow.addView(pointsLabel);
        pointsRow.addView(pointsEdit);
        content.addView(pointsRow);

        // categoryButton exists only when categories are enabled, and its other use below is
        // guarded by the same flag.
        if (categoriesEnabled) {
            categoryButton = addRow(content, getString(R.string.CategoryText));
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategories();
                }
            });
        }

        if (assignmentFirst) {
            // A new assignment is due today unless the picker changes it.
            dueDate = System.currentTimeMillis();
            copyClassesButton = addRow(content, getString(R.string.CopyToAnotherClass));
            copyClassesButton.setText(getString(R.string.Select));
            copyClassesButton.setTextColor(getColor(R.color.UAColor));
            copyClassesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first visibleClasses classes are offered; checked is a copy, so the
                    // dialog's ticks do not write into copySelected by themselves.
                    String[] names = new String[visibleClasses];
                    boolean[] checked = new boolean[visibleClasses];
                    for (int i = 0; i < visibleClasses; i++) {
                        names[i] = classNames[i];
                        checked[i] = copySelected[i];
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
                    builder.setTitle(getString(R.string.CopyToAnotherClass));
                    builder.setMultiChoiceItems(names, checked, new AssignmentChoiceListener(EditAssignment.this));
                    builder.setPositiveButton(getString(R.string.OK), new AssignmentSelectionListener(EditAssignment.this, names));
                    builder.setNegativeButton(getString(R.string.Cancel), new AssignmentDialogListener(EditAssignment.this));
                    builder.show();
                }
            });

            attendanceCheck = new CheckBox(this);
            attendanceCheck.setText(getString(R.string.AbsentFromAttendanceDay));
            content.addView(attendanceCheck);
            attendanceDateButton = addRow(content, "");
            attendanceDateButton.setText(getString(R.string.SelectDate));
            attendanceDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no stored days there is nothing to list, so a toast is shown instead of
                    // an empty dialog.
                    if (attendanceDays < 1) {
                        Toast.makeText(EditAssignment.this, getString(R.string.NoAttendanceAddedYet), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Newest day first: item i is day attendanceDays - 1 - i.
                    String[] dates = prefs.getString("date" + assignmentKey, " , ").split(",");
                    String[] labels = new String[attendanceDays];
                    for (int i = 0; i < attendanceDays; i++) {
                        // For example, with 3 days, item 0 reads dates[3], the last stored day,
                        // and item 2 reads dates[1], the first.
                        String d = dates[attendanceDays - i];
                        // A value with a decimal point is taken as seconds and scaled to
                        // milliseconds, so "1.5" becomes 1500; any other value is parsed as
                        // milliseconds.
                        labels[i] = formatDate(d.contains(".") ? (long) (Double.parseDouble(d) * 1000) : Long.parseLong(d));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
                    builder.setTitle(getString(R.string.SelectDate));
                    builder.setItems(labels, new AttendanceSelectListener(EditAssignment.this, attendanceDays, labels));
                    builder.show();
                }
            });
        } else {
            // Edit mode fills the form from the extras; category must be non-null here because it
            // is compared below when categories are enabled.
            titleEdit.setText(extras.getString("title"));
            descriptionEdit.setText(extras.getString("description"));
            pointsEdit.setText("" + extras.getInt("maxPoints"));
            category = extras.getString("category");
            dueDate = extras.getLong("date");
        }
        if (categoriesEnabled) {
            categoryButton.setText(category.equals("") ? getString(R.string.SelectCategory) : category);
        }
        // Runs after both branches have set dueDate.
        updateDateText();
        setContentView(mainLayout);
    }

    /**
     * Adds a padded row with a label of fixed width and returns its value view, which the caller
     * fills and makes clickable.
     */
    public TextView addRow(LinearLayout content, String label) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, paddingUnit * 2, 0, paddingUnit * 2);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextSize(16);
        labelView.setWidth((int) (130 * scale));
        TextView button = new TextView(this);
        button.setTextSize(16);
        button.setTextColor(getColor(darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
        button.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        row.addView(labelView);
        row.addView(button);
        content.addView(row);
        return button;
    }

    public String formatDate(long date) {
        SeatingChartRenderer dateFormatter = new SeatingChartRenderer();
        // Joins three SeatingChartRenderer parts as month, day, then weekday after a comma.
        return dateFormatter.formatMonthName(this, date) + " " + dateFormatter.formatDayOfMonth(this, date) + ", " + dateFormatter.formatDayOfWeek(this, date);
    }

    public void updateDateText() {
        dateText.setText(formatDate(dueDate));
    }

    /**
     * Categories are name and weight pairs under "w" plus the class id. Without any, the alert
     * offers the categories screen.
     */
    public void showCategories() {
        // The list holds name and weight pairs after the leading marker, so names sit at odd
        // indexes. For example, " ,Tests,50,,0, " splits into 6 entries, giving 2 slots; "Tests"
        // is kept, the empty name is skipped, and count ends at 1.
        String[] w = prefs.getString("w" + assignmentKey, " , ").split(",");
        int count = 0;
        final String[] names = new String[(w.length - 2) / 2];
        for (int i = 0; i < names.length; i++) {
            if (!w[i * 2 + 1].equals("")) {
                names[count++] = w[i * 2 + 1];
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (count == 0) {
            builder.setTitle(getString(R.string.Alert));
            builder.setMessage(getString(R.string.ClassHasNoCategories));
            builder.setPositiveButton(getString(R.string.CategoriesLabel), new OpenCategoriesListener(this));
            builder.setNegativeButton(getString(R.string.Dismiss), new EmptyAssignmentDialogListener(this));
        } else {
            // The array is cut to count so skipped blank names leave no null items in the dialog.
            final String[] items = Arrays.copyOf(names, count);
            builder.setTitle(getString(R.string.SelectCategory));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    category = items[which];
                    categoryButton.setText(category);
                }
            });
        }
        builder.show();
    }

    /**
     * Rewrites the list under key with count entries and value at index; index count appends.
     * Entries the stored list lacks are written empty.
     */
    public void putEntry(String key, int count, int index, String value) {
        // A missing key reads as the empty list " , ".
        String[] old = prefs.getString(key, " , ").split(",");
        String list = " ,";
        // The loop covers every existing entry and runs one more step when index equals count,
        // which appends. For example, " ,a,b, " with count 2 gives " ,a,x, " for index 1 and value
        // x, and " ,a,b,x, " for index 2.
        for (int i = 0; i < count || i == index; i++) {
            // old.length > i + 2 means entry i + 1 exists and is not the trailing marker; past
            // that the entry is written empty.
            list = list + (i == index ? value : (old.length > i + 2 ? old[i + 1] : "")) + ",";
        }
        // The trailing space restores the end marker that the next split relies on.
        prefsEditor.putString(key, list + " ");
    }

    /**
     * Appends the assignment to the class with id classId, and an empty comment and a score for
     * each of its students: ABSENT for a student marked UA or AE on the chosen attendance day.
     */
    public void addToClass(int classId, String title, String description, String points, boolean marks) {
        // The title list's length decides where the new entry goes, and every other list is
        // appended at that same position.
        int count = prefs.getString("title" + classId, " , ").split(",").length - 2;
        putEntry("title" + classId, count, count, title);
        putEntry("Adescription" + classId, count, count, description);
        putEntry("Adate" + classId, count, count, "" + dueDate);
        putEntry("mxp" + classId, count, count, points);
        // Only the current class gets the chosen category; copies into other classes get a blank
        // one.
        putEntry("Acat" + classId, count, count, classId == assignmentKey ? category : "");
        putEntry("AclassroomId" + classId, count, count, "");
        String[] studs = prefs.getString("classStudentNames" + classId, " , ").split(",");
        for (int i = 0; i < (studs.length - 2) / 4; i++) {
            // The student key joins the class id, first name, last name and id with no separator.
            String key = classId + studs[4 * i + 1] + studs[4 * i + 2] + studs[4 * i + 3];
            // marks is tested first, so attendance, which is sized for the current class, is never
            // read when copying into a class with a different roster.
            String score = marks && (attendance[i].equals("UA") || attendance[i].equals("AE")) ? "ABSENT" : "";
            putEntry("as" + key, count, count, score);
            putEntry("assignmentCom" + key, count, count, "");
        }
    }

    public void saveAssignment() {
        // Commas would split the stored lists, so they become "*!" and newlines become "#!";
        // points are only trimmed, not checked as a number.
        String title = titleEdit.getText().toString().replace(",", "*!");
        String description = descriptionEdit.getText().toString().replace(",", "*!").replace("\n", "#!");
        String points = pointsEdit.getText().toString().trim();
        Intent result = new Intent();
        if (assignmentFirst) {
            addToClass(assignmentKey, title, description, points, attendanceCheck.isChecked());
            for (int i = 0; i < visibleClasses; i++) {
                // The current class is skipped because it was already written just above.
                if (copySelected[i] && i != currentPeriod) {
                    addToClass(currentYear * 10000 + currentMarkingPeriod * 100 + i, title, description, points, false);
                }
            }
            result.putExtra("visAssignmentInt", currentAssignment);
        } else {
            // Edit mode rewrites only these five lists at currentAssignment; scores, comments and
            // the classroom id stay as stored.
            putEntry("title" + assignmentKey, totalAssignments, currentAssignment, title);
            putEntry("Adescription" + assignmentKey, totalAssignments, currentAssignment, description);
            putEntry("Adate" + assignmentKey, totalAssignments, currentAssignment, "" + dueDate);
            putEntry("mxp" + assignmentKey, totalAssignments, currentAssignment, points);
            putEntry("Acat" + assignmentKey, totalAssignments, currentAssignment, category);
            result.putExtra("assignmentInt", currentAssignment);
        }
        // commit writes synchronously, so the stored lists are updated before the caller gets the
        // result.
        prefsEditor.commit();
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_assignment, menu);
        // The help icon is tinted to match the toolbar text color.
        menu.findItem(R.id.Help).getIcon().setColorFilter(darkMode ? Color.WHITE : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Done:
                saveAssignment();
                break;
            case R.id.Help:
                // tipShown keeps the overlay from being added twice; AssignmentHideListener is
                // given the activity to dismiss it.
                if (!tipShown) {
                    tipShown = true;
                    tipLayout = new LinearLayout(this);
                    tipLayout.setOrientation(LinearLayout.VERTICAL);
                    tipLayout.setBackgroundColor(getColor(R.color.TipScreenColor));
                    tipLayout.setOnClickListener(new AssignmentHideListener(this));
                    TextView hint = new TextView(this);
                    hint.setText(getString(R.string.EditAssignmentTips));
                    hint.setTextColor(Color.WHITE);
                    hint.setTextSize(16);
                    hint.setPadding(paddingUnit * 4, paddingUnit * 16, paddingUnit * 4, paddingUnit);
                    tipLayout.addView(hint);
                    // addContentView lays the overlay over the whole screen without replacing the
                    // form.
                    addContentView(tipLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Each handled item still falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }
}
