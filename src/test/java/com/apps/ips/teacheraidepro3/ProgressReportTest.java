/*
 * Exercises ProgressReport for a single student whose data start() writes into the "UserDB"
 * preferences before launching the activity with the usual extras. The tests read the attendance,
 * grade and notes tabs, then make edits through popups and dialogs and check the exact preference
 * strings that result. Other tests narrow the date range, write single-student, whole-class and
 * all-class PDFs, and build an email intent. The helpers find views by their shown text in the
 * activity or in the latest dialog, and read a PDF from the app's external files folder after
 * idling the main looper; other test classes reuse find() and dialogView().
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.listeners.GradeCalculator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The progress report of a student, started with the extras BrowseStudents passes. */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {
    // 2 and 3 September 2026, noon UTC
    static final long DAY1 = 1788350400000L, DAY2 = DAY1 + 86400000L;

    // FileProvider keeps the roots it read first, and each test has its own files folder
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Clearing the cached roots lets the next FileProvider URI resolve against the files
        // folder of the test now running.
        FileProviderRoots.forget();
    }

    /**
     * Writes the whole fixture, then returns the activity after setup() has taken it through
     * create, start and resume.
     */
    private ProgressReport start() {
        Context context = RuntimeEnvironment.getApplication();
        // Ana is the second student of Math 7/8 and also in Science; her record has her own,
        // a parent's and (through the advisor list) her advisor's address
        String[] record = new String[31];
        // Filling with "" makes String.join write empty fields instead of "null". Fields 1–3 hold
        // name and number, 8 her own address, 10 the advisor name that is matched against the
        // advisors list, and 15 and 18 a parent's name and address.
        Arrays.fill(record, "");
        record[0] = " "; record[1] = "Ana"; record[2] = "Lopez"; record[3] = "12"; record[5] = "0";
        record[8] = "ana@school.org"; record[10] = "Ms. Rivera"; record[15] = "Maria Lopez"; record[18] = "maria@home.org";
        record[30] = " ";
        // Keys ending in 0 belong to Math and keys ending in 1 to Science. Dates, attendance,
        // titles, maximum points, scores and comments are parallel lists: Quiz 1 (10 points)
        // scored 8, Essay (20 points) MISSING. A comma inside a comment is stored as "*!". Each
        // note is stored as date, text and flag.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn0", " ,Math 7/8,Science, ")
                .putString("classStudentNames0", " ,Ben,Kim,34,active,Ana,Lopez,12,active, ")
                .putString("classStudentNames1", " ,Ana,Lopez,12,active, ")
                .putString("year0AnaLopez12", String.join(",", record))
                .putString("advisors", " ,Ms. Rivera,555-0142,rivera@example.com,Counselor, ")
                .putString("date0", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("attendance0AnaLopez12", " ,P,UA, ")
                .putString("title0", " ,Quiz 1,Essay, ").putString("Adate0", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("mxp0", " ,10,20, ").putString("Acat0", " ,,, ")
                .putString("as0AnaLopez12", " ,8,MISSING, ").putString("assignmentCom0AnaLopez12", " ,Good*! careful,, ")
                .putString("sNotes0AnaLopez12", " ," + DAY1 + ",Helped a classmate,P, ")
                .putString("title1", " ,Lab report, ").putString("Adate1", " ," + DAY1 + ", ")
                .putString("mxp1", " ,5, ").putString("Acat1", " ,, ").putString("as1AnaLopez12", " ,4, ")
                .commit();
        Intent intent = new Intent(context, ProgressReport.class);
        intent.putExtra("currentStudent", 0);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        intent.putExtra("darkMode", false);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", 0);
        intent.putExtra("mode", "Attendance");
        intent.putExtra("isClassView", false);
        // The student is identified by this string: the first test finds studentIndex 1, Ana's
        // roster position after Ben, even though currentStudent is 0.
        intent.putExtra("studentString", "AnaLopez12");
        return Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
    }

    /**
     * Depth-first walk that collects every TextView, EditText subclasses included, descending into
     * each ViewGroup; it fills and returns the list it was given.
     */
    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Returns the first view in depth-first order whose whole text equals the given text, and
     * fails the test if no view matches.
     */
    static TextView find(View root, String text) {
        for (TextView view : texts(root, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * The latest dialog's decor view, so that find() and texts() can search its contents.
     */
    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Idling first lets the queued PDF write finish. Reading as ISO-8859-1 maps each byte to one
     * char, so any byte sequence reads without error and contains() can match literal text.
     */
    private static String pdfText(ProgressReport report, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        File pdf = new File(report.getExternalFilesDir(null), "PDF/ProgressReports/" + name);
        assertTrue(name, pdf.exists());
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void theStudentsMarksScoresAndNotesAreShown() {
        ProgressReport report = start();
        assertEquals(1, report.studentIndex);
        View screen = report.contentLayout.getRootView();
        find(screen, "Ana Lopez");
        assertEquals("UA", report.attendanceViews[1].getText().toString());
        // Each code that occurs is written as "code: count" followed by three spaces.
        assertEquals("P: 1   UA: 1   ", report.attendanceSummaryView.getText().toString());

        report.modeTabs[1].performClick();
        // Worked example: (8 + 0) / (10 + 20) = 8/30 = 26.7%, so MISSING scores zero while the
        // Essay's 20 points stay in the total, and it counts as one missing assignment.
        assertEquals("Final Grade: 26.7% F\nMissing Assignments: 1", report.summaryView.getText().toString());
        assertEquals("8 / 10", report.pointViews[0].getText().toString());
        // The stored "*!" is shown as a comma again.
        assertEquals("Good, careful", report.commentViews[0].getText().toString());

        report.modeTabs[2].performClick();
        find(report.contentLayout, "Helped a classmate");
    }

    @Test
    public void editsAreSavedUnderTheKeysTheRestOfTheAppReads() {
        ProgressReport report = start();
        SharedPreferences prefs = report.prefs;

        ((View) report.attendanceViews[1].getParent()).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(3));
        assertEquals(" ,P,AE, ", prefs.getString("attendance0AnaLopez12", null));

        report.modeTabs[1].performClick();
        report.pointViews[1].performClick();
        // Only the EditTexts are kept: the score field first, then the comment field.
        List<TextView> fields = texts(dialogView(), new ArrayList<TextView>());
        fields.removeIf(view -> !(view instanceof EditText));
        fields.get(0).setText("15");
        fields.get(1).setText("Late, but done");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Essay score becomes 15 and the Quiz score is untouched.
        assertEquals(" ,8,15, ", prefs.getString("as0AnaLopez12", null));
        assertEquals(" ,Good*! careful,Late*! but done, ", prefs.getString("assignmentCom0AnaLopez12", null));
        // GradeCalculator reads the same key: (8 + 15) / (10 + 20) gives 23/30.
        assertEquals("23/30", new GradeCalculator().getScoreFraction(report, "AnaLopez12", 0));

        report.modeTabs[2].performClick();
        // The add button lists preset notes, and item 2 adds "Late to class" with flag N. It is
        // appended after the existing note with its own date, which the checks leave out.
        find(report.contentLayout, "+ Needs improvement").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        String notes = prefs.getString("sNotes0AnaLopez12", "");
        assertTrue(notes, notes.startsWith(" ," + DAY1 + ",Helped a classmate,P,"));
        assertTrue(notes, notes.endsWith(",Late to class,N, "));
        find(report.contentLayout, "Late to class");
    }

    @Test
    public void aChosenDateRangeKeepsOnlyItsDays() {
        ProgressReport report = start();
        report.dateRangeLabel.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item with id 1 of the range popup opens the custom-range dialog holding the start
        // and end date views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        AlertDialog rangeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (TextView dateView : new TextView[]{report.startDateView, report.endDateView}) {
            dateView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so this is 3 September 2026, the day of DAY2, and it
            // is set for both ends.
            picker.updateDate(2026, 8, 3);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        rangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Custom", report.prefs.getString("dateRangeString", null));
        assertEquals("3 Sep 2026 - 3 Sep 2026", report.dateRangeLabel.getText().toString());
        // DAY1 falls outside the range, so its view is not created and only DAY2's UA is counted.
        assertNull(report.attendanceViews[0]);
        assertEquals("UA: 1   ", report.attendanceSummaryView.getText().toString());
    }

    @Test
    public void theStudentsReportIsWrittenAsPdfAndOpened() throws Exception {
        ProgressReport report = start();
        // The PDF menu opens a chooser listing the student, all students and all classes.
        shadowOf(report).clickMenuItem(R.id.PDF);
        find(dialogView(), "Ana Lopez").performClick();
        // The file goes to PDF/ProgressReports, named first_last_number_term.
        String text = pdfText(report, "Ana_Lopez_12_Term 1_Progress_Report.pdf");
        assertTrue(text.contains("Progress Report"));
        assertTrue(text.contains("Math 7/8, Term 1"));
        assertTrue(text.contains("Quiz 1 8 / 10 Good, careful"));
        assertTrue(text.contains("Helped a classmate"));
        // Once the file is written, the activity opens it with an ACTION_VIEW intent of type
        // application/pdf.
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void theReportsOfAllStudentsAreOnePdf() throws Exception {
        ProgressReport report = start();
        shadowOf(report).clickMenuItem(R.id.PDF);
        find(dialogView(), report.getString(R.string.AllStudents)).performClick();
        // The slash of "Math 7/8" appears as a hyphen in the file name.
        String text = pdfText(report, "Math 7-8_All_Students_Progress_Reports.pdf");
        assertTrue(text.contains("Ben Kim"));
        assertTrue(text.contains("Ana Lopez"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(report).getNextStartedActivity().getAction());
    }

    @Test
    public void theStudentsReportsOfAllClassesAreOnePdf() throws Exception {
        ProgressReport report = start();
        shadowOf(report).clickMenuItem(R.id.PDF);
        find(dialogView(), report.getString(R.string.AllClasses)).performClick();
        // The all-classes file name starts with the student number, and its content has a section
        // for each of Ana's classes, Science's Lab report included.
        String text = pdfText(report, "12_All_Classes_Progress_Report.pdf");
        assertTrue(text.contains("Math 7/8, Term 1"));
        assertTrue(text.contains("Science, Term 1"));
        assertTrue(text.contains("Lab report"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(report).getNextStartedActivity().getAction());
    }

    @Test
    public void theReportIsSentToTheChosenAddressesOfTheRecord() throws Exception {
        ProgressReport report = start();
        shadowOf(report).clickMenuItem(R.id.Email);
        find(dialogView(), "Ana Lopez").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list names each address by its role and person; the parent's entry reads "Parent 1 -
        // Maria Lopez".
        find(dialogView(), "Parent 1 - Maria Lopez");
        choice.getListView().performItemClick(null, 0, 0);
        // Items 0 and 2 resolve to Ana's own address and her advisor's address, the advisor's
        // being found through the advisors list.
        choice.getListView().performItemClick(null, 2, 2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chosen addresses are joined, each followed by a comma, into one string, the only
        // element of EXTRA_EMAIL.
        assertArrayEquals(new String[]{"ana@school.org,rivera@example.com,"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Math 7/8 Progress Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The report file is attached as the stream extra.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
