/*
 * Drives the at-risk screen under Robolectric against data seeded into the UserDB preferences,
 * checking which students each criterion lists and which criteria strings its popups save. The
 * main test runs attendance, the advisor PDF, grades and notes on one activity instance, so later
 * steps work on the same screen and preferences as earlier ones. The open helper starts the screen
 * in a chosen mode for the shorter tests, which seed only what they need. FileProviderRoots.forget
 * runs both before and after every test.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.GradesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Attendance, grade and note criteria, by advisor, the PDF in PDF/AtRisk. */
@RunWith(RobolectricTestRunner.class)
public class AtRiskStudentsTest {
    /**
     * Each student key is first name, last name and id run together, matching the roster entries,
     * and is appended to per-student keys such as year0, as0 and attendance0.
     */
    static final String ALEX = "AlexBaker1001", MARIA = "MariaLopez1002";

    @Before @After
    public void forgetRoots() throws Exception {
        FileProviderRoots.forget();
    }

    @Test
    public void criteriaPickTheStudentsAndTheReportIsWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Every list is wrapped in a leading " ," and a trailing ", " entry; the roster holds four
        // fields per student, and only Alex's year record names Ms. Rivera, the advisor listed
        // under advisors.
        prefs.edit().putString("classStudentNames0", " ,Alex,Baker,1001,active,Maria,Lopez,1002,active, ")
                .putString("year0" + ALEX, " ,Alex,Baker,1001,,0,M,,,,Ms. Rivera,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("year0" + MARIA, " ,Maria,Lopez,1002,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("advisors", " ,Ms. Rivera,555-0142,rivera@example.com,Counselor, ")
                .putString("attendance0" + ALEX, " ,UA,UA,P,TU, ").putString("attendance0" + MARIA, " ,AE,AE,P, ")
                .putString("title0", " ,Quiz,Homework,Test, ").putString("mxp0", " ,10,10,10, ")
                .putString("Adate0", " ,1700000000000,1700000000000,1700000000000, ").putString("Acat0", " ,,,, ")
                .putString("as0" + ALEX, " ,MISSING,MISSING,9, ").putString("as0" + MARIA, " ,9,10,8, ")
                .putString("sNotes0" + ALEX, " ,1,late,N,2,kind,P, ").putString("sNotes0" + MARIA, " ,1,late,N,2,no homework,N, ")
                .commit();
        Intent intent = new Intent(context, AtRiskStudents.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("darkMode", false);
        intent.putExtra("mode", "Attendance");
        // setup() takes the activity through creation to a resumed, visible state before any
        // assertion reads its fields.
        AtRiskStudents screen = Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();

        // 2 unexcused absences; excused ones count once AE is the second absent symbol
        assertEquals(1, screen.attendanceRowCount);
        // At first only Alex is listed: Maria's marks are all AE or P, and Alex's count column
        // reads 2 for his two UA marks.
        assertEquals("2", screen.attendanceRows[0][3]);
        screen.absentSymbol2View.performClick();
        pickPopup(3);
        // Only the fourth value records the pick, index 3; Maria's two AE marks now count, which
        // brings the row count to 2.
        assertEquals(" ,2,2,1,3,2,-1, ", prefs.getString("attendanceCriteria", null));
        assertEquals(2, screen.attendanceRowCount);

        // by advisor, as a PDF
        ((View) screen.byAdvisorLabel.getParent()).performClick();
        shadowOf(screen).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        File pdf = new File(screen.getExternalFilesDir(null), "PDF/AtRisk/AtRiskAttendanceReportByAdvisor.pdf");
        // ISO_8859_1 maps each byte to one character, so the raw PDF bytes can be searched for
        // plain text without a decoding error.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Ms. Rivera") && text.contains("Alex Baker") && text.contains("Maria Lopez"));
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());

        // grades: each criterion through its own control
        ((View) screen.gradesLabel.getParent()).performClick();
        // Alex is the only grade row: his points are 0 + 0 + 9 of 30, while Maria has 27 of 30.
        assertEquals(1, screen.gradeRowCount);
        screen.missingSymbolView.performClick();
        pickPopup(1);
        screen.gradeAbsentValueView.performClick();
        pickPopup(1);
        screen.missingAssignmentsValue.performClick();
        pickPopup(2);
        screen.gradePercentValueView.performClick();
        pickPopup(0);
        // The four clicks fill the saved grade criteria, which keep their leading empty field.
        assertEquals(" ,,MISSING,3,75, ", prefs.getString("gradeCriteria", null));
        assertEquals("Alex", screen.gradeRows[0][0]);
        // 30% is 9 of 30 points, so each MISSING score counts as zero out of its 10 maximum.
        assertEquals("30%", screen.gradeRows[0][4]);

        // notes: two improvement notes, then one
        ((View) screen.notesLabel.getParent()).performClick();
        // Alex has one N note and one P note, Maria two N notes, so under the stored threshold
        // only one student is listed.
        assertEquals(1, screen.noteRowCount);
        screen.improvementNotesValue.performClick();
        pickPopup(0);
        assertEquals(" ,1, ", prefs.getString("noteCriteria", null));
        // With the threshold saved as 1, Alex's single N note also qualifies.
        assertEquals(2, screen.noteRowCount);
    }

    /**
     * Passes no year or term extras, unlike the main test; the tests that use it keep their data
     * under the year 0 and term 0 keys.
     */
    static AtRiskStudents open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtRiskStudents.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        intent.putExtra("mode", mode);
        return Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();
    }

    @Test
    public void aGradeAtTheLimitIsListed() {
        // One assignment scored 7 of 10 gives exactly 70%.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames0", " ,Alex,Baker,1001,active, ")
                .putString("year0" + ALEX, " ,Alex,Baker,1001,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("title0", " ,Quiz, ").putString("mxp0", " ,10, ").putString("Adate0", " ,1700000000000, ")
                .putString("Acat0", " ,, ").putString("as0" + ALEX, " ,7, ").commit();
        AtRiskStudents screen = open("Grades");
        assertEquals(1, screen.gradeRowCount);
        // The row is listed, so a grade equal to the limit counts as at risk.
        assertEquals("70%", screen.gradeRows[0][4]);
    }

    @Test
    public void anEmptySecondTardySymbolLeavesTheFirstMenuWhole() {
        // symbol 8 is blank in the default symbols
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("attendanceCriteria", " ,2,2,1,-1,2,8, ").commit();
        AtRiskStudents screen = open("Attendance");
        screen.tardySymbol1View.performClick();
        pickPopup(4);
        // Index 4 still gives TE, so the blank second symbol removed no entry from the first
        // symbol's menu.
        assertEquals("TE", screen.tardySymbol1View.getText().toString());
    }
}
