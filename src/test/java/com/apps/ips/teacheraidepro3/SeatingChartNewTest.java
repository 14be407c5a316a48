/*
 * Exercises SeatingChartNew on a class whose preference keys carry year 2026, term 1 and class 0,
 * as in the suffix "20260100". start() seeds three students in roster order Cy, Ann, Bob, a
 * three-seat template, one date and one assignment, then launches the chart in the given mode and
 * idles. The tests drag and tap cards and check the saved coordinate and attendance strings, open
 * notes in ProgressReport, write a PDF, enter values for one seat or a selection, reorder and
 * shuffle seats, add a day, and change per-chart options. The drag, pick and collect helpers are
 * shared with SeatingChartTemplateTest.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SeatingChartTemplateTest.collect;
import static com.apps.ips.teacheraidepro3.SeatingChartTemplateTest.drag;
import static com.apps.ips.teacheraidepro3.SeatingChartTemplateTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The seating chart, started with the extras TeacherAidePro's seats button passes. */
@RunWith(RobolectricTestRunner.class)
public class SeatingChartNewTest {
    // 2 September 2026, noon UTC; the class is class 0 of term 1 of 2026
    static final long DAY1 = 1788350400000L;

    /**
     * The cached FileProvider roots are cleared so that the PDF view intent resolves against this
     * test's files folder.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /**
     * Ann's attendance holds TU for DAY1, and the assignment Quiz is worth 10 points;
     * useLargeIcons starts on.
     */
    private SeatingChartNew start(String mode) {
        Context context = RuntimeEnvironment.getApplication();
        // Three seats of template 1 in a row, 100 dp apart
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn202601", " ,Math 7, ")
                .putString("classStudentNames20260100", " ,Cy,Ray,3,active,Ann,Lee,1,active,Bob,Kay,2,active, ")
                .putInt("seatingChartTemplateInt20260100", 1).putBoolean("useLargeIcons", true)
                .putString("templateCoordinates1-2026", " ,100.0,50.0,200.0,50.0,300.0,50.0, ")
                .putString("date20260100", " ," + DAY1 + ", ").putString("attendance20260100AnnLee1", " ,TU, ")
                .putString("title20260100", " ,Quiz, ").putString("mxp20260100", " ,10, ")
                .commit();
        Intent intent = new Intent(context, SeatingChartNew.class);
        intent.putExtra("currentYear", 2026);
        intent.putExtra("currentMP", 1);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("scale", 1.0f);
        intent.putExtra("deviceType", "ltablet");
        intent.putExtra("market", "Google");
        intent.putExtra("darkMode", false);
        intent.putExtra("mode", mode);
        SeatingChartNew chart = Robolectric.buildActivity(SeatingChartNew.class, intent).setup().get();
        // Idling runs the work posted during setup, so card margins are final before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return chart;
    }

    /**
     * A card's on-screen x position is the left margin of its RelativeLayout params.
     */
    private static int left(SeatingChartNew chart, int student) {
        return ((RelativeLayout.LayoutParams) chart.seatViews[student].getLayoutParams()).leftMargin;
    }

