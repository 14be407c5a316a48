/*
 * Runs the screen where a teacher keeps one year's master list of students and the roster of one
 * class, and moves students between them. It also imports rosters from Classroom and master list
 * files from Drive or Dropbox. Both lists live in SharedPreferences as padded comma strings;
 * loadStudentLists parses them into parallel arrays. Row views are built once per index by
 * buildRowViews or rebuildStudentViews, and filterStudents refills them on each call. Edits change
 * the arrays and the stored strings together, then re-run sorting, row building, filtering and
 * coloring in that order. Background tasks fetch courses and rosters, or download a file to a
 * local CSV that importMasterList parses.
 */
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
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.listeners.FileUtils;
import app.listeners.ShareToRubricScorerClick;
import app.listeners.ShareToRandomStudentClick;
import app.listeners.ShareStudentsClickListener;
import app.listeners.OpenOtherAppsListener;
import app.listeners.DismissDialogListener;
import app.listeners.DeleteClassDataListener;
import app.listeners.ClearClassListener;
import app.listeners.ManageListNoOpDialogListener;
import app.listeners.ManageStudentListDismissListener2;
import app.listeners.SaveClassNameListener;
import app.listeners.ManageStudentListHideKeyboardListener;
import java.io.File;
import app.listeners.AddStudentToClassListener;
import app.listeners.DismissSheetListener;
import app.listeners.CloudAccountLaunchListener;
import app.listeners.DeleteStudentListener;
import app.listeners.DeleteUnassignedStudentsListener;
import app.listeners.DismissSheetClickListener;
import app.listeners.MasterStudentListExporter;
import app.listeners.StudentDialogClickListener;
import app.listeners.StudentListNoOpListener;
import android.accounts.AccountManager;
import android.os.Bundle;
import app.listeners.DeleteStudentClickListener2;
import app.listeners.IndexMath;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.google.api.client.util.ExponentialBackOff;
import app.listeners.LayoutSizer;
import app.listeners.ManageStudentListDismissListener;
import app.listeners.ManageStudentListStoreListener;
import java.util.Arrays;
import java.util.Locale;
import androidx.core.app.ActivityCompat;
import android.graphics.drawable.GradientDrawable;
import com.dropbox.core.DbxRequestConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import app.listeners.ManageStudentCancelListener;
import app.listeners.OpenAppSettingsListener;
import app.listeners.PreferenceKeyHelper;
import app.listeners.PreferenceKeyReader;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceStringWriter;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.drive.model.FileList;
import app.listeners.ManageStudentListUpdater;
import app.listeners.ShowPlayServicesErrorTask;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import app.listeners.PreferenceListHelper;
import app.listeners.StudentFamilyNames;
import app.listeners.StudentNameUtil;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListGuardiansResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Read-only Classroom scopes covering rosters, courses, profile emails and photos, student
     * submissions and guardian links. onCreate builds accountCredential with this list, and that
     * credential backs classroomService.
     */
    public static final String[] classroomScopes = {"https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"};
    /**
     * The full Drive scope. onCreate builds classroomCredential with this list, and onStart uses
     * that credential for driveService.
     */
    public static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};

    /**
     * Cap on students in one class. Adding from the master list, opening the editor for a new
     * student and Classroom import all compare studentCount with it. It matches the 200 slots of
     * the class arrays below.
     */
    public int maxStudents = 200;
    public int initialCapacity = 20;
    /**
     * studentCount is the size of the current class and studentCount2 the size of the master list.
     * Both bound the parallel arrays below and are reset whenever the stored strings are parsed
     * again. cellRenderedCount counts master rows whose views exist, and courseCount counts the
     * courses CourseLoadTask has stored so far.
     */
    public int screenWidthDp, classCounter, studentCount, studentCounter, courseCount, studentCount2, googleReadyCount, cellRenderedCount;
    /**
     * lastIndex holds the display width and layoutThreshold the display height, both in pixels and
     * read in onCreate. activeIndex counts class rows whose views exist. dpUnit is five dp in
     * pixels. fetchIndex selects the classKeys entry StudentImportTask reads, and
     * selectedFileIndex selects the listed file the download tasks fetch.
     */
    public int currentYear, activeIndex, layoutThreshold, lastIndex, dpUnit, fetchIndex, currentClass, fileCount, selectedFileIndex;
    public float density;
    public String deviceType, market;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * pendingAccount holds the yearName extra, which is shown in the master list title.
     */
    public String selectClass, accountName, pendingAccount, courseName, studentList;
    public String classListJson, allStudentsJson;
    public String allStudentsList;

    /**
     * The master list for currentYear as parallel arrays: index i of firstNames, lastNames and
     * studentEmails is one student, valid for i below studentCount2. allStudentExtra[i] caches
     * "first,last,email," for each row that filterStudents has listed, and reactivateStudent reads
     * it.
     */
    public String[] firstNames = new String[2000];
    public String[] lastNames = new String[2000];
    public String[] studentEmails = new String[2000];
    public String[] allStudentExtra = new String[2000];
    /**
     * The current class roster as parallel arrays, valid below studentCount. activeIds holds the
     * student's email, and activeStatuses holds either active or inactive.
     */
    public String[] activeFirstNames = new String[200];
    public String[] activeLastNames = new String[200];
    public String[] activeIds = new String[200];
    public String[] activeStatuses = new String[200];

    /**
     * Views for master list rows, one set per index, created by buildRowViews or
     * rebuildStudentViews and then reused. filterStudents only rewrites their text, colors and
     * visibility, so a row shows whichever student currently sits at its index.
     */
    public LinearLayout[] studentRows = new LinearLayout[2000];
    public LinearLayout[] studentInfoColumns = new LinearLayout[2000];
    public TextView[] subheadingViews = new TextView[2000];
    public TextView[] headingViews = new TextView[2000];
    public TextView[] detailViews = new TextView[2000];
    public ImageView[] deleteButtons = new ImageView[2000];
    public ImageView[] arrowButtons = new ImageView[2000];

    /**
     * Views for class roster rows, indexed like the active arrays. Only the first 200 indexes can
     * be filled, because primaryViews, secondaryViews, menuButtons and menuRows have 200 slots.
     */
    public LinearLayout[] rowContainers = new LinearLayout[2000];
    public TextView[] primaryViews = new TextView[200];
    public TextView[] secondaryViews = new TextView[200];
    public TextView[] footnoteViews = new TextView[2000];
    public ImageView[] menuButtons = new ImageView[200];
    public LinearLayout[] menuRows = new LinearLayout[200];

    /**
     * Open and close animations for the two floating menu rows. fadeInAnimation and closeFab1Anim
     * drive actionLayout, and openFab2Anim and closeFab2Anim drive classroomMenu.
     */
    public Animation fadeInAnimation, closeFab1Anim, openFab2Anim, closeFab2Anim;

    public LinearLayout addStudentRow, actionLayout, addButtonLayout, footerLayout;
    public LinearLayout bottomLayout, buttonLayout, classroomMenu, listContainer;
    public FloatingActionButton addButton;
    public LinearLayout tipOverlay;
    public TextView studentCountLabel, classCountLabel, emptyMessageView;

    public EditText nameInput;

    public FloatingActionButton fabImportClassroom, fabImportSheets;
    public LinearLayout classListLayout;
    public TextView importClassroomLabel, classNameLabel, visibleClassesLabel, countText, emptyMessage;
    public SeekBar visibleClassesSeekBar;
    /**
     * The resolved selectableItemBackground attribute, set on tappable icons and labels so they
     * show touch feedback.
     */
    public TypedValue selectableBackground;
    /**
     * Row text size in dp: 14 on narrow screens and 16 otherwise. onCreate sets it before any row
     * is built, and email lines use 4 less.
     */
    public int labelTextSize;

    public boolean darkMode = false;
    /**
     * addButtonVisible is true while the floating add menu is open, and it changes what a tap on
     * addButton does. tipShowing tracks the tips overlay so the menu item can toggle it.
     */
    public boolean addButtonVisible = false, tipShowing = false;

    /**
     * Shared by the Classroom and Drive service builders.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleAccountCredential driveCredential;
    public GoogleAccountCredential accountCredential;
    public Classroom classroomService;
    /**
     * courseNames and classKeys are parallel. CourseLoadTask fills both for each active course, up
     * to 100, and StudentImportTask reads classKeys at fetchIndex. classNames holds one display
     * name for each class of the current term.
     */
    public String[] courseNames = new String[100];
    public String[] classNames = new String[initialCapacity];

    public String[] classKeys = new String[100];
    /**
     * classroomIds[c] is the Classroom course id linked to class c, or empty when the class is not
     * linked. cloudFileNames is filled by whichever list task ran last, Drive or Dropbox, and its
     * positions match driveFileIds or dropboxFilePaths.
     */
    public String[] classroomIds = new String[initialCapacity], cloudFileNames = new String[100];
    public String[] dropboxFilePaths = new String[100];
    /**
     * Display names of the six terms, filled by loadTermNames.
     */
    public String[] termNames = new String[6];
    public String[] driveFileIds = new String[100];

    /**
     * Set when the visible-classes seek bar moves. onBackPressed, the home button and
     * onSaveInstanceState save periodCount only while it is set, then clear it.
     */
    public boolean hasPendingChanges = false;
    public DbxClientV2 dropboxClient;

    public Drive driveService;

    /**
     * Number of class slots that onStart reads from the stored name and id strings.
     */
    public int numClasses = 20;
    /**
     * Counts the master list rows that matched the last filter. Zero makes filterStudents show the
     * empty message.
     */
    public int scrollPosition;
    /**
     * How many classes the class picker lists, 1 to 20 through the seek bar.
     */
    public int periodCount;
    public int currentTerm;
    /**
     * Preference key suffix of the current class, built from year, term and class.
     */
    public int classId;
    public LinearLayout studentListLayout;
    /**
     * Stored roster string of the current class, laid out as " ,first,last,id,status,... ". Some
     * steps trim the padding before appending entries and add it back afterwards.
     */
    public String classStudentNames;
    public GoogleAccountCredential classroomCredential;
    /**
     * The Dropbox token from preferences, or null when none is saved. It decides which cloud
     * import option masterListOptionsPopup offers.
     */
    public String accessToken;
    /**
     * Default grade strings for a newly added roster entry. StudentImportTask builds them from the
     * class's date and title counts before it calls addStudentRecord, which stores them.
     */
    public String attendanceValue, attendanceComment;
    public String assessmentValue, assignmentComment;

    /** Sorts the full student list by last name, then first name, and saves it if the order changed. */
    public void refreshStudentList() {

        // The method is a bubble sort run twice. The first pass sorts by last name until a full
        // pass makes no swap. The second orders by first name inside runs of identical last names.
        // Each swap moves all three parallel arrays, so a student's names and email stay on one
        // index.
        String temp1, temp2;

        Collator collator = Collator.getInstance();
        // listChanged records a swap in either pass, so the save at the end is skipped when the
        // order was already right.
        boolean swapped1 = false, swapped2 = false, listChanged = false;

        do { // Sort according to Last Name
            swapped1 = false;
            for (int s = 0; s < studentCount2 - 1; s++) {
                // Collator gives locale-aware order. Example: last names Lee, Ames, Kim become
                // Ames, Kim, Lee after one pass with two swaps, and a second pass with no swap
                // ends the loop.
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
                // Last names are compared with exact equals here, so names that differ only in
                // case count as different runs. Example: Ames, Bo followed by Ames, Ann swaps so
                // that Ann comes before Bo.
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
            // Rebuilds the stored string as " ,first,last,email,... ". The trailing space keeps
            // String.split from dropping a final empty email, and loaders count (fields - 2) / 3.
            // Example: two students give " ,Ann,Ames,a@x,Bo,Lee,, ", which splits into eight
            // fields, and (8 - 2) / 3 = 2.
            allStudentsList = " ,";
            for (int s = 0; s < studentCount2; s++) {
                allStudentsList += firstNames[s] + ",";
                allStudentsList += lastNames[s] + ",";
                allStudentsList += studentEmails[s] + ",";
            }
            allStudentsList = allStudentsList + " ";
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);
            // commit writes synchronously, so the new order is stored before any caller reads
            // preferences again.
            prefsEditor.commit();
        }

    }

    /** Prompts the user to select a Google account for Classroom access. */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // With the accounts permission, a saved account name is reused. Otherwise the system
        // account chooser opens with request code 1000, and onActivityResult saves the pick and
        // uses it to build classroomService. Without the permission, EasyPermissions asks with
        // code 1003, and the annotation above calls this method again once that request is
        // granted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = prefs.getString("classRoomAccountName", null);
            if (accountName != null) {
                accountCredential.setSelectedAccountName(accountName);
            } else {
                startActivityForResult(accountCredential.newChooseAccountIntent(), 1000);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ClassroomAccessRequest), 1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /** Returns true if the device has a connected network. */
    public static boolean isNetworkAvailable(ManageStudentList list) {
        // Only the active network is checked; null means there is no network at all.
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
        // A new overlay is built on each call and added on top of the content with addContentView.
        // Hiding it only sets it to GONE, so a hidden overlay stays in the view tree.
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
        int textSize = 10, space = (int)(density * textSize);
        TextView tipText = new TextView(this);
        tipText.setTextColor(Color.WHITE);
        if (market.equals("Amazon")) tipText.setText(getString(R.string.AddStudentsToClassTipsAmazon));
        else tipText.setText(getString(R.string.AddStudentsToClassTips));
        // Width below height is treated as portrait and gets fixed padding. Otherwise the side
        // padding is a fifth of the width. Example: a width of 1920 px gives 384 px on each side.
        if (lastIndex < layoutThreshold){
            if (deviceType.equals("phone") || deviceType.equals("stablet")) tipText.setTextSize(16);
            else tipText.setTextSize(18);
            tipText.setPadding(2 * space, 6 * space, 2 * space, 2 * space);
        }
        else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) tipText.setTextSize(16);
            else tipText.setTextSize(18);
            tipText.setPadding(lastIndex / 5, 2 * space, lastIndex / 5, 2 * space);
        }
        LinearLayout TutorialDetail = new LinearLayout(this);
        TextView YouTube = new TextView(this);
        YouTube.setText(getString(R.string.YouTubeTutorial));
        YouTube.setTextSize(22);
        YouTube.setTextColor(Color.WHITE);
        YouTube.setTypeface(null, Typeface.BOLD);
        YouTube.setPadding(4 * dpUnit, 3 * dpUnit, dpUnit, dpUnit);
        // Opens the tutorial video through a view intent, handled by whichever app takes it.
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
        // Works incrementally. Only indexes from activeIndex up to studentCount, and from
        // cellRenderedCount up to studentCount2, get new views, and each counter is then raised to
        // its count. Rows below those marks keep their views for filterStudents to refill, so
        // callers run this after any change that grows either list.
        int width;

        // Build rows for class students that have no views yet
        if (studentCount > activeIndex) {
            for (int p = activeIndex; p < studentCount; p++) {
                rowContainers[p] = new LinearLayout(this);
                rowContainers[p].setOrientation(LinearLayout.VERTICAL);

                // Class column width follows the screen size: half the width below 450 dp, two
                // fifths below 900 dp, a quarter above, less 40 dp for the menu button. Example:
                // 1080 px at density 2.75 is 392 dp, so the width is 540 - 110 = 430 px.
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
                // The index is copied into a final local so each listener keeps its own row
                // number.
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
            // Marks these rows as built so later calls skip them.
            activeIndex = studentCount;
        }

        // Add view refs for each student cell
        if (screenWidthDp < 450) width = lastIndex / 2 - (int) (70 * density);
        else if (screenWidthDp < 900) width = 2 * lastIndex / 5 - (int) (70 * density);
        else width = lastIndex / 4 - (int) (70 * density);
        // Master rows lose 70 dp instead of 40 because each carries both a delete button and an
        // arrow button.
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
                        // The arrow copies the master list student into the current class. It
                        // refuses once the class holds maxStudents.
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


  /**
   * Offers class actions keyed by their position as item id: 0 rename, 1 export, 2 remove all
   * students, 3 reset, and 4 unlink. Item 4 is added only when the class has a linked Classroom
   * id, and the click handler below dispatches on these ids.
   */
  public void classMorePopup(View v) {
    PopupMenu popup = new PopupMenu(this, v);
    String[] popUpContents;
    if (classroomIds[currentClass].equals("")) {
      popUpContents = new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass)};
    }
    else
    {
      popUpContents = new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass), getString(R.string.UnlinkFromClassroom)};
    }

    for (int i=0;i<popUpContents.length;i++) {
      popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpContents[i]);
    }
    // Destructive options are shown in the alert color
    MenuItem item2 = popup.getMenu().getItem(2);
    SpannableString s2 = new SpannableString(popUpContents[2]);
    s2.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s2.length(), 0);
    item2.setTitle(s2);

    MenuItem item3 = popup.getMenu().getItem(3);
    SpannableString s3 = new SpannableString(popUpContents[3]);
    s3.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s3.length(), 0);
    item3.setTitle(s3);

    if (!classroomIds[currentClass].equals("")) {
      MenuItem item4 = popup.getMenu().getItem(4);
      SpannableString s4 = new SpannableString(popUpContents[4]);
      s4.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s4.length(), 0);
      item4.setTitle(s4);
    }

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == 0) {
          AlertDialog.Builder dialog= new AlertDialog.Builder(ManageStudentList.this);
          dialog.setTitle(getString(R.string.EditClassNames));
          LinearLayout myLayout= new LinearLayout(ManageStudentList.this);
          myLayout.setOrientation(LinearLayout.VERTICAL);
          myLayout.setPadding(2*dpUnit, dpUnit, 2*dpUnit, dpUnit);
          int editWidth= (int) (180 * density);
          EditText eName= new EditText(ManageStudentList.this);
          eName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
          eName.setWidth(editWidth);
          // Stored names carry *! where the user typed a comma, because the name list is
          // comma-separated. The editor shows real commas, and the hint gives the default Period n
          // label, counting from 1.
          eName.setText(classNames[currentClass].replace("*!", ","));
          eName.setHint(getString(R.string.Period)+" "+(currentClass+1));
          eName.setSelection(eName.getText().length());
          myLayout.addView(eName);


          dialog.setView(myLayout);
          dialog.setPositiveButton(getString(R.string.Save), new SaveClassNameListener(ManageStudentList.this, eName));

          dialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListHideKeyboardListener(ManageStudentList.this, eName));
          AlertDialog alert= dialog.create();
          alert.show();
        }

        if (item.getItemId() == 1) {
          // Each export target is offered only when its companion app is installed, found by
          // looking up the package name. The option for other apps is shown in every case.
          boolean rubricScorer = true;
          try
          {
            getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
          } catch (PackageManager.NameNotFoundException e)
          {
            rubricScorer = false;
          }
          boolean randomStudent = true;
          try
          {
            getPackageManager().getApplicationInfo("com.apps.ips.randomstudent3", 0);
          } catch (PackageManager.NameNotFoundException e)
          {
            randomStudent = false;
          }
          boolean teacherNotes = true;
          try
          {
            getPackageManager().getApplicationInfo("com.apps.ips.teachernotes3", 0);
          } catch (PackageManager.NameNotFoundException e)
          {
            teacherNotes = false;
          }

          View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
          LinearLayout layout = bottomSheet.findViewById(R.id.llBottom);
          if (darkMode)
          {
            layout.setBackgroundColor(Color.rgb(50, 50, 50));
          }
          final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ManageStudentList.this);
          mBottomSheetDialog.setContentView(bottomSheet);
          mBottomSheetDialog.setCanceledOnTouchOutside(true);
          mBottomSheetDialog.setCancelable(true);

          TextView tvHeader = bottomSheet.findViewById(R.id.tvHeader);
          tvHeader.setText(getString(R.string.ExportStudentList));
          tvHeader.setTextColor(Color.rgb(130, 130, 130));
          TextView tvDescription = bottomSheet.findViewById(R.id.tvDescription);
          tvDescription.setVisibility(View.VISIBLE);
          tvDescription.setText(getString(R.string.ClassListExportMessage));
          tvDescription.setTextColor(Color.rgb(130, 130, 130));

          if (rubricScorer)
          {
            LinearLayout llFirst = bottomSheet.findViewById(R.id.ll1);
            llFirst.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption1);
            tvOption.setText(getString(R.string.ExportToRubricScorer));
            if (darkMode)
            {
              tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
            }
            tvOption.setOnClickListener(new ShareToRubricScorerClick(ManageStudentList.this, mBottomSheetDialog));
          }
          if (randomStudent)
          {
            LinearLayout llSecond = bottomSheet.findViewById(R.id.ll2);
            llSecond.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption2);
            tvOption.setText(getString(R.string.ExportToRandomStudent));
            if (darkMode)
            {
              tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
            }
            tvOption.setOnClickListener(new ShareToRandomStudentClick(ManageStudentList.this, mBottomSheetDialog));
          }
          if (teacherNotes)
          {
            LinearLayout llThird = bottomSheet.findViewById(R.id.ll3);
            llThird.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption3);
            tvOption.setText(getString(R.string.ExportToTeacherNotes));
            if (darkMode)
            {
              tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
            }
            tvOption.setOnClickListener(new ShareStudentsClickListener(ManageStudentList.this, mBottomSheetDialog));
          }

            LinearLayout llFourth = bottomSheet.findViewById(R.id.ll4);
            llFourth.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption4);
          if (darkMode)
          {
            tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
          }
            tvOption.setText(getString(R.string.MenuOtherApps));
            tvOption.setOnClickListener(new OpenOtherAppsListener(ManageStudentList.this, mBottomSheetDialog));

          final TextView tvCancel = bottomSheet.findViewById(R.id.tvCancel);
          tvCancel.setText(getString(R.string.Cancel));
          tvCancel.setVisibility(View.VISIBLE);
          tvCancel.setTypeface(null, Typeface.BOLD);
          tvCancel.setOnClickListener(new DismissDialogListener(ManageStudentList.this, mBottomSheetDialog));
          mBottomSheetDialog.show();
          // On screens wider than 500 dp the sheet is capped at 500 dp wide instead of spanning
          // the screen.
          if (screenWidthDp > 500)
          {
            int width = (int)(500*density);
            mBottomSheetDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
          }
        }

        if (item.getItemId() == 2) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ManageStudentList.this);
            // The dialog is not cancelable, so the user must choose remove or cancel.
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.DeleteClassStudentsHeader)+" "+classNames[currentClass].replace("*!", ","));
            dialog.setMessage(getString(R.string.AllStudentsDeleteMessage));
            dialog.setPositiveButton(getString(R.string.RemoveAllStudents), new ClearClassListener(ManageStudentList.this));

            dialog.setNegativeButton(getString(R.string.Cancel), new ManageListNoOpDialogListener(ManageStudentList.this));
            AlertDialog alert = dialog.create();
            alert.show();
          }

          if (item.getItemId() == 3) {
            AlertDialog.Builder dialog= new AlertDialog.Builder(ManageStudentList.this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.ResetClass));
            dialog.setMessage(getString(R.string.ResetClassMessage));
            dialog.setPositiveButton(getString(R.string.ResetTitle), new DeleteClassDataListener(ManageStudentList.this));

            dialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListDismissListener2(ManageStudentList.this));
            AlertDialog alert= dialog.create();
            alert.show();
          }

          if (item.getItemId() == 4) {
            // Unlinking only clears this class's slot and rewrites the stored id list; the roster
            // entries stay.
            classroomIds[currentClass] = "";
            saveClassroomIds();
            showAlert(getString(R.string.Alert), getString(R.string.UnlinkClassMessage));

          }
          return true;
        }
      });
    popup.show();
  }

  /**
   * Adds one imported student to the master list when no matching record exists, then to the
   * current class unless already there. A match needs the same first and last name, ignoring case,
   * and a stored record whose email field equals cEmail. The class entry then uses the matched
   * spelling and email. New students get a stored record with names, email and up to two
   * guardians. Changes go to the arrays, classStudentNames and prefsEditor, and nothing is
   * committed here.
   */
  public void addStudentRecord (String cFirstName, String cLastName, String cEmail, String cParent1, String cParEmail1, String cParent2, String cParEmail2)
  {
    String eFirstName=cFirstName, eLastName="", recordEmail=cEmail;
    String foundFirstName="", foundLastName="", foundEmail="";
    int recordFound= 0;
    for (int j= 0;j<studentCount2;j++)
    {
      if (recordFound==0)
      {
        if (cFirstName.toLowerCase().equals(firstNames[j].toLowerCase()) && cLastName.toLowerCase().equals(lastNames[j].toLowerCase()))
        {
          // Field 8 of the record holds the email. The default string splits the same way and has
          // field 8 empty, so a missing record matches only when cEmail is empty too.
          String[] studentArray= prefs.getString("year"+currentYear+cFirstName+cLastName+studentEmails[j], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
          if (studentArray[8].equals(cEmail)) {
            foundFirstName= firstNames[j];
            foundLastName= lastNames[j];
            foundEmail= studentEmails[j];
            recordFound=1;
          }
        }
      }
    }
    if (recordFound==0)
    {

      // Fields of the new record: 1 to 3 hold first name, last name and email; 5 and 6 hold 0 and
      // M; 8 repeats the email; 15 and 18 are guardian one's name and email; 21 and 24 are
      // guardian two's. Each guardian pair is followed by 0 and Email. The trailing space keeps
      // the final empty fields through split.
      prefsEditor.putString("year" + currentYear + cFirstName + cLastName + cEmail, " ," + cFirstName + "," + cLastName + "," + cEmail + ",,0,M,," + cEmail + ",,,,,,," + cParent1 + ",,," + cParEmail1 + ",0,Email," + cParent2 + ",,," + cParEmail2 + ",0,Email,,,, ");
      firstNames[studentCount2]= cFirstName;
      lastNames[studentCount2]= cLastName;
      studentEmails[studentCount2]= cEmail;
      // The student is appended at the end; StudentImportTask later calls refreshStudentList,
      // which sorts it into place.
      studentCount2+=1;
      eLastName= cLastName;
    }
    else
    {
      recordEmail= foundEmail;
      eFirstName= foundFirstName;
      eLastName= foundLastName;
    }
    // Class entries are first,last,email,status, each followed by a comma; the commas on both
    // sides keep a match from starting in a longer first name or ending in a longer email.
    if (!(classStudentNames.contains("," + eFirstName + "," + eLastName + "," + recordEmail + ","))) {
      // The entry is appended only while the class has fewer than 199 students. StudentImportTask
      // checks maxStudents on its own before calling.
      if (studentCount < 199)
      {
        classStudentNames = classStudentNames + eFirstName + "," + eLastName + "," + recordEmail + ",active,";
        activeFirstNames[studentCount] = eFirstName;
        activeLastNames[studentCount] = eLastName;
        activeIds[studentCount] = recordEmail;
        activeStatuses[studentCount] = "active";
        studentCount += 1;
        // The per-class grade keys join the class id with first name, last name and email, the
        // same key shape reactivateStudent writes.
        String loadAttributes=eFirstName+eLastName+recordEmail;

        // Stores the defaults built by StudentImportTask, one E per attendance date and one EXEMPT
        // per assignment, so the new student lines up with the class's existing columns.
        prefsEditor.putString("attendance"+classId+loadAttributes, attendanceValue);

        prefsEditor.putString("as"+classId+loadAttributes, assessmentValue);

        prefsEditor.putString("attendanceCom"+classId+loadAttributes, attendanceComment);

        prefsEditor.putString("assignmentCom"+classId+loadAttributes, assignmentComment);

      }
    }
  }

  public void openAddStudent() {
    // Sorts the master list, and saves it if the order changed, before leaving for the editor.
    refreshStudentList();
    //Remove temp photo
    File sdCard = getExternalFilesDir(null);
    String unitedStates = sdCard.toString();
    File s = new File(unitedStates+"/Photos/TempPhoto.jpg");
    if (s.exists()) {
      s.delete();
    }
    if (studentCount < maxStudents) {
      // Opens the editor with newStudent true and an empty loadNameString. The edit path in
      // showStudentPopup passes false and the student's key instead.
      Intent intent = new Intent(this, EditStudent.class);
      intent.putExtra("scale", density);
      intent.putExtra("deviceType", deviceType);
      intent.putExtra("currentYear", currentYear);
      intent.putExtra("currentTerm", currentTerm);
      intent.putExtra("currentClass", currentClass);
      intent.putExtra("newStudent", true);
      intent.putExtra("loadNameString", "");
      intent.putExtra("darkMode", darkMode);
      startActivity(intent);
    } else {
      Toast.makeText(this, getString(R.string.MaxStudentsWarning), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Adds master list student reactIndex to the current class as active, gives them blank grade
   * rows, then commits and redraws. It reads allStudentExtra[reactIndex], so filterStudents must
   * have listed that row. The arrow that calls this method sits only on listed rows.
   */
  public void reactivateStudent(int reactIndex) {
    // Trimming drops the padding spaces so the new entry follows the last comma, and the padding
    // is added back after. Example: " ,Ann,Ames,a@x,active, " plus Bo Lee with no email becomes "
    // ,Ann,Ames,a@x,active,Bo,Lee,,active, ".
    classStudentNames = classStudentNames.trim();
    classStudentNames += (allStudentExtra[reactIndex] + "active,");
    classStudentNames = " " + classStudentNames + " ";
    prefsEditor.putString("classStudentNames"+classId, classStudentNames);
    activeFirstNames[studentCount] = firstNames[reactIndex];
    activeLastNames[studentCount] = lastNames[reactIndex];
    activeIds[studentCount] = studentEmails[reactIndex];
    activeStatuses[studentCount] = "active";
    studentCount += 1;
    // The stored lists are padded with a leading and trailing entry
    int maxDates = prefs.getString("date" + classId, " , ").split(",").length-2;
    int maxTitles = prefs.getString("title" + classId, " , ").split(",").length-2;
    String attendanceValue = " ,";
    String attendanceComment = " ,";
    String assessmentValue =" ,";
    String assignmentComment = " ,";
    // Adds one E per date and one EXEMPT per title, wrapped in the same padding. Example: a class
    // with three dates gets " ,E,E,E, " and attendance comments " ,,,, ".
    for (int j = 0; j<maxDates; j++)
    {
      attendanceValue += "E,";
      attendanceComment += ",";
    }
    attendanceValue += " ";
    attendanceComment += " ";
    for (int j=0;j<maxTitles;j++)
    {
      assessmentValue+= "EXEMPT,";
      assignmentComment+= ",";
    }
    assessmentValue+= " ";
    assignmentComment+= " ";
    String classAttKey= firstNames[reactIndex]+lastNames[reactIndex]+studentEmails[reactIndex];
    prefsEditor.putString("attendance" + classId +classAttKey, attendanceValue);
    prefsEditor.putString("as" + classId + classAttKey, assessmentValue);
    prefsEditor.putString("attendanceCom" + classId +classAttKey, attendanceComment);
    prefsEditor.putString("assignmentCom" + classId +classAttKey, assignmentComment);
    // Commits the roster and the grade strings together before the views are refreshed.
    prefsEditor.commit();
    // rebuildStudentViews builds the row for the new last index. filterStudents fills it and
    // shades the master row as already in the class, and updateRowColors colors it as active.
    rebuildStudentViews();
    filterStudents(nameInput.getText().toString());
    updateRowColors();
  }


    /**
     * Per-student menu for the class roster. Item 2's label depends on the student's current
     * status, and item 3 is tinted to mark it as a removal.
     */
    public void showStudentPopup(View view, final int studentIndex) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        String[] menuItems = {getString(R.string.EditStudentInfo), getString(R.string.CopyToAnotherClass), this.activeStatuses[studentIndex].equals("active") ? getString(R.string.MarkInactive) : getString(R.string.MarkActive), getString(R.string.Remove)};
        for (int i = 0; i < 4; i++) {
            popupMenu.getMenu().add(0, i, 0, menuItems[i]);
        }
        SpannableString str = new SpannableString(menuItems[3]);
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.UAColor));
        str.setSpan(span, 0, str.length(), 0);
        popupMenu.getMenu().getItem(3).setTitle(str);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Intent i1 = new Intent(ManageStudentList.this, EditStudent.class);
                    i1.putExtra("scale", ManageStudentList.this.density);
                    i1.putExtra("deviceType", ManageStudentList.this.deviceType);
                    i1.putExtra("currentYear", ManageStudentList.this.currentYear);
                    i1.putExtra("currentTerm", ManageStudentList.this.currentTerm);
                    i1.putExtra("currentClass", ManageStudentList.this.currentClass);
                    i1.putExtra("newStudent", false);
                    i1.putExtra("darkMode", ManageStudentList.this.darkMode);
                    // The editor finds the student by first name, last name and email joined
                    // together, the same key used in the names of stored records.
                    i1.putExtra("loadNameString", ManageStudentList.this.activeFirstNames[studentIndex] + ManageStudentList.this.activeLastNames[studentIndex] + ManageStudentList.this.activeIds[studentIndex]);
                    ManageStudentList.this.startActivity(i1);
                }
                if (item.getItemId() == 1) {
                    // Every class except the current one is offered as a copy target
                    String[] periodList = new String[ManageStudentList.this.currentClass < ManageStudentList.this.periodCount ? ManageStudentList.this.periodCount - 1 : ManageStudentList.this.periodCount];
                    int[] periodIndices = new int[periodList.length];
                    // Example: with five visible classes and class 2 current there are four
                    // choices, mapped to classes 0, 1, 3 and 4. If the current class lies beyond
                    // the visible count, every visible class is offered.
                    int z = 0;
                    for (int i2 = 0; i2 < ManageStudentList.this.periodCount; i2++) {
                        if (i2 != ManageStudentList.this.currentClass) {
                            periodIndices[z] = i2;
                            if (!ManageStudentList.this.classNames[i2].equals("")) {
                                periodList[z] = ManageStudentList.this.classNames[i2].replace("*!", ",");
                            } else {
                                periodList[z] = ManageStudentList.this.getString(R.string.Period) + " " + (i2 + 1);
                            }
                            z++;
                        }
                    }
                    AlertDialog.Builder selectClassDialog = new AlertDialog.Builder(ManageStudentList.this);
                    selectClassDialog.setTitle(ManageStudentList.this.getString(R.string.Copy) + " " + ManageStudentList.this.activeFirstNames[studentIndex] + " " + ManageStudentList.this.activeLastNames[studentIndex] + " " + ManageStudentList.this.getString(R.string.To));
                    // AddStudentToClassListener gets periodIndices to map the chosen dialog
                    // position back to a class index, since the current class is left out.
                    selectClassDialog.setItems(periodList, new AddStudentToClassListener(ManageStudentList.this, periodIndices, studentIndex));
                    selectClassDialog.create().show();
                }
                // Marking a student inactive recolors only this row. Marking active recolors all
                // rows through updateRowColors, because active colors depend on dark mode.
                if (item.getItemId() == 2) {
                    if (ManageStudentList.this.activeStatuses[studentIndex].equals("active")) {
                        ManageStudentList.this.activeStatuses[studentIndex] = "inactive";
                        ManageStudentList.this.primaryViews[studentIndex].setTextColor(ManageStudentList.this.getColor(R.color.UAColor));
                        ManageStudentList.this.secondaryViews[studentIndex].setTextColor(ManageStudentList.this.getColor(R.color.UAColor));
                        ManageStudentList.this.footnoteViews[studentIndex].setTextColor(ManageStudentList.this.getColor(R.color.UAColor));
                    } else {
                        ManageStudentList.this.activeStatuses[studentIndex] = "active";
                        ManageStudentList.this.updateRowColors();
                    }
                    // Stored as " ,first,last,id,status,... " for the current class
                    String studentNames = " ,";
                    // Rebuilds the whole roster string from the arrays, four fields per student,
                    // so the status change is saved in place.
                    for (int i3 = 0; i3 < ManageStudentList.this.studentCount; i3++) {
                        studentNames = studentNames + ManageStudentList.this.activeFirstNames[i3] + "," + ManageStudentList.this.activeLastNames[i3] + "," + ManageStudentList.this.activeIds[i3] + "," + ManageStudentList.this.activeStatuses[i3] + ",";
                    }
                    String studentNames2 = studentNames + " ";
                    ManageStudentList.this.prefsEditor.putString("classStudentNames" + ManageStudentList.this.classId, studentNames2);
                    ManageStudentList.this.prefsEditor.commit();
                }
                if (item.getItemId() == 3) {
                    ManageStudentList thisActivity = ManageStudentList.this;
                    int iR = studentIndex;
                    AlertDialog.Builder delete = new AlertDialog.Builder(thisActivity);
                    // The dialog is cancelable, and DeleteStudentListener receives the roster
                    // index.
                    delete.setTitle(thisActivity.getString(R.string.Remove) + " " + thisActivity.activeFirstNames[iR] + " " + thisActivity.activeLastNames[iR]).setMessage(thisActivity.getString(R.string.RemoveStudentAlertText)).setCancelable(true).setPositiveButton(thisActivity.getString(R.string.Remove), new DeleteStudentListener(thisActivity, iR)).setNegativeButton(thisActivity.getString(R.string.Dismiss), new StudentListNoOpListener(thisActivity));
                    delete.create().show();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Master list menu: 0 opens import choices, 1 export choices, 2 removal of students who are in
     * no class. Each choice opens its own bottom sheet from the shared layout, with the same 500
     * dp width cap on wide screens.
     */
    public void masterListOptionsPopup(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        String[] strArr = {getString(R.string.ImportOptions), getString(R.string.ExportOptions), getString(R.string.RemoveNamesNotInClass)};
        for (int i = 0; i < 3; i++) {
            popupMenu.getMenu().add(0, i, 0, strArr[i]);
        }
        SpannableString str = new SpannableString(strArr[2]);
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.UAColor));
        str.setSpan(span, 0, str.length(), 0);
        popupMenu.getMenu().getItem(2).setTitle(str);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    View bv = ManageStudentList.this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout) bv.findViewById(R.id.llBottom);
                    if (ManageStudentList.this.darkMode) {
                        llBottom.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog listDialog = new BottomSheetDialog(ManageStudentList.this);
                    listDialog.setContentView(bv);
                    listDialog.setCanceledOnTouchOutside(true);
                    listDialog.setCancelable(true);
                    TextView tvHeader = (TextView) bv.findViewById(R.id.tvHeader);
                    tvHeader.setText(ManageStudentList.this.getString(R.string.MasterListImportOptions));
                    tvHeader.setTextColor(Color.rgb(130, 130, 130));
                    TextView tvDescription = (TextView) bv.findViewById(R.id.tvDescription);
                    // setVisibility(0) is View.VISIBLE, setTypeface(null, 1) is bold, and -1 in
                    // setLayout is MATCH_PARENT, here and in the other sheets below.
                    tvDescription.setVisibility(0);
                    tvDescription.setText(ManageStudentList.this.getString(R.string.MasterListImportMessage));
                    tvDescription.setTextColor(Color.rgb(130, 130, 130));
                    // The default holds three year names after a leading pad, so yearNames[y + 1]
                    // names year y. Each import option passes a year index to
                    // StudentDialogClickListener and shows that year's name.
                    String[] yearNames = ManageStudentList.this.prefs.getString("yearNames", " ," + ManageStudentList.this.getString(R.string.Year) + " 1," + ManageStudentList.this.getString(R.string.Year) + " 2," + ManageStudentList.this.getString(R.string.Year) + " 3,").split(",");
                    // The two options offer the lists of the years other than the current one
                    String classYearName1;
                    String classYearName2;
                    int listChoiceOne = 0;
                    int listChoiceTwo = 1;
                    // Example: with currentYear 1, the options import years 0 and 2 and show
                    // yearNames[1] and yearNames[3].
                    if (ManageStudentList.this.currentYear == 0) {
                        listChoiceOne = 1;
                        listChoiceTwo = 2;
                        classYearName1 = yearNames[2];
                        classYearName2 = yearNames[3];
                    } else if (ManageStudentList.this.currentYear == 1) {
                        listChoiceTwo = 2;
                        classYearName1 = yearNames[1];
                        classYearName2 = yearNames[3];
                    } else {
                        classYearName1 = yearNames[1];
                        classYearName2 = yearNames[2];
                    }
                    LinearLayout ll1 = (LinearLayout) bv.findViewById(R.id.ll1);
                    ll1.setVisibility(0);
                    TextView tvOption1 = (TextView) bv.findViewById(R.id.tvOption1);
                    tvOption1.setText(ManageStudentList.this.getString(R.string.Import) + " " + classYearName1.replace("*!", ",") + " " + ManageStudentList.this.getString(R.string.List));
                    if (ManageStudentList.this.darkMode) {
                        tvOption1.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption1.setOnClickListener(new StudentDialogClickListener(ManageStudentList.this, listChoiceOne, listDialog));
                    LinearLayout ll2 = (LinearLayout) bv.findViewById(R.id.ll2);
                    ll2.setVisibility(0);
                    TextView tvOption2 = (TextView) bv.findViewById(R.id.tvOption2);
                    tvOption2.setText(ManageStudentList.this.getString(R.string.Import) + " " + classYearName2.replace("*!", ",") + " " + ManageStudentList.this.getString(R.string.List));
                    if (ManageStudentList.this.darkMode) {
                        tvOption2.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption2.setOnClickListener(new StudentDialogClickListener(ManageStudentList.this, listChoiceTwo, listDialog));
                    LinearLayout ll3 = (LinearLayout) bv.findViewById(R.id.ll3);
                    ll3.setVisibility(0);
                    TextView tvOption3 = (TextView) bv.findViewById(R.id.tvOption3);
                    if (ManageStudentList.this.darkMode) {
                        tvOption3.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    // Third option: Drive when an account is selected, otherwise Dropbox when
                    // a Dropbox token is saved, otherwise a prompt to enable cloud options.
                    // classroomCredential must be non-null here.
                    if (ManageStudentList.this.classroomCredential.getSelectedAccountName() != null) {
                        tvOption3.setText(ManageStudentList.this.getString(R.string.FromDrive));
                        tvOption3.setOnClickListener(new DriveImportSheetListener(ManageStudentList.this, listDialog));
                    } else if (ManageStudentList.this.accessToken != null) {
                        tvOption3.setText(ManageStudentList.this.getString(R.string.FromDropbox));
                        tvOption3.setOnClickListener(new DropboxImportSheetListener(ManageStudentList.this, listDialog));
                    } else {
                        tvOption3.setText(ManageStudentList.this.getString(R.string.EnableCloudOptions));
                        tvOption3.setOnClickListener(new CloudAccountLaunchListener(ManageStudentList.this, listDialog));
                    }
                    TextView tvCancel = (TextView) bv.findViewById(R.id.tvCancel);
                    tvCancel.setText(ManageStudentList.this.getString(R.string.Cancel));
                    tvCancel.setVisibility(0);
                    tvCancel.setTypeface(null, 1);
                    tvCancel.setOnClickListener(new DismissSheetListener(ManageStudentList.this, listDialog));
                    listDialog.show();
                    if (ManageStudentList.this.screenWidthDp > 500) {
                        int width = (int) (500.0f * ManageStudentList.this.density);
                        listDialog.getWindow().setLayout(width, -1);
                    }
                }
                if (item.getItemId() == 1) {
                    View bv2 = ManageStudentList.this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom2 = (LinearLayout) bv2.findViewById(R.id.llBottom);
                    if (ManageStudentList.this.darkMode) {
                        llBottom2.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog export = new BottomSheetDialog(ManageStudentList.this);
                    export.setContentView(bv2);
                    export.setCanceledOnTouchOutside(true);
                    export.setCancelable(true);
                    TextView tvHeader2 = (TextView) bv2.findViewById(R.id.tvHeader);
                    tvHeader2.setText(ManageStudentList.this.getString(R.string.MasterListExportOptions));
                    tvHeader2.setTextColor(Color.rgb(130, 130, 130));
                    TextView tvDescription2 = (TextView) bv2.findViewById(R.id.tvDescription);
                    tvDescription2.setVisibility(0);
                    tvDescription2.setText(ManageStudentList.this.getString(R.string.MasterListExportMessage));
                    tvDescription2.setTextColor(Color.rgb(130, 130, 130));
                    LinearLayout ll12 = (LinearLayout) bv2.findViewById(R.id.ll1);
                    ll12.setVisibility(0);
                    TextView tvOption12 = (TextView) bv2.findViewById(R.id.tvOption1);
                    tvOption12.setText(ManageStudentList.this.getString(R.string.EmailMasterList));
                    if (ManageStudentList.this.darkMode) {
                        tvOption12.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption12.setOnClickListener(new MasterStudentListExporter(ManageStudentList.this, export));
                    TextView tvCancel2 = (TextView) bv2.findViewById(R.id.tvCancel);
                    tvCancel2.setText(ManageStudentList.this.getString(R.string.Cancel));
                    tvCancel2.setVisibility(0);
                    tvCancel2.setTypeface(null, 1);
                    tvCancel2.setOnClickListener(new DismissSheetClickListener(ManageStudentList.this, export));
                    export.show();
                    if (ManageStudentList.this.screenWidthDp > 500) {
                        int width2 = (int) (500.0f * ManageStudentList.this.density);
                        export.getWindow().setLayout(width2, -1);
                    }
                }
                if (item.getItemId() == 2) {
                    View bv3 = ManageStudentList.this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom3 = (LinearLayout) bv3.findViewById(R.id.llBottom);
                    if (ManageStudentList.this.darkMode) {
                        llBottom3.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog export2 = new BottomSheetDialog(ManageStudentList.this);
                    export2.setContentView(bv3);
                    export2.setCanceledOnTouchOutside(true);
                    export2.setCancelable(true);
                    TextView tvHeader3 = (TextView) bv3.findViewById(R.id.tvHeader);
                    tvHeader3.setText(ManageStudentList.this.getString(R.string.RemoveStudentsFromMasterList));
                    tvHeader3.setTextColor(Color.rgb(130, 130, 130));
                    TextView tvDescription3 = (TextView) bv3.findViewById(R.id.tvDescription);
                    tvDescription3.setVisibility(0);
                    tvDescription3.setText(ManageStudentList.this.getString(R.string.RemoveStudentsDescription));
                    tvDescription3.setTextColor(Color.rgb(130, 130, 130));
                    LinearLayout ll13 = (LinearLayout) bv3.findViewById(R.id.ll1);
                    ll13.setVisibility(0);
                    TextView tvOption13 = (TextView) bv3.findViewById(R.id.tvOption1);
                    tvOption13.setText(ManageStudentList.this.getString(R.string.RemoveStudents));
                    if (ManageStudentList.this.darkMode) {
                        tvOption13.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    // DeleteUnassignedStudentsListener receives the sheet along with the activity.
                    tvOption13.setOnClickListener(new DeleteUnassignedStudentsListener(ManageStudentList.this, export2));
                    TextView tvCancel3 = (TextView) bv3.findViewById(R.id.tvCancel);
                    tvCancel3.setText(ManageStudentList.this.getString(R.string.Cancel));
                    tvCancel3.setVisibility(0);
                    tvCancel3.setTypeface(null, 1);
                    tvCancel3.setOnClickListener(new DismissSheetListener(ManageStudentList.this, export2));
                    export2.show();
                    if (ManageStudentList.this.screenWidthDp > 500) {
                        int width3 = (int) (500.0f * ManageStudentList.this.density);
                        export2.getWindow().setLayout(width3, -1);
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Colors each class row by status. Active rows get light text in dark mode and dark text
     * otherwise; inactive rows get the alert color. Call it after rows are built and after any
     * status change, since filterStudents does not set class row colors.
     */
    public void updateRowColors() {
        for (int i = 0; i < this.studentCount; i++) {
            if (this.activeStatuses[i].equals("active")) {
                if (this.darkMode) {
                    this.secondaryViews[i].setTextColor(Color.rgb(240, 240, 240));
                    this.primaryViews[i].setTextColor(Color.rgb(240, 240, 240));
                    this.footnoteViews[i].setTextColor(Color.rgb(210, 210, 210));
                } else {
                    this.secondaryViews[i].setTextColor(Color.rgb(60, 60, 60));
                    this.primaryViews[i].setTextColor(Color.rgb(60, 60, 60));
                    this.footnoteViews[i].setTextColor(Color.rgb(100, 100, 100));
                }
            } else {
                this.primaryViews[i].setTextColor(getColor(R.color.UAColor));
                this.secondaryViews[i].setTextColor(getColor(R.color.UAColor));
                this.footnoteViews[i].setTextColor(getColor(R.color.UAColor));
            }
        }
    }


    // Removes the student from the master list, or asks first when the student is still in any class
    public void showDeleteDialog(final int index){
        // The commas around make a match need the whole first,last,email record, so one
        // student's record cannot match as part of a longer one.
        final String compString = "," + firstNames[index] + "," + lastNames[index] + "," + studentEmails[index] + ",";
        // Scans the roster strings of six terms and twenty classes in the current year for the
        // student. Labels in the message pair termNames with the current term's classNames, since
        // only those are loaded.
        String classNamesIn = "";
        boolean isNotIn = true;
        for (int term = 0; term < 6; term++){
            for (int period = 0; period < initialCapacity; period++){
                // onStart builds classId for a term and class with this same call.
                int key = IndexMath.linearIndex(term, 100, (currentYear * 10000), period);
                String classString = prefs.getString("classStudentNames" + key, " , ");
                if (classString.contains(compString)){
                    isNotIn = false;
                    if (classNamesIn.equals("")){
                        classNamesIn = classNamesIn + termNames[term] + " " + classNames[period].replace("*!", ",");
                    } else {
                        classNamesIn = classNamesIn + ", " + termNames[term] + " " + classNames[period].replace("*!", ",");
                    }
                }
            }
        }
        // Only a student who is in no class is removed at once. Otherwise the sheet below lists
        // the classes and passes the index to DeleteStudentClickListener2.
        if (isNotIn) {
            // replace removes every ",first,last,email," record, not just the first.
            allStudentsList = allStudentsList.replace("," + allStudentExtra[index], ",");
            // The student's stored record is removed as well, and both edits go out in one commit.
            prefsEditor.remove("year" + currentYear + firstNames[index] + lastNames[index] + studentEmails[index]);
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);
            prefsEditor.commit();


            //sync it again:
            allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
            String[] studentIds = allStudentsList.split(",");
            // Re-parses the saved string at three fields per student, so the arrays drop the
            // removed entry. Rows above the new count keep their views but are no longer listed.
            studentCount2 = (studentIds.length - 2) / 3;
            for (int i = 0;  i < studentCount2; i++){
                firstNames[i] = studentIds[1 + (3 * i)];
                lastNames[i] = studentIds[2 + (3 * i)];
                studentEmails[i] = studentIds[3 + (3 * i)];
            }
            refreshStudentList();
            filterStudents(nameInput.getText().toString());
        }else {
            final View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            LinearLayout llBottom = (LinearLayout)bottomSheet.findViewById(R.id.llBottom);
            if (darkMode){
                llBottom.setBackgroundColor(Color.rgb(50,50,50));
            }
            final BottomSheetDialog dialog = new BottomSheetDialog(ManageStudentList.this);
            dialog.setContentView(bottomSheet);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);



            TextView tvHeader = (TextView)bottomSheet.findViewById(R.id.tvHeader);
            tvHeader.setText(getString(R.string.ConfirmDeletion));
            tvHeader.setGravity(Gravity.CENTER);
            tvHeader.setTextSize(17);
            tvHeader.setTextColor(Color.rgb(130, 130, 130));

            TextView tvDescription = (TextView)bottomSheet.findViewById(R.id.tvDescription);
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setGravity(Gravity.CENTER);
            tvDescription.setText(firstNames[index] + " " + lastNames[index] + " " + getString(R.string.IsInFollowingClasses) + "\n\n" + classNamesIn + "\n\n" + getString(R.string.DeletingFromMasterListMessage));
            tvDescription.setTextColor(Color.rgb(130, 130, 130));


            LinearLayout ll1 = (LinearLayout)bottomSheet.findViewById(R.id.ll1);
            ll1.setVisibility(View.VISIBLE);

            TextView tvOption1 = (TextView)bottomSheet.findViewById(R.id.tvOption1);
            tvOption1.setBackgroundResource(selectableBackground.resourceId);
            tvOption1.setText(getString(R.string.Delete) + " " + firstNames[index]);
            tvOption1.setGravity(Gravity.CENTER);

            tvOption1.setTextColor(getColor(R.color.UAColor));
            tvOption1.setOnClickListener(new DeleteStudentClickListener2(ManageStudentList.this, dialog, index));

            TextView tvCancel = (TextView)bottomSheet.findViewById(R.id.tvCancel);
            tvCancel.setText(getString(R.string.Cancel));
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setBackgroundResource(selectableBackground.resourceId);
            tvCancel.setGravity(Gravity.CENTER);
            tvCancel.setTypeface(null, Typeface.BOLD);

            if (darkMode){
                tvCancel.setTextColor(getColor(R.color.ToolBarColorDark));
            }else{
                tvCancel.setTextColor(getColor(R.color.ToolBarColor));
            }

            tvCancel.setOnClickListener(new DismissSheetListener(ManageStudentList.this, dialog));

            dialog.show();
            if (screenWidthDp > 500) {
                int desiredWidth = (int) (500 * density);
                dialog.getWindow().setLayout(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Handles only the account chooser started by chooseAccount with code 1000. The picked name is
     * saved as classRoomAccountName, the Classroom service is rebuilt for it, and
     * LinkClassroomTask checks access. The string passed to execute is not read by the task.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK){
            if (data != null){
                final Bundle extras = data.getExtras();
                if (data != null && extras != null){
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // validate data
                    if (accountName != null){
                        accountCredential.setSelectedAccountName(accountName);
                        prefsEditor.putString("classRoomAccountName", accountName);
                        prefsEditor.commit();

                        // start new LinkClassroomTask
                        classroomService = new Classroom.Builder(httpTransport, jsonFactory, accountCredential).setRootUrl(System.getProperty("google.api.root", Classroom.DEFAULT_ROOT_URL)).setApplicationName(getString(R.string.app_name)).build();
                        new LinkClassroomTask().execute("hi", null, null);
                    }
                }
            }
        }
    }

    /**
     * Saves the visible class count only when the seek bar moved, then closes. The home button
     * does the same.
     */
    @Override
    public void onBackPressed(){
        if (hasPendingChanges){
            hasPendingChanges = false;
            prefsEditor.putInt("visibleClasses", periodCount);
            prefsEditor.commit();
        }
        finish();
    }



    /**
     * Builds the whole screen in code: a toolbar, an optional Classroom button, the
     * visible-classes seek bar, the master list column with search, the class column, and a
     * floating add menu stacked above them in a FrameLayout. It needs the extras currentYear,
     * currentTerm, deviceType, yearName, market and darkMode. deviceType and market are compared
     * with equals, so they must be present. Lists are not loaded here; onStart loads and fills
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(R.layout.layout_loading_dialog);
        dialogBuilder.create();
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        closeFab1Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        openFab2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
        closeFab2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);

        // accountCredential carries the Classroom scopes and classroomCredential the Drive scope.
        // Both retry with exponential back-off, and onStart sets their account names from
        // preferences.
        accountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(classroomScopes)).setBackOff(new ExponentialBackOff());
        classroomCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes)).setBackOff(new ExponentialBackOff());

        Bundle b = getIntent().getExtras();
        // currentYear and currentTerm choose which stored lists and class ids this screen uses, so
        // the preference keys below include them.
        currentYear = b.getInt("currentYear", 0);
        currentTerm = b.getInt("currentTerm", 0);
        deviceType = b.getString("deviceType");
        pendingAccount = b.getString("yearName");
        market = b.getString("market");
        darkMode = b.getBoolean("darkMode", darkMode);

        // The last chosen class is kept across launches under currentPeriod.
        currentClass = prefs.getInt("currentPeriod", 0);
        periodCount = prefs.getInt("visibleClasses", 10);

        // Only the two large tablet types may rotate; other devices are held in portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The theme is set before any view is created so the views pick up its attributes.
        if(darkMode){
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppTheme);
        }

        density = getResources().getDisplayMetrics().density;
        // Five dp in pixels, the spacing unit for the padding below. Example: density 2.0 gives 10
        // px.
        dpUnit = (int)(density*5);

        loadTermNames();
        prefs.getInt("visibleClasses", 10);

        Display display = getWindowManager().getDefaultDisplay();
        Point dimentions = new Point();
        display.getSize(dimentions);
        // Width and height in pixels. screenWidthDp is the width in dp and chooses the layout size
        // class below. Example: 1080 px at density 2.75 gives 392 dp, the narrow layout.
        lastIndex = dimentions.x;
        layoutThreshold = dimentions.y;
        float dp = lastIndex/density;
        screenWidthDp = (int)dp;

        final FrameLayout fullScreen = new FrameLayout(this);

        bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) {
            bottomLayout.setBackgroundColor(Color.BLACK);
        }else{
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }

        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        final LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.CENTER_HORIZONTAL);
        layout2.setPadding(dpUnit,dpUnit*2,dpUnit,dpUnit);
        layout2.setClipToPadding(false);

        LinearLayout googleClassroomLayout = new LinearLayout(this);
        googleClassroomLayout.setOrientation(LinearLayout.VERTICAL);
        googleClassroomLayout.setGravity(Gravity.CENTER);

        LinearLayout googleClassroomButton = new LinearLayout(this);
        googleClassroomButton.setGravity(Gravity.CENTER_VERTICAL);
        googleClassroomButton.setOrientation(LinearLayout.HORIZONTAL);
        googleClassroomButton.setLayoutParams(new LinearLayout.LayoutParams((int)(density*250),ViewGroup.LayoutParams.WRAP_CONTENT));
        googleClassroomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a network and a saved account, the button opens ManageClassroom. Without an
                // account it opens the Classroom settings screen so one can be chosen.
                if (isNetworkAvailable(ManageStudentList.this)){
                    if (accountCredential.getSelectedAccountName() != null){
                        Intent importClassrooms = new Intent(ManageStudentList.this, ManageClassroom.class);
                        importClassrooms.putExtra("scale", density);
                        importClassrooms.putExtra("deviceType", deviceType);
                        importClassrooms.putExtra("darkMode", darkMode);
                        importClassrooms.putExtra("currentYear", currentYear);
                        importClassrooms.putExtra("currentTerm", currentTerm);
                        importClassrooms.putExtra("currentClass", currentClass);
                        startActivity(importClassrooms);
                    } else {
                        //No account selected yet: open the Google Classroom settings
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale",density);
                        intent.putExtra("deviceType",deviceType);
                        intent.putExtra("darkMode",darkMode);
                        startActivity(intent);
                    }
                } else {
                    showToast(ManageStudentList.this,"No network connection available.");
                }
            }
        });


        ImageView googleClassroomIcon = new ImageView(this);
        googleClassroomIcon.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        googleClassroomIcon.setImageDrawable(getDrawable(R.drawable.icon_classroom));
        TextView googleClassroomLabel = new TextView(this);
        googleClassroomLabel.setText(getString(R.string.ManageGoogleClassroom));
        googleClassroomLabel.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        googleClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode){
            googleClassroomLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            googleClassroomLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        googleClassroomButton.addView(googleClassroomIcon);
        googleClassroomButton.addView(googleClassroomLabel);

        googleClassroomLayout.addView(googleClassroomButton);

        // rowPadding insets the seek bar row, and labelTextSize sets the row text size. The row
        // builders read labelTextSize, so it must be set before buildRowViews runs at the end of
        // this method.
        int rowPadding;
        if (screenWidthDp<450){
            rowPadding = lastIndex/10;
            labelTextSize = 14;
        } else if (screenWidthDp <700) {
            rowPadding = lastIndex/5;
            labelTextSize = 16;
        } else {
            rowPadding = lastIndex/4;
            labelTextSize = 16;
        }
        LinearLayout visibleClassesLayout = new LinearLayout(this);
        visibleClassesLayout.setOrientation(LinearLayout.HORIZONTAL);
        visibleClassesLayout.setPadding(rowPadding,dpUnit,rowPadding,dpUnit*3);
        visibleClassesLayout.setGravity(Gravity.CENTER);

        visibleClassesLabel = new TextView(this);
        visibleClassesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode){
            visibleClassesLabel.setTextColor(Color.WHITE);
        } else {
            visibleClassesLabel.setTextColor(Color.rgb(30,30,30));
        }
        visibleClassesLabel.setText(periodCount+" "+getString(R.string.VisibleClasses));

        LinearLayout seekLayout = new LinearLayout(this);
        seekLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        visibleClassesSeekBar = new SeekBar(this);
        //Set the max progress of the meter
        visibleClassesSeekBar.setMax(19);
        //Set the height and weight of the SeekBar widget (and not the container)
        visibleClassesSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //Set min width of seekbar
        visibleClassesSeekBar.setMinimumWidth(300);

        // Progress 0 to 19 maps to 1 to 20 visible classes, matching the 20 class slots. Example:
        // periodCount 10 sets progress 9.
        visibleClassesSeekBar.setProgress(periodCount-1);
        visibleClassesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only updates the label and marks the change; the value is saved when leaving the
                // screen.
                periodCount = progress+1;
                visibleClassesLabel.setText(periodCount+" "+getString(R.string.VisibleClasses));
                hasPendingChanges = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        visibleClassesLayout.addView(visibleClassesLabel);
        seekLayout.addView(visibleClassesSeekBar);
        visibleClassesLayout.addView(seekLayout);

        // filterPadding equals the master column width and sizes the search field.
        int filterPadding;
        if (screenWidthDp<450){
            filterPadding = lastIndex/2;
        } else if (screenWidthDp <900) {
            filterPadding = lastIndex * 2/5;
        } else {
            filterPadding = lastIndex/4;
        }

        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setGravity(Gravity.CENTER);
        searchLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode){
            searchLayout.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
        } else{
            searchLayout.getBackground().setColorFilter(Color.rgb(245,245,245), PorterDuff.Mode.MULTIPLY);
        }
        searchLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView searchIcon = new ImageView(this);
        searchIcon.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        searchIcon.setImageDrawable(getDrawable(R.drawable.vector_search));
        searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        if (darkMode){
            searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        ImageView cancelIcon = new ImageView(this);
        cancelIcon.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        cancelIcon.setImageDrawable(getDrawable(R.drawable.vector_cancel));
        if (darkMode){
            cancelIcon.setColorFilter(Color.rgb(180,180,180), PorterDuff.Mode.MULTIPLY);
        } else {
            cancelIcon.setColorFilter(Color.rgb(80,80,80), PorterDuff.Mode.MULTIPLY);
        }
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.setText("");
            }
        });

        nameInput = new EditText(this);
        nameInput.setBackgroundResource(android.R.color.transparent);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        nameInput.setHint(getString(R.string.SearchStudents));
        // Leaves sixteen dp units for the search and clear icons around the field.
        nameInput.setWidth(filterPadding-dpUnit*16);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.addTextChangedListener(new TextWatcher() {

            // Filters on each edit using the lowered text, and shows the clear icon only while
            // there is text.
            public void afterTextChanged(Editable s) {filterStudents(nameInput.getText().toString().toLowerCase(Locale.getDefault()));if (s.length()>0){cancelIcon.setVisibility(View.VISIBLE);} else {cancelIcon.setVisibility(View.INVISIBLE);}}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        searchLayout.addView(searchIcon);
        searchLayout.addView(nameInput);
        searchLayout.addView(cancelIcon);

        cancelIcon.setVisibility(View.INVISIBLE);

        LinearLayout listsLayout = new LinearLayout(this);
        listsLayout.setOrientation(LinearLayout.HORIZONTAL);
        listsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listsLayout.setPadding(dpUnit,dpUnit*2,0,dpUnit*2);
        listsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        listsLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode){
            listsLayout.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
        }
        listsLayout.setElevation(5);

        // Both columns use the same width rule as the rows: half, two fifths or a quarter of the
        // screen width.
        int listColumnWidth;
        if (screenWidthDp <450){
            listColumnWidth = (int)(lastIndex/2);
        } else if (screenWidthDp <900){
            listColumnWidth = (int)(lastIndex*2/5);
        } else {
            listColumnWidth = (int)(lastIndex/4);
        }

        LinearLayout masterListLayoutFull = new LinearLayout(this);
        masterListLayoutFull.setOrientation(LinearLayout.VERTICAL);
        // LayoutSizer gives the master column a fixed width and full height.
        LayoutSizer.setSize(listColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT, masterListLayoutFull);
        masterListLayoutFull.setPadding(0,0,dpUnit,0);
        int listHeight = (int)(50*density);
        LinearLayout hiddenStudentInfoLayout = new LinearLayout(this);
        hiddenStudentInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        hiddenStudentInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView masterListTitle = new TextView(this);
        masterListTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        masterListTitle.setGravity(Gravity.CENTER_VERTICAL);
        masterListTitle.setSingleLine(false);
        masterListTitle.setMaxLines(2);
        masterListTitle.setPadding(dpUnit*2,dpUnit,dpUnit,dpUnit);
        masterListTitle.setHeight(listHeight);
        masterListTitle.setWidth(listColumnWidth-dpUnit*9);
        // YearMasterTitle is a format string filled with the year name passed in as yearName.
        masterListTitle.setText(String.format(getResources().getString(R.string.YearMasterTitle), pendingAccount));
        if (darkMode){
            masterListTitle.setTextColor(Color.WHITE);
        } else {
            masterListTitle.setTextColor(Color.rgb(60,60,60));
        }

        ImageView moreView = new ImageView(this);
        moreView.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        moreView.setClickable(true);
        moreView.setBackgroundResource(selectableBackground.resourceId);
        moreView.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if (darkMode){
            moreView.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            moreView.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterListOptionsPopup(moreView);
            }
        });

        hiddenStudentInfoLayout.addView(masterListTitle);
        hiddenStudentInfoLayout.addView(moreView);

        studentCountLabel = new TextView(this);
        studentCountLabel.setGravity(Gravity.CENTER);
        studentCountLabel.setPadding(dpUnit,0,dpUnit,dpUnit*3);
        if (darkMode){
            studentCountLabel.setTextColor(Color.rgb(220,220,220));
        } else {
            studentCountLabel.setTextColor(Color.rgb(90,90,90));
        }
        studentCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        ScrollView masterListScrollView = new ScrollView(this);

        studentListLayout = new LinearLayout(this);
        studentListLayout.setOrientation(LinearLayout.VERTICAL);

        masterListScrollView.addView(studentListLayout);
        masterListLayoutFull.addView(searchLayout);
        masterListLayoutFull.addView(hiddenStudentInfoLayout);
        masterListLayoutFull.addView(studentCountLabel);
        masterListLayoutFull.addView(masterListScrollView);

        int classListColumnWidth;
        if (screenWidthDp <450){
            classListColumnWidth = (int)(lastIndex/2);
        } else if (screenWidthDp <900){
            classListColumnWidth = (int)(lastIndex*2/5);
        } else {
            classListColumnWidth = (int)(lastIndex/4);
        }

        LinearLayout classListLayoutFull = new LinearLayout(this);
        classListLayoutFull.setOrientation(LinearLayout.VERTICAL);
        classListLayoutFull.setLayoutParams(new LinearLayout.LayoutParams(classListColumnWidth,ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout classListSubTitle = new LinearLayout(this);
        classListSubTitle.setOrientation(LinearLayout.HORIZONTAL);
        classListSubTitle.setGravity(Gravity.CENTER_VERTICAL);

        int classNameLayoutHeight = (int)(45*density);

        TextView classSemesterTextView = new TextView(this);
        classSemesterTextView.setGravity(Gravity.CENTER_VERTICAL);
        classSemesterTextView.setMaxLines(2);
        classSemesterTextView.setText(termNames[currentTerm]);
        classSemesterTextView.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        classSemesterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classSemesterTextView.setHeight(classNameLayoutHeight);
        if (darkMode){
            classSemesterTextView.setTextColor(Color.rgb(240,240,240));
        } else {
            classSemesterTextView.setTextColor(Color.rgb(30,30,30));
        }

        classNameLabel = new TextView(this);
        classNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classNameLabel.setWidth(listColumnWidth-dpUnit*9);
        classNameLabel.setGravity(Gravity.CENTER_VERTICAL);
        classNameLabel.setSingleLine(false);
        classNameLabel.setMaxLines(2);
        classNameLabel.setHeight(listHeight);
        classNameLabel.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        if (darkMode){
            classNameLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        } else {
            classNameLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        classNameLabel.setClickable(true);
        classNameLabel.setBackgroundResource(selectableBackground.resourceId);
        classNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classNameLabel);
            }
        });

        ImageView moreClassButton = new ImageView(this);
        moreClassButton.setPadding(dpUnit*2,dpUnit*2,dpUnit*2,dpUnit*2);
        moreClassButton.setClickable(true);
        moreClassButton.setBackgroundResource(selectableBackground.resourceId);
        moreClassButton.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if (darkMode){
            moreClassButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            moreClassButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        moreClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classMorePopup(moreClassButton);
            }
        });

        classListSubTitle.addView(classNameLabel);
        classListSubTitle.addView(moreClassButton);

        classCountLabel = new TextView(this);
        classCountLabel.setGravity(Gravity.CENTER);
        classCountLabel.setPadding(dpUnit,0,dpUnit,dpUnit*3);
        if (darkMode){
            classCountLabel.setTextColor(Color.rgb(220,220,220));
        } else {
            classCountLabel.setTextColor(Color.rgb(90,90,90));
        }
        classCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        classListLayoutFull.addView(classSemesterTextView);
        classListLayoutFull.addView(classListSubTitle);
        classListLayoutFull.addView(classCountLabel);

        ScrollView classListScrollView = new ScrollView(this);

        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutSizer.setSize(classListColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT, classListLayout);

        classListScrollView.addView(classListLayout);
        classListLayoutFull.addView(classListScrollView);

        if (screenWidthDp<900){
            classListLayout.setPadding(0,0,0,dpUnit*10);
        }

        LinearLayout borderLine = new LinearLayout(this);
        if (darkMode) {
            borderLine.setBackgroundColor(Color.rgb(200,200,200));
        } else {
            borderLine.setBackgroundColor(Color.rgb(30,30,30));
        }
        borderLine.setLayoutParams(new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));

        listsLayout.addView(masterListLayoutFull);
        listsLayout.addView(borderLine);
        listsLayout.addView(classListLayoutFull);

        emptyMessageView = new TextView(this);
        emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        emptyMessageView.setText(getString(R.string.NoMatchingStudentsFound));
        emptyMessageView.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        final Toolbar toolbar = new Toolbar(this);
        // The toolbar serves as the action bar, so the options menu and the home arrow come
        // through onCreateOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(toolbar);
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode){
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        bottomLayout.addView(toolbar);
        // In light mode the status bar uses dark icons over the toolbar color. Dark mode keeps the
        // current flags over black.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);

        }

        // The Classroom button is added only when Play services are available.
        if (checkPlayServices()){
            layout2.addView(googleClassroomLayout);

        }

        layout2.addView(visibleClassesLayout);
        TextView separator = new TextView(this);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        separator.setText(" ");
        layout2.addView(separator);
        layout2.addView(listsLayout);

        addStudentRow = new LinearLayout(this);
        addStudentRow.setOrientation(LinearLayout.HORIZONTAL);

        addStudentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        //Wider screens get more room around the floating buttons
        if (screenWidthDp > 720){
            addStudentRow.setPadding(dpUnit, dpUnit, dpUnit*5, dpUnit*6);
        } else {
            addStudentRow.setPadding(dpUnit, dpUnit, dpUnit*3, dpUnit*3);
        }
        addStudentRow.setClipChildren(false);
        addStudentRow.setClipToPadding(false);
        //Create floating action button
        addButton = new FloatingActionButton(this);

        // Closed state: the icon is tinted red on a white button, or white on a gray button in
        // dark mode. Opening the menu swaps these colors, and resetAddButton restores them.
        final Drawable addButtonIcon = getDrawable(R.drawable.vector_add);
        if (darkMode){
            addButtonIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            addButtonIcon.setColorFilter(ContextCompat.getColor(this,R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        addButton.setImageDrawable(addButtonIcon);
        if (darkMode){
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
        } else {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //First tap opens the floating menu, second tap adds a student
                if (!addButtonVisible){
                    // Opening makes the full-screen addButtonLayout clickable and tinted so a tap
                    // outside closes the menu. It also recolors the add button and starts the
                    // import rows' animations.
                    addButtonVisible = true;
                    addButtonLayout.setClickable(true);
                    if (darkMode){
                        addButtonLayout.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
                    } else {
                        addButtonLayout.setBackgroundColor(getColor(R.color.FloatingScreenColor));
                    }
                    final Drawable xButtonIcon = getDrawable(R.drawable.vector_add);

                    xButtonIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    addButton.setImageDrawable(xButtonIcon);
                    if (darkMode){
                        addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark)));
                    } else {
                        addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed)));
                    }

                    footerLayout.setClickable(true);
                    // The New student label beside the add button shows only while the menu is
                    // open.
                    emptyMessage.setVisibility(View.VISIBLE);
                    actionLayout.startAnimation(fadeInAnimation);
                    // The classroom row takes clicks and animates in only when
                    // checkPlayServices() is true. Otherwise it stays invisible and inert.
                    if (checkPlayServices()){
                        buttonLayout.setClickable(true);
                        classroomMenu.startAnimation(openFab2Anim);
                    }

                } else {
                    // A tap while the menu is open goes straight to adding a student.
                    openAddStudent();
                }
            }
        });

        emptyMessage = new TextView(this);
        emptyMessage.setText(getString(R.string.NewStudent));
        emptyMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyMessage.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode){
            emptyMessage.setTextColor(Color.rgb(230,230,230));
        } else {
            emptyMessage.setTextColor(Color.rgb(30,30,30));
        }
        emptyMessage.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        // The row holding the label and the add button also opens the editor when tapped.
        addStudentRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAddStudent();
            }
        });

        TextView padding1 = new TextView(this);
        padding1.setText("");
        padding1.setPadding(0, 0, dpUnit*5, 0);

        addStudentRow.addView(emptyMessage);
        addStudentRow.addView(padding1);
        addStudentRow.addView(addButton);

        LinearLayout secondLayout = new LinearLayout(this);
        secondLayout.setOrientation(LinearLayout.HORIZONTAL);

        secondLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        secondLayout.addView(addStudentRow);

        Drawable importIcon = getDrawable(R.drawable.vector_import);

        if (darkMode){
            importIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            importIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        buttonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720){
            buttonLayout.setPadding(dpUnit, dpUnit, dpUnit*6, dpUnit*4);
        } else {
            buttonLayout.setPadding(dpUnit, 0, dpUnit*9/2, dpUnit*4);
        }
        buttonLayout.setClipToPadding(false);
        buttonLayout.setClipChildren(false);

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the floating menu first, whatever happens next.
                resetAddButton();
                if (isNetworkAvailable(ManageStudentList.this)) {
                    if (accountCredential.getSelectedAccountName() != null){
                        //A class without a linked classroom loads the course list first
                        if (classroomIds[currentClass].equals("")){
                            courseCount = 0;

                            // Unlinked classes list the teacher's courses first. courseCount is
                            // reset because CourseLoadTask stores from that index onward.
                            new CourseLoadTask().execute("hi", null, null);
                        } else {
                            // A linked class imports straight from its course: the id goes to
                            // classKeys[0] with fetchIndex 0. classStudentNames is trimmed because
                            // addStudentRecord appends to it, and StudentImportTask adds the
                            // padding back when done.
                            fetchIndex = 0;
                            classKeys[0] = classroomIds[currentClass];
                            classStudentNames = classStudentNames.trim();
                            new StudentImportTask().execute("hi", null, null);
                        }
                    } else {
                        //No account selected yet: open the Google Classroom settings
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale",density);
                        intent.putExtra("deviceType",deviceType);
                        intent.putExtra("darkMode",darkMode);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.no_network));
                }
            }
        });

        classroomMenu = new LinearLayout(this);
        classroomMenu.setOrientation(LinearLayout.HORIZONTAL);

        classroomMenu.setGravity(Gravity.BOTTOM | Gravity.END);

        classroomMenu.addView(buttonLayout);

        fabImportClassroom = new FloatingActionButton(this);

        if (darkMode){
            fabImportClassroom.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        } else {
            fabImportClassroom.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        fabImportClassroom.setImageDrawable(importIcon);

        fabImportClassroom.setSize(FloatingActionButton.SIZE_MINI);

        // The mini buttons do not take taps themselves; their surrounding rows do.
        fabImportClassroom.setClickable(false);

        importClassroomLabel = new TextView(this);
        importClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        importClassroomLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode){
            importClassroomLabel.setTextColor(Color.rgb(230,230,230));
        } else {
            importClassroomLabel.setTextColor(Color.rgb(30,30,30));
        }
        importClassroomLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        importClassroomLabel.setMaxWidth(lastIndex*2/3);
        importClassroomLabel.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        TextView padding2 = new TextView(this);
        padding2.setText("");
        padding2.setPadding(0, 0, dpUnit*6, 0);

        buttonLayout.addView(importClassroomLabel);
        buttonLayout.addView(padding2);
        buttonLayout.addView(fabImportClassroom);

        footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);

        footerLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720){
            footerLayout.setPadding(dpUnit, dpUnit, dpUnit*6, dpUnit*4);
        } else {
            footerLayout.setPadding(dpUnit, 0, dpUnit*9/2, dpUnit*4);
        }

        footerLayout.setClipToPadding(false);
        footerLayout.setClipChildren(false);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAddButton();

                //Amazon builds need the Zoho Sheet app for importing
                boolean zohoDefaultDetected = false;
                try {
                    getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                    zohoDefaultDetected = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // On that market, a missing spreadsheet app leads to a prompt to get it instead of
                // opening the importer.
                if (market.equals("Amazon") && !zohoDefaultDetected){
                    AlertDialog.Builder builder6;
                    builder6 = new AlertDialog.Builder(ManageStudentList.this);
                    builder6.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ZohoSheetMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GetZohoSheetsApp),new ManageStudentListStoreListener(ManageStudentList.this))
                            .setNegativeButton(getString(R.string.Dismiss),new ManageStudentListDismissListener(ManageStudentList.this));
                    AlertDialog dialog6 = builder6.create();
                    dialog6.show();
                } else {

                    // Starts the spreadsheet importer as a local import, not as data shared from
                    // another app.
                    Intent importSpreadsheet = new Intent(ManageStudentList.this, ImportCSVView.class);
                    importSpreadsheet.putExtra("scale", density);
                    importSpreadsheet.putExtra("deviceType", deviceType);
                    importSpreadsheet.putExtra("market", market);
                    importSpreadsheet.putExtra("darkMode", darkMode);
                    importSpreadsheet.putExtra("fromAnotherApp", false);
                    importSpreadsheet.putExtra("otherAppData", "");

                    startActivity(importSpreadsheet);
                }
            }
        });

        actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);

        actionLayout.setGravity(Gravity.BOTTOM | Gravity.END);

        actionLayout.addView(footerLayout);


        fabImportSheets = new FloatingActionButton(this);

        if (darkMode){
            fabImportSheets.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        } else {
            fabImportSheets.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        fabImportSheets.setImageDrawable(importIcon);

        fabImportSheets.setSize(FloatingActionButton.SIZE_MINI);

        fabImportSheets.setClickable(false);

        countText = new TextView(this);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode){
            countText.setTextColor(Color.rgb(230,230,230));
        } else {
            countText.setTextColor(Color.rgb(30,30,30));
        }
        // The label depends on market; for any other market value it stays empty.
        if (market.equals("Google") || market.equals("SS")) {
            countText.setText(getString(R.string.ImportFromGoogleSheets));
        } else if (market.equals("Amazon")){
            countText.setText(getString(R.string.TitleImportCSV));
        }
        countText.setMaxWidth(lastIndex*2/3);
        countText.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        TextView padding3 = new TextView(this);
        padding3.setText("");
        padding3.setPadding(0, 0, dpUnit*6, 0);

        footerLayout.addView(countText);
        footerLayout.addView(padding3);
        footerLayout.addView(fabImportSheets);

        addButtonLayout = new LinearLayout(this);
        addButtonLayout.setOrientation(LinearLayout.VERTICAL);
        addButtonLayout.setGravity(Gravity.BOTTOM | Gravity.END);

        addButtonLayout.setClipToPadding(false);
        addButtonLayout.setClipChildren(false);


        // Tapping the tinted backdrop closes an open menu. While the menu is closed this layout is
        // not clickable, so taps reach the lists beneath.
        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addButtonVisible){
                    addButtonVisible = false;
                    resetAddButton();
                }
            }
        });
        addButtonLayout.setClickable(false);

        addButtonLayout.addView(classroomMenu);
        addButtonLayout.addView(actionLayout);
        addButtonLayout.addView(secondLayout);

        // The import rows start invisible and the label starts gone; opening the menu shows the
        // label and starts the open animations.
        classroomMenu.setVisibility(View.INVISIBLE);
        actionLayout.setVisibility(View.INVISIBLE);
        emptyMessage.setVisibility(View.GONE);

        bottomLayout.addView(layout2);
        fullScreen.addView(bottomLayout);

        //ADD THE FLOATING MENU LAST! so that it goes "on top"
        fullScreen.addView(addButtonLayout);

        // The rows of both lists are built before setContentView; onStart fills them.
        buildRowViews();

        setContentView(fullScreen);
        // Keeps the keyboard hidden on entry even though the search field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    /**
     * ImportV2 needs permission to read storage. With it, the older-version import screen opens.
     * Without it, the request goes out with code 15, after a snackbar when the system says an
     * explanation is due. The home button saves the visible class count as onBackPressed does.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ImportV2:
                int storagePermissionCheck =
                        ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    Intent importIntent = new Intent(this, ImportFromVersion2.class);
                    importIntent.putExtra("scale", density);
                    importIntent.putExtra("deviceType", deviceType);
                    importIntent.putExtra("currentYear", currentYear);
                    importIntent.putExtra("darkMode", darkMode);
                    startActivity(importIntent);
                } else {
                    if (shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Snackbar.make(
                                bottomLayout,
                                getString(R.string.ApproveImportRoster),
                                Snackbar.LENGTH_INDEFINITE).setAction(
                                getString(R.string.Continue),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Uses the same request code 15 as the direct request
                                        // below, so both land in the same result case.
                                        ActivityCompat.requestPermissions(
                                                ManageStudentList.this,
                                                new String[]
                                                        {Manifest.permission.READ_EXTERNAL_STORAGE},
                                                15);
                                    }
                                }).show();
                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]
                                        {Manifest.permission.READ_EXTERNAL_STORAGE},
                                15);
                    }
                }
                break;
            // The tips item toggles the overlay.
            case R.id.TipsOverlay:
                if (!tipShowing) {
                    showTipsOverlay();
                } else {
                    tipOverlay.setVisibility(View.GONE);
                    tipShowing = false;
                }
                break;
            case android.R.id.home:
                if (hasPendingChanges) {
                    hasPendingChanges = false;
                    prefsEditor.putInt("visibleClasses", periodCount);
                    prefsEditor.commit();
                }
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The ImportV2 item is hidden on each prepare, and the tips icon is tinted to match the
        // theme.
        MenuItem item = menu.findItem(R.id.ImportV2);
        item.setVisible(false);
        item = menu.findItem(R.id.TipsOverlay);
        if (darkMode) {
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the results to EasyPermissions lets it run chooseAccount again once code 1003
        // is granted. Code 15 is handled here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
        switch (requestCode) {
            case 15:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, ImportFromVersion2.class);
                    i.putExtra("scale", density);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("currentYear", currentYear);
                    i.putExtra("darkMode", darkMode);
                    startActivity(i);
                } else {
                    // On denial the dialog offers the app settings or exit.
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setMessage(getString(R.string.ImportV2PermissionDenied))
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.AppSettings),
                                    new OpenAppSettingsListener(this))
                            .setNegativeButton(R.string.Exit,
                                    new ManageStudentCancelListener(this));
                    AlertDialog alertDialog = adb.create();
                    alertDialog.show();
                }
        }
    }

    /**
     * After a restore, reloads the current class from preferences and redraws it. Example: year 1,
     * term 2 and class 3 give classId 10203 and names id 102. The class name is read at index
     * currentClass + 1 because index 0 is the leading pad.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            classId = (currentYear * 10000) + (currentTerm * 100)
                    + currentClass;
            int classNamesId = (currentYear * 100) + currentTerm;
            String[] tempStringArray =
                    PreferenceSplitter.getSplitPreference(
                                    "cn",
                                    classNamesId,
                                    prefs,
                                    " ,,,,,,,,,,,,,,,,,,,,, ",
                                    ",");
            if (tempStringArray[currentClass + 1].equals("")) {
                classNameLabel.setText(
                        getString(R.string.Period) + " " + (currentClass + 1));
            } else {
                classNameLabel.setText(tempStringArray[currentClass + 1]);
            }
            classStudentNames =
                    PreferenceKeyHelper.getPreferenceString(
                            new StringBuilder("classStudentNames"),
                            classId,
                            prefs,
                            " , ");
            String[] totalStudentList = classStudentNames.split(",");
            // Four fields per roster entry after the pad; a stored string with no students gives
            // 0.
            studentCount = (totalStudentList.length - 2) / 4;
            for (int i = 0; i < studentCount; i++) {
                activeFirstNames[i] = totalStudentList[(i * 4) + 1];
                activeLastNames[i] = totalStudentList[(i * 4) + 2];
                activeIds[i] = totalStudentList[(i * 4) + 3];
                activeStatuses[i] = totalStudentList[(i * 4) + 4];
            }
            rebuildStudentViews();
            filterStudents(nameInput.getText().toString());
            updateRowColors();
        }
    }

    /**
     * Saves the visible class count if the seek bar moved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (hasPendingChanges) {
            hasPendingChanges = false;
            prefsEditor.putInt("visibleClasses", periodCount);
            prefsEditor.commit();
        }
    }

    /**
     * Runs each time the screen becomes visible and reloads lists and class data from preferences,
     * so changes saved by other screens appear. It restores the Classroom, Drive and Dropbox
     * clients from saved accounts and the token, shows the tips once, and reads this term's class
     * names and linked ids. Then it loads, builds, sorts, filters and colors in that order:
     * loading needs classId, building needs the new counts, and sorting only swaps array data
     * because filterStudents writes text into rows by index.
     */
    @Override
    public void onStart() {
        super.onStart();
        accountCredential.setSelectedAccountName(
                prefs.getString("classRoomAccountName", null));
        // classroomService exists only when an account was saved. The import button checks for an
        // account before starting a task that uses it.
        if (accountCredential.getSelectedAccountName() != null) {
            Classroom.Builder builder = new Classroom.Builder(
                    httpTransport, jsonFactory, accountCredential);
            builder.setRootUrl(System.getProperty("google.api.root", Classroom.DEFAULT_ROOT_URL));
            classroomService = builder.setApplicationName(getString(R.string.app_name)).build();
        }
        classroomCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        // driveService exists only when a Drive account was saved, and the import sheet offers
        // Drive only then.
        if (classroomCredential.getSelectedAccountName() != null) {
            Drive.Builder builder = new Drive.Builder(
                    httpTransport, jsonFactory, classroomCredential);
            builder.setRootUrl(System.getProperty("google.api.root", Drive.DEFAULT_ROOT_URL));
            driveService = builder.setApplicationName(getString(R.string.app_name)).build();
        }
        accessToken = prefs.getString("dropboxToken", null);
        if (accessToken != null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(requestConfig, accessToken);
        }
        // The tips show once, because the flag is cleared right away.
        boolean showTips = prefs.getBoolean("addStudentsToClassTips", true);
        if (showTips) {
            showTipsOverlay();
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }
        currentClass = prefs.getInt("currentPeriod", 0);
        // classId must be set before loadStudentLists, which reads the roster stored under it.
        classId = IndexMath.linearIndex(currentTerm, 100, currentYear * 10000, currentClass);
        int classNamesId = (currentYear * 100) + currentTerm;
        String[] tempStringArray =
                PreferenceSplitter.getSplitPreference(
                                "cn",
                                classNamesId,
                                prefs,
                                " ,,,,,,,,,,,,,,,,,,,,, ",
                                ",");
        // Empty or missing names fall back to Period n, and index i + 1 skips the leading pad.
        // Example: a stored list with two names gives names to classes 0 and 1, and Period 3 and
        // upward to the rest.
        for (int i = 0; i < numClasses; i++) {
            if (tempStringArray.length > (i + 1)) {
                if (tempStringArray[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    classNames[i] = tempStringArray[i + 1];
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
        tempStringArray = PreferenceSplitter.getSplitPreference(
                "classClassroomIds",
                classNamesId,
                prefs,
                " ,,,,,,,,,,,,,,,,,,,,, ",
                ",");
        // Missing ids count as not linked.
        for (int i = 0; i < numClasses; i++) {
            if (tempStringArray.length > (i + 1)) {
                classroomIds[i] = tempStringArray[i + 1];
            } else {
                classroomIds[i] = "";
            }
        }
        classNameLabel.setText(classNames[currentClass].replace("*!", ","));
        loadStudentLists();
        rebuildStudentViews();
        refreshStudentList();
        filterStudents(nameInput.getText().toString());
        updateRowColors();
    }

    /**
     * Redraws both columns from the arrays. The class roster is listed in full. The master list
     * shows only students whose first name, last name or email contains the query, ignoring case.
     * A master row is shaded and loses its arrow when the same first name, last name and email is
     * already in the class. Row views must exist for each index, so rebuildStudentViews runs first
     * after a list grows.
     */
    public void filterStudents(String query) {
        // Show the students of the current class.
        classListLayout.removeAllViews();
        for (int i = 0; i < studentCount; i++) {
            secondaryViews[i].setText(activeLastNames[i]);
            primaryViews[i].setText(activeFirstNames[i]);
            // Without an email, the email line is hidden and the name line takes the bottom
            // padding.
            if (activeIds[i].equals("")) {
                footnoteViews[i].setVisibility(View.GONE);
                primaryViews[i].setPadding(
                        (4 * dpUnit), 0, dpUnit, dpUnit);
            } else {
                footnoteViews[i].setText(activeIds[i]);
                footnoteViews[i].setVisibility(View.VISIBLE);
                primaryViews[i].setPadding(
                        (4 * dpUnit), 0, dpUnit, 0);
            }
            // Rows were detached above and are re-added here, so the order on screen follows the
            // arrays.
            classListLayout.addView(menuRows[i]);
        }
        classCountLabel.setText(
                studentCount
                        + " "
                        + getString(R.string.StudentsLower));

        // List the master list students matching the query; those already in the class are highlighted.
        studentListLayout.removeAllViews();
        // Reset here and raised once for each listed master row.
        scrollPosition = 0;
        // One shaded background is shared by all highlighted rows and made again on each call to
        // follow the theme.
        GradientDrawable highlightBackground = new GradientDrawable();
        highlightBackground.setCornerRadius(10);
        if (darkMode) {
            highlightBackground.setColor(Color.rgb(100, 100, 100));
        } else {
            highlightBackground.setColor(Color.rgb(230, 230, 230));
        }
        // Names are compared in lower case, so the query is too.
        String lowerQuery = query != null ? query.toLowerCase(Locale.getDefault()) : null;
        // Example: the query am lists Sam Lee and Ann Ames. An empty query lists every student,
        // since each string contains the empty string.
        for (int i = 0; i < studentCount2; i++) {
            if (firstNames[i].toLowerCase(Locale.getDefault()).contains(lowerQuery)
                    || lastNames[i].toLowerCase(Locale.getDefault()).contains(lowerQuery)
                    || studentEmails[i].toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                boolean addedToClass = false;
                // A linear scan of the class for each master student, so a full redraw costs
                // master size times class size comparisons. All three fields must match exactly,
                // case included.
                for (int j = 0; j < studentCount; j++) {
                    if (firstNames[i].equals(activeFirstNames[j])
                            && lastNames[i].equals(activeLastNames[j])
                            && studentEmails[i].equals(activeIds[j]))
                        addedToClass = true;
                }
                headingViews[i].setText(lastNames[i]);
                subheadingViews[i].setText(firstNames[i]);
                if (studentEmails[i].equals("")) {
                    detailViews[i].setVisibility(View.GONE);
                    subheadingViews[i].setPadding(
                            (4 * dpUnit), 0, dpUnit, dpUnit);
                } else {
                    detailViews[i].setText(studentEmails[i]);
                    detailViews[i].setVisibility(View.VISIBLE);
                    subheadingViews[i].setPadding(
                            (4 * dpUnit), 0, dpUnit, 0);
                }
                studentListLayout.addView(studentRows[i]);
                // Caches the student's comma key for reactivateStudent.
                allStudentExtra[i] = new StringBuilder()
                        .append(firstNames[i])
                        .append(",")
                        .append(lastNames[i])
                        .append(",").append(studentEmails[i]).append(",").toString();
                if (darkMode) {
                    subheadingViews[i].setTextColor(Color.rgb(230, 230, 230));
                    headingViews[i].setTextColor(Color.rgb(230, 230, 230));
                    detailViews[i].setTextColor(Color.rgb(230, 230, 230));
                } else {
                    subheadingViews[i].setTextColor(Color.rgb(30, 30, 30));
                    headingViews[i].setTextColor(Color.rgb(30, 30, 30));
                    detailViews[i].setTextColor(Color.rgb(30, 30, 30));
                }
                if (addedToClass) {
                    studentInfoColumns[i].setBackground(highlightBackground);
                    arrowButtons[i].setVisibility(View.INVISIBLE);
                } else {
                    studentInfoColumns[i].setBackgroundColor(0);
                    arrowButtons[i].setVisibility(View.VISIBLE);
                }
                scrollPosition++;
            }
        }
        // The label shows the full master count, not the number of matches.
        studentCountLabel.setText(
                studentCount2
                        + " "
                        + getString(R.string.StudentsLower));

        // With no matches, the list shows the no matching students message instead.
        if (scrollPosition == 0) {
            studentListLayout.addView(emptyMessageView);
        }
    }

    /**
     * Merges the master list of the year passed in into the current year's list. Each student from
     * that list who is not already present is copied only when a stored record exists, and the
     * record is copied under the current year's key. The lists are then reloaded, sorted, rebuilt
     * and redrawn, and a success alert is shown even when nothing was added.
     */
    public void importMasterList(int numExistingClasses) {

        // Read the stored master list and count its students.
        String[] tempAllStudentsList;
        tempAllStudentsList = PreferenceSplitter.getSplitPreference(
                "allStudentsList",
                numExistingClasses,
                prefs,
                " , ",
                ",");
        // Three fields per student after the leading pad. The pad slot, index 0, is then reused to
        // build the result string.
        int nameCount = (tempAllStudentsList.length - 2) / 3;
        // Build up contents of composite allStudentsList
        tempAllStudentsList[0] = new StringBuilder("  ")
                .append(allStudentsList.trim()).toString();

        for (int j = 0; j < nameCount; j++) {
            String tempString =
                    new StringBuilder()
                            .append(tempAllStudentsList[(j * 3) + 1])
                            .append(",")
                            .append(tempAllStudentsList[(j * 3) + 2])
                            .append(",").append(tempAllStudentsList[(j * 3) + 3]).append(",").toString();
            String studentKey =
                    tempAllStudentsList[(j * 3) + 1]
                            + tempAllStudentsList[(j * 3) + 2]
                            + tempAllStudentsList[(j * 3) + 3];
            // Add students not yet in the master list that have a stored year entry.
            if (!tempAllStudentsList[0].contains("," + tempString)) {
                String dateRetrieved =
                        PreferenceKeyReader.getIndexedPreference(
                                "year",
                                numExistingClasses,
                                studentKey,
                                prefs,
                                "");
                // An empty result means the other year has no record for that student, so the
                // student is skipped.
                if (!dateRetrieved.equals("")) {
                    prefsEditor.putString(
                            new StringBuilder("year")
                                    .append(currentYear)
                                    .append(studentKey)
                                    .toString(),
                            dateRetrieved);
                    // Appended entries end in a comma, so the string stays ready for the next
                    // check.
                    tempAllStudentsList[0] =
                            new StringBuilder().append(tempAllStudentsList[0]).append(tempString).toString();
                }
            }
        }
        PreferenceStringWriter.putConcatenated(tempAllStudentsList[0],
                " ",
                prefsEditor,
                new StringBuilder("allStudentsList")
                        .append(currentYear)
                        .toString());
        // Save rebuilt list. Reload current class student lists and re-render student lists.
        prefsEditor.commit();
        // Reloading parses the saved list again, so the arrays include the merged students before
        // sorting and row building.
        loadStudentLists();
        refreshStudentList();
        rebuildStudentViews();
        filterStudents(nameInput.getText().toString());
        updateRowColors();

        // Inform the user.
        showAlert(
                getString(R.string.Alert),
                getString(R.string.MasterListSuccessfullyImported));
    }

    /**
     * Builds new row views for each current class entry and each master list entry, and sets both
     * built counters to match. When called from onCreate, no list has been loaded yet, so both
     * counts are zero and nothing is built; rebuildStudentViews in onStart then creates every row.
     */
    public void buildRowViews() {
        // Build the rows for the students of the current class.
        activeIndex = studentCount;
        int rightClusterWidth;
        if (screenWidthDp < 450) {
            rightClusterWidth = (int) ((layoutThreshold / 2) - (40 * density));
        } else if (screenWidthDp < 900) {
            rightClusterWidth = (int) (((layoutThreshold * 2) / 5) - (40 * density));
        } else {
            rightClusterWidth = (int) ((layoutThreshold / 4) - (40 * density));
        }
        for (int i = 0; i < studentCount; i++) {
            rowContainers[i] = new LinearLayout(this);
            rowContainers[i].setOrientation(LinearLayout.VERTICAL);

            secondaryViews[i] = new TextView(this);
            secondaryViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            secondaryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            secondaryViews[i].setWidth(rightClusterWidth);
            secondaryViews[i].setPadding((2 * dpUnit), dpUnit, dpUnit, 0);
            // Single-line text keeps each row at a fixed height.
            secondaryViews[i].setSingleLine(true);

            primaryViews[i] = new TextView(this);
            primaryViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            primaryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            primaryViews[i].setWidth(rightClusterWidth);
            primaryViews[i].setPadding((4 * dpUnit), 0, dpUnit, 0);
            primaryViews[i].setSingleLine(true);

            footnoteViews[i] = new TextView(this);
            footnoteViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
            footnoteViews[i].setPadding((4 * dpUnit), 0, dpUnit, dpUnit);
            footnoteViews[i].setTextColor(Color.rgb(100, 100, 100));
            footnoteViews[i].setSingleLine(true);

            rowContainers[i].addView(secondaryViews[i]);
            rowContainers[i].addView(primaryViews[i]);
            rowContainers[i].addView(footnoteViews[i]);

            menuButtons[i] = new ImageView(this);
            menuButtons[i].setImageResource(R.drawable.vector_more_vert);
            menuButtons[i].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
            menuButtons[i].setBackgroundResource(selectableBackground.resourceId);

            if (darkMode) {
                menuButtons[i].setColorFilter(getColor(R.color.ToolBarColorDark),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                menuButtons[i].setColorFilter(getColor(R.color.ToolBarColor),
                        PorterDuff.Mode.MULTIPLY);
            }
            // The final copy gives each listener its own index.
            final int rowIndex = i;
            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentPopup(menuButtons[rowIndex], rowIndex);
                }
            });

            menuRows[i] = new LinearLayout(this);
            menuRows[i].setOrientation(LinearLayout.HORIZONTAL);
            menuRows[i].setGravity(Gravity.CENTER_VERTICAL);
            menuRows[i].setPadding(0, 0, 0, dpUnit);
            menuRows[i].addView(rowContainers[i]);
            menuRows[i].addView(menuButtons[i]);
        }

        // Build the rows for all students of the master list.
        cellRenderedCount = studentCount2;
        int leftClusterWidth;
        if (screenWidthDp < 450) {
            leftClusterWidth = (int) ((layoutThreshold / 2) - (70 * density));
        } else if (screenWidthDp < 900) {
            leftClusterWidth = (int) (((layoutThreshold * 2) / 5) - (70 * density));
        } else {
            leftClusterWidth = (int) ((layoutThreshold / 4) - (70 * density));
        }
        for (int i = 0; i < studentCount2; i++) {
            studentInfoColumns[i] = new LinearLayout(this);
            studentInfoColumns[i].setOrientation(LinearLayout.VERTICAL);

            headingViews[i] = new TextView(this);
            headingViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            headingViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            headingViews[i].setPadding((2 * dpUnit), dpUnit, dpUnit, 0);
            headingViews[i].setWidth(leftClusterWidth);
            headingViews[i].setSingleLine(true);
            subheadingViews[i] = new TextView(this);
            subheadingViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            subheadingViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            subheadingViews[i].setPadding((4 * dpUnit), 0, dpUnit, 0);
            subheadingViews[i].setWidth(leftClusterWidth);
            subheadingViews[i].setSingleLine(true);

            detailViews[i] = new TextView(this);
            detailViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
            detailViews[i].setPadding((4 * dpUnit), 0, dpUnit, dpUnit);
            detailViews[i].setWidth(leftClusterWidth);
            detailViews[i].setSingleLine(true);

            studentInfoColumns[i].addView(headingViews[i]);
            studentInfoColumns[i].addView(subheadingViews[i]);
            studentInfoColumns[i].addView(detailViews[i]);

            deleteButtons[i] = new ImageView(this);
            deleteButtons[i].setImageResource(R.drawable.vector_delete);
            deleteButtons[i].setBackgroundResource(selectableBackground.resourceId);
            deleteButtons[i].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
            if (darkMode) {
                deleteButtons[i].setColorFilter(getColor(R.color.ToolBarColorDark),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                deleteButtons[i].setColorFilter(getColor(R.color.ToolBarColor),
                        PorterDuff.Mode.MULTIPLY);
            }
            final int rowIndex = i;
            deleteButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(rowIndex);
                }
            });

            arrowButtons[i] = new ImageView(this);
            arrowButtons[i].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
            arrowButtons[i].setImageResource(R.drawable.vector_arrow_right);
            arrowButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                arrowButtons[i].setColorFilter(getColor(R.color.ToolBarColorDark),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                arrowButtons[i].setColorFilter(getColor(R.color.ToolBarColor),
                        PorterDuff.Mode.MULTIPLY);
            }
            final int rowIndex2 = i;
            arrowButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refuses to add once the class is full.
                    if (studentCount < maxStudents) {
                        reactivateStudent(rowIndex2);
                    } else {
                        showAlert(
                                getString(R.string.Alert),
                                getString(R.string.MaxStudentsWarning));
                    }
                }
            });

            studentRows[i] = new LinearLayout(this);
            studentRows[i].setOrientation(LinearLayout.HORIZONTAL);
            studentRows[i].setGravity(Gravity.CENTER_VERTICAL);
            studentRows[i].setPadding(0, 0, 0, dpUnit);
            studentRows[i].addView(deleteButtons[i]);
            studentRows[i].addView(studentInfoColumns[i]);
            studentRows[i].addView(arrowButtons[i]);
        }
    }

    /**
     * Returns whether Google Play services are available.
     */
    public final boolean checkPlayServices() {
        // Any result other than SUCCESS returns false, which leaves out the Classroom button and
        // keeps the Classroom menu row from opening.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int code = apiAvailability.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(code);
            return false;
        }
        return true;
    }




    // list periods from menu
    // ----------------------
    public void showClassList(View v) {

        // Lists the first periodCount classes and uses the class index as the item id.
        PopupMenu periodMenu = new PopupMenu(this, v);

        for (int a = 0; a < periodCount; a++) periodMenu.getMenu().add(Menu.NONE, a, Menu.NONE, classNames[a].replace("*!", ","));


        periodMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                char delimeter = ',';

                //code for item selected
                int index = item.getItemId();
                // Picking a class saves it as currentPeriod, computes classId as year * 10000 +
                // term * 100 + class, reloads that roster and redraws. Example: year 0, term 1 and
                // class 4 give 104.
                currentClass = index;
                prefsEditor.putInt("currentPeriod", index);
                prefsEditor.commit();

                classNameLabel.setText(classNames[currentClass].replace("*!", ","));

                // find the students in the class
                classId = (currentYear * 10000) + (currentTerm * 100) + currentClass;
                classStudentNames = prefs.getString("classStudentNames" + classId, " " + delimeter + " ");
                String classSplit[] = classStudentNames.split(String.valueOf(delimeter));
                // Four fields per student; the default " , " gives zero.
                studentCount = (((classSplit.length) - 2) / 4);
                for (int a = 0; a < studentCount; a++) {
                    activeFirstNames[a] = classSplit[1 + (a * 4)];
                    activeLastNames[a] = classSplit[2 + (a * 4)];
                    activeIds[a] = classSplit[3 + (a * 4)];
                    activeStatuses[a] = classSplit[4 + (a * 4)];
                }

                // rebuildStudentViews adds views only when the new class is larger than any built
                // so far; smaller classes reuse existing rows.
                rebuildStudentViews();
                filterStudents(nameInput.getText().toString());

                updateRowColors();

                return true;
            }
        });

        periodMenu.show();
    }


    // load the all-student and active student list into arrays
    // --------------------------------------------------------
    public void loadStudentLists() {

        // Parses both stored strings into the parallel arrays and sets studentCount2 and
        // studentCount. classId must already be set. Row views are left alone, so callers run
        // rebuildStudentViews and filterStudents afterwards.
        char delimeter = ',';
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " " + delimeter + " ");
        String allSplit[] = allStudentsList.split(String.valueOf(delimeter));
        // Example: " ,Ann,Ames,a@x, " splits into five fields, which gives one student.
        studentCount2 = (((allSplit.length) - 2) / 3);
        for (int a = 0; a < studentCount2; a++) {
            firstNames[a] = allSplit[1 + (a * 3)];
            lastNames[a] = allSplit[2 + (a * 3)];
            studentEmails[a] = allSplit[3 + (a * 3)];
        }
        classStudentNames = prefs.getString("classStudentNames" + classId, " " + delimeter + " ");
        String classSplit[] = classStudentNames.split(String.valueOf(delimeter));
        studentCount = (((classSplit.length) - 2) / 4);
        for (int a = 0; a < studentCount; a++) {
            activeFirstNames[a] = classSplit[1 + (a * 4)];
            activeLastNames[a] = classSplit[2 + (a * 4)];
            activeIds[a] = classSplit[3 + (a * 4)];
            activeStatuses[a] = classSplit[4 + (a * 4)];
        }
    }


    // refresh the student counts
    // --------------------------
    public void updateCounts() {

        // Recounts both stored lists without filling any array, so only the counters change.
        char delimeter = ',';
        classStudentNames = prefs.getString("classStudentNames" + classId, " " + delimeter + " ");
        String classSplit[] = classStudentNames.split(String.valueOf(delimeter));
        studentCount = (((classSplit.length) - 2) / 4);
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " " + delimeter + " ");
        String allSplit[] = allStudentsList.split(String.valueOf(delimeter));
        studentCount2 = (((allSplit.length) - 2) / 3);

    }


    // load the term names from preferences
    // ------------------------------------
    public void loadTermNames() {

        char delimeter = ',';
        // The default has seven commas, giving an empty name for each of the six terms between two
        // pads. Empty names fall back to Term n, and *! in stored names turns back into a comma.
        String strSplit[] = prefs.getString("termNames" + currentYear, " " + delimeter + delimeter + delimeter + delimeter + delimeter + delimeter + delimeter + " ").split(String.valueOf(delimeter));

        for (int a = 0; a < 6; a++) {
            if (strSplit[a + 1].equals("")) {
                termNames[a] = getString(R.string.Term) + " " + (a + 1);
            } else {
                termNames[a] = strSplit[a + 1].replace("*!", ",");
            }
        }
    }


    // import students from new master-student lists
    // ---------------------------------------------
    public void importMasterList() {

        // Parses the file that the Drive and Dropbox download tasks write. The first line must
        // equal the exact title line, or nothing is imported and an alert says so. Each later line
        // with at least 28 fields adds fields 1 to 3 as first name, last name and email when that
        // triple is new, and stores the whole line as the student's record. If the file is
        // missing, nothing happens.
        boolean validStudentList = false;

        //read the master-list file from local storage
        File file = new File(getExternalFilesDir(null) + "/CSVImport/MasterListImport.csv");
        if (file.exists()) {

            String allStudentList = allStudentsList.trim();

            // A read error stops reading, but students gathered before it are still saved when the
            // title matched.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {

                // read each line of the master-list
                String line;
                int a = 0;
                while ((line = br.readLine()) != null) {
                    if (a == 0) {
                        // Only the first line is checked for the title. Without it
                        // validStudentList stays false and every row is skipped.
                        if (line.equals("Teacher Aide Pro Master Student List")) validStudentList = true;
                    } else {
                        if (validStudentList) {

                            // get the student names and info from the line
                            String strSplit[] = line.split(",");

                            // do only if the line contents a full student item
                            if (strSplit.length >= 28) {

                                // check if student already exist
                                if ( allStudentList.contains("," + strSplit[1] + "," + strSplit[2] + "," + strSplit[3] + ",") == false) {

                                    // add student name to all-student list
                                    allStudentList += strSplit[1] + "," + strSplit[2] + "," + strSplit[3] + ",";

                                    // add student info to preferences
                                    prefsEditor.putString("year" + currentYear + strSplit[1] + strSplit[2] + strSplit[3], line);
                                }

                            }
                        }
                    }
                    a++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            //save the all-student list
            if (validStudentList) {
                // allStudentList started from the trimmed current list, so new entries follow its
                // last comma and the padding is added back here. Example: an empty list " , "
                // trims to ",", gains "Ann,Lee,a," and is stored as " ,Ann,Lee,a, ".
                prefsEditor.putString("allStudentsList" + currentYear, " " + allStudentList + " ");
                prefsEditor.commit();

                // refresh the lists
                loadStudentLists();
                refreshStudentList();
                rebuildStudentViews();
                filterStudents(nameInput.getText().toString());
                updateRowColors();

                showAlert(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NotAValidMasterList));
            }
        }
    }


    // reset the add button
    // --------------------
    public void resetAddButton() {

        // Closes the floating menu. The backdrop stops taking taps and turns clear, the add button
        // gets its closed colors, and the import rows animate out and stop taking taps. Calling it
        // while the menu is already closed starts the close animations again.
        addButtonVisible = false;
        addButtonLayout.setClickable(false);
        addButtonLayout.setBackgroundColor(Color.TRANSPARENT);

        Drawable add = getDrawable(R.drawable.vector_add);
        if (darkMode) {
            add.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        } else {
            add.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setImageDrawable(add);

        emptyMessage.setVisibility(View.GONE);

        actionLayout.startAnimation(closeFab1Anim);
        footerLayout.setClickable(false);

        // The Classroom menu is animated closed only when checkPlayServices() returns true.
        if (checkPlayServices()) {
            buttonLayout.setClickable(false);
            classroomMenu.startAnimation(closeFab2Anim);
        }

    }



    // save the Google Classroom ids of the classes in the current term
    // ---------------------------------------------------------------
    public void saveClassroomIds() {

        // Writes all 20 ids as " ,id0,...,id19, " under classClassroomIds plus year * 100 + term,
        // the key onStart reads. Empty ids leave empty fields, so each class keeps its position.
        // Example: year 2, term 0 gives the key suffix 200.
        char delimeter = ',';
        int classIndex = (currentYear * 100) + currentTerm;
        String ids = " " + delimeter;
        for (int a = 0; a < initialCapacity; a++)
            ids = ids + classroomIds[a] + delimeter;
        ids = ids + " ";
        prefsEditor.putString("classClassroomIds" + classIndex, ids);
        prefsEditor.commit();
    }


    // for displaying alerts
    // ---------------------
    public void showAlert(String title, String message) {

        // Dismiss only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // not needed for activity
    @Override
    public void onPermissionsGranted(int i, @androidx.annotation.NonNull List<String> list) {

    }

    // not needed for activity
    @Override
    public void onPermissionsDenied(int i, @androidx.annotation.NonNull List<String> list) {

    }


    /**
     * Checks that the chosen account can reach Classroom by listing one course the current user
     * teaches. A Play services error shows the system error; a needed consent opens the consent
     * screen with code 1001; other errors show their message. The listed course itself is not
     * used.
     */
    public class LinkClassroomTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public LinkClassroomTask() {
            // onPreExecute replaces this dialog when dark mode needs the themed one.
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            try {

                // request one course to check access to Google Classroom
                ListCoursesResponse response = classroomService.courses().list().setPageSize(1).setTeacherId("me").execute();
            }

            // if no Google Play Services are installed
            catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                final int connectionStatusCode = availabilityException.getConnectionStatusCode();
                runOnUiThread(new ShowPlayServicesErrorTask(ManageStudentList.this, connectionStatusCode));
            }

            // if not linked to Google Classroom yet
            catch (UserRecoverableAuthIOException userAuthException) {
                // request code for the authorization result
                startActivityForResult(userAuthException.getIntent(), 1001);
            }

            // if other error
            catch (final Exception e) {
                final String finalMessage = "The following error occurred:\n" + e.getMessage();
                runOnUiThread(new ManageStudentListUpdater(ManageStudentList.this, finalMessage));
            }

            return null;
        }


        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                // Dark mode swaps in a themed dialog with a clear window background; otherwise the
                // dialog from the constructor is used. The other tasks below follow the same
                // pattern.
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {


            // Set to null after dismissing so a second call does nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The alert shows after each run, including runs that hit an error.
            showAlert(getString(R.string.Alert), getString(R.string.LinkingToClassroomAccountMessage));
        }
    }


    /**
     * Finds or creates the app folder and its CSVImport subfolder on Drive, then lists the files
     * in the subfolder into cloudFileNames and driveFileIds and offers them in a picker. When
     * several folders match a name, the last one returned wins. IO errors end the work silently,
     * and onPostExecute then shows the files counted or the no-files alert.
     */
    public class DriveListFilesTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;
        public boolean folderFound = false;
        public boolean csvFolderFound = false;
        public String myDirectoryId = "";
        public String subDirectoryId = "";

        public DriveListFilesTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            try {

                // find app folder
                String pageToken = null;
                // Follows page tokens until the listing ends.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, " + "files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        myDirectoryId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if folder does not exist, then create it and get its id
                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    // The app folder is created at the Drive root, and the CSV folder is created
                    // inside it.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    myDirectoryId = file.getId();
                }

                // find csv sub-folder
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='CSVImport' and '" + myDirectoryId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, " + "files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subDirectoryId = file.getId();
                        csvFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if csv folder does not exist, then create it and get its id
                if (!csvFolderFound) {
                    com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                    fileMetadata2.setParents(Collections.singletonList(myDirectoryId));
                    fileMetadata2.setName("CSVImport");
                    fileMetadata2.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file2 = driveService.files().create(fileMetadata2).setFields("id").execute();
                    subDirectoryId = file2.getId();
                }

                // find the csv files inside the folder
                fileCount = 0;
                // Reads a single page of the subfolder's children.
                FileList result2 = driveService.files().list().setSpaces("drive").setQ("'" + subDirectoryId + "' in parents").setFields("nextPageToken, " + "files(id, name)").execute();
                for (com.google.api.services.drive.model.File file2 : result2.getFiles()) {
                    // File names go into cloudFileNames for display. Ids go into driveFileIds at
                    // the same index, which the download task reads.
                    cloudFileNames[fileCount] = file2.getName();
                    driveFileIds[fileCount] = file2.getId();
                    fileCount++;
                }

            } catch (IOException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Copies the names into an array of exactly fileCount so the picker shows no empty
            // slots.
            if (fileCount > 0) {

                // store filenames into new array
                String files[] = new String[fileCount];
                for (int a = 0; a < fileCount; a++)
                    files[a] = cloudFileNames[a];

                // show a list dialog to select the file
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageStudentList.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                // DriveMasterListSelectListener receives the choice; driveFileIds holds the
                // matching ids at the same positions.
                builder.setItems(files, new DriveMasterListSelectListener(ManageStudentList.this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

    }


    /**
     * Downloads the chosen Drive file to CSVImport/MasterListImport.csv in the app's external
     * files folder, then parses it with importMasterList. A failed download is ignored, so the
     * import reads whatever file is at that path.
     */
    public class DriveDownloadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public DriveDownloadTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            String externalDirectory = getExternalFilesDir(null).toString();
            File outputFile = new File(externalDirectory, "CSVImport/MasterListImport.csv");

            try {

                // Opening the stream creates or truncates the file; it needs the CSVImport folder
                // to exist.
                OutputStream outputStream = new FileOutputStream(outputFile);
                // selectedFileIndex is used as the index of the entry picked from the list, so it must be
                // below the fileCount from the last listing.
                driveService.files().get(driveFileIds[selectedFileIndex]).executeMediaAndDownloadTo(outputStream);

            } catch (IOException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportMasterListBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {

            if (progressDialog != null) progressDialog.dismiss();
            // Runs on the UI thread after the download, so the lists can be redrawn.
            importMasterList();

        }
    }


    /**
     * Lists /CSVImport on Dropbox into cloudFileNames and dropboxFilePaths and offers the names in
     * a picker. Errors leave fileCount at 0, which shows the no-files alert.
     */
    public class DropboxListFilesTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public DropboxListFilesTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            fileCount = 0;
            ListFolderResult result;

            try {
                result = dropboxClient.files().listFolder("/CSVImport");
                // The entry count sets fileCount, so dropboxFilePaths and cloudFileNames must be at
                // least that long.
                fileCount = result.getEntries().size();
                for (int a = 0; a < fileCount; a++) {
                    cloudFileNames[a] = result.getEntries().get(a).getName();
                    // The lower-case path is what DropboxDownloadTask passes to download.
                    dropboxFilePaths[a] = result.getEntries().get(a).getPathLower();
                }

            } catch (DbxException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (fileCount > 0) {

                // store filenames into new array
                String files[] = new String[fileCount];
                for (int a = 0; a < fileCount; a++)
                    files[a] = cloudFileNames[a];

                // show a list dialog to select the file
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageStudentList.this);
                builder.setTitle(getString(R.string.SelectMasterListFile));
                // DropboxMasterListSelectListener receives the choice; dropboxFilePaths holds the
                // matching paths at the same positions.
                builder.setItems(files, new DropboxMasterListSelectListener(ManageStudentList.this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

    }


    /**
     * Downloads the chosen Dropbox file to the same local CSV path as the Drive task, then parses
     * it with importMasterList before closing the progress dialog.
     */
    public class DropboxDownloadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public DropboxDownloadTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            String externalDirectory = getExternalFilesDir(null).toString();
            File outputFile = new File(externalDirectory, "CSVImport/MasterListImport.csv");

            // try-with-resources closes the file even when the download fails.
            try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                // selectedFileIndex indexes the entry chosen from the Dropbox listing.
                dropboxClient.files().download(dropboxFilePaths[selectedFileIndex]).download(outputStream);
            } catch (DbxException | IOException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {
            importMasterList();
            if (progressDialog != null) progressDialog.dismiss();
        }

    }


    /**
     * Imports the roster of Classroom course classKeys[fetchIndex] into the master list and the
     * current class. The background step builds blank grade strings and reads up to three pages of
     * students. For each named student it reads up to two guardians, calls addStudentRecord, and
     * on the first two pages saves a profile photo if none is on disk. onPostExecute saves both
     * lists in one commit and redraws, or shows an alert when no data came back.
     */
    public class StudentImportTask extends AsyncTask<String, Void, Long> {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);  // ProgressDialog instance
        public boolean dataFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode){
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage (getString(R.string.BePatientStudentRosterDownloading));
            progressDialog. setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();  // Show progress dialog
        }

        /**
         * Resolves both paths canonically, so a name holding .. or a separator cannot place the
         * photo outside the Photos folder. Any error counts as outside.
         */
        private boolean isInPhotosFolder(File file) {
            try {
                String base = new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath();
                return file.getCanonicalPath().startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public Long doInBackground (String... names) {

            String firstName, familyName, email, guardian1Name, guardian2Name, guardian1Email, guardian2Email, picLink;
            ListGuardiansResponse guardianResponse;
            List<Guardian> guardianList = null;
            List<Student> listStudents = null;
            String[] dateTitle;
            // in and out are shared across photo downloads so the catch can close whichever one
            // was opened.
            InputStream in = null;
            OutputStream out = null;
            int temp;

            int dateCount, titleCount;
            // The class's date and title lists set how many E and EXEMPT entries each new student
            // gets, after subtracting the two pads. Example: four dates and two titles give "
            // ,E,E,E,E, " and " ,EXEMPT,EXEMPT, ".
            dateTitle = PreferenceListHelper.getSplitValues(new StringBuilder("date"), classId, prefs, " , ", ",");
            dateCount = dateTitle.length - 2;
            dateTitle = PreferenceListHelper.getSplitValues(new StringBuilder("title"), classId, prefs, " , ", ",");
            titleCount = dateTitle.length - 2;

            attendanceValue = " ,";
            attendanceComment = " ,";
            for (temp = 0; temp < dateCount; temp++) {
                attendanceValue = new StringBuilder().append(attendanceValue).append("E,").toString();
                attendanceComment = new StringBuilder().append(attendanceComment).append(",").toString();
            }
            attendanceValue = new StringBuilder().append(attendanceValue).append(" ").toString();
            attendanceComment = new StringBuilder().append(attendanceComment).append(" ").toString();

            assessmentValue = " ,";
            assignmentComment = " ,";
            for (temp = 0; temp < titleCount; temp++) {
                assessmentValue = new StringBuilder().append(assessmentValue).append("EXEMPT,").toString();
                assignmentComment = new StringBuilder().append(assignmentComment).append(",").toString();
            }
            assessmentValue = new StringBuilder().append(assessmentValue).append(" ").toString();
            assignmentComment = new StringBuilder().append(assignmentComment).append(" ").toString();

            // Get the first page of students
            ListStudentsResponse studentResponse = null;
            try {
                // Only the first page is read here. A failure leaves listStudents null and
                // dataFound false.
                studentResponse = classroomService.courses().students().list(classKeys[fetchIndex]).execute();
                listStudents = studentResponse.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listStudents != null){
                dataFound = true;

                for (Student student : listStudents){
                    // Students without a profile are skipped, and missing name or email parts
                    // become empty strings.
                    if (student.getProfile() != null){
                        String givenName, familyName2,emailAddress,photoLink;
                        if (StudentNameUtil.getStudentGivenName(student) != null) {
                            givenName = StudentNameUtil.getStudentGivenName(student);
                        } else {
                            givenName = "";
                        }

                        if (StudentFamilyNames.getFamilyName2(student) != null) {
                            familyName2 = StudentFamilyNames.getFamilyName2(student);
                        } else {
                            familyName2 = "";
                        }

                        if (student.getProfile().getEmailAddress() != null) {
                            emailAddress = student.getProfile().getEmailAddress();
                        } else {
                            emailAddress = "";
                        }

                        // A photo URL containing .jpg is not fetched; any other URL gets https: in
                        // front.
                        if (student.getProfile().getPhotoUrl() != null && !student.getProfile().getPhotoUrl().contains(".jpg")) {
                            photoLink = new StringBuilder("https:").append(student.getProfile().getPhotoUrl()).toString();
                        } else {
                            photoLink = "";
                        }

                        guardian1Name = "";
                        guardian1Email = "";
                        guardian2Name = "";
                        guardian2Email = "";
                        // Guardians are looked up by the student's email, so students without one
                        // get no guardians.
                        if (!emailAddress.equals("")) {
                            try{
                                guardianResponse = classroomService.userProfiles().guardians().list(emailAddress.toString()).execute();
                                guardianList = guardianResponse.getGuardians();
                            } catch (IOException e) {
                                e.printStackTrace();
                                guardianList = null;
                            }

                            if (guardianList != null)
                            {
                                temp = 0;
                                for (Guardian guardian : guardianList)
                                {
                                    // Only the first two guardians fill the two slots; later ones
                                    // are counted and ignored.
                                    if (temp == 0) {
                                        if (guardian != null && guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                            guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                        }
                                        if (guardian != null && guardian.getInvitedEmailAddress() != null) {
                                            guardian1Email = guardian.getInvitedEmailAddress();
                                        }
                                    }
                                    if (temp == 1) {
                                        if (guardian != null && guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                            guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                        }
                                        if (guardian != null && guardian.getInvitedEmailAddress() != null) {
                                            guardian2Email = guardian.getInvitedEmailAddress();
                                        }
                                    }
                                    temp += 1;
                                }
                            }
                        }

                        firstName = givenName;
                        familyName = familyName2;
                        email = emailAddress;
                        picLink = photoLink;

                        // A student with neither name is skipped, since the names form the record
                        // key.
                        if (firstName.equals("") && familyName.equals("")) {
                            continue;
                        }

                        // Past maxStudents the student is added to neither list.
                        if (studentCount < maxStudents)
                        {
                            addStudentRecord(firstName, familyName, email, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                            File file = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + familyName + "_" + email + ".jpg");

                            // The photo is fetched only when it is not already on disk. It is
                            // copied byte by byte through buffered streams, and on failure both
                            // streams are closed quietly.
                            if (!picLink.equals("") && isInPhotosFolder(file)) {
                                if (!file.exists()) {
                                    try {
                                        URL url = new URL(picLink);
                                        in = new BufferedInputStream(url.openStream());
                                        out = new BufferedOutputStream(new FileOutputStream(file));
                                        for (int i; (i = in.read()) != -1; ) {
                                            out.write(i);
                                        }
                                        in.close();
                                        out.close();
                                    } catch (Exception e) {
                                        FileUtils.closeQuietly(in);
                                        FileUtils.closeQuietly(out);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A second page is read only when the first page returned a next token.
            if (studentResponse != null && studentResponse.getNextPageToken() != null)   // If more students, get them
            {

                try {
                    studentResponse = classroomService.courses().students().list(classKeys[fetchIndex]).setPageToken(studentResponse.getNextPageToken()).execute();
                    listStudents = studentResponse.getStudents();
                } catch (IOException e) {
                    e.printStackTrace();
                    studentResponse = null;
                    listStudents = null;
                }

                if (listStudents != null){
                    dataFound = true;

                    for (Student student : listStudents){
                        if (student.getProfile() != null){
                            String givenName, familyName2,emailAddress,photoLink;
                            if (StudentNameUtil.getStudentGivenName(student) != null) {
                                givenName = StudentNameUtil.getStudentGivenName(student);
                            } else {
                                givenName = "";
                            }
                            if (StudentFamilyNames.getFamilyName2(student) != null) {
                                familyName2 = StudentFamilyNames.getFamilyName2(student);
                            } else {
                                familyName2 = "";
                            }
                            if (student.getProfile().getEmailAddress() != null) {
                                emailAddress = student.getProfile().getEmailAddress();
                            } else {
                                emailAddress = "";
                            }

                            if (student.getProfile().getPhotoUrl() != null && !student.getProfile().getPhotoUrl().contains(".jpg")) {
                                photoLink = new StringBuilder("https:").append(student.getProfile().getPhotoUrl()).toString();
                            } else {
                                photoLink = "";
                            }

                            guardian1Name = "";
                            guardian1Email = "";
                            guardian2Name = "";
                            guardian2Email = "";
                            if (!emailAddress.equals("")) {
                                try{
                                    guardianResponse = classroomService.userProfiles().guardians().list(emailAddress.toString()).execute();
                                    guardianList = guardianResponse.getGuardians();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    guardianList = null;
                                }

                                if (guardianList != null)
                                {
                                    // Here temp advances only for guardians with a named profile, so
                                    // entries without one do not take a slot.
                                    temp = 0;
                                    for (Guardian guardian : guardianList)
                                    {
                                        if (guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null)
                                        {
                                            if (temp == 0) {
                                                guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                guardian1Email = guardian.getInvitedEmailAddress();
                                            }
                                            if (temp == 1) {
                                                guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                                guardian2Email = guardian.getInvitedEmailAddress();
                                            }
                                            temp += 1;
                                        }
                                    }
                                }
                            }

                            firstName = givenName;
                            familyName = familyName2;
                            email = emailAddress;
                            guardianList = null;
                            picLink = photoLink;

                            if (firstName.equals("") && familyName.equals("")) {
                                continue;
                            }

                            if (studentCount < maxStudents)
                            {
                                addStudentRecord(firstName, familyName, email, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                                File file = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + familyName + "_" + email + ".jpg");

                                if (!picLink.equals("") && isInPhotosFolder(file)) {
                                    if (!file.exists()) {
                                        try {
                                            URL url = new URL(picLink);
                                            in = new BufferedInputStream(url.openStream());
                                            out = new BufferedOutputStream(new FileOutputStream(file));
                                            for (int i; (i = in.read()) != -1; ) {
                                                out.write(i);
                                            }
                                            in.close();
                                            out.close();
                                        } catch (Exception e) {
                                            FileUtils.closeQuietly(in);
                                            FileUtils.closeQuietly(out);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A third page is read when the second returned a token; no token after that is
                // followed.
                if (studentResponse != null && studentResponse.getNextPageToken() != null)   // If more students, get them
                {
                    try {
                        studentResponse = classroomService.courses().students().list(classKeys[fetchIndex]).setPageToken(studentResponse.getNextPageToken()).execute();
                        listStudents = studentResponse.getStudents();
                    } catch (IOException e) {
                        e.printStackTrace();
                        listStudents = null;
                    }

                    if (listStudents != null){
                        dataFound = true;

                        for (Student student : listStudents){
                            if (student.getProfile() != null){
                                // This page imports names and guardians but no photos.
                                String givenName, familyName2,emailAddress;
                                if (StudentNameUtil.getStudentGivenName(student) != null) {
                                    givenName = StudentNameUtil.getStudentGivenName(student);
                                } else {
                                    givenName = "";
                                }
                                if (StudentFamilyNames.getFamilyName2(student) != null) {
                                    familyName2 = StudentFamilyNames.getFamilyName2(student);
                                } else {
                                    familyName2 = "";
                                }
                                if (student.getProfile().getEmailAddress() != null) {
                                    emailAddress = student.getProfile().getEmailAddress();
                                } else {
                                    emailAddress = "";
                                }
                                guardian1Name = "";
                                guardian1Email = "";
                                guardian2Name = "";
                                guardian2Email = "";
                                if (!emailAddress.equals("")) {
                                    try{
                                        guardianResponse = classroomService.userProfiles().guardians().list(emailAddress.toString()).execute();
                                        guardianList = guardianResponse.getGuardians();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        guardianList = null;
                                    }
                                    if (guardianList != null)
                                    {
                                        temp = 0;
                                        for (Guardian guardian : guardianList)
                                        {
                                            if (temp == 0) {
                                                if (guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                }
                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian1Email = guardian.getInvitedEmailAddress();
                                                }
                                            }
                                            if (temp == 1) {
                                                if (guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                                }
                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian2Email = guardian.getInvitedEmailAddress();
                                                }
                                            }
                                            temp += 1;
                                        }
                                    }
                                }

                                firstName = givenName;
                                familyName = familyName2;
                                email = emailAddress;

                                if (firstName.equals("") && familyName.equals("")) {
                                    continue;
                                }

                                if (studentCount < maxStudents) {
                                    addStudentRecord(firstName, familyName, email, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                                }
                            }
                        }
                    }
                }
            }

            return 0L;
        }

        @Override
        public void onPostExecute(Long result)
        {
            int temp;

            if (progressDialog != null)	// Is the progress dialog showing?
            {
                progressDialog.dismiss();  // Close the progress dialog
                progressDialog = null;
            }

            // dataFound is true when any page returned a student list, even if every student in it
            // was skipped.
            if (dataFound == true)
            {
                // The master string is rebuilt from the arrays, since addStudentRecord only
                // appended to them; the trailing space is added when it is stored.
                allStudentsList = " ,";
                for (temp = 0; temp < studentCount2; temp++) {
                    allStudentsList = new StringBuilder().append(allStudentsList).append(firstNames[temp]).append(",").toString();
                    allStudentsList = new StringBuilder().append(allStudentsList).append(lastNames[temp]).append(",").toString();
                    allStudentsList = new StringBuilder().append(allStudentsList).append(studentEmails[temp]).append(",").toString();
                }
                prefsEditor.putString(new StringBuilder("allStudentsList").append(currentYear).toString(), allStudentsList + " ");

                // Puts back the padding removed before the task started.
                classStudentNames = new StringBuilder(" ").append(classStudentNames).append(" ").toString();
                prefsEditor.putString(new StringBuilder("classStudentNames").append(classId).toString(), classStudentNames);

                // One commit saves the lists together with the records and grade strings that
                // addStudentRecord queued.
                prefsEditor.commit ();

                resetAddButton();
                // The sort runs after the commit and saves again if it reordered anything.
                refreshStudentList();
                rebuildStudentViews();
                filterStudents(nameInput.getText().toString());
            }
            else
            {
                // With no data nothing is saved, and the menu is closed.
                showAlert (getString(R.string.Alert), getString(R.string.NoClassroomStudentsAddedYet));
                resetAddButton();

            }
        }

    }

    /**
     * Lists active courses taught by the current user, 30 per page for at most two pages and 100
     * in total, into courseNames and classKeys from courseCount onward. It then offers them in a
     * picker handled by PeriodPickerListener. Errors are handled as in LinkClassroomTask.
     */
    public class CourseLoadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);  // ProgressDialog instance

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode){
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage (getString(R.string.ClassroomNamesDownloading));
            progressDialog. setCancelable(false);
            progressDialog.show();  // Show progress dialog

        }

        @Override
        public String doInBackground (String... args)
        {
            ListCoursesResponse courseResponse;
            List<Course> listCourses;

            try                                // Get list of classes
            {
                // setTeacherId("me") limits the list to courses the signed-in user teaches.
                courseResponse = classroomService.courses().list().setPageSize(30).setTeacherId("me").execute();
                listCourses = courseResponse.getCourses();

                if (listCourses != null)
                {
                    for (Course course : listCourses)
                    {
                        // Courses in any other state are left out.
                        if (course.getCourseState().equals("ACTIVE"))
                        {
                            if (courseCount < 100)
                            {
                                courseNames[courseCount] = course.getName();
                                classKeys[courseCount] = course.getId();
                                courseCount += 1;
                            }
                        }
                    }
                }

                if (courseResponse.getNextPageToken() != null)
                {
                    courseResponse = classroomService.courses().list().setPageToken(courseResponse.getNextPageToken()).setPageSize(30).setTeacherId("me").execute();
                    listCourses = courseResponse.getCourses();

                    if (listCourses != null)
                    {
                        for (Course course : listCourses)
                        {
                            if (course.getCourseState().equals("ACTIVE") && courseCount < 100)
                            {
                                courseNames[courseCount] = course.getName();
                                classKeys[courseCount] = course.getId();
                                courseCount += 1;
                            }

                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                // Play services errors are shown on the UI thread, and a needed consent opens its
                // screen with code 1001.
                runOnUiThread(new ShowPlayServicesErrorTask(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 1001);
            } catch (Exception e) {
                runOnUiThread(new ManageStudentListUpdater(ManageStudentList.this,new StringBuilder("The following error occurred:\n").append(e.getMessage()).toString()));
            }

            return null;
        }

        @Override
        public void onPostExecute(String result)
        {
            int temp;

            if (progressDialog != null)	// Is the progress dialog showing?
            {
                progressDialog.dismiss();  // Close the progress dialog
                progressDialog = null;
            }

            // Copies the names into an exact-size array for the picker; their positions match
            // classKeys.
            if (courseCount > 0)
            {
                String[] courseOptions = new String[courseCount];
                for (temp = 0; temp < courseCount; temp++)
                {
                    courseOptions[temp] = courseNames[temp];
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(ManageStudentList.this);
                alert.setTitle(getString(R.string.SelectRosterToImport));
                // PeriodPickerListener gets the names, and classKeys at the same positions holds
                // the course ids.
                alert.setItems(courseOptions, new PeriodPickerListener(ManageStudentList.this, courseOptions));
                alert.show();
            }
            else
            {
                showAlert (getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }
        }
    }
}
