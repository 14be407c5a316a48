package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.listeners.GroupDialogListener;
import app.listeners.GroupMenuItemListener;
import app.listeners.HideGroupViewListener;

/**
 * The groups of one class: each group is a card on a canvas, dragged into place, named, given
 * students of the class and graded together (GroupGrades); the canvas makes a PDF
 * (GroupPdfRenderer). The groups are kept in "UserDB" under groupStudents and groupNumbers.
 */
public class GroupUI extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float density;
    public int padding;
    public boolean darkMode;
    public int classId;
    public int currentPeriod;
    public String[] classNames = new String[20];
    // The members of all groups stand back to back, in group order. Two spare slots let the add
    // and remove listeners shift one entry past the last member.
    public int studentCount = 0;
    public String[] memberFirstNames = new String[202];
    public String[] memberLastNames = new String[202];
    public String[] memberIds = new String[202];
    // The class's active students who are in no group
    public int availableCount = 0;
    public String[] availableFirstNames = new String[200];
    public String[] availableLastNames = new String[200];
    public String[] availableIds = new String[200];
    public int groupCount = 0;
    public String[] groupNames = new String[200];
    public int[] groupSizes = new int[200];
    // The top left corner of each group's card on the canvas, in pixels
    public int[][] positions = new int[200][2];
    public LinearLayout[] cellViews = new LinearLayout[200];
    public TextView[] groupLabels = new TextView[200];
    public int assignmentCount = 0;
    public int selectedAssignment = 0;
    public String[] assignmentTitles = new String[200];
    public int[] assignmentMaxPoints = new int[200];
    public RelativeLayout groupLayout;
    public LinearLayout groupView;
    public boolean backgroundSet = true;
    public boolean driveAppInstalled = false;
    private AlertDialog loadingDialog;
    private int cellWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle b = getIntent().getExtras();
        density = b.getFloat("scale");
        darkMode = b.getBoolean("darkMode");
        int currentYear = b.getInt("currentYear");
        int currentTerm = b.getInt("currentMP");
        currentPeriod = b.getInt("currentPeriod");
        // The class key joins year, term and class, as everywhere in the stored data
        classId = currentYear * 10000 + currentTerm * 100 + currentPeriod;
        padding = (int) (density * 5);
        cellWidth = (int) (density * 180);

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // The class names of this year and term, stored commas ("*!") turned back; an unnamed
        // class is "Period N"
        String[] storedNames = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int t = 0; t < 20; t++) {
            if (storedNames.length > t + 1 && !storedNames[t + 1].equals("")) classNames[t] = storedNames[t + 1].replace("*!", ",");
            else classNames[t] = getString(R.string.Period) + " " + (t + 1);
        }

        // The class's assignments; max points are cut to whole points as on the main screen
        String[] titles = prefs.getString("title" + classId, " , ").split(",");
        String[] maxPoints = prefs.getString("mxp" + classId, " , ").split(",");
        assignmentCount = titles.length - 2;
        for (int i = 0; i < assignmentCount; i++) {
            assignmentTitles[i] = titles[i + 1];
            if (maxPoints.length > i + 2) {
                try {
                    assignmentMaxPoints[i] = (int) Double.parseDouble(maxPoints[i + 1].trim());
                } catch (NumberFormatException e) {
                    assignmentMaxPoints[i] = 0;
                }
            } else {
                assignmentMaxPoints[i] = 0;
            }
        }
        // The latest assignment is the one graded until another is chosen
        selectedAssignment = assignmentCount - 1;

        // Members are first name, last name and id, three fields each
        String[] members = prefs.getString("groupStudents" + classId, " , ").split(",");
        studentCount = (members.length - 2) / 3;
        for (int i = 0; i < studentCount; i++) {
            memberFirstNames[i] = members[i * 3 + 1];
            memberLastNames[i] = members[i * 3 + 2];
            memberIds[i] = members[i * 3 + 3];
        }
        // A group is five fields: its size, x and y in dp, a field left empty, and its name. The
        // restore of an older backup adds the fifth field empty, so such a group gets the default
        // name.
        String[] numbers = prefs.getString("groupNumbers" + classId, " , ").split(",");
        groupCount = (numbers.length - 2) / 5;
        for (int g = 0; g < groupCount; g++) {
            groupSizes[g] = Integer.parseInt(numbers[g * 5 + 1]);
            positions[g][0] = (int) (Double.parseDouble(numbers[g * 5 + 2]) * density);
            positions[g][1] = (int) (Double.parseDouble(numbers[g * 5 + 3]) * density);
            groupNames[g] = numbers[g * 5 + 5];
            if (groupNames[g].equals("")) groupNames[g] = getString(R.string.Group) + " " + (g + 1);
        }

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) rootLayout.setBackgroundColor(Color.BLACK);
        else rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        //Set up the top toolbar
        Toolbar toolbar = new Toolbar(this);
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
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(classNames[currentPeriod] + " " + getString(R.string.Groups));
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        // Status bar icons dark on the light toolbar
        if (!darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // The assignment the groups are graded for; a tap lists the class's assignments
        final TextView assignmentLabel = new TextView(this);
        assignmentLabel.setTextSize(16);
        assignmentLabel.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        if (darkMode) assignmentLabel.setTextColor(getColor(R.color.ToolBarColorDark));
        else assignmentLabel.setTextColor(getColor(R.color.ToolBarColor));
        if (assignmentCount > 0) {
            assignmentLabel.setText(getString(R.string.Assignment) + ": " + assignmentTitles[selectedAssignment]);
        } else {
            assignmentLabel.setText(getString(R.string.NoAssignmentsAddedYet));
        }
        assignmentLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu assignmentPopup = new PopupMenu(GroupUI.this, v);
                // Each item id is the assignment's index
                for (int i = 0; i < assignmentCount; i++) {
                    assignmentPopup.getMenu().add(0, i, 0, assignmentTitles[i]);
                }
                assignmentPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        selectedAssignment = item.getItemId();
                        assignmentLabel.setText(getString(R.string.Assignment) + ": " + assignmentTitles[selectedAssignment]);
                        return true;
                    }
                });
                assignmentPopup.show();
            }
        });
        rootLayout.addView(assignmentLabel);

        // The canvas the cards lie on, 1366 dp square; the PDF is cut from it
        int canvasSize = (int) (1366 * density);
        groupLayout = new RelativeLayout(this);
        groupLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasSize, canvasSize));
        if (darkMode) groupLayout.setBackgroundColor(Color.rgb(30, 30, 30));
        else groupLayout.setBackgroundColor(Color.rgb(240, 240, 240));
        HorizontalScrollView horizontalScroll = new HorizontalScrollView(this);
        horizontalScroll.addView(groupLayout);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(horizontalScroll);
        rootLayout.addView(scrollView);

        // The plus button adds an empty group in the next free spot of a grid of cards
        FloatingActionButton addButton = new FloatingActionButton(this);
        Drawable plusIcon = getDrawable(R.drawable.vector_add);
        if (darkMode) {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            plusIcon.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
        } else {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            plusIcon.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }
        addButton.setImageDrawable(plusIcon);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                positions[groupCount][0] = padding * 2 + (groupCount % 6) * (cellWidth + padding * 2);
                positions[groupCount][1] = padding * 2 + (groupCount / 6) * (int) (density * 250);
                groupNames[groupCount] = getString(R.string.Group) + " " + (groupCount + 1);
                groupSizes[groupCount] = 0;
                groupCount++;
                saveGroups(true);
                refreshGroups();
                groupView.setVisibility(View.GONE);
            }
        });
        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomBar.setPadding(padding, padding, padding * 3, padding * 3);
        bottomBar.addView(addButton);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(rootLayout);
        frameLayout.addView(bottomBar);
        setContentView(frameLayout);

        // The tip covers the screen while the class has no groups; a tap hides it
        TextView tip = new TextView(this);
        tip.setText(getString(R.string.GroupsHelpText));
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(16);
        tip.setPadding(padding * 4, padding * 12, padding * 4, padding * 4);
        groupView = new LinearLayout(this);
        groupView.setOrientation(LinearLayout.VERTICAL);
        groupView.setBackgroundColor(getColor(R.color.TipScreenColor));
        groupView.setOnClickListener(new HideGroupViewListener(this));
        groupView.addView(tip);
        if (groupCount > 0) groupView.setVisibility(View.GONE);
        addContentView(groupView, new LinearLayout.LayoutParams(-1, -1));

        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
        loadingBuilder.setCancelable(false);
        loadingBuilder.setView(R.layout.layout_loading_dialog);
        loadingDialog = loadingBuilder.create();

        refreshGroups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_class_notes, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem pdfIcon = menu.findItem(R.id.PDF);
        if (darkMode) pdfIcon.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else pdfIcon.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.PDF) {
            // The PDF is cut around the cards, so it needs at least one
            if (groupCount == 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoGroupsAddedYet))
                        .setPositiveButton(getString(R.string.OK), new GroupDialogListener(this));
                alert.create().show();
            } else {
                // A dark canvas is made light for the PDF; the renderer sets it back once the file
                // is written
                if (darkMode) {
                    groupLayout.setBackgroundColor(Color.rgb(240, 240, 240));
                    backgroundSet = false;
                }
                groupLayout.post(new GroupPdfRenderer(this, darkMode));
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the loading dialog.
     */
    public void setLoading(boolean loading) {
        if (loading) loadingDialog.show();
        else loadingDialog.dismiss();
    }

    /**
     * Stores the members as " ,first,last,id,..., " and each group as its five fields. commitNow
     * writes at once; otherwise the write goes on in the background.
     */
    public void saveGroups(boolean commitNow) {
        StringBuilder members = new StringBuilder(" ,");
        for (int i = 0; i < studentCount; i++) {
            members.append(memberFirstNames[i]).append(",").append(memberLastNames[i]).append(",").append(memberIds[i]).append(",");
        }
        StringBuilder numbers = new StringBuilder(" ,");
        for (int g = 0; g < groupCount; g++) {
            numbers.append(groupSizes[g]).append(",").append(positions[g][0] / density).append(",")
                    .append(positions[g][1] / density).append(",,").append(groupNames[g]).append(",");
        }
        prefsEditor.putString("groupStudents" + classId, members.append(" ").toString());
        prefsEditor.putString("groupNumbers" + classId, numbers.append(" ").toString());
        if (commitNow) prefsEditor.commit();
        else prefsEditor.apply();
    }

    /**
     * Draws every card again and finds the students in no group.
     */
    public void refreshGroups() {
        groupLayout.removeAllViews();
        for (int g = 0; g < groupCount; g++) {
            addCard(g);
        }
        findAvailableStudents();
    }

    /**
     * Draws one group's card again and finds the students in no group.
     */
    public void refreshGroup(int groupIndex) {
        groupLayout.removeView(cellViews[groupIndex]);
        addCard(groupIndex);
        findAvailableStudents();
    }

    private void findAvailableStudents() {
        String[] roster = prefs.getString("classStudentNames" + classId, " , ").split(",");
        // The class list is first name, last name, id and status, four fields each
        int rosterCount = (roster.length - 2) / 4;
        availableCount = 0;
        for (int s = 0; s < rosterCount; s++) {
            boolean grouped = false;
            for (int i = 0; i < studentCount; i++) {
                if (roster[s * 4 + 1].equals(memberFirstNames[i]) && roster[s * 4 + 2].equals(memberLastNames[i])
                        && roster[s * 4 + 3].equals(memberIds[i])) grouped = true;
            }
            if (!grouped && roster[s * 4 + 4].equals("active")) {
                availableFirstNames[availableCount] = roster[s * 4 + 1];
                availableLastNames[availableCount] = roster[s * 4 + 2];
                availableIds[availableCount] = roster[s * 4 + 3];
                availableCount++;
            }
        }
    }

    private void addCard(final int g) {
        // The group's first member comes after all the members of the groups before it
        int first = 0;
        for (int i = 0; i < g; i++) {
            first = first + groupSizes[i];
        }
        cellViews[g] = new LinearLayout(this);
        cellViews[g].setOrientation(LinearLayout.VERTICAL);
        cellViews[g].setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) cellViews[g].getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
        cellViews[g].setElevation(5);
        cellViews[g].setPadding(padding, padding, padding, padding * 2);

        LinearLayout cardTop = new LinearLayout(this);
        cardTop.setGravity(Gravity.CENTER_VERTICAL);
        groupLabels[g] = new TextView(this);
        groupLabels[g].setText(groupNames[g]);
        groupLabels[g].setTextSize(16);
        groupLabels[g].setWidth(cellWidth - (int) (40 * density));
        groupLabels[g].setPadding(padding, padding, padding, padding);
        final ImageView menuIcon = new ImageView(this);
        menuIcon.setImageResource(R.drawable.vector_more_vert);
        if (darkMode) {
            groupLabels[g].setTextColor(getColor(R.color.ToolBarColorDark));
            menuIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            groupLabels[g].setTextColor(getColor(R.color.ToolBarColor));
            menuIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        menuIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener tells the items apart by their titles
                PopupMenu groupPopup = new PopupMenu(GroupUI.this, menuIcon);
                if (assignmentCount > 0) groupPopup.getMenu().add(getString(R.string.AssignGrade));
                groupPopup.getMenu().add(getString(R.string.EditGroupName));
                if (availableCount > 0) groupPopup.getMenu().add(getString(R.string.AddStudent));
                if (groupSizes[g] > 0) groupPopup.getMenu().add(getString(R.string.RemoveStudent));
                groupPopup.getMenu().add(getString(R.string.RemoveGroup));
                groupPopup.setOnMenuItemClickListener(new GroupMenuItemListener(GroupUI.this, g));
                groupPopup.show();
            }
        });
        cardTop.addView(groupLabels[g]);
        cardTop.addView(menuIcon);
        cellViews[g].addView(cardTop);

        for (int i = first; i < first + groupSizes[g]; i++) {
            TextView memberName = new TextView(this);
            memberName.setText(memberFirstNames[i] + " " + memberLastNames[i]);
            memberName.setTextSize(14);
            memberName.setPadding(padding * 2, 0, padding, 0);
            if (darkMode) memberName.setTextColor(Color.rgb(230, 230, 230));
            else memberName.setTextColor(Color.rgb(30, 30, 30));
            cellViews[g].addView(memberName);
        }

        // A card is dragged on the canvas; where it is let go is saved
        cellViews[g].setOnTouchListener(new View.OnTouchListener() {
            int offsetX, offsetY;

            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Where the finger holds the card, so the card does not jump under it
                        offsetX = (int) event.getRawX() - lp.leftMargin;
                        offsetY = (int) event.getRawY() - lp.topMargin;
                        view.bringToFront();
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lp.leftMargin = Math.max(0, Math.min((int) event.getRawX() - offsetX, groupLayout.getWidth() - view.getWidth()));
                        lp.topMargin = Math.max(0, Math.min((int) event.getRawY() - offsetY, groupLayout.getHeight() - view.getHeight()));
                        view.setLayoutParams(lp);
                        break;
                    case MotionEvent.ACTION_UP:
                        positions[g][0] = lp.leftMargin;
                        positions[g][1] = lp.topMargin;
                        saveGroups(false);
                        break;
                }
                return true;
            }
        });

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(cellWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.leftMargin = positions[g][0];
        rp.topMargin = positions[g][1];
        groupLayout.addView(cellViews[g], rp);
    }
}
