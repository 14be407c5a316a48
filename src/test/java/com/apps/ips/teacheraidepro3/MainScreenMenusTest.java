/*
 * Robolectric tests that drive the main TeacherAidePro screen the way a user would, and check what
 * it writes to the "UserDB" preferences, which screens it starts and which dialogs it shows. Each
 * test seeds one class with MainScreenRun.writeClass and launches through start(), which passes
 * through SplashActivity. The tests then work the column popups, the dialogs and the options menu
 * with pick, choose and press. Those helpers drain the main looper after each step, so every
 * assertion sees finished work. The Premium entitlement and the FileProvider roots are
 * process-wide, so they are reset around every test.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.MainScreenRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Calendar;

/** The main screen from the start: the + button's day and assignment, the column menus, the rows, the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenusTest {

    /**
     * Runs before each test so that nothing left behind by an earlier test's FileProvider roots
     * carries over, and so the screen finds a default input method in the secure settings.
     */
    @Before
    public void keyboard() throws Exception {
        FileProviderRoots.forget();
        // Any component string works here; the screen only needs the setting to be non-empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Ime");
    }

    /**
     * The Premium entitlement is static state that outlives the activity, so a test that grants it
     * would otherwise leak Premium into the tests that expect the subscription message.
     */
    @After
    public void unpaid() {
        Purchases.setEntitlementForTest("Premium", null);
    }

    /** The licence check refuses the + button here (no store installer), so the day is added from where the button leads once past it. */
    @Test
    public void newDayBehindTheLicenceCheck() {
        writeClass(0, 0, 0);
        // The seeded class has two days, so "date0" starts as " ,DAY1,DAY2, ".
        TeacherAidePro main = start().get();
        main.addFab.performClick();
        assertEquals(main.getString(R.string.IllegalAppMessage), message());
        // addNewEntry is called directly because the click above stops at the licence dialog.
        main.addNewEntry();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.SEPTEMBER, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Splitting " ,DAY1,DAY2,new, " on commas gives five pieces, with the blank sentinels at 0
        // and 4, so the new day sits at index 3.
        String[] dates = prefs().getString("date0", "").split(",");
        assertEquals(5, dates.length);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Long.parseLong(dates[3]));
        assertEquals(4, day.get(Calendar.DAY_OF_MONTH));
        // Bob's " ,UA,P, " gains a P for the new day, and his comment and the class notes each
        // gain an empty slot, which keeps every per-day list the same length.
        assertEquals(" ,UA,P,P, ", prefs().getString("attendance0BobRay8", ""));
        assertEquals(" ,bus,,, ", prefs().getString("attendanceCom0BobRay8", ""));
        assertEquals(" ,,,, ", prefs().getString("classNotes0", ""));
        assertEquals(3, main.entryCount);
    }

    /** Behind the licence check: the + button's EditAssignment start, its result and the return. */
    @Test
    public void newAssignmentFromEditAssignment() {
        writeClass(0, 0, 0);
        // With UIStatus false the columns hold assignments rather than days, which is what sends
        // the + button to EditAssignment.
        prefs().edit().putBoolean("UIStatus", false).commit();
        ActivityController<TeacherAidePro> controller = start();
        TeacherAidePro main = controller.get();
        main.addNewEntry();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        EditAssignment screen = (EditAssignment) opens(edit);
        screen.titleEdit.setText("Lab");
        screen.pointsEdit.setText("20");
        shadowOf(screen).clickMenuItem(R.id.Done);
        // The activity is paused and stopped before the result is delivered and then resumed,
        // matching the order in which the system returns to a screen after a child activity
        // finishes.
        controller.pause().stop();
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        controller.restart().start().resume();
        idle();
        // Lab is appended after Quiz 1 and Quiz 2, so its zero-based index is 2 and the count
        // becomes 3.
        assertEquals(2, main.selectedAssignmentIndex);
        assertEquals(3, main.assignmentCount2);
        assertEquals(" ,Quiz 1,Quiz 2,Lab, ", prefs().getString("title0", ""));
        assertEquals("Lab", main.headerTitleViews[2].getText().toString());
    }

    /** No new assignment without students, but the report of an assignment that is left is still written. */
    @Test
    public void noAssignmentWithoutStudents() {
        writeClass(0, 0, 0);
        // " , " is a roster with only the sentinels, meaning no students, while the assignment
        // lists keep their two entries.
        prefs().edit().putBoolean("UIStatus", false).putString("classStudentNames0", " , ").commit();
        TeacherAidePro main = start().get();
        main.addNewEntry();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Add students"));
        File report = new File(main.getExternalFilesDir(null), "PDF/Biology_Quiz 1.pdf");
        // The report is deleted first so that exists() afterwards proves this menu pick wrote it.
        report.delete();
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 4);
        assertTrue(report.exists());
    }

    /** The attendance day's menu: edit date, sort by symbol, report, delete; another date in the one-column view. */
    @Test
    public void attendanceDayMenu() {
        writeClass(0, 0, 0);
        // Ann is given the id 7 slot after Bob so that a reorder shows up in the stored roster.
        prefs().edit().putString("classStudentNames0", " ,Bob,Ray,8,active,Ann,Lee,7,active, ").commit();
        TeacherAidePro main = start().get();
        main.columnLayouts[0].performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(main.getString(R.string.SortStudentsByAttendanceSymbol), menu.getMenu().findItem(1).getTitle().toString());
        pick(menu, 1);
        // On the first day Ann is P and Bob UA, so sorting by symbol puts Ann first.
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs().getString("classStudentNames0", ""));
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 4);
        assertEquals(main.getString(R.string.DeleteDayText) + " Wed, Sep 2", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Cancelling leaves both days in place for the steps below.
        press(DialogInterface.BUTTON_NEGATIVE);

        main.columnLayouts[1].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the Sep 3 column to Aug 31 makes it the earliest day. Dates are kept in order and
        // each student's marks move with them, so Bob's " ,UA,P, " becomes " ,P,UA, ".
        picker.updateDate(2026, Calendar.AUGUST, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(Long.parseLong(prefs().getString("date0", "").split(",")[1]));
        assertEquals(31, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(" ,P,UA, ", prefs().getString("attendance0BobRay8", ""));

        // After the reorder, column 1 is Sep 2, so the report and the delete below both act on
        // that day.
        main.columnLayouts[1].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        choose(0);
        assertTrue(new File(main.getExternalFilesDir(null), "PDF").list().length > 0);

        main.columnLayouts[1].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 4);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting Sep 2 leaves only Aug 31, and Bob's list shrinks to that day's P.
        assertEquals(1, main.entryCount);
        assertEquals(" ,P, ", prefs().getString("attendance0BobRay8", ""));
    }

    /**
     * The one-column view shows a single day, picked from a list reached through the column's
     * first menu item.
     */
    @Test
    public void anotherDateInTheOneColumnView() {
        writeClass(0, 0, 0);
        // useScrollView false selects the one-column layout, which opens on the last day, column
        // 1.
        prefs().edit().putBoolean("useScrollView", false).commit();
        TeacherAidePro main = start().get();
        assertEquals(1, main.selectedColumn);
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        // List position 1 selects the first day, so column 0 becomes selected and the shown cell
        // holds that day's UA.
        choose(1);
        assertEquals(0, main.selectedColumn);
        assertEquals("UA", main.scoreViews[1][0].getText().toString());
    }

    /**
     * Menu item 2 of a day column is the automatic message. It shows the subscription notice
     * without Premium, and with Premium it offers a neutral button that leads to the bulk email
     * settings.
     */
    @Test
    public void autoMessageNeedsPremiumAndOffersTheBulkEmailSetup() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        assertEquals(main.getString(R.string.AvailableWithSubscription), message());
        Purchases.setEntitlementForTest("Premium", true);
        // A fresh start is needed so the activity reads the entitlement that was just granted.
        main = start().get();
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsBulkEmailOptions.class.getName(), setup.getComponent().getClassName());
        opens(setup);
        // texts only (no email): the SMS screen gets the day's UA and TU students
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) find(options.getWindow().getDecorView(),
                main.getString(R.string.Students) + ": " + main.getString(R.string.SendSMS))).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(SMSIntentView.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getBooleanExtra("smsStudents", false));
        // Only Bob is UA on Sep 2. His student phone "555-01"+"8" and his parent phone
        // "555-02"+"8" come from MainScreenRun.record, and UA ends the row.
        assertEquals(" ,Bob,Ray,8,555-018,555-028,,UA, ", sms.getStringExtra("data"));
        opens(sms);
    }

    /**
     * List position 1 of the day report picks the report covering every class, which needs
     * Premium.
     */
    @Test
    public void allClassesAttendanceReportNeedsPremium() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        choose(1);
        assertEquals(main.getString(R.string.AllClassAttendanceReportSubscriptionMessage), message());
        Purchases.setEntitlementForTest("Premium", true);
        main = start().get();
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        choose(1);
        String[] made = new File(main.getExternalFilesDir(null), "PDF").list();
        // The file name starts with the day of the report, DAY1, written as "2-Sep".
        assertTrue(java.util.Arrays.toString(made), java.util.Arrays.asList(made).contains("2-Sep_Attendance_Report_All_Classes.pdf"));
    }

    /** The assignment column's menu: details, sort by grade, auto fill, scores from the clipboard, report, delete. */
    @Test
    public void assignmentMenu() {
        writeClass(0, 0, 0);
        // Ann's Quiz 2 score is blank so that auto fill below has a cell to fill.
        prefs().edit().putBoolean("UIStatus", false).putString("classStudentNames0", " ,Bob,Ray,8,active,Ann,Lee,7,active, ")
                .putString("as0AnnLee7", " ,8,, ").commit();
        TeacherAidePro main = start().get();
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAssignment.class.getName(), details.getComponent().getClassName());
        opens(details);

        main.columnLayouts[0].performClick();
        // Ann's 8 ranks above Bob's MISSING, so sorting by grade lists Ann first.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs().getString("classStudentNames0", ""));

        main.columnLayouts[1].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        // Filling column 1, Quiz 2, with choice 1 writes the full 10 points into Ann's blank cell
        // and leaves Bob's 5 alone, so Ann's row shows "10 / 10".
        choose(1);
        assertEquals(" ,8,10, ", prefs().getString("as0AnnLee7", ""));
        assertEquals("10 / 10", main.scoreViews[0][1].getText().toString());

        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("scores", "Bob\tRay\t8\t7\nAnn\tLee\t7\t9"));
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        choose(0);
        assertEquals(" ,9,10, ", prefs().getString("as0AnnLee7", ""));
        assertEquals(" ,7,5, ", prefs().getString("as0BobRay8", ""));
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("scores", "6\n4"));
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        choose(0);
        assertTrue(message(), message().contains("first name, last name, student ID and score"));
        // a cell past a later row's score is left out
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("scores", "Bob\tRay\t8\t6\nAnn\tLee\t7\t4\tlate"));
        main.columnLayouts[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        choose(0);
        assertEquals(" ,4,10, ", prefs().getString("as0AnnLee7", ""));

        main.columnLayouts[0].performClick();
        // Menu item 4 writes the assignment report. idle lets the file be written before the
        // folder is listed.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 4);
        idle();
        assertTrue(new File(main.getExternalFilesDir(null), "PDF").list().length > 0);

        main.columnLayouts[0].performClick();
        // Item 5 deletes Quiz 1, which removes its title and drops it from each student's score
        // list.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Quiz 2, ", prefs().getString("title0", ""));
        assertEquals(" ,5, ", prefs().getString("as0BobRay8", ""));
        assertEquals(1, main.assignmentCount2);
    }

    /** A name opens the student card, the badge the progress report, a photo tile the selection's actions. */
    @Test
    public void studentRowsOpenTheCardTheReportAndTheSelection() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        main.idCells[1].performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        // The student key is first name, last name and id joined together, and row 1 is Bob.
        assertEquals("BobRay8", card.getStringExtra("studentString"));
        opens(card);
        main.cellBadges[1].performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        opens(report);

        main.cellFrames[1].performClick();
        assertNotNull(main.actionMode);
        main.actionModeCallback.onActionItemClicked(main.actionMode, new RoboMenuItem(R.id.MoveUp));
        assertEquals(" ,Bob,Ray,8,active,Ann,Lee,7,active, ", prefs().getString("classStudentNames0", ""));
        // Bob moved to the top and his selection followed him to row 0.
        assertTrue(main.selectedFlags[0]);
        main.actionModeCallback.onActionItemClicked(main.actionMode, new RoboMenuItem(R.id.SendEmailBCC));
        // List position 1 addresses parents, so the BCC holds Bob's parent email from record,
        // followed by a semicolon.
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent email = (Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"parent8@example.com;"}, email.getStringArrayExtra(Intent.EXTRA_BCC));
        main.actionModeCallback.onActionItemClicked(main.actionMode, new RoboMenuItem(R.id.SendSMS));
        // The dash in "555-018" is dropped from the smsto number.
        assertEquals("smsto:555018", shadowOf(main).getNextStartedActivity().getDataString());
        main.actionModeCallback.onActionItemClicked(main.actionMode, new RoboMenuItem(R.id.ProgressReport));
        assertEquals("BobRay8", shadowOf(main).getNextStartedActivity().getStringExtra("studentString"));
    }

    /**
     * The class is seeded in term 0 while the screen opens term 1, whose class list is all blank.
     * The empty class shows the import button in the footer, and confirming copies the roster, the
     * class name and the standards flag from the term before.
     */
    @Test
    public void importStudentsFromThePreviousTerm() {
        writeClass(0, 0, 1);
        // Year 0, term 1, class 0 gives class id 101, and "cn1" is the term 1 class list.
        prefs().edit().putInt("currentMP", 1).putString("cn1", " ,,,,,,,,,,,,,,,,,,,,, ").putBoolean("standardEnabled1", true).commit();
        TeacherAidePro main = start().get();
        assertEquals(0, main.studentCount);
        assertEquals(main.footerLayout2, main.actionButton.getParent());
        main.actionButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs().getString("classStudentNames101", ""));
        assertEquals("Biology", main.classLabel.getText().toString());
        assertTrue(prefs().getString("cn1", "").contains("Biology"));
        assertTrue(prefs().getBoolean("standardEnabled101", false));
        assertEquals(2, main.studentCount);
        assertEquals("Ann Lee", main.nameViews[0].getText().toString());
    }

    /**
     * The logo's and the groups icon's parent views take the clicks that open the seating chart
     * and the groups screen.
     */
    @Test
    public void seatsAndGroupsOpenTheirScreens() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        ((View) main.logoImage.getParent()).performClick();
        Intent seats = shadowOf(main).getNextStartedActivity();
        assertEquals(SeatingChartNew.class.getName(), seats.getComponent().getClassName());
        opens(seats);
        ((View) main.groupsIcon.getParent()).performClick();
        Intent groups = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupUI.class.getName(), groups.getComponent().getClassName());
        opens(groups);
    }

    /** Each item of the options menu reaches its screen, started with the extras it passes, or its Intent. */
    @Test
    public void optionsMenuOpensEachScreen() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        int[] screens = {R.id.WhatsNew, R.id.GradingOptions, R.id.Categories, R.id.Charts, R.id.GeneralSettings, R.id.AtRisk,
                R.id.CSVExport, R.id.PDFReports, R.id.CombineTermGrades, R.id.ClassMessaging, R.id.OtherApps, R.id.SearchStudents, R.id.ManageStudents};
        java.util.Set<String> opened = new java.util.TreeSet<>();
        for (int id : screens) {
            shadowOf(main).clickMenuItem(id);
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.add(opens(intent).getClass().getSimpleName());
        }
        // A TreeSet keeps the names sorted, so the check does not depend on the order of the menu
        // items.
        assertEquals("[AtRiskStudents, BrowseStudents, BulkMessaging, CategoriesAndWeightingNew, Charts, CombineTermGrades, GradeScale, "
                + "ManageStudentList, OtherApps, PDFTextReports, Settings2, SettingsCSVExport, WhatsNew]", opened.toString());
        String[] outside = new String[5];
        int[] links = {R.id.RateApp, R.id.Share, R.id.Website, R.id.RequestFeature, R.id.EmailDeveloper};
        for (int i = 0; i < links.length; i++) {
            shadowOf(main).clickMenuItem(links[i]);
            Intent link = shadowOf(main).getNextStartedActivity();
            // Intents with a URI are reduced to the URI's scheme, and the others to their MIME
            // type. The share chooser has neither, which gives "null".
            outside[i] = link.getAction() + " " + (link.getData() != null ? link.getData().getScheme() : link.getType());
        }
        assertArrayEquals(new String[]{Intent.ACTION_VIEW + " market", Intent.ACTION_CHOOSER + " null", Intent.ACTION_VIEW + " http",
                Intent.ACTION_VIEW + " https", Intent.ACTION_SEND + " plain/text"}, outside);

        shadowOf(main).clickMenuItem(R.id.ClassNotes);
        // The class notes popup opens the notes screen from item 0 and the calendar from item 1.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        Intent notes = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassNotes.class.getName(), notes.getComponent().getClassName());
        opens(notes);
        shadowOf(main).clickMenuItem(R.id.ClassNotes);
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("content://com.android.calendar/time/"));

        shadowOf(main).clickMenuItem(R.id.TipsOverlay);
        assertEquals(View.VISIBLE, main.tipsOverlay.getVisibility());
        click(main.tipsOverlay, main.getString(R.string.YouTubeTutorials));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // A click on the overlay itself hides it again.
        main.tipsOverlay.performClick();
        assertEquals(View.GONE, main.tipsOverlay.getVisibility());
    }

    /**
     * Toggling dark mode stores the flag, finishes the screen and starts a new TeacherAidePro,
     * which reads the stored flag when it is built.
     */
    @Test
    public void darkModeIsSavedAndTheScreenRebuilt() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        shadowOf(main).clickMenuItem(R.id.DarkMode);
        assertTrue(prefs().getBoolean("darkMode", false));
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherAidePro.class.getName(), again.getComponent().getClassName());
        assertTrue(((TeacherAidePro) opens(again)).darkMode);
    }
}
