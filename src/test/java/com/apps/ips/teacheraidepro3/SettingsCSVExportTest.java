/*
 * Builds SettingsCSVExport through SettingsOptionsTest.start, with class data committed to
 * preferences. It sets the class, date range and data switches, presses export, and checks both
 * the share Intent and the CSV text written to the CSVExport folder under the external files root.
 * Setting premium on the GlobalVar application selects the paid path; without it the class choice
 * leads to SettingsSubscription and schoolloopSwitch is disabled. Dates are stored as epoch
 * milliseconds and printed in the file as day-month-year.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsOptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A class's data as CSV, started with the extras Settings2 passes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCSVExportTest {
    @Before @After
    public void forgetRoots() throws Exception {
        FileProviderRoots.forget();
    }

    // 4 September 2016 and 3 September 2026, noon UTC
    static final long OLD = 1472990400000L, DAY = 1788436800000L;

    /**
     * Clicks export and expects an ACTION_SEND whose stream path ends in the class name plus
     * "_CSVExport.csv", then reads that file from disk. className is the name as it appears in the
     * file, for example "Math 7 8" for the class "Math 7/8".
     */
    static String export(SettingsCSVExport screen, String className) throws Exception {
        screen.exportButton.performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(className + "_CSVExport.csv"));
        return new String(Files.readAllBytes(new File(screen.getExternalFilesDir(null), "CSVExport/" + className + "_CSVExport.csv").toPath()));
    }

    /**
     * Opens the field's date dialog and sets a day in September 2026; DatePicker months count from
     * 0, so 8 is September.
     */
    static void pickDate(TextView field, int day) {
        field.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 8, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void paidExportOfAChosenClassAndDateRange() throws Exception {
        ((GlobalVar) RuntimeEnvironment.getApplication()).premium = true;
        // The export writes into this folder, so it is made before the screen starts.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVExport").mkdirs();
        // Two classes, Math at 0 and Science at 1. The class-1 keys give Ann Quiz 1 dated OLD and
        // Quiz 2 dated DAY, worth 10 and 20, with scores 9 and MISSING.
        prefs().edit().putString("cn0", " ,Math,Science, ")
                .putString("classStudentNames1", " ,Ann,Lee,7,active, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,555-0100,ann@school.org,1 Main St,,,,,,Mom Lee,555-0101,,mom@home.org,0,Email,Dad Lee,555-0102,,dad@home.org,0,Email, ")
                .putString("title1", " ,Quiz 1,Quiz 2, ").putString("mxp1", " ,10,20, ")
                .putString("Acat1", " ,a,b, ").putString("Adate1", " ," + OLD + "," + DAY + ", ")
                .putString("as1AnnLee7", " ,9,MISSING, ").commit();
        SettingsCSVExport screen = start(SettingsCSVExport.class);
        // With premium set, the term lock icon is not shown.
        assertFalse(screen.termLockIcon.isShown());

        screen.classText.performClick();
        // Item 1 of the class list is Science.
        pick(1);
        screen.studentInfoSwitch.setChecked(true);
        screen.assignmentsSwitch.setChecked(true);
        screen.dateRangeText.performClick();
        // Item 1 of the range list opens the custom range dialog.
        pick(1);
        AlertDialog range = dialog();
        pickDate(screen.startDate, 3);
        pickDate(screen.endDate, 3);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both ends on 3 September give a one-day range.
        assertEquals("3 Sep 2026 - 3 Sep 2026", screen.dateRangeText.getText().toString());

        String csv = export(screen, "Science");
        // The student info row keeps the name, id, phone, email, the quoted address and each
        // parent's name, phones and email, and drops the other stored fields.
        assertTrue(csv.startsWith(screen.getString(R.string.CSVStudentInfoHeaders) + "\n"
                + "Ann,Lee,7,555-0100,ann@school.org,\"1 Main St\",Mom Lee,555-0101,,mom@home.org,Dad Lee,555-0102,,dad@home.org\n"));
        // Only Quiz 2's DAY falls in the range, so Quiz 1 is left out. Below the header come the
        // date row, the points row (20.0) and Ann's MISSING score.
        assertTrue(csv.contains("\nFirst Name,Last Name,ID,Quiz 2\n,,,3-Sep-2026\n,,,20.0\nAnn,Lee,7,MISSING\n"));

        // All again takes every date
        screen.dateRangeText.performClick();
        pick(0);
        // Choosing All drops the range, and both quizzes come back.
        assertTrue(export(screen, "Science").contains("\nFirst Name,Last Name,ID,Quiz 1,Quiz 2\n"));
    }

    @Test
    public void unpaidExportKeepsTheFirstClassAndLeavesOutIds() throws Exception {
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVExport").mkdirs();
        // The slash in the class name becomes a space in the file name; Ann has two UA marks, one
        // on each date.
        prefs().edit().putString("cn0", " ,Math 7/8, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("date0", " ," + OLD + "," + DAY + ", ")
                .putString("attendance0AnnLee7", " ,UA,UA, ").commit();
        SettingsCSVExport screen = start(SettingsCSVExport.class);
        // Unpaid, the schoolloop switch is disabled.
        assertFalse(screen.schoolloopSwitch.isEnabled());

        screen.exportButton.performClick();
        // With no data switch on, export shows the CSVSelect1Data message instead of writing a
        // file.
        assertEquals(screen.getString(R.string.CSVSelect1Data),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        screen.classText.performClick();
        // Unpaid, the class choice opens a dialog whose positive button starts
        // SettingsSubscription.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsSubscription.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.attendanceSummarySwitch.setChecked(true);
        // The summary counts each mark per column, so Ann's two UA marks give 2 under UA and 0
        // everywhere else.
        assertEquals(screen.getString(R.string.PDFAttendanceSummary) + "\n"
                + "First Name,Last Name,P,UA,TU,AE,TE,W,E,D\nAnn,Lee,0,2,0,0,0,0,0,0\n\n", export(screen, "Math 7 8"));
    }

    @Test
    public void schoolloopExportWithStandardsKeepsPlainGrades() throws Exception {
        ((GlobalVar) RuntimeEnvironment.getApplication()).premium = true;
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVExport").mkdirs();
        prefs().edit().putString("cn0", " ,Math, ").putBoolean("standardEnabled0", true)
                .putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("title0", " ,Quiz 1,Quiz 2, ").putString("Adate0", " ," + OLD + "," + DAY + ", ")
                .putString("as0AnnLee7", " ,S2,9, ").commit();
        SettingsCSVExport screen = start(SettingsCSVExport.class);
        screen.schoolloopSwitch.setChecked(true);
        // With standards on, the S2 score leaves the file as Meeting while 9 stays as stored; each
        // score is followed by an empty quoted cell.
        assertTrue(export(screen, "Math").endsWith("\nAnn,Lee,7,Meeting,\"\",9,\"\"\n"));
    }

    @Test
    public void notesExportOfAClassOfMoreThanAHundredStudents() throws Exception {
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVExport").mkdirs();
        StringBuilder students = new StringBuilder(" ,");
        // Students Kid No0 to No100 with ids 0 to 100, 101 in all; the note key names class 0 and
        // the last student, No100, with id 100.
        for (int i = 0; i < 101; i++) students.append("Kid,No").append(i).append(",").append(i).append(",active,");
        prefs().edit().putString("cn0", " ,Math, ").putString("classStudentNames0", students + " ")
                .putString("sNotes0KidNo100100", " ," + DAY + ",Late,N, ").commit();
        SettingsCSVExport screen = start(SettingsCSVExport.class);
        screen.notesSwitch.setChecked(true);
        // The note of the 101st student is exported, with its date as 3-Sep-2026 and its text
        // quoted.
        assertTrue(export(screen, "Math").endsWith("\nKid,No100\n3-Sep-2026,\"Late\"\n\n"));
    }

    @Test
    public void anAddressWithACommaIsExportedInOneCell() throws Exception {
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVExport").mkdirs();
        prefs().edit().putString("cn0", " ,Math, ").putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,555-0100,ann@school.org,1 Main St!* Apt 4,,,,,,,,,,0,Email,,,,,0,Email, ").commit();
        SettingsCSVExport screen = start(SettingsCSVExport.class);
        screen.studentInfoSwitch.setChecked(true);
        assertTrue(export(screen, "Math").contains("\nAnn,Lee,7,555-0100,ann@school.org,\"1 Main St, Apt 4\","));
    }
}