    @Test
    public void seatsFromTheTemplateAreDraggedMarkedReportedAndMadeAPdf() throws Exception {
        SeatingChartNew chart = start("Attendance");
        SharedPreferences prefs = chart.prefs;
        // Each card lies on its seat, 3 px up and left
        assertEquals(97, left(chart, 0));
        assertEquals(197, left(chart, 1));
        // A drag from (97,47) to (147,347) moves Cy's card. The saved list keeps roster order,
        // with each student's card position written as floats, so Ann and Bob keep their unmoved
        // 197/47 and 297/47.
        drag(chart.seatViews[0], 97, 47, 147, 347);
        assertEquals(" ,Cy,Ray,3,147.0,347.0,Ann,Lee,1,197.0,47.0,Bob,Kay,2,297.0,47.0, ", prefs.getString("seatCoordinates20260100", null));

        // A tap on Ann lists the attendance codes; UA is code 1
        drag(chart.seatViews[1], 197, 47, 197, 47);
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals(" ,UA, ", prefs.getString("attendance20260100AnnLee1", null));
        assertEquals("UA", chart.valueViews[1].getText().toString());

        // A long press on Bob opens his notes in the progress report
        chart.seatViews[2].performLongClick();
        // Item 3 of the long-press menu starts ProgressReport on Bob's notes. currentStudent 2 is
        // his roster position, and the term comes from currentMP.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 3);
        Intent report = shadowOf(chart).getNextStartedActivity();
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("currentStudent", -1));
        assertEquals("BobKay2", report.getStringExtra("studentString"));
        assertEquals(1, report.getIntExtra("currentTerm", -1));
        assertEquals(0, report.getIntExtra("currentClass", -1));
        assertEquals("Notes", report.getStringExtra("mode"));

