package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.listeners.OpenDisplayOptionsListener;
import app.listeners.TeacherAideDismissListener;
import java.util.Locale;
import java.util.Random;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, iaplistener.ActivityCallback {

    public Toolbar toolbar;
    public FloatingActionButton addFab;
    public TextView classLabel;
    public LinearLayout contentLayout;
    public LinearLayout footerLayout2;
    public String market = "Google";
    public String deviceType;
    public boolean darkMode = false;
    public float density;
    public int screenWidth;
    public int currentIndex = 0;
    public int classId;
    public int periodCount;
    public boolean emailStudents = false;

    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    public int totalRows;
    public int selectedColumn = -1;
    public int selectedAssignmentIndex = -1;

    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;

    public String[] classNames = new String[20];
    public String[] assignmentNames = new String[12];
    public String[] assignmentTexts = new String[12];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentPhones = new String[201];
    public String[] activeFlags = new String[201];
    public String[] speechNames = new String[201];
    public String[] callStates = new String[201];
    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public long[] dateMillis = new long[200];
    public String[] classNotes = new String[200];
    public String[][] assignmentComments = new String[201][200];
    public String[] classIds = new String[100];

    public boolean biometricAuthenticated = false;
    public boolean attendanceMode;
    public boolean isAnimating;
    public boolean commentPerRow;
    public boolean useGoogleDocs;
    public boolean autoAdvance;
    public boolean scrollViewMode;
    public int absentCount;
    public String decimalSeparator;
    public ImageView logoImage;
    // Voice
    public TextToSpeech tts;
    public boolean hasPermission;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Picks one active, not-yet-called student at random, speaks the name and shows it. Once
     * everyone eligible has been called, all call states reset and the pick is retried.
     */
    public void pickRandomStudent() {
        int eligibleCount = 0;
        String[][] eligibleNames = new String[studentCount][5];

        // Only the latest entry column (entryCount - 1) is checked, so a UA or AE mark on an
        // earlier date does not exclude a student.
        for (int i = 0; i < studentCount; i++) {
            //Skip students already called, inactive, or marked UA/AE in the latest entry
            if (!callStates[i].equals("called") &&
                    activeFlags[i].equals("active")) {
                if (entryCount > 0) {
                    if (!attendanceMarks[i][entryCount - 1].equals("UA") &&
                            !attendanceMarks[i][entryCount - 1].equals("AE")) {
                        eligibleNames[eligibleCount][0] = firstNames[i];
                        eligibleNames[eligibleCount][1] = lastNames[i];
                        eligibleNames[eligibleCount][2] = studentIds[i];
                        eligibleNames[eligibleCount][3] = speechNames[i];
                        eligibleNames[eligibleCount][4] = studentPhones[i];
                        eligibleCount++;
                    }
                } else {
                    eligibleNames[eligibleCount][0] = firstNames[i];
                    eligibleNames[eligibleCount][1] = lastNames[i];
                    eligibleNames[eligibleCount][2] = studentIds[i];
                    eligibleNames[eligibleCount][3] = speechNames[i];
                    eligibleNames[eligibleCount][4] = studentPhones[i];
                    eligibleCount++;
                }
            }
        }
        // The count below is stricter than the first pass because it also skips blank latest
        // marks. Anyone it counts is eligible once every state is "available", so the retry finds
        // a student and recurses at most once.
        if (eligibleCount == 0) {
            for (int i = 0; i < studentCount; i++) {
                callStates[i] = "available";
                // The reset is saved per student, so a toast with nobody available still leaves
                // every call state as "available".
                saveYearData(i);
                if (entryCount > 0) {
                    if (!attendanceMarks[i][entryCount - 1].equals("") &&
                            !attendanceMarks[i][entryCount - 1].equals("UA") &&
                            !attendanceMarks[i][entryCount - 1].equals("AE") &&
                            activeFlags[i].equals("active")) {
                        eligibleCount++;
                    }
                } else if (activeFlags[i].equals("active")) {
                    eligibleCount++;
                }
            }
            if (eligibleCount > 0) {
                pickRandomStudent();
            } else {
                showToast(getString(R.string.NoStudentAvailable));
            }
        } else {
            Random rand = new Random();
            int randomNumber = rand.nextInt(eligibleCount);
            String pickedFirstName = eligibleNames[randomNumber][0];
            String pickedLastName = eligibleNames[randomNumber][1];
            String pickedStudentId = eligibleNames[randomNumber][2];
            prefsEditor.commit();
            String pickedSpeechName;
            if (eligibleNames[randomNumber][3].equals("")) {
                pickedSpeechName = pickedFirstName;
            } else {
                pickedSpeechName = eligibleNames[randomNumber][3];
            }
            if (hasPermission && tts != null) {
                // The fifth field (studentPhones) acts as a voice flag here: "0" selects the
                // device locale, and any other value selects es-MX if that voice is installed.
                if (eligibleNames[randomNumber][4].equals("0")) {
                    tts.setLanguage(Locale.getDefault());
                } else {
                    if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0) {
                        tts.setLanguage(new Locale("es", "MX"));
                    } else {
                        tts.setLanguage(Locale.getDefault());
                        showToast("Spanish voice not available.");
                    }
                }
                // While animating only the speech name is spoken. Otherwise the last name is
                // appended, e.g. "Ana" + " " + "Lopez".
                if (!isAnimating) {
                    String speakName = pickedSpeechName + " " + pickedLastName;
                    tts.speak(speakName, TextToSpeech.QUEUE_ADD, null);
                } else {
                    tts.speak(pickedSpeechName, TextToSpeech.QUEUE_ADD, null);
                }
            }
            // The pick is matched back by first name, last name and id together. Every row with
            // the same three values is marked called.
            for (int i = 0; i < studentCount; i++) {
                if (eligibleNames[randomNumber][0].equals(firstNames[i]) &&
                        eligibleNames[randomNumber][1].equals(lastNames[i]) &&
                        eligibleNames[randomNumber][2].equals(studentIds[i])) {
                    callStates[i] = "called";
                    saveYearData(i);
                }
            }

            if (autoAdvance) {
                updateRowBackgrounds();
            }
            showStudentDialog(pickedFirstName, pickedLastName, pickedStudentId);
        }
    }

    /**
     * Purchased or upgraded installs always report data. Otherwise data exists only if either
     * saved student-list key is present.
     */
    public boolean hasStudentData() {
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        if (!globalVar.premium && !globalVar.trial) {
            boolean foundData = prefs.contains("allStudentsList1");
            if (prefs.contains("allStudentsList2")) {
                foundData = true;
            }
            return foundData;
        } else {
            return true;
        }
    }

    /**
     * Bubble sort of entry columns by date, oldest first. The strict > leaves entries with equal
     * dates in their current order. With fewer than two entries no swap happens, but everything is
     * still saved.
     */
    public void sortStudents() {
        boolean check;
        do {
            check = false;
            for (int i = 0; i < entryCount - 1; i++) {
                if (dateMillis[i] > dateMillis[i + 1]) {
                    // Keeps selectedColumn on the same entry as it moves. Swapping columns 3 and 4
                    // turns a selection of 3 into 4.
                    if (selectedColumn == i) {
                        selectedColumn++;
                    } else if (selectedColumn == i + 1) {
                        selectedColumn--;
                    }
                    Long dateHolder = dateMillis[i + 1];
                    dateMillis[i + 1] = dateMillis[i];
                    dateMillis[i] = dateHolder;
                    String notesHolder = classNotes[i + 1];
                    classNotes[i + 1] = classNotes[i];
                    classNotes[i] = notesHolder;
                    // Marks and comments move with their date for every student row, so each
                    // column stays aligned with its dateMillis and classNotes.
                    for (int j = 0; j < studentCount; j++) {
                        String studentEntryHolder = attendanceMarks[j][i + 1];
                        attendanceMarks[j][i + 1] = attendanceMarks[j][i];
                        attendanceMarks[j][i] = studentEntryHolder;
                        String studentCodeHolder = attendanceComments[j][i + 1];
                        attendanceComments[j][i + 1] = attendanceComments[j][i];
                        attendanceComments[j][i] = studentCodeHolder;
                    }
                    check = true;
                }
            }
        } while (check);
        saveAttendance();
        saveClassNotes();
        prefsEditor.commit();
    }

    public void checkGoogleDocs() {
        useGoogleDocs = false;
        PackageManager pm = getPackageManager();
        try {
            // Only used as an installed-check. NameNotFoundException means Google Docs is absent,
            // so useGoogleDocs stays false.
            pm.getApplicationInfo("com.google.android.apps.docs", 0);
            useGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void openProgressReport(int index) {
        Intent settingsIntent = new Intent(this, ProgressReport.class);
        settingsIntent.putExtra("currentStudent", index);
        // Fields are joined with no separator, e.g. "Ana" + "Lopez" + "12" gives "AnaLopez12".
        settingsIntent.putExtra("studentString", firstNames[index] + lastNames[index] + studentIds[index]);
        settingsIntent.putExtra("scale", density);
        settingsIntent.putExtra("deviceType", deviceType);
        settingsIntent.putExtra("market", market);
        settingsIntent.putExtra("darkMode", darkMode);
        settingsIntent.putExtra("currentYear", currentYear);
        settingsIntent.putExtra("currentTerm", currentTerm);
        settingsIntent.putExtra("currentClass", currentPeriod);
        settingsIntent.putExtra("isClassView", true);
        if (attendanceMode) {
            settingsIntent.putExtra("mode", "Attendance");
        } else {
            settingsIntent.putExtra("mode", "Assignments");
        }
        startActivity(settingsIntent);
    }

    public void selectClassPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i=0; i<periodCount; i++) {
            // Class names store commas as "*!", so they are turned back into commas for display.
            popup.getMenu().add(0,i,0,classNames[i].replace("*!",","));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addFab.show();
                clearSelection();
                // The menu item id is the period index, set from i when the menu was built.
                currentPeriod = item.getItemId();
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();
                invalidateOptionsMenu();
                updateIconColors();
                // Packs year, term and period into one id, e.g. year 3, term 2, period 5 gives
                // 30205. Terms and periods of 100 or more would overlap with the next field.
                classId = currentYear * 10000 + currentTerm * 100 + currentPeriod;
                classLabel.setText(classNames[currentPeriod].replace("*!",","));
                // Selections are cleared before the new class is loaded, so stale column indexes
                // never point into the new class's data.
                selectedAssignmentIndex = -1;
                selectedColumn = -1;
                loadClassData();
                new BackgroundTask().execute("hi", null, null);
                refreshStudentList();
                rebuildGrid(true);

                // Warn about memory use of large grids in scroll view, at most every 10 days
                int cellLimit = Build.MANUFACTURER.equals("Amazon") ? 1000 : 2000;
                int rows;
                int columns;
                if (attendanceMode) {
                    rows = studentCount;
                    columns = entryCount;
                } else {
                    rows = studentCount;
                    columns = assignmentCount2;
                }
                long lastAlert = prefs.getLong("scrollAlertLong", 0L);
                // 86400000 ms is one day. With no saved alert the default 0 gives a very large day
                // count, so the first qualifying class shows the alert.
                int daysSinceAlert = (int) ((System.currentTimeMillis() - lastAlert) / 86400000L);
                if (scrollViewMode && rows * columns > cellLimit && daysSinceAlert > 10) {
                    // The time is saved before the dialog shows, so the 10-day gap applies
                    // whichever button is pressed.
                    prefsEditor.putLong("scrollAlertLong", System.currentTimeMillis());
                    prefsEditor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAidePro.this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ScrollViewMemoryAlertMessage))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Dismiss),
                                    new TeacherAideDismissListener(TeacherAidePro.this))
                            .setNeutralButton(getString(R.string.ScrollSetting),
                                    new OpenDisplayOptionsListener(TeacherAidePro.this));
                    builder.create().show();
                }
                return true;
            }
        });
        popup.show();
    }

}
