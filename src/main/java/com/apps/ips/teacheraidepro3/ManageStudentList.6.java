package com.apps.ips.teacheraidepro3;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;

import pub.devrel.easypermissions.EasyPermissions;
import app.listeners.IndexMath;
import app.listeners.ManageStudentCancelListener;
import app.listeners.OpenAppSettingsListener;
import app.listeners.PreferenceKeyHelper;
import app.listeners.PreferenceKeyReader;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceStringWriter;
import java.util.Locale;

public class ManageStudentList extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {

    public int maxStudents = 200;
    public int studentCount;
    public int lastIndex;
    public int scrollPosition;
    public int studentCount2;
    public int layoutThreshold;
    public int numClasses = 20;
    public int periodCount;
    public int cellRenderedCount;
    public int activeIndex;
    public int currentClass;
    public int currentYear;
    public int currentTerm;
    public int classId;

    public int screenWidthDp;
    public int dpUnit;
    public int labelTextSize;

    public float density;

    public boolean darkMode = false;

    public String allStudentsList;
    public String deviceType;
    public String[] classNames;
    public String[] classroomIds;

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

    public boolean tipShowing = false;

    public EditText nameInput;
    public LinearLayout studentListLayout;
    public LinearLayout classListLayout;
    public LinearLayout bottomLayout;
    public LinearLayout tipOverlay;
    public TextView classNameLabel;
    public TextView studentCountLabel;
    public TextView classCountLabel;
    public TextView emptyMessageView;

    public TypedValue selectableBackground;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public String classStudentNames;
    public GoogleAccountCredential accountCredential;
    public GoogleAccountCredential classroomCredential;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public Classroom classroomService;
    public Drive driveService;
    public String accessToken;
    public DbxClientV2 dropboxClient;

