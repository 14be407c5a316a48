/*
 * Starts the student browser as the main screen's menu does, with a year-wide student list and two
 * class rosters seeded in UserDB, then follows a found student into ProgressReport and
 * ViewStudentTablet. Both start helpers seed the same data; the one-argument form replaces only
 * the year-wide list, which lets a test add a student whose key is a prefix of an enrolled one.
 * The tests check the sort written back to preferences, the search filter, and the refusal of a
 * report when the student is on no roster of the term.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** BrowseStudents, started as the main screen's menu starts it, into the report and the contact card. */
@RunWith(RobolectricTestRunner.class)
public class BrowseStudentsTest {

    private static BrowseStudents start() {
        // The default list is unsorted: Kim, Lopez, then Adams.
        return start(" ,Ben,Kim,34,Ana,Lopez,12,Zoe,Adams,5, ");
    }

    private static BrowseStudents start(String allStudents) {
        Context context = RuntimeEnvironment.getApplication();
        String ana = " ,Ana,Lopez,12,,0,F,555-0112,ana@school.org,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";
        // Ana sits on the roster under 10003, with one date and a UA mark; Ben sits under 10000
        // with no dates; Zoe is on no roster.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentYear", 1).putInt("currentMP", 0).putBoolean("studentLocatorTips", false)
                .putString("allStudentsList1", allStudents)
                .putString("classStudentNames10000", " ,Ben,Kim,34,active, ")
                .putString("classStudentNames10003", " ,Ana,Lopez,12,active, ")
                .putString("year1AnaLopez12", ana)
                .putString("date10003", " ,1788350400000, ").putString("attendance10003AnaLopez12", " ,UA, ")
                .commit();
        Intent intent = new Intent(context, BrowseStudents.class);
        intent.putExtra("currentYear", 1);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("yearName", "2026");
        intent.putExtra("darkMode", false);
        BrowseStudents browse = Robolectric.buildActivity(BrowseStudents.class, intent).setup().get();
        // Idling the main looper runs work the activity posted during setup before the test reads
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return browse;
    }

    @Test
    public void aFoundStudentOpensTheirReportAndTheirCard() {
        BrowseStudents browse = start();
        // The list is rewritten sorted by last name, Adams, Kim, Lopez, so Ana's row index is 2.
        assertEquals(" ,Zoe,Adams,5,Ben,Kim,34,Ana,Lopez,12, ", browse.prefs.getString("allStudentsList1", null));
        browse.searchField.setText("lop");
        // "lop" is lower case yet matches Lopez, leaving one visible row, while the name views
        // keep their sorted indices.
        assertEquals(1, browse.studentListLayout.getChildCount());
        assertEquals("Lopez, Ana", browse.nameViews[2].getText().toString());

        browse.reportIcons[2].performClick();
        Intent report = shadowOf(browse).getNextStartedActivity();
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        // The report opens for class 3, the roster stored under 10003 that lists Ana.
        assertEquals(3, report.getIntExtra("currentClass", -1));
        ProgressReport progress = Robolectric.buildActivity(ProgressReport.class, report).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first attendance cell shows the UA mark stored for her one date.
        assertEquals("UA", progress.attendanceViews[0].getText().toString());

        browse.nameCells[2].performClick();
        Intent card = shadowOf(browse).getNextStartedActivity();
        assertEquals(ViewStudentTablet.class.getName(), card.getComponent().getClassName());
        ViewStudentTablet tablet = Robolectric.buildActivity(ViewStudentTablet.class, card).setup().get();
        // The card reads name and email from the year1AnaLopez12 record.
        assertEquals("Ana Lopez", tablet.studentNameView.getText().toString());
        assertEquals("ana@school.org", tablet.emailView.getText().toString());
    }

    @Test
    public void aStudentInNoClassOfTheTermHasNoReport() {
        BrowseStudents browse = start();
        // Row 0 is Zoe after sorting, and she is on neither roster.
        browse.reportIcons[0].performClick();
        assertNull(shadowOf(browse).getNextStartedActivity());
        assertEquals(browse.getString(R.string.NoProgressReportAvailable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aStudentWhoseIdBeginsAnEnrolledOnesHasNoReport() {
        BrowseStudents browse = start(" ,Ana,Lopez,1,Ana,Lopez,12, ");
        // The two Ana Lopez entries sort by id, 1 before 12, so row 0 is the unenrolled student.
        assertEquals("1", browse.details[0]);
        browse.reportIcons[0].performClick();
        // AnaLopez1 is a prefix of the enrolled AnaLopez12, yet no report opens, so rosters are
        // matched on the whole key.
        assertNull(shadowOf(browse).getNextStartedActivity());
    }
}
