/*
 * Drives the main TeacherAidePro screen under Robolectric, checking both what the views show and
 * what gets written back to preferences. Each test stores data through the MainScreenRun helpers
 * (writeClass, prefs) and starts the screen with start(), or with Start.launch for a backup file.
 * It then acts on the screen with clicks, long clicks, popup picks and dialog button presses. The
 * stored lists it checks are comma strings framed by " ," and ", ", such as " ,P,TU, ". A comma
 * the user types is stored as "*!". The @Before hook writes a secure setting before every test, so
 * each activity start finds it in place.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.MainScreenRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;

/** The program started at SplashActivity on a class written for the run. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs before each test and stores a DEFAULT_INPUT_METHOD value in Settings.Secure, so any
     * code that reads the default input method gets a non-null string.
     */
    @Before
    public void keyboard() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Ime");
    }

    @Test
    public void startShowsTheClassTermYearRosterAndGrid() {
        writeClass(1, 1, 2);
        TeacherAidePro main = start().get();
        List<String> texts = texts(main.getWindow().getDecorView());
        // contains compares whole strings, so each value must be the full text of some view in the
        // decor tree, for example "(2 students)" including its parentheses.
        for (String shown : new String[]{"2026-27", "Spring", "Biology", "(2 students)", "Ann Lee", "Bob Ray", "UA", "bus"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The screen opens in the attendance view: Ann's first cell shows "P" and Bob's shows
        // "UA".
        assertEquals("P", main.scoreViews[0][0].getText().toString());
        assertEquals("UA", main.scoreViews[1][0].getText().toString());
        // Starting the screen leaves each backup and PDF subfolder as a real directory under the
        // external files dir.
        for (String folder : new String[]{"UserBackup", "AutoBackup", "SettingsBackup", "PDF/ProgressReports", "PDF/SeatingCharts", "PDF/Groups"}) {
            assertTrue(folder, new File(main.getExternalFilesDir(null), folder).isDirectory());
        }
    }

    @Test
    public void startOnAYearBackupShowsItsOwnStudentsAndMarks() {
        writeClass(0, 0, 0);
        // The master list for index 0 holds first, last and number triples, here Ann Lee 7 and Bob
        // Ray 8.
        prefs().edit().putString("allStudentsList0", " ,Ann,Lee,7,Bob,Ray,8, ").commit();
        File backup = new File(RuntimeEnvironment.getApplication().getFilesDir(), "year.txt");
        // writeBackup saves the stored data to year.txt, and the preferences are cleared right
        // after, so any names shown once the screen launches must come from the file.
        new app.listeners.ClassDataDeleter().writeBackup(RuntimeEnvironment.getApplication(), backup.getPath(), "phone");
        prefs().edit().clear().commit();
        TeacherAidePro main = Start.launch(backup.getPath());
        List<String> texts = texts(main.getWindow().getDecorView());
        for (String shown : new String[]{"Biology", "Ann Lee", "Bob Ray", "bus"}) assertTrue(shown + " in " + texts, texts.contains(shown));
        assertEquals("UA", main.scoreViews[1][0].getText().toString());
    }

    @Test
    public void firstLaunchSeedsTheDemoClassAndWelcomes() {
        TeacherAidePro main = start().get();
        // After the first launch, firstRunDialog holds 91.
        assertEquals(91, prefs().getInt("firstRunDialog", 0));
        // One roster entry such as " ,A,B,1,active, " already splits into 6 parts, so more than 5
        // parts means the seeded demo roster has at least one student.
        assertTrue(prefs().getString("classStudentNames0", "").split(",").length > 5);
        assertEquals(2, main.studentCount);
        assertEquals(main.getString(R.string.WhatsNewFree), message());
    }

    @Test
    public void assignmentsTabShowsScoresAndIsKept() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        ((View) main.assignmentsLabel.getParent()).performClick();
        assertFalse(prefs().getBoolean("UIStatus", true));
        // In the assignments tab a cell shows score over max points, here 8 of 10.
        assertEquals("8 / 10", main.scoreViews[0][0].getText().toString());
        assertEquals(main.getString(R.string.AssignmentsText), main.getSupportActionBar().getTitle());
        // A second start reads UIStatus and opens outside attendance mode, which shows that the
        // tab choice survives a relaunch.
        assertFalse(start().get().attendanceMode);
    }

    @Test
    public void yearAndTermChoicesLoadThemAndTheGearOpensTermNames() {
        writeClass(0, 0, 2);
        prefs().edit().putString("allStudentsList1", " ,Ann,Lee,7, ").commit();
        writeClass(1, 0, 2);
        // Cy's roster key and year-1 record are what the Fall term shows, as the firstNames check
        // after the pick asserts.
        prefs().edit().putString("classStudentNames10002", " ,Cy,Doe,9,active, ").putString("year1CyDoe9", record("Cy", "Doe", "9")).commit();
        writeClass(1, 1, 2);
        TeacherAidePro main = start().get();
        ((View) main.periodLabel.getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "Fall");
        assertEquals(0, prefs().getInt("currentMP", -1));
        assertEquals("Fall", main.secondaryLabel.getText().toString());
        assertEquals("Cy", main.firstNames[0]);
        assertFalse(dialog.isShowing());
        ((View) main.periodLabel.getParent()).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The gear is the second child of the parent of the ChangeTerm heading, and it starts
        // SettingsTermNames with the current year as an extra.
        android.view.ViewGroup heading = (android.view.ViewGroup) find(root, main.getString(R.string.ChangeTerm)).getParent();
        heading.getChildAt(1).performClick();
        Intent termNames = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsTermNames.class.getName(), termNames.getComponent().getClassName());
        assertEquals(1, termNames.getIntExtra("currentYear", -1));
        opens(termNames);
        ((View) main.periodLabel.getParent()).performClick();
        // Picking "2025-26" stores currentYear 0 and reloads that year's roster, so Ann becomes
        // the first name.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2025-26");
        assertEquals(0, prefs().getInt("currentYear", -1));
        assertEquals("2025-26", main.periodLabel.getText().toString());
        assertEquals("Ann", main.firstNames[0]);
    }

    /** In the one-day view a year's class opens on its newest day, the first year's too. */
    @Test
    public void yearChoiceOpensTheNewestDay() {
        writeClass(0, 0, 0);
        // date0 holds three days, and the third is DAY2 plus 86400000 ms, one day later;
        // useScrollView false selects the one-day view.
        prefs().edit().putString("date0", " ," + DAY1 + "," + DAY2 + "," + (DAY2 + 86400000L) + ", ")
                .putString("allStudentsList1", " ,Ann,Lee,7, ").putBoolean("useScrollView", false).commit();
        writeClass(1, 0, 0);
        TeacherAidePro main = start().get();
        assertEquals(1, main.selectedColumn);
        ((View) main.periodLabel.getParent()).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2025-26");
        // After the switch to year 0 the newest of date0's three days is column index 2.
        assertEquals(2, main.selectedColumn);
    }

    @Test
    public void classChoiceLoadsThatClass() {
        writeClass(0, 0, 1);
        TeacherAidePro main = start().get();
        ((View) main.classLabel.getParent()).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 1 in the class popup is the written class, "Biology".
        assertEquals("Biology", popup.getMenu().findItem(1).getTitle().toString());
        pick(popup, 0);
        assertEquals(0, prefs().getInt("currentPeriod", -1));
        // Picking item 0 stores currentPeriod 0; this class has no name, so its label is the
        // Period string plus the one-based number, and it has no students.
        assertEquals(main.getString(R.string.Period) + " 1", main.classLabel.getText().toString());
        assertEquals(0, main.studentCount);
    }

    @Test
    public void largeGridAlertOpensDisplayOptions() {
        writeClass(0, 0, 0);
        StringBuilder roster = new StringBuilder(" ,"), days = new StringBuilder(" ,");
        // 21 students, each stored as "S", i, i, active, and 100 days spaced one day apart make a
        // grid big enough to raise the memory alert once class 1 is picked.
        for (int i = 0; i < 21; i++) roster.append("S,").append(i).append(",").append(i).append(",active,");
        for (int d = 0; d < 100; d++) days.append(DAY1 + d * 86400000L).append(",");
        prefs().edit().putString("classStudentNames1", roster + " ").putString("date1", days + " ").commit();
        TeacherAidePro main = start().get();
        ((View) main.classLabel.getParent()).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals(main.getString(R.string.ScrollViewMemoryAlertMessage), message());
        // The alert's neutral button starts SettingsDisplayOptions.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent display = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsDisplayOptions.class.getName(), display.getComponent().getClassName());
        opens(display);
    }

    @Test
    public void diceCallsEachStudentOnceSpeaksAndResets() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        // The first activity started for a result is the text-to-speech voice check; replying
        // CHECK_VOICE_DATA_PASS lets the spoken text be read back from main.tts.
        Intent ttsCheck = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(ttsCheck, android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        View dice = (View) main.diceIcon.getParent();
        // A tap on the dice parent names one student in a dialog and speaks the name, and the
        // positive button rolls again.
        dice.performClick();
        String first = dialogText();
        assertEquals(first, shadowOf(main.tts).getLastSpokenText().trim());
        press(DialogInterface.BUTTON_POSITIVE);
        String second = dialogText();
        // With two students called once each, the second roll must name the other student, and
        // both end up marked "called".
        assertNotEquals(first, second);
        assertEquals("called", main.callStates[0]);
        assertEquals("called", main.callStates[1]);
        // A long click, confirmed with the positive button, resets the call states to "available".
        dice.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("available", main.callStates[0]);
        dice.performClick();
        // The negative button of the dice dialog starts SettingsRandomOptions.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent options = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsRandomOptions.class.getName(), options.getComponent().getClassName());
        opens(options);
    }

    @Test
    public void sortsSaveTheRosterOrder() {
        writeClass(0, 0, 0);
        // Bob is stored first, so row 0 holds Bob's "UA".
        prefs().edit().putString("classStudentNames0", " ,Bob,Ray,8,active,Ann,Lee,7,active, ").commit();
        TeacherAidePro main = start().get();
        assertEquals("UA", main.scoreViews[0][0].getText().toString());
        main.firstNameColumn.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(8, popup.getMenu().size());
        // The name-column menu has 8 items, and item 0 rewrites the stored roster with Ann first;
        // row 0 then shows Ann's "P", so marks move with the student.
        pick(popup, 0);
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs().getString("classStudentNames0", ""));
        assertEquals("Ann Lee", main.nameViews[0].getText().toString());
        assertEquals("P", main.scoreViews[0][0].getText().toString());
        main.firstNameColumn.performClick();
        // Item 5 stores Bob first in the attendance tab but Ann first in the assignments tab, so
        // the same menu position sorts differently in each tab.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 5);
        assertEquals(" ,Bob,Ray,8,active,Ann,Lee,7,active, ", prefs().getString("classStudentNames0", ""));
        ((View) main.assignmentsLabel.getParent()).performClick();
        main.firstNameColumn.performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 5);
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs().getString("classStudentNames0", ""));
    }

    @Test
    public void attendanceCellPopupAndLongPressSaveTheMark() {
        writeClass(0, 0, 0);
        prefs().edit().putString("colorScheme", "textColors").commit();
        TeacherAidePro main = start().get();
        // Ann's second cell opens an 8-item popup, and item 2 stores "TU" in her second attendance
        // slot.
        main.scoreViews[0][1].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(8, popup.getMenu().size());
        pick(popup, 2);
        assertEquals(" ,P,TU, ", prefs().getString("attendance0AnnLee7", ""));
        // Each long press on Bob's first cell advances the stored mark: UA, then TU, then P.
        main.scoreViews[1][0].performLongClick();
        assertEquals(" ,TU,P, ", prefs().getString("attendance0BobRay8", ""));
        // the cell shows the attendance symbol, not a standards label (text colours leave it as set)
        assertEquals("TU", main.scoreViews[1][0].getText().toString());
        main.scoreViews[1][0].performLongClick();
        assertEquals(" ,P,P, ", prefs().getString("attendance0BobRay8", ""));
    }

    @Test
    public void scoreDialogSavesNextAndCustomGrades() {
        writeClass(0, 0, 0);
        // UIStatus false opens the assignments tab, and customGrades0 adds the custom grades A+
        // and Pass.
        prefs().edit().putBoolean("UIStatus", false).putString("customGrades0", " ,A+,0,Pass,0, ").commit();
        TeacherAidePro main = start().get();
        main.scoreViews[0][1].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<android.widget.EditText> edits = edits(dialog.getWindow().getDecorView());
        // The first edit takes the score and the second the comment; the neutral button saves and
        // moves on to the next student.
        edits.get(0).setText("7");
        edits.get(1).setText("late, but fine");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(" ,8,7, ", prefs().getString("as0AnnLee7", ""));
        // The typed comma is stored as "*!", giving "late*! but fine" in the second comment slot.
        assertEquals(" ,,late*! but fine, ", prefs().getString("assignmentCom0AnnLee7", ""));
        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(next.getWindow().getDecorView()).contains("Bob Ray"));
        List<android.widget.EditText> nextEdits = edits(next.getWindow().getDecorView());
        android.view.ViewGroup row = (android.view.ViewGroup) nextEdits.get(0).getParent();
        // The third child of the score row opens the grade popup, where item id 1 is the custom
        // "Pass".
        row.getChildAt(2).performClick();
        PopupMenu grades = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Pass", grades.getMenu().findItem(1).getTitle().toString());
        pick(grades, 2 + 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // Picking position 4 and pressing the positive button stores EXEMPT as Bob's second score.
        assertEquals(" ,MISSING,EXEMPT, ", prefs().getString("as0BobRay8", ""));
    }

    @Test
    public void standardsClassScoresFromTheValuePicker() {
        writeClass(0, 0, 0);
        // standardEnabled0 turns the class into a standards class, so tapping a cell opens a value
        // picker instead of a dialog.
        prefs().edit().putBoolean("UIStatus", false).putBoolean("standardEnabled0", true).commit();
        TeacherAidePro main = start().get();
        main.scoreViews[1][0].performClick();
        PopupMenu picker = ShadowPopupMenu.getLatestPopupMenu();
        pick(picker, 0);
        assertEquals(" ,S1,5, ", prefs().getString("as0BobRay8", ""));
        // After the pick Bob's scores read " ,S1,5, ", and the cell shows attendanceLabels[0].
        assertEquals(main.attendanceLabels[0], main.scoreViews[1][0].getText().toString());
    }

    @Test
    public void commentsAndMinutesLateAreSaved() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        main.cellRows[0][1].performClick();
        // Item 1 of the cell-row menu asks for minutes late, and 5 is stored as "5 " plus the
        // MinutesLate string in Ann's second comment slot.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        AlertDialog late = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(late.getWindow().getDecorView()).get(0).setText("5");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,,5 " + main.getString(R.string.MinutesLate) + ", ", prefs().getString("attendanceCom0AnnLee7", ""));
        main.cellRows[1][0].performClick();
        // Item 0 asks for a comment, and "bus, late" is stored as "bus*! late" in Bob's first
        // slot.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(comment.getWindow().getDecorView()).get(0).setText("bus, late");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,bus*! late,, ", prefs().getString("attendanceCom0BobRay8", ""));
        ((View) main.assignmentsLabel.getParent()).performClick();
        // In the assignments tab a tap on a cell row opens the comment dialog directly, with no
        // menu first.
        main.cellRows[1][1].performClick();
        AlertDialog assignment = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(assignment.getWindow().getDecorView()).get(0).setText("redo");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,,redo, ", prefs().getString("assignmentCom0BobRay8", ""));
    }

    /**
     * Returns the first text in the latest dialog that equals either student name, and fails with
     * every shown text in the message if neither appears.
     */
    static String dialogText() {
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (String text : shown) if (text.equals("Ann Lee") || text.equals("Bob Ray")) return text;
        throw new AssertionError(shown.toString());
    }
}
