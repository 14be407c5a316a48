/*
 * Covers two roster importers. importRoster drives the CSV screen: it pastes tab-separated rows
 * from the clipboard, sets each column's category through its header's list dialog, then saves to
 * a class or to the master list only. The version 2 tests write a backup under TAPro2/UserBackup
 * on external storage and choose the terms and the file from list dialogs. They then check the
 * master list, the class rosters, the class names and the per-student year records. Dialog items
 * are picked by label, so these tests do not depend on list positions.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** ImportCSVView and ImportFromVersion2, started with the extras ManageStudentList passes. */
@RunWith(RobolectricTestRunner.class)
public class ImportStudentsTest {

    /**
     * Every helper and assertion reads the same UserDB file the screens write.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Runs work posted to the main looper, such as dialog callbacks, before the next step reads
     * state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this label in the latest list dialog. */
    private static void choose(String label) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the first item whose toString equals the label and idles so its handler finishes.
        // If no item matches, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no item " + label);
    }

    /** Pastes the rows, gives each column its category and saves to the chosen class. */
    private static ImportCSVView importRoster(String rows, String target, String... categories) {
        // Starts the CSV screen with fromAnotherApp false and empty otherAppData, so the rows come
        // from the clipboard paste below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportCSVView.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("fromAnotherApp", false).putExtra("otherAppData", "");
        ImportCSVView screen = Robolectric.buildActivity(ImportCSVView.class, intent).setup().get();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Rows are split on newlines and columns on tabs, as the stored values in the tests show.
        clipboard.setPrimaryClip(ClipData.newPlainText("roster", rows));
        screen.loadButton.performClick();
        idle();
        for (int i = 0; i < categories.length; i++) {
            // Header i opens the category list, and the label chosen sets column i's category, so
            // categories must be given in column order.
            screen.columnHeaderViews[i].performClick();
            choose(categories[i]);
        }
        screen.saveButton.performClick();
        // The target is a label in the save dialog: a class name or "Master list only".
        choose(target);
        return screen;
    }

    @Test
    public void clipboardRosterIsSavedToAClassAndTheMasterList() {
        // Year 1, term 2: cn102 names Math and Art. Art's keys end in 10201, and it already has
        // one dated assignment, Quiz.
        prefs().edit().putInt("currentYear", 1).putInt("currentMP", 2).putString("cn102", " ,Math,Art, ")
                .putString("date10201", " ,1700000000000, ").putString("title10201", " ,Quiz, ").commit();

        ImportCSVView screen = importRoster("Ann\tLee\t7\t555-1\nBo\tKim\t8\t555-2", "Art",
                "First name", "Last name", "Student ID", "Parent 2 phone 2");

        // Both students join allStudentsList1 for year 1 and Art's roster as active.
        assertEquals(" ,Ann,Lee,7,Bo,Kim,8, ", prefs().getString("allStudentsList1", null));
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,active, ", prefs().getString("classStudentNames10201", null));
        // Art has one assignment, so each new student gets one field in each per-student list:
        // attendance E, score EXEMPT and an empty attendance comment.
        assertEquals(" ,E, ", prefs().getString("attendance10201AnnLee7", null));
        assertEquals(" ,EXEMPT, ", prefs().getString("as10201AnnLee7", null));
        assertEquals(" ,, ", prefs().getString("attendanceCom10201AnnLee7", null));
        // Parent 2's second phone is field 23; parent 1's second phone (17) stays empty.
        String[] record = prefs().getString("year1BoKim8", "").split(",");
        // Index 0 is the space of the leading sentinel, so field n of the record sits at index n,
        // with the first name at 1.
        assertEquals("555-2", record[23]);
        assertEquals("", record[17]);
        // A save to a class finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCopiedLinkIsLoadedAsItsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportCSVView.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("fromAnotherApp", false).putExtra("otherAppData", "");
        ImportCSVView screen = Robolectric.buildActivity(ImportCSVView.class, intent).setup().get();
        ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("roster", Uri.parse("https://example.com/roster")));
        // A URI clip carries no plain text, so the URI string itself is loaded as the first cell.
        screen.loadButton.performClick();
        assertEquals("https://example.com/roster", screen.cellData[0][0]);
    }

    @Test
    public void masterListOnlyKeepsStoredFieldsWhereTheRowIsBlank() {
        // Ann already has a full record: index 6 holds F, 17 holds p12, 23 holds p22, 24 holds
        // p2@x and 29 is empty.
        prefs().edit().putInt("currentYear", 0).putString("allStudentsList0", " ,Ann,Lee,7, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,F,c1,ann@x,addr,adv,available,,,,P1,p11,p12,p1@x,0,Email,P2,p21,p22,p2@x,0,Email,cu1,cu2,, ")
                .commit();

        // The row's Parent 1 phone 2 cell is blank and its Parent 2 phone 2 cell is 555-9. Only
        // field 23 changes. Field 17 keeps its stored value because its cell is blank, and fields
        // 6 and 24, which have no column, keep theirs too.
        importRoster("Ann\tLee\t7\t\t555-9", "Master list only",
                "First name", "Last name", "Student ID", "Parent 1 phone 2", "Parent 2 phone 2");

        // Ann matches her existing entry, so the master list gains no second copy. Because the
        // target is the master list only, no class roster key is written.
        assertEquals(" ,Ann,Lee,7, ", prefs().getString("allStudentsList0", null));
        assertNull(prefs().getString("classStudentNames0", null));
        String[] record = prefs().getString("year0AnnLee7", "").split(",");
        assertEquals("F", record[6]);
        assertEquals("p12", record[17]);
        assertEquals("555-9", record[23]);
        assertEquals("p2@x", record[24]);
        assertEquals("", record[29]);
    }

    @Test
    public void aNewStudentWhoseNameEndsAnothersIsAdded() {
        prefs().edit().putInt("currentYear", 0).putString("allStudentsList0", " ,JoAnn,Lee,7, ").commit();

        importRoster("Ann\tLee\t7", "Master list only", "First name", "Last name", "Student ID");

        // Matching is on the whole name: Ann Lee 7 is added even though JoAnn Lee 7 ends with the
        // same text.
        assertEquals(" ,JoAnn,Lee,7,Ann,Lee,7, ", prefs().getString("allStudentsList0", null));
    }

    @Test
    public void version2BackupIsImportedIntoTheYear() throws Exception {
        // ImportFromVersion2 lists files from this folder under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        folder.mkdirs();
        // After the version line come 180 class blocks, 30 for each of six terms. Here that is 30,
        // then one, then 149.
        StringBuilder backup = new StringBuilder("Version 16\n");
        // Term 1's 30 classes are empty: a header with a blank name and one more row each.
        for (int block = 0; block < 30; block++) backup.append("h,h,0,h,h, \nx\n");
        // Term 2, class 1: a header, one student 7 rows below it, the flags row 18 rows below the last student.
        backup.append("h,h,1,h,h,Math\n");
        // The header's third field is the student count and its sixth is the class name. Empty
        // headers carry 0 and a blank name, with one line after them.
        for (int row = 2; row <= 31; row++) {
            if (row == 8) {
                backup.append("Ann,M,Lee,7,adv,ann@x,c1,F,x,1 Main St, , , ,x,x,x,x,x,x,P1,p11,p12,p1@x,x23,x,P2,p21,p22,p2@x,x29\n");
            } else {
                backup.append("false,false\n");
            }
        }
        for (int block = 31; block < 180; block++) backup.append("h,h,0,h,h, \nx\n");
        try (FileWriter writer = new FileWriter(new File(folder, "backup.csv"))) {
            writer.write(backup.toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportFromVersion2.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("currentYear", 1).putExtra("darkMode", false);
        ImportFromVersion2 screen = Robolectric.buildActivity(ImportFromVersion2.class, intent).setup().get();

        // All six terms keep their places; one term chosen goes to the year's first term.
        for (String[] choice : new String[][]{{" 1 - 6", "101"}, {" 2", "100"}}) {
            screen.termButton.performClick();
            choose(screen.getString(R.string.Term) + choice[0]);
            ((android.view.ViewGroup) screen.termButton.getParent()).getChildAt(3).performClick();
            choose("backup.csv");

            assertEquals(" ,Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
            assertEquals(" ,Ann,Lee,7,active, ", prefs().getString("classStudentNames" + choice[1] + "00", null));
            // Math takes the first class slot of the term's name list; only that start is checked.
            assertTrue(prefs().getString("cn" + choice[1], "").startsWith(" ,Math, ,"));
        }
        // The backup's fields are rearranged into the year record's order. A 0 follows the middle
        // name and each parent's email, status is available, and x23 and x29 come from the backup.
        assertEquals(" ,Ann,Lee,7,M,0,F,ann@x,c1,1 Main St!*,adv,available,,,,P1,p11,p12,p1@x,0,x23,P2,p21,p22,p2@x,0,x29, ",
                prefs().getString("year1AnnLee7", null));
    }

    @Test
    public void version2BackupKeepsAStudentWhoseNameEndsAnEarlierOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        folder.mkdirs();
        // Term 1, class 1: a header, two students 7 rows below it, the flags row 18 rows below the last student.
        StringBuilder backup = new StringBuilder("Version 16\nh,h,2,h,h,Math\n");
        for (int row = 2; row <= 32; row++) {
            if (row == 8 || row == 9) {
                // Row 8 holds "Jo Ann" and row 9 holds "Ann", both Lee 7, and the header's count
                // is 2.
                backup.append(row == 8 ? "Jo Ann" : "Ann").append(",M,Lee,7,adv,ann@x,c1,F,x,1 Main St, , , ,x,x,x,x,x,x,P1,p11,p12,p1@x,x23,x,P2,p21,p22,p2@x,x29\n");
            } else {
                backup.append("false,false\n");
            }
        }
        for (int block = 1; block < 180; block++) backup.append("h,h,0,h,h, \nx\n");
        try (FileWriter writer = new FileWriter(new File(folder, "backup.csv"))) {
            writer.write(backup.toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportFromVersion2.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("currentYear", 1).putExtra("darkMode", false);
        ImportFromVersion2 screen = Robolectric.buildActivity(ImportFromVersion2.class, intent).setup().get();
        screen.termButton.performClick();
        choose(screen.getString(R.string.Term) + " 1 - 6");
        ((android.view.ViewGroup) screen.termButton.getParent()).getChildAt(3).performClick();
        choose("backup.csv");

        // Ann is kept after Jo Ann: a name that ends an earlier one is not taken as the same
        // student, on the master list or on the class roster.
        assertEquals(" ,Jo Ann,Lee,7,Ann,Lee,7, ", prefs().getString("allStudentsList1", null));
        assertEquals(" ,Jo Ann,Lee,7,active,Ann,Lee,7,active, ", prefs().getString("classStudentNames10000", null));
        // The later student still gets her own year record.
        assertNotNull(prefs().getString("year1AnnLee7", null));
    }

    @Test
    public void anEmptyBackupFileIsNotSupported() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        folder.mkdirs();
        new File(folder, "empty.csv").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportFromVersion2.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("currentYear", 1).putExtra("darkMode", false);
        ImportFromVersion2 screen = Robolectric.buildActivity(ImportFromVersion2.class, intent).setup().get();
        screen.termButton.performClick();
        choose(screen.getString(R.string.Term) + " 1 - 6");
        ((android.view.ViewGroup) screen.termButton.getParent()).getChildAt(3).performClick();
        choose("empty.csv");

        // A zero-length file can be chosen from the list, but the import rejects it with this
        // toast.
        assertEquals("This backup file is not supported.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