        // The PDF goes to PDF/SeatingCharts, named after the class, with the chart number in its
        // title.
        shadowOf(chart).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        File pdf = new File(chart.getExternalFilesDir(null), "PDF/SeatingCharts/Math 7_SeatingChart.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("Math 7 Seating Chart 1"));
        Intent view = shadowOf(chart).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aScoreAndCommentAreSavedForASeatAndForASelection() {
        SeatingChartNew chart = start("Grades");
        // In Grades mode a tap opens a dialog with the score field focused; the comment field is
        // the second child of that field's grandparent.
        chart.seatViews[0].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText score = (EditText) dialog.getCurrentFocus();
        score.setText("8.5");
        ((EditText) ((ViewGroup) score.getParent().getParent()).getChildAt(1)).setText("Well, done");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ,8.5, ", chart.prefs.getString("as20260100CyRay3", null));
        // A comma in the comment is stored as "*!", the same form ProgressReport reads.
        assertEquals(" ,Well*! done, ", chart.prefs.getString("assignmentCom20260100CyRay3", null));
        assertEquals("8.5", chart.valueViews[0].getText().toString());

        // Ann and Bob, selected, are both given MISSING from the value menu
        shadowOf(chart).clickMenuItem(1);
        chart.seatViews[1].performClick();
        chart.seatViews[2].performClick();
        // The value dialog's second child next to the focused field opens a menu whose item 0 is
        // MISSING; only the selected students change, and actionMode is null afterwards because
        // selection mode has ended.
        chart.showSelectionDialog(0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.getCurrentFocus().getParent()).getChildAt(1).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ,MISSING, ", chart.prefs.getString("as20260100AnnLee1", null));
        assertEquals(" ,MISSING, ", chart.prefs.getString("as20260100BobKay2", null));
        assertEquals(" ,8.5, ", chart.prefs.getString("as20260100CyRay3", null));
        assertNull(chart.actionMode);
    }

    /** Each sorted student takes the seat of his rank, and the roster order puts them back. */
    @Test
    public void orderByLastNameSeatsEachStudentByRank() {
        SeatingChartNew chart = start("Attendance");
        // Menu id 2 lists the orderings; item 2 sorts by last name, so Kay, Lee and Ray take seats
        // 1–3.
        shadowOf(chart).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ,Bob,Kay,2,97.0,47.0,Ann,Lee,1,197.0,47.0,Cy,Ray,3,297.0,47.0, ", chart.prefs.getString("seatCoordinates20260100", null));
        // Labels and cards stay indexed by roster, so index 0 is still Cy, now on the third seat
        // at 297.
        assertEquals("Cy", chart.firstNameLabels[0].getText().toString());
        assertEquals(297, left(chart, 0));

        shadowOf(chart).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(97, left(chart, 0));
    }

    /** A shuffle seats the active students only, each on a seat of his own. */
    @Test
    public void shuffleSeatsEachActiveStudentApart() {
        SeatingChartNew chart = start("Attendance");
        // With Ann inactive, refreshChart reloads the roster. The three seats have different x
        // values, so different left margins across 30 shuffles mean Cy and Bob never share a seat.
        chart.prefs.edit().putString("classStudentNames20260100", " ,Cy,Ray,3,active,Ann,Lee,1,inactive,Bob,Kay,2,active, ").commit();
        chart.refreshChart();
        for (int n = 0; n < 30; n++) {
            shadowOf(chart).clickMenuItem(2);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(left(chart, 0), left(chart, 2));
        }
    }

    /** A new day is sorted in before the old one and shown; then the selected get a mark and a note. */
    @Test
    public void aNewDayIsSortedInAndTheSelectedGetAMarkAndANote() {
        SeatingChartNew chart = start("Attendance");
        chart.columnLabel.performClick();
        // Item 1 of the column popup opens a date picker; month 0 makes 5 January 2026, a day
        // earlier than DAY1.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The split gives the two space ends plus two dates, with the new day first: Ann's TU
        // moves to the second slot and the new day reads P. currentIndex 0 shows the new day.
        assertEquals(4, chart.prefs.getString("date20260100", null).split(",").length);
        assertEquals(" ,P,TU, ", chart.prefs.getString("attendance20260100AnnLee1", null));
        assertEquals(0, chart.currentIndex);

        shadowOf(chart).clickMenuItem(1);
        chart.seatViews[1].performClick();
        chart.seatViews[2].performClick();
        chart.showSelectionDialog(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ,UA,TU, ", chart.prefs.getString("attendance20260100AnnLee1", null));
        assertEquals(" ,UA,, ", chart.prefs.getString("attendance20260100BobKay2", null));

        shadowOf(chart).clickMenuItem(1);
        chart.seatViews[2].performClick();
        // showSelectionDialog(1) lists preset notes; item 0 is saved as a numeric stamp, the text
        // and flag P.
        chart.showSelectionDialog(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chart.prefs.getString("sNotes20260100BobKay2", "").matches(" ,\\d+,Participated well,P, "));
        assertNull(chart.actionMode);
    }

    /** The second chart takes template 2 and small icons, its cards keep their places, and seats lock. */
    @Test
    public void optionsAreSavedPerChartAndOpenTheTemplates() {
        SeatingChartNew chart = start("Attendance");
        chart.chartLabel.performClick();
        // Item 2 of the chart popup switches to the second chart, whose keys add "Two"; menu id 3
        // opens the options dialog with its switches.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        shadowOf(chart).clickMenuItem(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SwitchCompat> switches = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), SwitchCompat.class, switches);
        switches.get(1).setChecked(true);
        switches.get(2).setChecked(false);
        switches.get(3).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = chart.prefs;
        // Each chart keeps its own template: the second chart stores 2 while the first keeps 1.
        assertEquals(2, prefs.getInt("seatingChartTemplateIntTwo20260100", 0));
        assertEquals(1, prefs.getInt("seatingChartTemplateInt20260100", 0));
        assertFalse(prefs.getBoolean("useLargeIcons", true));
        assertTrue(prefs.getBoolean("seatsLocked", false));
        // The second chart's saved positions are its own, and with small icons a seat is 50 wide;
        // Ann's saved x is 105 while her card's left margin is 70.
        assertTrue(prefs.getString("seatCoordinatesTwo20260100", "").startsWith(" ,Cy,Ray,3,15.0,15.0,Ann,Lee,1,105.0,15.0,"));
        assertEquals(50, chart.seatWidth);
        assertEquals(70, left(chart, 1));

        shadowOf(chart).clickMenuItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent templates = shadowOf(chart).getNextStartedActivity();
        assertEquals(SeatingChartTemplate.class.getName(), templates.getComponent().getClassName());
        assertEquals(2026, templates.getIntExtra("currentYear", 0));
    }
}
