package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.classroom.Classroom;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class TeacherAidePro extends AppCompatActivity implements
        TextToSpeech.OnInitListener,
        PurchasingListener,
        iaplistener.ActivityCallback
{

    public boolean premiumUnlocked = false;
    public boolean darkMode = false;
    public int licenseDaysLeft = -1;
    public int licenseCheckDays;
    public int licenseCheckIntervalDays = 5; //days
    public String deviceType;
    public boolean dataLoaded;
    public float density;
    public boolean isFirstRun = true;
    public boolean emailValid;
    public Classroom classroomService;
    public boolean hasPermission;
    public boolean hapticEnabled;
    public boolean isAnimating;
    public boolean callOneTime;
    public boolean autoAdvance;
    public boolean firstNameFirst;
    public boolean isVisible;
    public boolean isLoaded;
    public boolean reverseOrder;
    public boolean commentPerRow;
    public String colorScheme;
    public boolean attendanceMode;
    public TextToSpeech tts;
    public String backupName;
    public String market = "Google";
    public FloatingActionButton addFab;
    public TextView addLabel;
    public ImageView diceIcon;
    public ImageView logoImage;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout addButtonPanel;
    public LinearLayout addPanel;
    public LinearLayout bottomPanel;
    public LinearLayout leftPanel;
    public LinearLayout fabContainer;
    public Animation fabCloseAnim, fab3CloseAnim;

    public Toolbar toolbar;
    public LinearLayout contentLayout, footerLayout2;
    public boolean exitPending = false;

    public int textSize;
    public int baseWidth;

    public int periodCount;

    public int classId;

    public String[] attendanceLabels = new String[5];
    public int[] attendanceValues = new int[5];
    public int[] gradeRangeColors = new int[5];
    public int[] gradeRangeValues = new int[5];

    public int classIndex;
    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;

    public int selectedColumn = -1;

    public String[] termNames = new String[6];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;

    public String[] assignmentNames = new String[12];
    public String[] assignmentTexts = new String[12];
    public int[] assignmentColors = new int[12];

    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentPhones = new String[201];
    public String[] activeFlags = new String[201];
    public String[] speechNames = new String[201];

    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public long[] dateMillis = new long[200];
    public String[] classNotes = new String[200];
    public String[][] scoreGrid = new String[201][200];
    public String[][] assignmentComments = new String[201][200];
    public int[] maxPoints = new int[200];
    public String[] assignmentClassroomIds = new String[200];
    public String decimalSeparator;


    public String[] classIds = new String[100];

    public String monthlySku1 = "tapro3.monthly.subscription1";
    public String monthlySku2 = "tapro3.monthly.subscription2";

    public String passThroughMode = "TEMP_PASS_THROUGH";

    public String[] dayNames = new String[12];

    public String[] pairLabels = new String[2];
    public int rowIndex;


    public void loadSettings() {

        baseWidth = 15;

        periodCount = prefs.getInt("visibleClasses", 10);
        prefs.getInt("visibleTerms", 6);

        classIndex = prefs.getInt("defaultAttendanceIntValue", 0);

        colorScheme = prefs.getString("colorScheme", "colors");

        hasPermission = prefs.getBoolean("randomVoiceEnabled", true);
        hapticEnabled = prefs.getBoolean("vibrateTouch", false);
        isAnimating = prefs.getBoolean("speakFirstNameOnly", false);
        callOneTime = prefs.getBoolean("callOneTime", true);
        autoAdvance = prefs.getBoolean("highlightStudents", false);

        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        isVisible = prefs.getBoolean("studentNumbers", false);
        backupName = prefs.getString("secondaryData", "id");
        isFirstRun = prefs.getBoolean("showComments", true);

        isLoaded = prefs.getBoolean("useScrollView", true);

        reverseOrder = prefs.getBoolean("reverseOrder", false);

        if (isLoaded) {
            commentPerRow = true;
        } else {
            commentPerRow = false;
        }

        String attendanceValues1 = prefs.getString("standardValues", getString(R.string.StandardsString));
        String[] attendanceValues2 = attendanceValues1.split(",");

        for (int i = 0; i < 5; i++) {
            attendanceLabels[i] = attendanceValues2[i * 3 + 1];

            try {
                attendanceValues[i] = Integer.parseInt(attendanceValues2[i * 3 + 3]);
            } catch (NumberFormatException e) {
                attendanceValues[i] = 0;
            }
        }

        String symbolsString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        String textsString = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));

        String[] symbols = symbolsString.split(",");
        String[] texts = textsString.split(",");

        String colorIndexString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] colorIndexes = colorIndexString.split(",");

        for (int i = 0; i < 12; i++) {
            assignmentNames[i] = symbols[i + 1];
            assignmentTexts[i] = texts[i + 1];
            assignmentColors[i] = palette[Integer.parseInt(colorIndexes[i])];
            dayNames[i] = String.format("#%06X", 0xFFFFFF & assignmentColors[i]);
        }

        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        String gradeDefault = " ,85,75,60,50, ";
        String gradeString = prefs.getString("gradeRangeValues", gradeDefault);
        String[] gradeParts = gradeString.split(",");

        for (int i = 0; i < 4; i++) {
            gradeRangeValues[i] = Integer.parseInt(gradeParts[i + 1]);
        }

        gradeDefault = " ," + getColor(R.color.GradeScaleColor1) + "," +
                getColor(R.color.GradeScaleColor2) + "," +
                getColor(R.color.GradeScaleColor3) + "," +
                getColor(R.color.GradeScaleColor4) + "," +
                getColor(R.color.GradeScaleColor5) + ", ";
        gradeString = prefs.getString("gradeRangeColors", gradeDefault);
        gradeParts = gradeString.split(",");

        for (int i = 0; i < 5; i++) {
            gradeRangeColors[i] = Integer.parseInt(gradeParts[i + 1]);
        }

        String customDefault = getString(R.string.CustomStudent);
        String customString = prefs.getString("customTitles" + currentYear, customDefault);
        String[] customParts = customString.split(",");

        pairLabels[0] = customParts[1];
        pairLabels[1] = customParts[2];

    }


    public void loadTermNames() {
        String[] termNames2 = this.prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");

        for (int i = 0; i < 6; i++) {
            if (termNames2[i + 1].equals("")) {
                this.termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                this.termNames[i] = termNames2[i + 1];
            }
        }
    }


    @Override
    public void onGetOwnedProducts(iaphelper.IapError error, ArrayList<iaphelper.OwnedProduct> products) {

        for (iaphelper.OwnedProduct product : products) {
            if (
                    (product.itemId.equals(monthlySku1) || product.itemId.equals(monthlySku2))
                            &&
                            product.passThroughParam.equals(passThroughMode)
            ) {

                // day number (days since the epoch) of the next license check
                int nextCheckDay = licenseCheckDays =
                        (int) (System.currentTimeMillis() / 86400000L + licenseCheckIntervalDays);
                prefsEditor.putInt("nextLicenseCheckInDays", nextCheckDay);
                prefsEditor.commit();

                licenseDaysLeft = licenseCheckIntervalDays;

                ((GlobalVar) getApplicationContext()).setPremium(Boolean.TRUE);

                premiumUnlocked = true;
                updateIconColors();
                updateLabelColors();
            }
        }
    }


    public void speakRandomStudent() {

        // only students that can actually be drawn count, so the retries below end
        int count2 = 0;
        for (int i = 0; i < studentCount; i++) {
            if (activeFlags[i].equals("active")) {
                if (entryCount > 0 &&
                        (attendanceMarks[i][selectedColumn].equals("UA") ||
                                attendanceMarks[i][selectedColumn].equals("AE") ||
                                attendanceMarks[i][selectedColumn].equals("D"))) {
                    continue;
                }
                count2++;
            }
        }

        if (count2 > 0) {

            int index = new Random().nextInt(studentCount);

            if (activeFlags[index].equals("active")) {

                String firstName = firstNames[index];
                String lastName = lastNames[index];
                String studentId = studentIds[index];
                String speechName = speechNames[index];

                if (speechName.equals("")) {
                    speechName = firstName;
                }

                if (entryCount > 0) {
                    if (attendanceMarks[index][selectedColumn].equals("UA") ||
                            attendanceMarks[index][selectedColumn].equals("AE") ||
                            attendanceMarks[index][selectedColumn].equals("D")) {
                        // absent student: draw again
                        speakRandomStudent();
                    } else {
                        showStudentDialog(firstName, lastName, studentId);

                        if (hasPermission) {
                            if (tts != null) {

                                if (studentPhones[index].equals("0")) {
                                    tts.setLanguage(Locale.getDefault());
                                } else {
                                    tts.setLanguage(new Locale("es", "MX"));
                                }

                                if (!isAnimating) {
                                    tts.speak(
                                            speechName + "  " + lastName,
                                            TextToSpeech.QUEUE_ADD,
                                            null
                                    );
                                } else {
                                    tts.speak(speechName,
                                            TextToSpeech.QUEUE_ADD, null);
                                }
                            }
                        }
                    }
                } else {
                    showStudentDialog(firstName, lastName, studentId);

                    if (hasPermission) {
                        if (tts != null) {

                            if (studentPhones[index].equals("0")) {
                                tts.setLanguage(Locale.getDefault());
                            } else {
                                tts.setLanguage(new Locale("es", "MX"));
                            }

                            if (!isAnimating) {
                                tts.speak(
                                        "    " + speechName + " " + lastName,
                                        TextToSpeech.QUEUE_ADD,
                                        null
                                );
                            } else {
                                tts.speak("    " + speechName,
                                        TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    }
                }
            } else {
                // inactive student: draw again
                speakRandomStudent();
            }
        }
    }

    public void updateAddButtonState() {
        exitPending = false;
        fabContainer.setClickable(false);
        fabContainer.setBackgroundColor(Color.TRANSPARENT);
        bottomPanel.setClickable(false);
        leftPanel.setClickable(false);

        Drawable d = getDrawable(R.drawable.vector_add);

        if (darkMode) {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            d.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
            addFab.hide();
            addFab.show();
        } else {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            d.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addFab.hide();
            addFab.show();
        }

        addFab.setImageDrawable(d);
        addPanel.startAnimation(fabCloseAnim);
        addLabel.setVisibility(View.GONE);

        if (!attendanceMode) {
            if (classroomService != null) {
                addButtonPanel.startAnimation(fab3CloseAnim);
            }
        }
    }

    public void saveClassroomIds() {
        String assignmentIds = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            assignmentIds = assignmentIds + this.assignmentClassroomIds[i] + ",";
        }
        assignmentIds = assignmentIds + " ";

        this.prefsEditor.putString("AclassroomId" + this.classId, assignmentIds);

        prefsEditor.commit();
    }

    public void saveAttendance() {

        for (int i = 0; i < studentCount; i++) {

            String attendanceKeys = " ,";
            String attendancePayloads = " ,";
            String studentKey = firstNames[i] + lastNames[i] + studentIds[i];

            for (int j = 0; j < entryCount; j++) {
                attendanceKeys = attendanceKeys + this.attendanceMarks[i][j] + ",";
                attendancePayloads = attendancePayloads + this.attendanceComments[i][j] + ",";
            }
            attendanceKeys = attendanceKeys + " ";
            attendancePayloads = attendancePayloads + " ";
            prefsEditor
                    .putString("attendance" + classId + studentKey, attendanceKeys);
            prefsEditor
                    .putString("attendanceCom" + classId + studentKey, attendancePayloads);
        }

        String dateValues = " ,";

        for (int i = 0; i < entryCount; i++) {
            dateValues = dateValues + dateMillis[i] + ",";
        }
        dateValues = dateValues + " ";
        this.prefsEditor.putString("date" + this.classId, dateValues);
    }


    public void saveClassNotes() {

        String classNotesString = " ,";
        for (int i = 0; i < this.entryCount; i++) {
            classNotesString = classNotesString + this.classNotes[i] + ",";
        }
        classNotesString = classNotesString + " ";
        this.prefsEditor.putString("classNotes" + this.classId, classNotesString);
        prefsEditor.commit();
    }

    public void saveAssignments(int currentStudent) {

        String scores = " ,";
        String comments = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            scores = scores + this.scoreGrid[currentStudent][i] + ",";
            comments = comments + this.assignmentComments[currentStudent][i] + ",";
        }

        this.prefsEditor.putString(
                new StringBuilder("as")
                        .append(this.classId)
                        .append(this.firstNames[currentStudent])
                        .append(this.lastNames[currentStudent])
                        .append(this.studentIds[currentStudent])
                        .toString(),
                scores + " "
        );

        this.prefsEditor.putString(
                new StringBuilder("assignmentCom")
                        .append(this.classId)
                        .append(this.firstNames[currentStudent])
                        .append(this.lastNames[currentStudent])
                        .append(this.studentIds[currentStudent])
                        .toString(),
                comments + " "
        );

        prefsEditor.commit();
    }

    public void saveAssignmentScores(int currentStudent) {

        String scores = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            scores = scores + this.scoreGrid[currentStudent][i] + ",";
        }

        this.prefsEditor.putString(
                new StringBuilder("as")
                        .append(this.classId)
                        .append(this.firstNames[currentStudent])
                        .append(this.lastNames[currentStudent])
                        .append(this.studentIds[currentStudent])
                        .toString(),
                scores + " "
        );
    }

    public void calendarOptionsPopup(View v) {

        boolean addCalendar = false;
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classcalendar", 0);
            addCalendar = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        boolean plannerInstalled = false;

        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
            plannerInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);

        popup.getMenu().add(0, 0, 0, getString(R.string.ClassNotes));

        popup.getMenu().add(0, 1, 0, getString(R.string.GoogleCalendar));

        if (plannerInstalled || addCalendar) {
            popup.getMenu().add(0, 2, 0, getString(R.string.ClassPlannerApp));
        } else {
            popup.getMenu().add(0, 2, 0, getString(R.string.TryClassPlannerApp));
        }

        if (!premiumUnlocked && (
                (currentPeriod != 0) || (currentYear != 0) || (currentTerm != 0)
        )
        ) {
            MenuItem item2 = popup.getMenu().getItem(0);
            String titleString = getString(R.string.ClassNotes);
            SpannableString spannableString = new SpannableString(titleString);
            int color2 = getColor(R.color.UAColor);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color2);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
            item2.setTitle(spannableString);
        }
        boolean plannerChecked = plannerInstalled;
        boolean calendarChecked = addCalendar;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {

                    if (premiumUnlocked || ((currentYear == 0) && (currentTerm == 0))) {
                        Intent notes = new Intent(TeacherAidePro.this, ClassNotes.class);
                        notes.putExtra("currentYearInt", currentYear);
                        notes.putExtra("currentTermInt", currentTerm);
                        notes.putExtra("currentClassInt", currentPeriod);
                        notes.putExtra("deviceType", deviceType);
                        notes.putExtra("scale", density);
                        notes.putExtra("market", market);
                        notes.putExtra("darkMode", darkMode);
                        startActivity(notes);

                    } else {
                        showSubscriptionAlert(
                                getString(R.string.ClassNotesSubscriptionAlertMessage));
                    }
                }

                if (item.getItemId() == 1) {

                    long startMillis = System.currentTimeMillis();

                    try {
                        Uri builder = Uri.parse("content://com.android.calendar/time/" + startMillis);
                        startActivity(new Intent(Intent.ACTION_VIEW, builder));
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent();
                        intent.setType("vnd.android.cursor.item/event");
                        startActivity(intent);
                    }
                }


                if (item.getItemId() == 2) {

                    if (plannerChecked) {
                        Intent classPlanner = getPackageManager()
                                .getLaunchIntentForPackage("com.apps.ips.classplanner2");
                        if (classPlanner != null) {
                            classPlanner.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(classPlanner);
                        }

                    } else if (calendarChecked) {

                        Intent classPlanner = getPackageManager()
                                .getLaunchIntentForPackage("com.apps.ips.classcalendar");
                        if (classPlanner != null) {
                            classPlanner.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(classPlanner);
                        }

                    } else {

                        String uri;

                        switch (market) {
                            case "SS":
                                uri = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
                                break;
                            case "Amazon":
                                uri = "amzn://apps/android?p=com.apps.ips.classplanner2";
                                break;
                            case "Google":
                                uri = "market://details?id=com.apps.ips.classplanner2";
                                break;
                            default:
                                uri = "";
                        }
                        Uri uri2 = Uri.parse(uri);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                    }
                }

                return true;
            }
        });

        popup.show();
    }

}
