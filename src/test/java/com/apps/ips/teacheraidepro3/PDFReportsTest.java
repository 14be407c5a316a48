/*
 * Tests the text reports and substitute documents, which render to PDF files under Robolectric.
 * writeClass seeds one class's roster, contact records, attendance, assignments, scores and notes
 * into "UserDB", and start opens PDFTextReports on it. report picks a report from the popup,
 * presses View PDF, and returns the written file as text. Assertions then look for the "(...)"
 * string literals a PDF content stream holds. substitute seeds a separate year and term for
 * PDFSubstituteReports. Setting GlobalVar.premium switches the watermark and class choice on and
 * off.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The nine reports of PDFTextReports, started with the extras TeacherAidePro passes; the
 * substitute documents, started as PDFTextReports starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFReportsTest {
    // 2 and 3 September 2026, noon UTC
    static final long DAY1 = 1788350400000L, DAY2 = DAY1 + 86400000L;

    /** Class 0 of year 0, term 0 ("Math 7/8"; class 1 "Art"): two students with a day each of P, UA, TU. */
    static void writeClass(Context context, int classId) {
        // Every per-class key is a prefix plus this id, so writing id 1 copies the same data to
        // class 1 (Art).
        String c = "" + classId;
        // Scores give Ann 9/10 plus MISSING of 20, 9/30 = 30.0%, and Bob 7 + 18 = 25/30 = 83.3%.
        // The "*!" in the note stands for a comma.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn0", " ,Math 7/8,Art, ")
                .putString("classStudentNames" + c, " ,Ann,Lee,101,active,Bob,Ray,102,active, ")
                .putString("year0Ann" + "Lee101", " ,Ann,Lee,101,,0,F,555-0101,ann@school.org,12 Main St,,,,,,"
                        + "Mary Lee,555-0199,,mary@home.org,0,Email,Tom Lee,555-0188,,tom@home.org,0,Email,,,2012-03-05, ")
                .putString("year0BobRay102", " ,Bob,Ray,102,,0,M,555-0102,bob@school.org,,,,,,,,,,,0,Email,,,,,0,Email,,,2011-01-20, ")
                .putString("date" + c, " ," + DAY1 + "," + DAY2 + ", ")
                .putString("attendance" + c + "AnnLee101", " ,P,UA, ")
                .putString("attendance" + c + "BobRay102", " ,TU,P, ")
                .putString("title" + c, " ,Quiz 1,Essay, ")
                .putString("mxp" + c, " ,10,20, ")
                .putString("Acat" + c, " ,Tests,Homework, ")
                .putString("Adate" + c, " ," + DAY1 + "," + DAY2 + ", ")
                .putString("w" + c, " ,Tests,50,Homework,50, ")
                .putString("as" + c + "AnnLee101", " ,9,MISSING, ")
                .putString("as" + c + "BobRay102", " ,7,18, ")
                .putString("sNotes" + c + "AnnLee101", " ," + DAY1 + ",Great work*! kept going,P, ")
                .commit();
    }

    /**
     * Runs before every test, so each one starts after FileProviderRoots.forget().
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    static PDFTextReports start() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes class 0 each time, so a test's own changes must come after this call.
        writeClass(context, 0);
        Intent intent = new Intent(context, PDFTextReports.class);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("currentMP", 0);
        intent.putExtra("currentYear", 0);
        intent.putExtra("studentNumber", 2);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        return Robolectric.buildActivity(PDFTextReports.class, intent).setup().get();
    }

    /**
     * Opens the button's popup and runs its click listener on the item at that position, as a tap
     * would.
     */
    static void choose(View button, int item) {
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    /** Picks report number item, taps View PDF, and returns the text of the PDF it opens. */
    static String report(PDFTextReports reports, int item, String name) throws Exception {
        // The report is chosen from the popup, then generated on View PDF, and the looper is idled
        // so the file exists before it is read.
        choose(reports.reportButton, item);
        reports.viewPdfText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Files land in PDF/ under the external files directory; a class name such as "Math 7/8"
        // appears there as "Math 7-8".
        File pdf = new File(reports.getExternalFilesDir(null), "PDF/" + name + ".pdf");
        Intent view = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getName(), view.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the raw PDF text survives for contains checks.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        return text;
    }

    /** The unpaid watermark stands on a line of its own. */
    static void assertUnpaid(String text) {
        // Matching the whole "(...)" literal means the watermark is a string by itself, not part
        // of other text.
        assertTrue(text.contains("(Teacher Aide Pro)"));
    }

    @Test
    public void studentContactReport() throws Exception {
        String text = report(start(), 0, "Math 7-8_Student_Info");
        assertUnpaid(text);
        assertTrue(text.contains("(Math 7/8 Student Information)"));
        // Phone, address and first parent name share one line of the contact table.
        assertTrue(text.contains("(555-0101 12 Main St Mary Lee)"));
        assertTrue(text.contains("(tom@home.org)"));
    }

    @Test
    public void classSnapshot() throws Exception {
        String text = report(start(), 1, "Math 7-8_QuickSummary");
        assertUnpaid(text);
        // The grade column gives the same 30.0% and 83.3% as the assignment totals.
        assertTrue(text.contains("(Ann Lee 1 1 30.0% 1 0)"));
        assertTrue(text.contains("(Bob Ray 0 0 83.3% 0 0)"));
    }

    @Test
    public void attendanceSummaryOverACustomRange() throws Exception {
        PDFTextReports reports = start();
        choose(reports.reportButton, 2);
        // Item 1 of the range popup opens the custom range dialog, which is kept so its OK can be
        // pressed after both dates are picked.
        choose(reports.dateRangeView, 1);
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 8 is September. Only Sep 3 (DAY2) is in range.
        pickDate(reports.startDateView, 2026, 8, 3);
        pickDate(reports.endDateView, 2026, 8, 3);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = report(reports, 2, "Math 7-8_Attendance_Summary");
        assertUnpaid(text);
        assertTrue(text.contains("(Math 7/8 Attendance Summary Sep 3, 2026 - Sep 3, 2026)"));
        // In range, Ann has UA and Bob P, one record each, so each shows 1 (100%). PDF literals
        // escape parentheses, hence the backslashes.
        assertTrue(text.contains("(Ann Lee 1 \\(100%\\))"));
        assertTrue(text.contains("(Bob Ray 1 \\(100%\\))"));
    }

    /**
     * Idles after opening so the picker dialog exists, and again after OK so the field updates.
     */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attendanceDetailed() throws Exception {
        String text = report(start(), 3, "Math 7-8_Attendance_Detailed");
        assertUnpaid(text);
        // Codes appear per date in stored order: Ann P then UA, Bob TU then P.
        assertTrue(text.contains("(Ann Lee P UA)"));
        assertTrue(text.contains("(Bob Ray TU P)"));
    }

    @Test
    public void assignments() throws Exception {
        String text = report(start(), 4, "Math 7-8_Assignments");
        assertUnpaid(text);
        assertTrue(text.contains("(Final Grade Quiz 1 Essay)"));
        assertTrue(text.contains("(Ann Lee 30.0% 9 MISSING)"));
        // MISSING is printed as written but counts as zero in Ann's 30.0%.
        assertTrue(text.contains("(Bob Ray 83.3% 7 18)"));
    }

    @Test
    public void missingAssignmentsByStudentId() throws Exception {
        PDFTextReports reports = start();
        // Item 1 saves "id" as nameType, so rows show the student id instead of the name.
        choose(reports.nameTypeView, 1);
        assertEquals("id", reports.prefs.getString("nameType", null));
        String text = report(reports, 5, "Math 7-8_Missing_Assignments");
        assertUnpaid(text);
        assertTrue(text.contains("(101 Essay)"));
        // Only Ann's Essay is missing, so id 102 does not appear at all.
        assertFalse(text.contains("102"));
    }

    @Test
    public void missingAssignmentsOverACustomRange() throws Exception {
        PDFTextReports reports = start();
        choose(reports.reportButton, 5);
        choose(reports.dateRangeView, 1);
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        pickDate(reports.startDateView, 2026, 8, 2);
        // The range covers only Sep 2, and the Essay is dated Sep 3, so nothing is listed as
        // missing.
        pickDate(reports.endDateView, 2026, 8, 2);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = report(reports, 5, "Math 7-8_Missing_Assignments");
        assertTrue(text.contains("Sep 2, 2026 - Sep 2, 2026"));
        assertFalse(text.contains("Essay"));
    }

    /** 170 assignments take 22 pages of eight. */
    @Test
    public void assignmentsOverTwentyPages() throws Exception {
        StringBuilder titles = new StringBuilder(" ,"), points = new StringBuilder(" ,"), cats = new StringBuilder(" ,"),
                dates = new StringBuilder(" ,"), scores = new StringBuilder(" ,");
        // Each list gets 170 entries with empty categories, and every score is 5 of 10.
        for (int i = 1; i <= 170; i++) {
            titles.append("Task ").append(i).append(",");
            points.append("10,");
            cats.append(",");
            dates.append(DAY1).append(",");
            scores.append("5,");
        }
        PDFTextReports reports = start();
        // Overwrites class 0 after start; the report reads preferences again when it runs.
        reports.prefs.edit().putString("title0", titles + " ").putString("mxp0", points + " ").putString("Acat0", cats + " ")
                .putString("Adate0", dates + " ").putString("as0AnnLee101", scores + " ").putString("as0BobRay102", scores + " ").commit();
        String text = report(reports, 4, "Math 7-8_Assignments");
        // The last title appearing shows the final page was drawn.
        assertTrue(text.contains("Task 170"));
    }

    @Test
    public void studentNotes() throws Exception {
        PDFTextReports reports = start();
        String text = report(reports, 6, "Math 7-8_Student_Notes");
        assertUnpaid(text);
        // The note date prints as "Sep 2", and "*!" comes back as a comma.
        assertTrue(text.contains("(Ann Lee Sep 2 Great work, kept going)"));
        // Bob has no notes, so the report prints the no-notes message for him.
        assertTrue(text.contains("(" + reports.getString(R.string.NoStudentNotesAvailable) + ")"));
    }

    /** Scores of this year count, and each category has its cell under its header. */
    @Test
    public void gradesSummaryWithCategories() throws Exception {
        PDFTextReports reports = start();
        reports.prefs.edit().putBoolean("categoryEnabled0", true).commit();
        // Quiz 1 is a test and Essay homework.
        String text = report(reports, 7, "Math 7-8_Final_Grades");
        assertUnpaid(text);
        assertTrue(text.contains("(Final Grade Points Tests Homework)"));
        // Per category: Ann 9/10 = 90% and 0/20 = 0%, Bob 7/10 = 70% and 18/20 = 90%. The final
        // grade column still shows 30.0% and 83.3%.
        assertTrue(text.contains("(Ann Lee 30.0% 9/30 90% 0%)"));
        assertTrue(text.contains("(Bob Ray 83.3% 25/30 70% 90%)"));
    }

    @Test
    public void birthdaysInCalendarOrder() throws Exception {
        String text = report(start(), 8, "Math 7-8_Birthdays");
        assertUnpaid(text);
        // Sorted by month and day, Jan 20 comes before Mar 5. Index > 0 also proves Bob's line is
        // present, since the file never begins with it.
        int bob = text.indexOf("(Bob Ray 20 Jan 2011)"), ann = text.indexOf("(Ann Lee 5 Mar 2012)");
        assertTrue(bob > 0 && ann > bob);
    }

    @Test
    public void paidUserChoosesAnotherClassWithoutWatermark() throws Exception {
        ((GlobalVar) RuntimeEnvironment.getApplication()).premium = true;
        // Class 1 gets the same data as class 0, so only the class name differs in the output.
        writeClass(RuntimeEnvironment.getApplication(), 1);
        PDFTextReports reports = start();
        // With premium set, the class button offers other classes, and item 1 is Art.
        choose(reports.classButton, 1);
        String text = report(reports, 0, "Art_Student_Info");
        assertTrue(text.contains("(Art Student Information)"));
        assertFalse(text.contains("Teacher Aide Pro"));
    }

    @Test
    public void theChosenClassIsReportedAfterTheScreenIsRecreated() throws Exception {
        ((GlobalVar) RuntimeEnvironment.getApplication()).premium = true;
        writeClass(RuntimeEnvironment.getApplication(), 1);
        // Class 1's roster is cut to Bob, so Ann in the output would mean class 0 was reported.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames1", " ,Bob,Ray,102,active, ").commit();
        PDFTextReports reports = start();
        choose(reports.classButton, 1);
        android.os.Bundle state = new android.os.Bundle();
        reports.onSaveInstanceState(state);
        // The new screen is built from the same intent and the saved bundle, so Art must come back
        // from the bundle.
        reports = Robolectric.buildActivity(PDFTextReports.class, reports.getIntent()).setup(state).get();
        String text = report(reports, 0, "Art_Student_Info");
        assertTrue(text.contains("(Art Student Information)"));
        assertFalse(text.contains("Ann"));
    }

    static PDFSubstituteReports substitute() {
        Context context = RuntimeEnvironment.getApplication();
        // year 1, term 2: class 1 ("Art") is class id 10201
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn102", " ,Math,Art, ")
                .putString("classStudentNames10200", " ,Al,Bee,200,active, ")
                .putString("classStudentNames10201", " ,Cy,Day,201,active,Di,Eve,202,active, ")
                .commit();
        Intent intent = new Intent(context, PDFSubstituteReports.class);
        intent.putExtra("currentClass", 1);
        intent.putExtra("currentTerm", 2);
        intent.putExtra("currentYear", 1);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        // setup() runs create, start and resume, so the keys above are written before it.
        return Robolectric.buildActivity(PDFSubstituteReports.class, intent).setup().get();
    }

    /**
     * Depth-first; returns the first TextView with exactly this text, or null if none matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void substituteDocumentsForTheChosenClass() throws Exception {
        ((GlobalVar) RuntimeEnvironment.getApplication()).premium = true;
        PDFSubstituteReports reports = substitute();
        reports.classButton.performClick();
        AlertDialog classes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 ticks Art; OK applies it and the idle lets the button label update.
        classes.getListView().performItemClick(null, 1, 1);
        classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Art", reports.classButton.getText().toString());
        reports.attendanceSwitch.setChecked(true);
        reports.seatingChart1Switch.setChecked(true);
        reports.studentPhotosSwitch.setChecked(true);
        // Sep 2 2026 is a Wednesday, which gives the date text in the file name and title.
        pickDate(reports.dateView, 2026, 8, 2);
        withText(reports.getWindow().getDecorView(), reports.getString(R.string.ViewPDF)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File pdf = new File(reports.getExternalFilesDir(null), "PDF/ProgressReports/Substitute_Documents_For_Wed, Sep 2 2026.pdf");
        Intent view = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdf.getName(), view.getData().getLastPathSegment());
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("(Art Attendance - Wed, Sep 2 2026)"));
        // With the three switches on, the document holds the Art attendance sheet and the photos
        // page. Di Eve's row is followed by the three marks.
        assertTrue(text.contains("(Di Eve P A T)"));
        assertTrue(text.contains("(Art Student Photos)"));
        // Al Bee belongs only to Math, so his absence shows only the chosen class was used.
        assertFalse(text.contains("Bee"));
    }

    @Test
    public void unpaidSubstituteDocumentsKeepTheFirstClassAndAskForADate() {
        PDFSubstituteReports reports = substitute();
        assertEquals("Math", reports.classButton.getText().toString());
        // Unpaid, the first class is preselected and fixed: the button opens no dialog.
        assertTrue(reports.classSelected[0]);
        reports.classButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        reports.attendanceSwitch.setChecked(true);
        // No date has been picked, so View PDF only alerts with FirstSelectADate.
        withText(reports.getWindow().getDecorView(), reports.getString(R.string.ViewPDF)).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reports.getString(R.string.FirstSelectADate),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
