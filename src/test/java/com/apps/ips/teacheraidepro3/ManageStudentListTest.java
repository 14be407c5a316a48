/*
 * Exercises ManageStudentList, and ManageClassroom's local screen, against the "UserDB"
 * preferences. The @Before method seeds year 1: class names in cn100, an unsorted master list of
 * Cy, Bo and Ann, rosters for Math (classStudentNames10000) and Art (10001), and per-student
 * records. start() launches the list screen with the year 1, term 0, class 0 extras. The helpers
 * fire popup listeners, dialog buttons, list items and bottom-sheet rows, and each one then idles
 * the main looper so posted work finishes before the asserts read the stored strings back. Tests
 * cover class and master-list edits, copies and deletes, CSV export and import, and Classroom
 * linking.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** ManageStudentList and ManageClassroom's local part, started as TeacherAidePro starts them. */
@RunWith(RobolectricTestRunner.class)
public class ManageStudentListTest {

    /**
     * The same private "UserDB" store that the tests seed and inspect.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates and dismissals finish before
     * the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Year 1 (classId 10000 for Math), three classes; Ann and Bo in Math, Ann also in Art; Cy in no class. */
    @Before
    public void year() throws Exception {
        FileProviderRoots.forget();
        // Bo has no year-1 record, and Cy is in the master list but in no roster; Math has one
        // date and one assignment title, and Art has one date.
        prefs().edit().putInt("currentPeriod", 0).putInt("visibleClasses", 3).putBoolean("addStudentsToClassTips", false)
                .putString("cn100", " ,Math,Art,,,,,,,,,,,,,,,,,,, ")
                .putString("allStudentsList1", " ,Cy,Day,9,Bo,Kim,8,Ann,Lee,7, ")
                .putString("classStudentNames10000", " ,Ann,Lee,7,active,Bo,Kim,8,active, ")
                .putString("classStudentNames10001", " ,Ann,Lee,7,active, ")
                .putString("date10000", " ,1700000000000, ").putString("title10000", " ,Quiz, ").putString("date10001", " ,1600000000000, ")
                .putString("attendance10000AnnLee7", " ,P, ").putString("attendance10001AnnLee7", " ,P, ")
                .putString("year1AnnLee7", " ,Ann,Lee,7,,0,F,,ann@x,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("year1CyDay9", " ,Cy,Day,9,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .commit();
    }

    static ManageStudentList start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageStudentList.class)
                .putExtra("currentYear", 1).putExtra("currentTerm", 0).putExtra("currentClass", 0)
                .putExtra("deviceType", "phone").putExtra("yearName", "Year 2").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("className", "Math");
        // setup() takes the activity through create, start and resume before the looper is idled.
        ManageStudentList screen = Robolectric.buildActivity(ManageStudentList.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Calls the latest popup's item listener with the item found by menu id, not by position; if
     * no item has that id, the listener is handed null.
     */
    static void pickPopup(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /**
     * Casts to the framework AlertDialog, so it cannot press buttons on an androidx dialog.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Handles either dialog class and clicks the list row at position, passing a null view and
     * using the position as the id.
     */
    static void pickItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getListView().performItemClick(null, position, position);
        else ((androidx.appcompat.app.AlertDialog) dialog).getListView().performItemClick(null, position, position);
        idle();
    }

    /** Taps a row of the bottom sheet shown last. */
    static void sheetOption(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the second child of the view's parent, for example the class menu icon beside
     * classNameLabel.
     */
    private static View besideOf(View view) {
        return ((ViewGroup) view.getParent()).getChildAt(1);
    }

    @Test
    public void classListIsSearchedFilledFromTheMasterListAndSwitched() {
        ManageStudentList screen = start();
        assertEquals("2 students", screen.classCountLabel.getText().toString());

        // The filter "da" leaves only Cy Day's row, and it is the same object as studentRows[0].
        screen.nameInput.setText("da");
        assertEquals(1, screen.studentListLayout.getChildCount());
        assertSame(screen.studentRows[0], screen.studentListLayout.getChildAt(0));

        // Cy (row 0 of the sorted master list) joins Math with an "E" per date and "EXEMPT" per assignment.
        screen.arrowButtons[0].performClick();
        // Math has one date and one title, so Cy gets one "E" and one "EXEMPT".
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,active,Cy,Day,9,active, ", prefs().getString("classStudentNames10000", null));
        assertEquals(" ,E, ", prefs().getString("attendance10000CyDay9", null));
        assertEquals(" ,EXEMPT, ", prefs().getString("as10000CyDay9", null));

        screen.classNameLabel.performClick();
        // Class popup item id 1 switches to Art, stores currentPeriod 1, and refreshes the name
        // and count labels.
        pickPopup(1);
        assertEquals(1, prefs().getInt("currentPeriod", 0));
        assertEquals("Art", screen.classNameLabel.getText().toString());
        assertEquals("1 students", screen.classCountLabel.getText().toString());
    }

    @Test
    public void rowMenuEditsCopiesMarksAndRemovesAStudent() {
        ManageStudentList screen = start();

        screen.menuButtons[0].performClick();
        pickPopup(0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditStudent.class.getName(), edit.getComponent().getClassName());
        // Row menu item 0 starts EditStudent with first name, last name and number joined,
        // "AnnLee7".
        assertEquals("AnnLee7", edit.getStringExtra("loadNameString"));

        screen.menuButtons[1].performClick();
        // Item 1 copies Bo to the class at list position 0, here Art, which adds one "E" for Art's
        // single date.
        pickPopup(1);
        pickItem(0);
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,active, ", prefs().getString("classStudentNames10001", null));
        assertEquals(" ,E, ", prefs().getString("attendance10001BoKim8", null));

        screen.menuButtons[1].performClick();
        // Item 2 marks Bo inactive in place.
        pickPopup(2);
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,inactive, ", prefs().getString("classStudentNames10000", null));

        screen.menuButtons[0].performClick();
        // Item 3, once confirmed, removes Ann from the roster and deletes her attendance key,
        // which leaves a count of 1.
        pickPopup(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Bo,Kim,8,inactive, ", prefs().getString("classStudentNames10000", null));
        assertNull(prefs().getString("attendance10000AnnLee7", null));
        assertEquals(1, screen.studentCount);
    }

    @Test
    public void copyingAStudentWithoutStoredCommentsCarriesTheScores() {
        // Bo has scores for two assignments but no comment key, so the copy carries " ,9,8, " and
        // writes one empty comment per assignment, " ,,, ".
        prefs().edit().putString("title10000", " ,Quiz,Test, ").putString("mxp10000", " ,10,10, ").putString("as10000BoKim8", " ,9,8, ")
                .putString("title10001", " ,Quiz,Test, ").putString("mxp10001", " ,10,10, ").commit();
        ManageStudentList screen = start();

        screen.menuButtons[1].performClick();
        pickPopup(1);
        pickItem(0);
        assertEquals(" ,9,8, ", prefs().getString("as10001BoKim8", null));
        assertEquals(" ,,, ", prefs().getString("assignmentCom10001BoKim8", null));
    }

    @Test
    public void aStudentIsCopiedToAClassWithALongerNameEndingTheSame() {
        // Art already holds "Jo Bo Kim 8", yet Bo is still appended, so a name that only ends the
        // same does not count as already present.
        prefs().edit().putString("classStudentNames10001", " ,Jo Bo,Kim,8,active, ").commit();
        ManageStudentList screen = start();

        screen.menuButtons[1].performClick();
        pickPopup(1);
        pickItem(0);
        assertEquals(" ,Jo Bo,Kim,8,active,Bo,Kim,8,active, ", prefs().getString("classStudentNames10001", null));
    }

    @Test
    public void aStudentIsCopiedFromAClassPastTheVisibleClasses() {
        // currentPeriod 1 makes the screen show Art, whose only student is Cy.
        prefs().edit().putInt("currentPeriod", 1).putString("classStudentNames10001", " ,Cy,Day,9,active, ").commit();
        ManageStudentList screen = start();
        // Progress 0 means one visible class (progress 4 shows 5 in a later test), so Art lies
        // past the visible count, yet copying Cy to list position 0 still appends him to Math.
        screen.visibleClassesSeekBar.setProgress(0);

        screen.menuButtons[0].performClick();
        pickPopup(1);
        pickItem(0);
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,active,Cy,Day,9,active, ", prefs().getString("classStudentNames10000", null));
    }

    @Test
    public void removeAllStudentsEmptiesTheRosterAndResetClassClearsItsData() {
        ManageStudentList screen = start();
        View classMenu = besideOf(screen.classNameLabel);

        classMenu.performClick();
        // Class menu item 2 asks before removing all students, and the negative button leaves the
        // roster as it was.
        pickPopup(2);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, screen.studentCount);
        assertNotNull(prefs().getString("classStudentNames10000", null));

        classMenu.performClick();
        pickPopup(2);
        // The positive button deletes the roster and attendance keys but keeps the class dates.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("classStudentNames10000", null));
        assertNull(prefs().getString("attendance10000AnnLee7", null));
        assertEquals(" ,1700000000000, ", prefs().getString("date10000", null));
        assertEquals(0, screen.studentCount);

        prefs().edit().putString("classStudentNames10000", " ,Bo,Kim,8,active, ").putString("classNotes10000", " ,note, ").commit();
        classMenu.performClick();
        // Item 3 resets the class, and after confirming it deletes Math's dates, notes and roster
        // while Art's roster is kept.
        pickPopup(3);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(prefs().getString("date10000", null));
        classMenu.performClick();
        pickPopup(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("date10000", null));
        assertNull(prefs().getString("classNotes10000", null));
        assertNull(prefs().getString("classStudentNames10000", null));
        assertEquals(" ,Ann,Lee,7,active, ", prefs().getString("classStudentNames10001", null));
    }

    @Test
    public void classMenuRenamesUnlinksAndExportsToTheCompanionApps() {
        // The two companion packages are installed so the export sheet can target them.
        for (String app : new String[]{"com.apps.ips.rubricscorer2", "com.apps.ips.teachernotes3"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Math, slot 0, starts linked to the course id course1.
        prefs().edit().putString("classClassroomIds100", " ,course1,,,,,,,,,,,,,,,,,,,, ").commit();
        ManageStudentList screen = start();
        View classMenu = besideOf(screen.classNameLabel);

        classMenu.performClick();
        pickPopup(0);
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Math, 2nd");
        press(DialogInterface.BUTTON_POSITIVE);
        // The rename is stored with "*!" for the comma, and the blank third name is written as
        // "Period 3".
        assertTrue(prefs().getString("cn100", "").startsWith(" ,Math*! 2nd,Art,Period 3,"));

        classMenu.performClick();
        // Item 4 unlinks Math by emptying its slot in classClassroomIds100.
        pickPopup(4);
        assertTrue(prefs().getString("classClassroomIds100", "").startsWith(" ,,,"));

        classMenu.performClick();
        pickPopup(1);
        // Item 1 opens the export sheet with its ll2 row hidden; tvOption1 starts the rubric app's
        // import view with the roster as otherAppData, and tvOption3 starts the notes app.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll2).getVisibility());
        sheetOption(R.id.tvOption1);
        Intent export = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.apps.ips.rubricscorer2.ImportCSVView", export.getComponent().getClassName());
        assertTrue(export.getStringExtra("otherAppData").startsWith(" ,Ann,Lee,"));
        classMenu.performClick();
        pickPopup(1);
        sheetOption(R.id.tvOption3);
        assertEquals("com.apps.ips.teachernotes3", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Depth-first search for the first EditText in the tree, or null if there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    @Test
    public void masterListDeleteIsAtOnceForAStudentInNoClassAndFromEveryClassOnceConfirmed() {
        ManageStudentList screen = start();

        // Cy is in no class: gone at once.
        screen.deleteButtons[0].performClick();
        // Cy is removed from the master list, and his year record is deleted along with him.
        assertEquals(" ,Bo,Kim,8,Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
        assertNull(prefs().getString("year1CyDay9", null));

        // Ann is in Math and Art: deleted from both after the confirmation, and Math reloads by its class id.
        screen.deleteButtons[1].performClick();
        sheetOption(R.id.tvOption1);
        assertEquals(" ,Bo,Kim,8,active, ", prefs().getString("classStudentNames10000", null));
        // Art's only student was Ann, so its roster shrinks to the bare frame " , ".
        assertEquals(" , ", prefs().getString("classStudentNames10001", null));
        assertNull(prefs().getString("attendance10001AnnLee7", null));
        assertEquals(1, screen.studentCount);
    }

    @Test
    public void masterListDeleteKeepsAStudentWhoseNameEndsWithTheDeletedOne() {
        // "Al Cy" and "Jo Ann" end with the names deleted below; indexOf on firstNames finds each
        // row by exact first name.
        prefs().edit().putString("allStudentsList1", " ,Al Cy,Day,9,Cy,Day,9,Bo,Kim,8,Ann,Lee,7,Jo Ann,Lee,7, ").commit();
        ManageStudentList screen = start();

        // Cy is in no class: gone at once.
        screen.deleteButtons[java.util.Arrays.asList(screen.firstNames).indexOf("Cy")].performClick();
        assertEquals(" ,Al Cy,Day,9,Bo,Kim,8,Ann,Lee,7,Jo Ann,Lee,7, ", prefs().getString("allStudentsList1", null));

        // Ann is in Math and Art: deleted after the confirmation.
        screen.deleteButtons[java.util.Arrays.asList(screen.firstNames).indexOf("Ann")].performClick();
        sheetOption(R.id.tvOption1);
        assertEquals(" ,Al Cy,Day,9,Bo,Kim,8,Jo Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
    }

    @Test
    public void masterListMenuRemovesStudentsInNoClassExportsAndImports() throws Exception {
        prefs().edit().putString("allStudentsList0", " ,Di,Fox,4,Ed,Gu,5, ")
                .putString("year0DiFox4", " ,Di,Fox,4,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").commit();
        ManageStudentList screen = start();
        // The master-list menu is the second child of the second child of the count label's
        // parent.
        View masterMenu = ((ViewGroup) ((ViewGroup) screen.studentCountLabel.getParent()).getChildAt(1)).getChildAt(1);

        masterMenu.performClick();
        // Item 2, once confirmed, removes the students in no class: Cy goes, and Bo and Ann stay
        // in their order.
        pickPopup(2);
        sheetOption(R.id.tvOption1);
        assertEquals(" ,Bo,Kim,8,Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
        assertNull(prefs().getString("year1CyDay9", null));

        // The CSVExport folder is created before the export is run.
        new File(screen.getExternalFilesDir(null), "CSVExport").mkdirs();
        masterMenu.performClick();
        // Item 1 sends ACTION_SEND and writes a header line plus one line per year record, which
        // here is Ann's alone, since Bo has no record and Cy was removed.
        pickPopup(1);
        sheetOption(R.id.tvOption1);
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("Teacher Aide Pro Master Student List\n ,Ann,Lee,7,,0,F,,ann@x,,,,,,,,,,,0,Email,,,,,0,Email,,,, \n",
                new String(Files.readAllBytes(new File(screen.getExternalFilesDir(null), "CSVExport/MasterStudentList.csv").toPath())));

        // Year 1's list (slot 0) brings only the students that have a record there.
        masterMenu.performClick();
        pickPopup(0);
        // Di has a year-0 record, so Di is added at the front and her record is copied to
        // year1DiFox4; Ed has none and is skipped.
        sheetOption(R.id.tvOption1);
        assertEquals(" ,Di,Fox,4,Bo,Kim,8,Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
        assertNotNull(prefs().getString("year1DiFox4", null));

        File csv = new File(screen.getExternalFilesDir(null), "CSVImport/MasterListImport.csv");
        csv.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(csv)) {
            writer.write("Teacher Aide Pro Master Student List\n ,Gil,Ho,6,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, \n");
        }
        // importMasterList reads CSVImport/MasterListImport.csv and adds Gil, which makes
        // studentCount2 4: Di, Bo, Ann and Gil.
        screen.importMasterList();
        assertTrue(prefs().getString("allStudentsList1", "").contains("Gil,Ho,6,"));
        assertEquals(4, screen.studentCount2);
    }

    @Test
    public void removingStudentsInNoClassKeepsALongerNameEndingTheSame() {
        // Al Cy is in Art, so only Cy, who is in no class, is removed, even though "Al Cy,Day,9"
        // ends with his entry.
        prefs().edit().putString("allStudentsList1", " ,Al Cy,Day,9,Cy,Day,9,Bo,Kim,8,Ann,Lee,7, ")
                .putString("classStudentNames10001", " ,Al Cy,Day,9,active,Ann,Lee,7,active, ").commit();
        ManageStudentList screen = start();
        View masterMenu = ((ViewGroup) ((ViewGroup) screen.studentCountLabel.getParent()).getChildAt(1)).getChildAt(1);

        masterMenu.performClick();
        pickPopup(2);
        sheetOption(R.id.tvOption1);
        assertEquals(" ,Al Cy,Day,9,Bo,Kim,8,Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
    }

    @Test
    public void visibleClassesAreSavedOnBackAndTheVersion2ImportIsSentTheYear() {
        ManageStudentList screen = start();
        // Progress 4 shows 5 visible classes at once, but the stored value stays 3 until the back
        // press.
        screen.visibleClassesSeekBar.setProgress(4);
        assertEquals("5 " + screen.getString(R.string.VisibleClasses), screen.visibleClassesLabel.getText().toString());
        assertEquals(3, prefs().getInt("visibleClasses", 0));

        // With READ_EXTERNAL_STORAGE granted, the ImportV2 menu item starts ImportFromVersion2 for
        // year 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.ImportV2));
        Intent importV2 = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImportFromVersion2.class.getName(), importV2.getComponent().getClassName());
        assertEquals(1, importV2.getIntExtra("currentYear", -1));

        screen.onBackPressed();
        assertEquals(5, prefs().getInt("visibleClasses", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theClassroomAccountIsReadFromUserDB() {
        prefs().edit().putString("classRoomAccountName", "teacher@school.example").commit();
        ManageStudentList screen = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        // Request code 1003 with GET_ACCOUNTS granted starts no activity for a result, because the
        // account name is taken from classRoomAccountName.
        screen.onRequestPermissionsResult(1003, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("teacher@school.example", screen.accountCredential.getSelectedAccountName());

        // With an account, the Google Classroom button opens ManageClassroom with the class in view.
        ViewGroup classroomLayout = (ViewGroup) ((ViewGroup) screen.bottomLayout.getChildAt(1)).getChildAt(0);
        classroomLayout.getChildAt(0).performClick();
        Intent manage = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManageClassroom.class.getName(), manage.getComponent().getClassName());
        assertEquals(1, manage.getIntExtra("currentYear", -1));
        assertEquals(0, manage.getIntExtra("currentClass", -1));
    }

    @Test
    public void manageClassroomLinksRenamesAndUnlinksAClass() {
        prefs().edit().putString("cn100", " ,Math,,,,,,,,,,,,,,,,,,,, ").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageClassroom.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("darkMode", false)
                .putExtra("currentYear", 1).putExtra("currentTerm", 0).putExtra("currentClass", 0);
        ManageClassroom screen = Robolectric.buildActivity(ManageClassroom.class, intent).setup().get();
        // Three class rows are shown, one per visible class, along with Math's two students.
        assertEquals(3, screen.classListLayout.getChildCount());
        assertEquals(2, screen.studentListLayout.getChildCount());
        // The Classroom classes as the course list fills them.
        screen.googleClassNames[0] = "Biology, Lab";
        screen.googleClassIds[0] = "c1";
        screen.googleClassCount = 1;
        View artMenu = ((ViewGroup) screen.classListLayout.getChildAt(1)).getChildAt(1);
        // The class menu icon is tinted with ToolBarColor in MULTIPLY mode.
        assertEquals(new android.graphics.PorterDuffColorFilter(screen.getColor(R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY),
                ((android.widget.ImageView) artMenu).getColorFilter());

        artMenu.performClick();
        // Item 1 links Art to list position 0, storing c1 in slot 1 and replacing the name with
        // "Biology*! Lab"; the blank third name becomes "Period 3".
        pickPopup(1);
        pickItem(0);
        assertTrue(prefs().getString("classClassroomIds100", "").startsWith(" ,,c1,,"));
        assertTrue(prefs().getString("cn100", "").startsWith(" ,Math,Biology*! Lab,Period 3,"));

        artMenu = ((ViewGroup) screen.classListLayout.getChildAt(1)).getChildAt(1);
        artMenu.performClick();
        pickPopup(0);
        // This rename dialog is an androidx AlertDialog, so its button is pressed here directly,
        // because press() casts to the framework class.
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Art");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getString("cn100", "").startsWith(" ,Math,Art,"));

        ((ViewGroup) screen.classListLayout.getChildAt(1)).getChildAt(1).performClick();
        // Item 2 unlinks Art, emptying its slot in classClassroomIds100 again.
        pickPopup(2);
        assertTrue(prefs().getString("classClassroomIds100", "").startsWith(" ,,,"));
    }
}
