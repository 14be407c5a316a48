package com.apps.ips.teacheraidepro3;

import pub.devrel.easypermissions.AfterPermissionGranted;
import androidx.appcompat.app.AppCompatActivity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import java.text.Collator;
import pub.devrel.easypermissions.EasyPermissions;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String[] classroomScopes = {"https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"};
    public static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};

    /**
     * Upper limit on students in a class. The per-class arrays below have 200 slots to match it.
     */
    public int maxStudents = 200;
    public int initialCapacity = 20;
    public int screenWidthDp, numClasses, classCounter, studentCount, studentCounter, courseCount, studentCount2, googleReadyCount, cellRenderedCount;
    public int currentYear, activeIndex, layoutThreshold, lastIndex, dpUnit, fetchIndex, currentClass, fileCount, pageSize;
    public float density;
    public String deviceType, market;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String selectClass, accountName, pendingAccount, courseName, studentList;
    public String classListJson, allStudentsJson;
    public String allStudentsList;

    /**
     * Storage for the full student list, indexed 0 to studentCount2 - 1.
     */
    public String[] firstNames = new String[2000];
    public String[] lastNames = new String[2000];
    public String[] studentEmails = new String[2000];
    public String[] allStudentExtra = new String[2000];
    public String[] activeFirstNames = new String[200];
    public String[] activeLastNames = new String[200];
    public String[] activeIds = new String[200];
    public String[] activeStatuses = new String[200];

    public LinearLayout[] studentRows = new LinearLayout[2000];
    public LinearLayout[] studentInfoColumns = new LinearLayout[2000];
    public TextView[] subheadingViews = new TextView[2000];
    public TextView[] headingViews = new TextView[2000];
    public TextView[] detailViews = new TextView[2000];
    public ImageView[] deleteButtons = new ImageView[2000];
    public ImageView[] arrowButtons = new ImageView[2000];

    public LinearLayout[] rowContainers = new LinearLayout[2000];
    public TextView[] primaryViews = new TextView[200];
    public TextView[] secondaryViews = new TextView[200];
    public TextView[] footnoteViews = new TextView[2000];
    public ImageView[] menuButtons = new ImageView[200];
    public LinearLayout[] menuRows = new LinearLayout[200];

    public Animation openFab1Anim, closeFab1Anim, openFab2Anim, closeFab2Anim;

    public LinearLayout addStudentRow, actionLayout, addButtonLayout, footerLayout;
    public LinearLayout bottomLayout, buttonLayout, classroomMenu, listContainer;
    public FloatingActionButton fabMain;
    public LinearLayout tipOverlay;
    public TextView studentCountLabel, classCountLabel, emptyMessageView;

    public EditText nameInput;

    public FloatingActionButton fabFirstOption, fabSecondOption;
    public LinearLayout classListLayout;
    public TextView importClassroomLabel, classNameLabel, visibleClassesLabel, countText, emptyMessage;
    public SeekBar visibleClassesSeekBar;
    public TypedValue selectableBackground;
    public int labelTextSize;

    public boolean darkMode = false;
    public boolean addButtonVisible = false, tipShowing = false;

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleAccountCredential driveCredential;
    public GoogleAccountCredential accountCredential;
    public Classroom classroomService;
    public String[] courseNames = new String[100];
    public String[] classNames = new String[initialCapacity];

    public String[] classKeys = new String[100];
    public String[] classroomIds = new String[initialCapacity], courseIds = new String[100];
    public String[] classroomNames = new String[100];
    public String[] selectedFields = new String[6];
    public String[] courseTitles = new String[100];

    public boolean hasPendingChanges = false;
    public DbxClientV2 dropboxClient;

    public Drive driveService;

    /** Sorts the full student list by last name, then first name, and saves it if the order changed. */
    public void refreshStudentList() {

        String temp1, temp2;

        Collator collator = Collator.getInstance();
        // listChanged stays false when studentCount2 is 0 or 1 or the list is already in order,
        // and then nothing is rewritten or saved.
        boolean swapped1 = false, swapped2 = false, listChanged = false;

        // Bubble sort over the first studentCount2 entries. Each swap moves firstNames, lastNames
        // and studentEmails together so the three arrays stay aligned by index. Every entry in
        // that range must be non-null, because the collator cannot compare null.
        do { // Sort according to Last Name
            swapped1 = false;
            for (int s = 0; s < studentCount2 - 1; s++) {
                if (collator.compare(lastNames[s], lastNames[s + 1]) > 0) {
                    temp1 = firstNames[s + 1];
                    firstNames[s + 1] = firstNames[s];
                    firstNames[s] = temp1;
                    temp2 = lastNames[s + 1];
                    lastNames[s + 1] = lastNames[s];
                    lastNames[s] = temp2;
                    temp1 = studentEmails[s + 1];
                    studentEmails[s + 1] = studentEmails[s];
                    studentEmails[s] = temp1;
                    listChanged = true;
                    swapped1 = true;
                }
            }
        } while (swapped1);

        do { // Sort by First Name among students with the same Last Name
            swapped2 = false;
            for (int t = 0; t < studentCount2 - 1; t++) {
                // Ties are found with equals, not the collator, so only last names that are
                // exactly the same string get ordered by first name.
                if (lastNames[t].equals(lastNames[t + 1])) {
                    if (collator.compare(firstNames[t], firstNames[t + 1]) > 0) {
                        temp1 = firstNames[t + 1];
                        firstNames[t + 1] = firstNames[t];
                        firstNames[t] = temp1;
                        temp2 = lastNames[t + 1];
                        lastNames[t + 1] = lastNames[t];
                        lastNames[t] = temp2;
                        temp1 = studentEmails[t + 1];
                        studentEmails[t + 1] = studentEmails[t];
                        studentEmails[t] = temp1;
                        listChanged = true;
                        swapped2 = true;
                    }
                }
            }
        } while (swapped2);

        // Update and save allStudentsList with the new sort order
        if (listChanged) {
            // The saved format is a leading " ," then first, last and email for each student, each
            // followed by a comma, then a trailing space. For example, two students give "
            // ,Ann,Lee,a@x,Bo,Ng,b@y, ".
            allStudentsList = " ,";
            for (int s = 0; s < studentCount2; s++) {
                allStudentsList += firstNames[s] + ",";
                allStudentsList += lastNames[s] + ",";
                allStudentsList += studentEmails[s] + ",";
            }
            allStudentsList = allStudentsList + " ";
            // The key includes currentYear, so each year keeps its own list. commit writes
            // synchronously, so the new order is stored before this method returns.
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);
            prefsEditor.commit();
        }

    }

    /** Prompts the user to select a Google account for Classroom access. */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // This reads the activity's own preferences, not the prefs field. A saved name skips
            // the chooser.
            String accountName = getPreferences(Context.MODE_PRIVATE).getString("classRoomAccountName", null);
            if (accountName != null) {
                accountCredential.setSelectedAccountName(accountName);
            } else {
                // The chosen account comes back through the activity result with request code
                // 1000.
                startActivityForResult(accountCredential.newChooseAccountIntent(), 1000);
            }
        } else {
            // Uses the same code 1003 as the method's annotation.
            EasyPermissions.requestPermissions(this, getString(R.string.ClassroomAccessRequest), 1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /** Returns true if the device has a connected network. */
    public static boolean isNetworkAvailable(ManageStudentList list) {
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /** Shows a long toast with the given message. */
    public static void showToast(ManageStudentList list, String message) {
        Toast.makeText(list, message, Toast.LENGTH_LONG).show();
    }

    /** Shows a full-screen tips overlay describing how to add/edit students. */
    public void showTipsOverlay() {
        // Each call adds a new overlay on top of the content. Tapping it hides the overlay with
        // GONE but does not remove it.
        tipShowing = true;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tipOverlay = new LinearLayout(this);
        tipOverlay.setOrientation(LinearLayout.VERTICAL);
        tipOverlay.setPadding(dpUnit, dpUnit * 10, dpUnit, dpUnit);
        tipOverlay.setBackgroundColor(getColor(R.color.TipScreenColor));
        tipOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOverlay.setVisibility(View.GONE);
                tipShowing = false;
            }
        });
        // space is 10dp in pixels. For example, density 2 gives 20 px, so the narrow layout has
        // 120 px of top padding.
        int textSize = 10, space = (int)(density * textSize);
        TextView tipText = new TextView(this);
        tipText.setTextColor(Color.WHITE);
        // The Amazon market shows its own version of the tips text.
        if (market.equals("Amazon")) tipText.setText(getString(R.string.AddStudentsToClassTipsAmazon));
        else tipText.setText(getString(R.string.AddStudentsToClassTips));
        if (lastIndex < layoutThreshold){
            if (deviceType.equals("phone") || deviceType.equals("stablet")) tipText.setTextSize(16);
            else tipText.setTextSize(18);
            tipText.setPadding(2 * space, 6 * space, 2 * space, 2 * space);
        }
        else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) tipText.setTextSize(16);
            else tipText.setTextSize(18);
            // On wide layouts the side padding is a fifth of lastIndex. For example, 1000 px gives
            // 200 px on each side.
            tipText.setPadding(lastIndex / 5, 2 * space, lastIndex / 5, 2 * space);
        }
        LinearLayout TutorialDetail = new LinearLayout(this);
        TextView YouTube = new TextView(this);
        YouTube.setText(getString(R.string.YouTubeTutorial));
        YouTube.setTextSize(22);
        YouTube.setTextColor(Color.WHITE);
        YouTube.setTypeface(null, Typeface.BOLD);
        YouTube.setPadding(4 * dpUnit, 3 * dpUnit, dpUnit, dpUnit);
        YouTube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=ryxJo-YQl0A")));
            }
        });
        TutorialDetail.addView(YouTube);
        tipOverlay.addView(tipText);
        tipOverlay.addView(TutorialDetail);
        addContentView(tipOverlay, lp);
    }

    /** Creates the row views for class students and for all students that have no views yet. */
    public void rebuildStudentViews() {
        int width;

        // Build rows for class students that have no views yet
        if (studentCount > activeIndex) {
            for (int p = activeIndex; p < studentCount; p++) {
                rowContainers[p] = new LinearLayout(this);
                rowContainers[p].setOrientation(LinearLayout.VERTICAL);

                // lastIndex / 2 is integer division, done before the density margin is subtracted.
                // For example, lastIndex 1080 at density 3 gives 540 - 120 = 420 px.
                if (screenWidthDp < 450) width = (int) (lastIndex / 2 - (40 * density));
                else if (screenWidthDp < 900) width = (int) (2 * lastIndex / 5 - (40 * density));
                else width = (int) (lastIndex / 4 - (40 * density));

                secondaryViews[p] = new TextView(this);
                secondaryViews[p].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                secondaryViews[p].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                secondaryViews[p].setWidth(width);
                secondaryViews[p].setPadding(2 * dpUnit, dpUnit, dpUnit, 0);
                primaryViews[p] = new TextView(this);
                primaryViews[p].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                primaryViews[p].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                primaryViews[p].setWidth(width);
                primaryViews[p].setPadding(4 * dpUnit, 0, dpUnit, 0);
                footnoteViews[p] = new TextView(this);
                footnoteViews[p].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                footnoteViews[p].setWidth(width);
                footnoteViews[p].setPadding(4 * dpUnit, 0, dpUnit, dpUnit);

                rowContainers[p].addView(secondaryViews[p]);
                rowContainers[p].addView(primaryViews[p]);
                rowContainers[p].addView(footnoteViews[p]);

                menuButtons[p] = new ImageView(this);
                menuButtons[p].setImageResource(R.drawable.vector_more_vert);
                menuButtons[p].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
                menuButtons[p].setBackgroundResource(selectableBackground.resourceId);
                if (darkMode) menuButtons[p].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                else menuButtons[p].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                // The loop index is copied into a final local so each listener keeps its own row.
                final int menuRowIdx = p;
                menuButtons[p].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStudentPopup(menuButtons[menuRowIdx], menuRowIdx);
                    }
                });
                menuRows[p] = new LinearLayout(this);
                menuRows[p].setOrientation(LinearLayout.HORIZONTAL);
                menuRows[p].setGravity(Gravity.CENTER_VERTICAL);
                menuRows[p].setPadding(0, 0, 0, dpUnit);

                menuRows[p].addView(rowContainers[p]);
                menuRows[p].addView(menuButtons[p]);

            }
            // Raising the mark means a later call builds only students added since then.
            activeIndex = studentCount;
        }

        // Add view refs for each student cell
        if (screenWidthDp < 450) width = lastIndex / 2 - (int) (70 * density);
        else if (screenWidthDp < 900) width = 2 * lastIndex / 5 - (int) (70 * density);
        else width = lastIndex / 4 - (int) (70 * density);
        // Same incremental scheme for the full list. Indices below cellRenderedCount keep their
        // views, and studentCount2 must stay within the 2000-slot arrays.
        if (studentCount2 > cellRenderedCount) {
            for (int e = cellRenderedCount; e < studentCount2; e++) {
                studentInfoColumns[e] = new LinearLayout(this);
                studentInfoColumns[e].setOrientation(LinearLayout.VERTICAL);
                headingViews[e] = new TextView(this);
                headingViews[e].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                headingViews[e].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                headingViews[e].setPadding(2 * dpUnit, dpUnit, dpUnit, 0);
                headingViews[e].setWidth(width);
                subheadingViews[e] = new TextView(this);
                subheadingViews[e].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                subheadingViews[e].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                subheadingViews[e].setPadding(4 * dpUnit, 0, dpUnit, 0);
                subheadingViews[e].setWidth(width);
                detailViews[e] = new TextView(this);
                detailViews[e].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                detailViews[e].setPadding(4 * dpUnit, 0, dpUnit, dpUnit);
                detailViews[e].setWidth(width);
                detailViews[e].setSingleLine(true);
                studentInfoColumns[e].addView(headingViews[e]);
                studentInfoColumns[e].addView(subheadingViews[e]);
                studentInfoColumns[e].addView(detailViews[e]);
                // The rows are built but not attached to any parent here.
                studentRows[e] = new LinearLayout(this);
                studentRows[e].setOrientation(LinearLayout.HORIZONTAL);
                studentRows[e].setGravity(Gravity.CENTER_VERTICAL);
                studentRows[e].setPadding(0, 0, 0, dpUnit);
                deleteButtons[e] = new ImageView(this);

                deleteButtons[e].setImageResource(R.drawable.vector_delete);
                deleteButtons[e].setBackgroundResource(selectableBackground.resourceId);
                deleteButtons[e].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
                if (darkMode) deleteButtons[e].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                else deleteButtons[e].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                final int deleteRow = e;
                deleteButtons[e].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(deleteRow);
                    }
                });

                arrowButtons[e] = new ImageView(this);
                arrowButtons[e].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
                arrowButtons[e].setImageResource(R.drawable.vector_arrow_right);
                arrowButtons[e].setBackgroundResource(selectableBackground.resourceId);
                final int arrowRow = e;
                if (darkMode) arrowButtons[e].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                else arrowButtons[e].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                arrowButtons[e].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reactivation is refused once the class holds maxStudents students.
                        if (studentCount < maxStudents) reactivateStudent(arrowRow);
                        else showAlert(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                    }
                });
                studentRows[e].addView(deleteButtons[e]);
                studentRows[e].addView(studentInfoColumns[e]);
                studentRows[e].addView(arrowButtons[e]);
            }
            cellRenderedCount = studentCount2;
        }
    }

}