    public boolean hasPendingChanges;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ImportV2:
                int storagePermissionCheck =
                        ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                // If read access is granted, the import opens straight away. Otherwise permission
                // is requested, with an explanation first when the system advises one.
                if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    Intent importIntent = new Intent(this, ImportFromVersion2.class);
                    // These extras must match the ones sent after permission is granted, so both
                    // paths open the import the same way.
                    importIntent.putExtra("scale", density);
                    importIntent.putExtra("deviceType", deviceType);
                    importIntent.putExtra("currentYearInt", currentYear);
                    importIntent.putExtra("darkMode", darkMode);
                    startActivity(importIntent);
                } else {
                    if (shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The snackbar stays until the user acts. Permission is only requested
                        // when they tap Continue.
                        Snackbar.make(
                                bottomLayout,
                                getString(R.string.ApproveImportRoster),
                                Snackbar.LENGTH_INDEFINITE).setAction(
                                getString(R.string.Continue),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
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
            case R.id.TipsOverlay:
                if (!tipShowing) {
                    showTipsOverlay();
                } else {
                    tipOverlay.setVisibility(View.GONE);
                    tipShowing = false;
                }
                break;
            case android.R.id.home:
                // Any pending change to the visible-class count is written once, and the flag is
                // cleared so it isn't written again. commit() saves before the activity finishes.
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
        MenuItem item = menu.findItem(R.id.ImportV2);
        // The import item is always hidden here. Only the tips icon is tinted.
        item.setVisible(false);
        item = menu.findItem(R.id.TipsOverlay);
        if (darkMode) {
            // MULTIPLY tints the icon to suit the theme: white on dark, dark gray on light.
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

        // The result is forwarded to EasyPermissions so its callbacks on this activity still fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
        switch (requestCode) {
            case 15:
                // An empty result array counts as denied and leads to the settings dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, ImportFromVersion2.class);
                    i.putExtra("scale", density);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("currentYearInt", currentYear);
                    i.putExtra("darkMode", darkMode);
                    startActivity(i);
                } else {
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

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // This packs year, term and class into one id. For example, year 3, term 1, class 4
            // gives 30104. Term and class must stay below 100 or they spill into the next field.
            classId = (currentYear * 10000) + (currentTerm * 100)
                    + currentClass;
            // The class names are keyed by year and term only. For example, year 3, term 2 gives
            // 302.
            int classNamesId = (currentYear * 100) + currentTerm;
            String[] tempStringArray =
                    PreferenceSplitter.getSplitPreference(
                                    "cn",
                                    classNamesId,
                                    prefs,
                                    " ,,,,,,,,,,,,,,,,,,,,, ",
                                    ",");
            // Slot 0 is the leading padding entry, so class n is read from index n + 1. An empty
            // slot falls back to "Period n+1".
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
            // Each class record has four comma-separated fields, with a padding entry at each end.
            // For example, " ,F,L,I,S, " splits into 6 parts, so (6 - 2) / 4 = 1 student. The
            // default " , " gives (2 - 2) / 4 = 0.
            studentCount = (totalStudentList.length - 2) / 4;
            for (int i = 0; i < studentCount; i++) {
                activeFirstNames[i] = totalStudentList[(i * 4) + 1];
                activeLastNames[i] = totalStudentList[(i * 4) + 2];
                activeIds[i] = totalStudentList[(i * 4) + 3];
                activeStatuses[i] = totalStudentList[(i * 4) + 4];
            }
            rebuildStudentViews();
            // The rows are filled from the current search text, so the filter survives a restore.
            filterStudents(nameInput.getText().toString());
            updateRowColors();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The same flush runs when state is saved, so a pending count isn't lost if the activity
        // is destroyed.
        if (hasPendingChanges) {
            hasPendingChanges = false;
            prefsEditor.putInt("visibleClasses", periodCount);
            prefsEditor.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // An account name is read for each service. When the name is null, that service stays
        // unbuilt.
        accountCredential.setSelectedAccountName(
                prefs.getString("classRoomAccountName", null));
        if (accountCredential.getSelectedAccountName() != null) {
            Classroom.Builder builder = new Classroom.Builder(
                    httpTransport, jsonFactory, accountCredential);
            classroomService = builder.setApplicationName(getString(R.string.app_name)).build();
        }
        classroomCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        if (classroomCredential.getSelectedAccountName() != null) {
            Drive.Builder builder = new Drive.Builder(
                    httpTransport, jsonFactory, classroomCredential);
            driveService = builder.setApplicationName(getString(R.string.app_name)).build();
        }
        // A Dropbox client is only created when a token has been saved.
        accessToken = prefs.getString("dropboxToken", null);
        if (accessToken != null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(requestConfig, accessToken);
        }
        // The tips overlay shows on first visit only. The flag is cleared at once so it doesn't
        // show again.
        boolean showTips = prefs.getBoolean("addStudentsToClassTips", true);
        if (showTips) {
            showTipsOverlay();
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }
        // The current period defaults to 0, the first class.
        currentClass = prefs.getInt("currentPeriod", 0);
        classId = IndexMath.linearIndex(currentTerm, 100, currentYear * 10000, currentClass);
        int classNamesId = (currentYear * 100) + currentTerm;
        String[] tempStringArray =
                PreferenceSplitter.getSplitPreference(
                                "cn",
                                classNamesId,
                                prefs,
                                " ,,,,,,,,,,,,,,,,,,,,, ",
                                ",");
        // There are numClasses slots. Any slot the stored string doesn't reach falls back to a
        // default name.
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
        // Missing Classroom ids become empty strings, so later code never sees null here.
        for (int i = 0; i < numClasses; i++) {
            if (tempStringArray.length > (i + 1)) {
                classroomIds[i] = tempStringArray[i + 1];
            } else {
                classroomIds[i] = "";
            }
        }
        // Names are stored comma-separated, so a comma inside a class name is kept as "*!" and
        // turned back into a comma only for display.
        classNameLabel.setText(classNames[currentClass].replace("*!", ","));
        loadStudentLists();
        // The same order applies here: first the data, then the row views, then their text and
        // visibility.
        rebuildStudentViews();
        refreshStudentList();
        filterStudents(nameInput.getText().toString());
        updateRowColors();
    }

    public void filterStudents(String query) {
        // Show the students of the current class.
        classListLayout.removeAllViews();
        for (int i = 0; i < studentCount; i++) {
            secondaryViews[i].setText(activeLastNames[i]);
            primaryViews[i].setText(activeFirstNames[i]);
            if (activeIds[i].equals("")) {
                footnoteViews[i].setVisibility(View.GONE);
                // A row without an id hides the footnote and moves the bottom padding onto the
                // first-name line, so rows keep the same spacing either way.
                primaryViews[i].setPadding(
                        (4 * dpUnit), 0, dpUnit, dpUnit);
            } else {
                footnoteViews[i].setText(activeIds[i]);
                footnoteViews[i].setVisibility(View.VISIBLE);
                primaryViews[i].setPadding(
                        (4 * dpUnit), 0, dpUnit, 0);
            }
            classListLayout.addView(menuRows[i]);
        }
        classCountLabel.setText(
                studentCount
                        + " "
                        + getString(R.string.StudentsLower));

        // List the master list students matching the query; those already in the class are highlighted.
        studentListLayout.removeAllViews();
        scrollPosition = 0;
        GradientDrawable highlightBackground = new GradientDrawable();
        // One shared background marks the master-list students who are already in the class.
        highlightBackground.setCornerRadius(10);
        if (darkMode) {
            highlightBackground.setColor(Color.rgb(100, 100, 100));
        } else {
            highlightBackground.setColor(Color.rgb(230, 230, 230));
        }
        // Names are compared in lower case, so the query is too.
        String lowerQuery = query != null ? query.toLowerCase(Locale.getDefault()) : null;
        for (int i = 0; i < studentCount2; i++) {
            // A student matches when the query appears anywhere in the first name, last name or
            // email. An empty query matches every student.
            if (firstNames[i].toLowerCase(Locale.getDefault()).contains(lowerQuery)
                    || lastNames[i].toLowerCase(Locale.getDefault()).contains(lowerQuery)
                    || studentEmails[i].toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                boolean addedToClass = false;
                // A master-list student counts as already in the class only when first name, last
                // name and email all exactly equal one class record's first, last and third field.
                // The match is case-sensitive.
                for (int j = 0; j < studentCount; j++) {
                    if (firstNames[i].equals(activeFirstNames[j])
                            && lastNames[i].equals(activeLastNames[j])
                            && studentEmails[i].equals(activeIds[j]))
                        addedToClass = true;
                }
                headingViews[i].setText(lastNames[i]);
                subheadingViews[i].setText(firstNames[i]);
                // The master-list rows follow the same rule: with no email, the detail line is
                // hidden and the first-name line takes the bottom padding.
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
                // This caches the "first,last,email" record for each listed student, in the same
                // form used for the master list.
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
                    // A student already in the class has their arrow hidden so they cannot be
                    // added twice. INVISIBLE keeps the arrow's space, so columns stay aligned with
                    // the rows that still show one.
                    arrowButtons[i].setVisibility(View.INVISIBLE);
                } else {
                    studentInfoColumns[i].setBackgroundColor(0);
                    arrowButtons[i].setVisibility(View.VISIBLE);
                }
                scrollPosition++;
            }
        }
        // This shows the size of the whole master list, not the number of rows that matched the
        // query.
        studentCountLabel.setText(
                studentCount2
                        + " "
                        + getString(R.string.StudentsLower));

        // scrollPosition counts the rows added by this pass. When none match, the empty-list
        // message takes their place.
        if (scrollPosition == 0) {
            studentListLayout.addView(emptyMessageView);
        }
    }

    public void importMasterList(int numExistingClasses) {

        // Read the stored master list and count its students.
        String[] tempAllStudentsList;
        tempAllStudentsList = PreferenceSplitter.getSplitPreference(
                "allStudentsList",
                numExistingClasses,
                prefs,
                " , ",
                ",");
        // Master-list records have three fields (first, last, email) between the two padding
        // entries. For example, " ,F,L,E, " splits into 5 parts, so (5 - 2) / 3 = 1 student.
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
            // The per-student key is the three fields joined with no separator. It must match the
            // key that was used when the "year" entries were written.
            String studentKey =
                    tempAllStudentsList[(j * 3) + 1]
                            + tempAllStudentsList[(j * 3) + 2]
                            + tempAllStudentsList[(j * 3) + 3];
            // Add students not yet in the master list that have a stored year entry.
            if (!tempAllStudentsList[0].contains(tempString)) {
                String dateRetrieved =
                        PreferenceKeyReader.getIndexedPreference(
                                "year",
                                numExistingClasses,
                                studentKey,
                                prefs,
                                "");
                // Only students with a stored year entry are carried over. That entry is copied
                // under the current year's key, so the student's year data moves with them.
                if (!dateRetrieved.equals("")) {
                    prefsEditor.putString(
                            new StringBuilder("year")
                                    .append(currentYear)
                                    .append(studentKey)
                                    .toString(),
                            dateRetrieved);
                    tempAllStudentsList[0] =
                            new StringBuilder().append(tempAllStudentsList[0]).append(tempString).toString();
                }
            }
        }
        // The rebuilt list is always written under the current year's key, whatever
        // numExistingClasses the list was read from.
        PreferenceStringWriter.putConcatenated(tempAllStudentsList[0],
                " ",
                prefsEditor,
                new StringBuilder("allStudentsList")
                        .append(currentYear)
                        .toString());
        // Save rebuilt list. Reload current class student lists and re-render student lists.
        prefsEditor.commit();
        // The data must be reloaded before the rows are rebuilt, and the rows rebuilt before
        // filterStudents fills them in. filterStudents reads views from the arrays built here.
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

    public void buildRowViews() {
        // Build the rows for the students of the current class.
        activeIndex = studentCount;
        int rightClusterWidth;
        // Width breakpoints by screen width in dp: below 450 each list gets half of
        // layoutThreshold, below 900 two fifths, otherwise a quarter. Then 40dp is subtracted for
        // the row's menu button. For example, with layoutThreshold 1080 and density 3, a narrow
        // screen gives 540 - 120 = 420 px.
        if (screenWidthDp < 450) {
            rightClusterWidth = (int) ((layoutThreshold / 2) - (40 * density));
        } else if (screenWidthDp < 900) {
            // layoutThreshold * 2 / 5 uses integer division before the subtraction. For example,
            // 1001 * 2 / 5 = 400.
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
            secondaryViews[i].setSingleLine(true);

            primaryViews[i] = new TextView(this);
            primaryViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            primaryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            primaryViews[i].setWidth(rightClusterWidth);
            primaryViews[i].setPadding((4 * dpUnit), 0, dpUnit, 0);
            primaryViews[i].setSingleLine(true);

            footnoteViews[i] = new TextView(this);
            // The id line is 4 units smaller than the name lines.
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
            // The index is copied into a final local so each listener keeps its own row rather
            // than the loop variable.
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
        // Master-list rows subtract 70dp instead of 40dp because they carry two buttons: delete
        // and add.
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
                    // The class arrays hold 200 entries, so a student is only added while the
                    // class is below maxStudents.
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
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int code = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any code other than SUCCESS returns false, whether or not the error is user-resolvable.
        if (code != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(code);
            return false;
        }
        return true;
    }

}
