/*
 * Builds, entirely in code, a screen that edits one assignment's score and comment for every
 * student in a class, then writes them back to the "UserDB" SharedPreferences. onCreate reads the
 * roster from the "data" extra and loads each student's full grade and comment lists into parallel
 * arrays indexed by student, then assignment. It then builds one row of EditTexts per student from
 * those arrays. saveGrades reads the row fields back into the selected assignment's column and
 * rewrites every list. It runs when leaving through the up arrow or the back button. The menu and
 * paste listeners are handed this activity and a row index.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.GradeCalculator;
import app.listeners.GradeMenuItemListener;
import app.listeners.GradesNoOpListener;
import app.listeners.PasteDataListener;
import app.listeners.PreferenceListHelper;
import app.listeners.PreferenceSplitter2;
import app.listeners.PreferenceWriter;

/**
 * Student data lives in parallel arrays, where index i refers to the same student in the name, id,
 * grade, comment and field arrays.
 */
public class GroupGrades extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    
    public float scale;
    public String data;
    public boolean darkMode;
    public String assignmentTitle = "";
    public int maxPoints;
    public int totalAssignments;
    public int padding;
    public int screenWidthDp;
    /**
     * Declared before the arrays below because field initializers run in textual order, so the
     * arrays are sized with 200. Rosters and assignment counts must stay within these limits.
     */
    public int maxStudents = 200;
    public int maxAssignments = 200;
    public int classId = 0;
    public int selectedAssignment = 0;
    /**
     * Filled from odd positions of the stored custom-grade list; customGradeCount must not exceed
     * its 30 slots.
     */
    public String[] customGradeLabels;
    public int customGradeCount;
    public String[] lastNames = new String[maxStudents];
    public String[] firstNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    /**
     * Holds grades in stored form, not display form; only columns below totalAssignments are
     * filled.
     */
    public String[][] assignmentGrades = new String[maxStudents][maxAssignments];
    public int studentCount = 0;
    public String[][] comments = new String[maxStudents][maxAssignments];
    /**
     * Created in onCreate and read by saveGrades, so saveGrades needs onCreate to have built every
     * row first.
     */
    public EditText[] pointsFields = new EditText[maxStudents];
    public EditText[] commentFields = new EditText[maxStudents];
    public GroupGrades() {
        customGradeLabels = new String[30];
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must supply these extras; scale is the pixels-per-dp factor used
        // for every size below.
        scale = bundle.getFloat("scale");
        data = bundle.getString("data");
        darkMode = bundle.getBoolean("darkMode");
        assignmentTitle = bundle.getString("assignmentTitle");
        maxPoints = bundle.getInt("maxPoints");
        totalAssignments = bundle.getInt("totalAssignments");
        classId = bundle.getInt("classIdInt");
        selectedAssignment = bundle.getInt("selectedAssignmentInt");
        // Five dp converted to pixels, for example 15 px at a scale of 3.
        padding = (int)(scale*5);
        // The theme is chosen before any view is built, so the views created below take its
        // styling.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int width = point.x;
        // Screen width in dp, for example 1080 px at scale 3 gives 360 dp, which chooses the
        // layout width further down.
        screenWidthDp = (int)(width / scale);
        //Tool bar initialization
        Toolbar toolbar = new Toolbar(this);
        // The toolbar is created here but only added to the page at the end of onCreate, above the
        // scroll view.
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setElevation(10);
        getSupportActionBar().setTitle("");
        // The icon is mutated before tinting so the tint does not spread to other users of the
        // same drawable.
        Drawable drawable = toolbar.getOverflowIcon();
        if (drawable != null) {
            if (darkMode) {
                drawable.mutate().setTint(Color.WHITE);
            } else {
                drawable.mutate().setTint(Color.DKGRAY);
            }
            toolbar.setOverflowIcon(drawable);
        }
        if (!darkMode){
            // A light status bar makes its icons dark, so they stay visible against the light
            // toolbar color.
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add LIGHT_STATUS_BAR to flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            // The dark theme keeps the existing flags unchanged and only sets a black bar.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        //Get data
        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            linearLayout1.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout1.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        String[] customGrades = PreferenceListHelper.getSplitValues(new StringBuilder("customGrades"), classId, prefs, " , ", ",");
        // Labels sit at positions 1, 3, 5 and so on, so a list of 8 elements gives (8-2)/2 = 3
        // labels, read from indices 1, 3 and 5.
        customGradeCount = (customGrades.length - 2) / 2;
        for (int p = 0; p < customGradeCount; p++) {
            customGradeLabels[p] = customGrades[(p*2)+1];
        }
        // The roster skips its first element and is then read as triples of last name, first name
        // and id. For example, 8 elements give (8-2)/3 = 2 students, read from indices 1-3 and
        // 4-6.
        String[] splitData = data.split(",");
        studentCount = (splitData.length - 2)/3;
        for (int i = 0; i < studentCount; i++) {
            lastNames[i] = splitData[(i*3)+1];
            firstNames[i] = splitData[(i*3)+2];
            studentIds[i] = splitData[(i*3)+3];
        }
        //get individual grades
        for (int i = 0; i < studentCount; i++) {
            // Keys join the prefix, class id, last name and first name, with the student id passed
            // separately to the helper.
            String[] individualGrades = PreferenceSplitter2.splitPreference(new StringBuilder("as").append(classId).append(lastNames[i]).append(firstNames[i]), studentIds[i], prefs, " , ", ",");
            String[] individualComments = PreferenceSplitter2.splitPreference(new StringBuilder("assignmentCom").append(classId).append(lastNames[i]).append(firstNames[i]), studentIds[i], prefs, " , ", ",");
            for (int j = 0; j < totalAssignments; j++) {
                // Stored lists begin and end with a padding element, as saveGrades writes them, so
                // entry j is at index j+1. It exists only when the length is at least j+3. A
                // 5-element list yields entries 0 to 2, and later assignments default to an empty
                // string.
                if (individualGrades.length > j + 2) {
                    assignmentGrades[i][j] = individualGrades[j+1];
                } else {
                    assignmentGrades[i][j] = "";
                }
                if (individualComments.length > j + 2) {
                    comments[i][j] = individualComments[j + 1];
                } else {
                    comments[i][j] = "";
                }
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        scrollView.setLayoutParams(pageParams);
        LinearLayout layoutScroll = new LinearLayout(this);
        layoutScroll.setOrientation(LinearLayout.VERTICAL);
        layoutScroll.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout2.setPadding(padding, padding, padding, padding);

        //Title field
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setPadding(padding, padding, padding, padding * 2);

        int innerWidth;
        // On narrow screens the title is the screen width minus 80 dp, for example 360 becomes 280
        // dp. Wider screens fix the container at 500 dp and the title at 400 dp.
        if (screenWidthDp < 500) {
            int extra = 80;
            int finalWidth = screenWidthDp - extra;
            innerWidth = (int) (finalWidth * scale);
        } else {
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams((int) (500*scale), LinearLayout.LayoutParams.WRAP_CONTENT));
            innerWidth = (int) (400*scale);
        }
        TextView textView = new TextView(this);
        textView.setText(assignmentTitle);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(padding, padding, padding, padding);
        textView.setWidth(innerWidth);
        if (darkMode) {
            textView.setTextColor(Color.rgb(240, 240, 240));
        } else {
            textView.setTextColor(Color.rgb(20, 20, 20));
        }
        ImageView pasteIcon = new ImageView(this);
        pasteIcon.setImageResource(R.drawable.vector_paste);
        pasteIcon.setPadding(padding, padding, padding, padding);
        if (darkMode) {
            pasteIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            pasteIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        // Opens the quick-fill dialog; what pasting does is left to PasteDataListener.
        pasteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupGrades.this.pasteGrades();
            }
        });
        headerLayout.addView(textView);
        headerLayout.addView(pasteIcon);
        linearLayout2.addView(headerLayout);
        //Input grade fields
        int pointsLength = (int)(100*scale);
        int commentsLength = (int)(180*scale);
        GradeCalculator gradeCalculator = new GradeCalculator();
        for (int i = 0; i < studentCount; i++) {
            LinearLayout entryLayout = new LinearLayout(this);
            entryLayout.setOrientation(LinearLayout.VERTICAL);
            entryLayout.setPadding(padding, padding * 2, padding, padding * 2);

            TextView studentName = new TextView(this);
            studentName.setPadding(padding, padding, padding, 0);
            studentName.setText(lastNames[i] + " " + firstNames[i]);
            studentName.setTextSize(17);


            LinearLayout pointsLayout = new LinearLayout(this);
            pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
            pointsLayout.setPadding(padding, padding, padding, padding);
            pointsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Converts the stored grade to the text shown; saveGrades applies the reverse
            // conversion through toStoredScore.
            String grade = gradeCalculator.getDisplayScore(this, assignmentGrades[i][selectedAssignment], classId);
            pointsFields[i] = new EditText(this);
            pointsFields[i].setTextSize(16);
            pointsFields[i].setHint(getString(R.string.Points));
            pointsFields[i].setWidth(pointsLength);
            pointsFields[i].setText(grade);
            pointsFields[i].setSingleLine(true);
            TextView pointTotal = new TextView(this);
            pointTotal.setTextSize(16);
            pointTotal.setPadding(0, 0, padding*2, 0);
            String textString = " / " + maxPoints;
            pointTotal.setText(textString);
            ImageView moreIcon = new ImageView(this);
            moreIcon.setImageResource(R.drawable.vector_more_dots_h);
            // Copied into a local because the anonymous listener below cannot capture the changing
            // loop variable, so each row's menu keeps its own index.
            int index = i;
            moreIcon.setTag(index);
            moreIcon.setPadding(padding, padding, padding, padding);
            if (darkMode) {
                moreIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                moreIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View change) {
                    final PopupMenu changeMenu = new PopupMenu(GroupGrades.this, moreIcon);
                    // Item ids 0 to customGradeCount-1 are the custom labels, and the next three
                    // ids are missing, absent and exempt. With 3 labels, the ids are 0-2, then 3,
                    // 4 and 5. GradeMenuItemListener receives these ids along with the row index.
                    for (int j = 0; j < customGradeCount; j++) {
                        changeMenu.getMenu().add(Menu.NONE, j, Menu.NONE, customGradeLabels[j]);
                    }
                    changeMenu.getMenu().add(Menu.NONE, customGradeCount, Menu.NONE, getString(R.string.MissingValue));
                    changeMenu.getMenu().add(Menu.NONE, customGradeCount+1, Menu.NONE, getString(R.string.AbsentValue));
                    changeMenu.getMenu().add(Menu.NONE, customGradeCount+2, Menu.NONE, getString(R.string.ExemptValue));
                    changeMenu.setOnMenuItemClickListener(new GradeMenuItemListener(GroupGrades.this, index));
                    changeMenu.show();
                }
            });

            pointsLayout.addView(pointsFields[i]);
            pointsLayout.addView(pointTotal);
            pointsLayout.addView(moreIcon);

            commentFields[i] = new EditText(this);
            commentFields[i].setTextSize(16);
            commentFields[i].setHint(getString(R.string.Comments));
            commentFields[i].setWidth(commentsLength);
            commentFields[i].setText(comments[i][selectedAssignment]);
            // The field wraps over several lines for display, but the watcher below strips typed
            // or pasted newlines.
            commentFields[i].setSingleLine(false);

            commentFields[i].addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    int n = s.length();
                    // Walks backwards so each removal does not shift characters that are still to
                    // be checked. Each replace fires this watcher again, and that pass removes the
                    // remaining newlines, so this pass stops after its own removal.
                    for (int p = n; p > 0; p--) {
                        if (s.subSequence(p - 1, p).toString().equals("\n")) {
                            s.replace(p - 1, p, "");
                            break;
                        }
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            if (darkMode) {
                studentName.setTextColor(Color.rgb(230,230,230));
                pointTotal.setTextColor(Color.rgb(230,230,230));
            } else {
                studentName.setTextColor(Color.rgb(30,30,30));
                pointTotal.setTextColor(Color.rgb(30,30,30));
            }
            entryLayout.addView(studentName);
            entryLayout.addView(pointsLayout);
            entryLayout.addView(commentFields[i]);
            linearLayout2.addView(entryLayout);
        }
        layoutScroll.addView(linearLayout2);
        scrollView.addView(layoutScroll);

        linearLayout1.addView(toolbar);
        linearLayout1.addView(scrollView);
        setContentView(linearLayout1);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving happens before finish so the edits are committed while the fields still exist;
        // other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            saveGrades();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The superclass is not called; finish closes the screen after saving.
        saveGrades();
        finish();
    }
    /**
     * Each student's whole grade and comment lists are rewritten from the arrays loaded in
     * onCreate, with only the selected assignment's column replaced by the field contents.
     */
    public void saveGrades() {
        GradeCalculator gradeCalculator = new GradeCalculator();
        for (int i = 0; i < studentCount; i++) {
            String gradeString = pointsFields[i].getText().toString();
            String commentString = commentFields[i].getText().toString();
            // The typed text becomes the stored form through GradeCalculator, the reverse of the
            // conversion used when the rows were built.
            String processedString = gradeCalculator.toStoredScore(this, gradeString, classId);
            assignmentGrades[i][selectedAssignment] = processedString;
            // A comma would split one comment into two list entries, so commas are stored as "*!".
            comments[i][selectedAssignment] = commentString.replace(",", "*!");
            // The leading element matches the padding that the loader skips at index 0. For
            // example, grades 8 and 9 give " ,8,9, ", which splits into four parts with 8 and 9 at
            // indices 1 and 2.
            String finalString = " ,";
            String finalComments = " ,";
            for (int j = 0; j < totalAssignments; j++) {
                finalString = finalString + assignmentGrades[i][j] + ",";
                finalComments = finalComments + comments[i][j] + ",";
            }
            // trailing space keeps the last entry when the list is split again
            finalString = finalString + " ";
            finalComments = finalComments + " ";
            // The grade key is assembled by PreferenceWriter from the prefix builder and the
            // student id. The comment key on the next line concatenates the same parts directly.
            PreferenceWriter.putPreference(new StringBuilder("as").append(classId).append(lastNames[i]).append(firstNames[i]), studentIds[i], prefsEditor, finalString);
            prefsEditor.putString("assignmentCom" + classId + lastNames[i] + firstNames[i] + studentIds[i], finalComments);
        }
        // commit writes synchronously, so the data is stored before the caller finishes the
        // activity.
        prefsEditor.commit();
    }
    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose paste or cancel;
     * both listeners receive this activity.
     */
    private void pasteGrades() {
        AlertDialog.Builder editClassBuilder = new AlertDialog.Builder(this);
        editClassBuilder.setTitle(getString(R.string.QuickFill)).setMessage(getString(R.string.QuickFillMessage)).setCancelable(false).setPositiveButton(getString(R.string.PasteData), new PasteDataListener(GroupGrades.this)).setNegativeButton(getString(R.string.Cancel), new GradesNoOpListener(GroupGrades.this));
        AlertDialog alertDialog = editClassBuilder.create();
        alertDialog.show();
    }
}
