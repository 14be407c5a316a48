/*
 * Robolectric tests that drive EditAssignment and ViewAssignment through their real menus, dialogs
 * and buttons, then check the stored preference strings and views. Each test seeds "UserDB"
 * through data() and starts the activities with the extras their callers pass. After each click it
 * idles the main looper so posted dialogs and callbacks run. The messaging tests also set the
 * application's premium flag and a Gmail account name, and read the emails the CloudTestSupport
 * rule's server captured. Expected lists use the app's " ,a,b, " form, with "*!" for commas and
 * "#!" for newlines.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** EditAssignment and ViewAssignment, started with the extras their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {
    /**
     * Supplies cloud.server, whose sentMessages() the email tests read. As a JUnit rule it wraps
     * each test.
     */
    @Rule public CloudTestSupport cloud = new CloudTestSupport();
    static final long DAY1 = 1788350400000L; // 2 September 2026

    /**
     * Robolectric's application object; casting it to GlobalVar below reaches the premium flag.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

    /** Class 0 (Math): Ann and Bob, Quiz 1 (Ann 8, Bob missing) and Quiz 2, one day Bob was UA. */
    private void data() {
        // Per-student keys append first name, last name and id, as in "as0AnnLee7", so they must
        // match the triples in classStudentNames0. Each assignment list holds one field per
        // assignment (two here), and the attendance lists one field per day (one here).
        prefs.edit().putString("cn0", " ,Math,Science, ").putInt("visibleClasses", 2)
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("classStudentNames1", " ,Cy,Doe,9,active, ")
                .putString("year0AnnLee7", record("Ann", "Lee", "7", "ann@example.com", "", "Email"))
                .putString("year0BobRay8", record("Bob", "Ray", "8", "bob@example.com", "mom@example.com", "Both"))
                .putString("title0", " ,Quiz 1,Quiz 2, ").putString("Adescription0", " ,Ch. 1,, ")
                .putString("Adate0", " ," + DAY1 + "," + DAY1 + ", ").putString("mxp0", " ,10,10, ")
                .putString("Acat0", " ,,, ").putString("AclassroomId0", " ,,, ")
                .putString("as0AnnLee7", " ,8,9, ").putString("as0BobRay8", " ,MISSING,5, ")
                .putString("assignmentCom0AnnLee7", " ,,, ").putString("assignmentCom0BobRay8", " ,,, ")
                .putString("date0", " ," + DAY1 + ", ")
                .putString("attendance0AnnLee7", " ,P, ").putString("attendance0BobRay8", " ,UA, ").commit();
    }

    /** The student record: names and id, phone 7, email 8, parent 1 phone 16, email 18, method 20. */
    static String record(String first, String last, String id, String email, String parentEmail, String method) {
        String[] f = new String[28];
        Arrays.fill(f, "");
        f[0] = " ";
        f[1] = first;
        f[2] = last;
        f[3] = id;
        // Phones are built from the id, so Bob's id 8 gives "555-018" and "555-028", the values
        // the SMS data check expects.
        f[7] = "555-01" + id;
        f[8] = email;
        f[16] = "555-02" + id;
        f[18] = parentEmail;
        f[20] = method;
        return String.join(",", f) + ", ";
    }

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs and callbacks posted by a click
        // happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        // Robolectric's most recently shown dialog; each test reads it right after the click that
        // opens it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The text of a plain message dialog, read through the platform's message view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** As TeacherAidePro's + button starts it (request 50). */
    private EditAssignment newAssignment(int total) {
        // currentAssignment equal to totalAssignments names the next free slot. With total 2, the
        // new assignment is index 2, the third field of each list.
        Intent i = new Intent(app, EditAssignment.class);
        i.putExtra("assignmentFirst", true);
        i.putExtra("currentYear", 0);
        i.putExtra("currentMP", 0);
        i.putExtra("currentPeriod", 0);
        i.putExtra("currentAssignment", total);
        i.putExtra("scale", 2.0f);
        i.putExtra("totalAssignments", total);
        i.putExtra("deviceType", "phone");
        i.putExtra("darkMode", false);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(EditAssignment.class, i).setup().get();
    }

    /** As the assignment column menu's View details starts it. */
    private ActivityController<ViewAssignment> view(int assignment, int total) {
        Intent intent = new Intent(app, ViewAssignment.class);
        // studentNumber 2 matches the two Math students seeded by data().
        intent.putExtra("studentNumber", 2);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentMP", 0);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("currentAssignment", assignment);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        intent.putExtra("darkMode", false);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("totalAssignments", total);
        intent.putExtra("className", "Math");
        ActivityController<ViewAssignment> controller = Robolectric.buildActivity(ViewAssignment.class, intent).setup();
        // Lets work queued during setup finish before the controller is returned.
        idle();
        return controller;
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A depth-first search that returns the first match in child order. When text is non-null,
        // the type must be a TextView subtype, because root is cast to TextView.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNewAssignmentLandsUnderItsKeysAndShowsInViewAssignment() {
        data();
        EditAssignment edit = newAssignment(2);
        // The comma and the newline are here to check their stored encodings, "*!" and "#!".
        edit.titleEdit.setText("Lab, part 2");
        edit.descriptionEdit.setText("Bring\ngoggles");
        edit.pointsEdit.setText("20");
        edit.dateText.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the day of the month is checked later: once on the date label and once from the
        // stored milliseconds.
        picker.updateDate(2026, Calendar.SEPTEMBER, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.dateText.getText().toString().contains("4"));

        edit.copyClassesButton.performClick();
        idle();
        AlertDialog copy = latest();
        // Position 1 of the class list is Science, cn0's second field. The button then shows the
        // chosen class name.
        copy.getListView().performItemClick(null, 1, 1);
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Science", edit.copyClassesButton.getText().toString());

        edit.attendanceDateButton.performClick();
        idle();
        // Picking the only attendance day ties the assignment to it. Bob, UA that day, gets ABSENT
        // as his score, and Ann, P, gets an empty score.
        latest().getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(edit.attendanceCheck.isChecked());

        shadowOf(edit).clickMenuItem(R.id.Done);
        // Each Math list gains a fourth field, which holds index 2.
        assertEquals(" ,Quiz 1,Quiz 2,Lab*! part 2, ", prefs.getString("title0", null));
        assertEquals(" ,Ch. 1,,Bring#!goggles, ", prefs.getString("Adescription0", null));
        assertEquals(" ,10,10,20, ", prefs.getString("mxp0", null));
        assertEquals(" ,,,, ", prefs.getString("AclassroomId0", null));
        assertEquals(" ,8,9,, ", prefs.getString("as0AnnLee7", null));
        assertEquals(" ,MISSING,5,ABSENT, ", prefs.getString("as0BobRay8", null));
        assertEquals(" ,,,, ", prefs.getString("assignmentCom0BobRay8", null));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(Long.parseLong(prefs.getString("Adate0", null).split(",")[3]));
        assertEquals(4, due.get(Calendar.DAY_OF_MONTH));
        // the copy in Science, without the marks of Math's attendance
        assertEquals(" ,Lab*! part 2, ", prefs.getString("title1", null));
        assertEquals(" ,, ", prefs.getString("as1CyDoe9", null));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // visAssignmentInt carries the index of the new assignment back to the caller.
        assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra("visAssignmentInt", -1));

        // There are three assignments now, and the screen views index 2.
        ViewAssignment view = view(2, 3).get();
        assertEquals("Lab, part 2", view.assignmentNameView.getText().toString());
        assertEquals("Bring\ngoggles", view.descriptionView.getText().toString());
        assertEquals("20 pts", view.pointsView.getText().toString());
        // The expected count is both students, 2 of 2: Ann with an empty score and Bob with
        // ABSENT.
        assertEquals("2 (100%)", view.missingCountView.getText().toString());
    }

    @Test
    public void statisticsListPreviousNextAndAnEditThatComesBack() {
        data();
        ActivityController<ViewAssignment> controller = view(0, 2);
        ViewAssignment view = controller.get();
        // For Quiz 1, Ann's 8 of 10 gives 80%. Bob's MISSING is left out, so the sample is 1 and
        // bar 8 holds Ann's single score.
        assertEquals("80%", view.averageView.getText().toString());
        assertEquals("1", view.sampleSizeView.getText().toString());
        assertEquals("1", view.barCounts[8].getText().toString());

        // In the bottom bar's first LinearLayout, child 0 goes back and child 1 goes forward. At
        // index 0, going back shows the warning instead of moving.
        View buttons = find(view.findViewById(R.id.bottom_app_bar), android.widget.LinearLayout.class, null);
        ((ViewGroup) buttons).getChildAt(0).performClick();
        assertEquals(view.getString(R.string.FirstAssignmentWarning), message(latest()));
        ((ViewGroup) buttons).getChildAt(1).performClick();
        assertEquals("Quiz 2", view.assignmentNameView.getText().toString());
        // For Quiz 2, (9 + 5) out of 20 gives 70%.
        assertEquals("70%", view.averageView.getText().toString());
        view.assignmentNameView.performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // Menu item id 0 in the title popup jumps back to assignment 0.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(0));
        assertEquals("Quiz 1", view.assignmentNameView.getText().toString());

        // The floating button asks for EditAssignment with request 101 for the shown assignment.
        // The test then starts that intent itself, to edit Quiz 1.
        find(view.findViewById(R.id.llFloatingButton), ExtendedFloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        EditAssignment edit = Robolectric.buildActivity(EditAssignment.class, started.intent).setup().get();
        assertEquals("Quiz 1", edit.titleEdit.getText().toString());
        assertEquals("10", edit.pointsEdit.getText().toString());
        edit.titleEdit.setText("Quiz 1, retake");
        edit.pointsEdit.setText("12");
        shadowOf(edit).clickMenuItem(R.id.Done);
        assertEquals(" ,Quiz 1*! retake,Quiz 2, ", prefs.getString("title0", null));
        assertEquals(" ,12,10, ", prefs.getString("mxp0", null));
        // Editing the title and points leaves Ann's scores untouched.
        assertEquals(" ,8,9, ", prefs.getString("as0AnnLee7", null));

        // Hands EditAssignment's result back to ViewAssignment, then pauses and resumes it. The
        // assertions expect it to stay on assignment 0 and show the new title and points.
        shadowOf(view).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        controller.pause().resume();
        assertEquals(0, view.currentAssignment);
        assertEquals("Quiz 1, retake", view.assignmentNameView.getText().toString());
        assertEquals("12 pts", view.pointsView.getText().toString());
    }

    @Test
    public void standardsShowOneBarPerStandard() {
        data();
        // With standards on, both students' Quiz 1 scores become "S1".
        prefs.edit().putBoolean("standardEnabled0", true).putString("as0AnnLee7", " ,S1,9, ")
                .putString("as0BobRay8", " ,S1,5, ").commit();
        ViewAssignment view = view(0, 2).get();
        // The assertions expect four standard levels, with bar 0 labelled Exceeding counting both
        // S1 scores and an average of 100%.
        assertEquals(4, view.standardCount);
        assertEquals("2", view.barCounts[0].getText().toString());
        assertEquals("Exceeding", view.barLabels[0].getText().toString());
        assertEquals("100%", view.averageView.getText().toString());
    }

    @Test
    public void categoriesComeFromTheClassOrItsScreen() {
        data();
        // Categories are on but no "w0" key exists yet, so the category button reports that the
        // class has none and offers the categories screen.
        prefs.edit().putBoolean("categoryEnabled0", true).commit();
        EditAssignment edit = newAssignment(2);
        edit.categoryButton.performClick();
        idle();
        assertEquals(edit.getString(R.string.ClassHasNoCategories), message(latest()));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent categories = shadowOf(edit).getNextStartedActivity();
        assertEquals(CategoriesAndWeightingNew.class.getName(), categories.getComponent().getClassName());
        // The categories screen is opened for the same period as the assignment.
        assertEquals(0, categories.getIntExtra("currentPeriod", -1));

        // "w0" holds name and weight pairs, so list position 1 is Tests. It lands in Acat0's third
        // field, the new assignment at index 2.
        prefs.edit().putString("w0", " ,Homework,40,Tests,60, ").commit();
        edit.categoryButton.performClick();
        idle();
        latest().getListView().performItemClick(null, 1, 1);
        idle();
        shadowOf(edit).clickMenuItem(R.id.Done);
        assertEquals(" ,,,Tests, ", prefs.getString("Acat0", null));
    }

    @Test
    public void unpaidMessageJobsShowTheSubscriptionAlert() {
        data();
        ViewAssignment view = view(0, 2).get();
        // Without premium, each of the three message items shows the same subscription alert
        // instead of starting its job.
        for (int item : new int[]{R.id.EmailAllMissing, R.id.MessageGrade, R.id.MessageMissing}) {
            shadowOf(view).clickMenuItem(item);
            assertEquals(view.getString(R.string.AutoMessageAssignmentsSubscriptionAlert), message(latest()));
        }
        // The positive button on the last alert opens SettingsSubscription.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsSubscription.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageMissingEmailsTheMissingStudentsThenHandsThemToSmsIntentView() {
        ViewAssignment view = paidWithGmail();
        shadowOf(view).clickMenuItem(R.id.MessageMissing);
        AlertDialog send = latest();
        // Both SMS and email are on. Only Bob has MISSING on Quiz 1, so one email goes to his
        // address and the SMS list holds just him.
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.SendSMS)).setChecked(true);
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.SendEmailHeader)).setChecked(true);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> sent = sent();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("To: bob@example.com"));
        assertTrue(sent.get(0).contains("Bob Ray\nPeriod: Math\nQuiz 1\n" + view.getString(R.string.GradeTitleMissingMessage) + "MISSING"));
        Intent sms = shadowOf(view).getNextStartedActivity();
        assertEquals(SMSIntentView.class.getName(), sms.getComponent().getClassName());
        assertEquals("missingAssignment", sms.getStringExtra("type"));
        // The SMS data carries Bob's names and id, the two phones built by record() and his
        // MISSING score, framed by " ," and ", ".
        assertEquals(" ,Bob,Ray,8,555-018,555-028,,MISSING, ", sms.getStringExtra("data"));
        assertEquals("Period: Math\nQuiz 1\n", sms.getStringExtra("assignmentInfo"));
    }

    @Test
    public void messageMissingLeavesInactiveStudentsOutOfTheSmsList() {
        data();
        // With Bob inactive, Ann has nothing missing, so the SMS list reaches SMSIntentView empty
        // as " , ".
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,inactive, ")
                .putString("GmailAccountName", "teacher@example.com").commit();
        ((GlobalVar) app).premium = true;
        ViewAssignment view = view(0, 2).get();
        shadowOf(view).clickMenuItem(R.id.MessageMissing);
        AlertDialog send = latest();
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.SendSMS)).setChecked(true);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(" , ", shadowOf(view).getNextStartedActivity().getStringExtra("data"));
    }

    /** The MIME text of each message the replacement Gmail server was sent. */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        // Messages are kept in the order the server received them, which the grade test's index
        // checks rely on.
        cloud.server.sentMessages().forEach(m -> sent.add(m.mime()));
        return sent;
    }

    private ViewAssignment paidWithGmail() {
        data();
        // Messaging needs two things: a Gmail account name and premium set on the application
        // object.
        prefs.edit().putString("GmailAccountName", "teacher@example.com").commit();
        ((GlobalVar) app).premium = true;
        return view(0, 2).get();
    }

    @Test
    public void messageGradeSendsEachStudentAndParentTheirGrade() {
        ViewAssignment view = paidWithGmail();
        shadowOf(view).clickMenuItem(R.id.MessageGrade);
        AlertDialog send = latest();
        // With students and parents on, Ann and Bob each get their grade. Only Bob has a parent
        // email, so three messages go out, with counts of 2 and 1.
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.Students)).setChecked(true);
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.Parents)).setChecked(true);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog text = latest();
        // The typed text opens each email's body, ahead of the student's name.
        find(text.getWindow().getDecorView(), EditText.class, null).setText("Grades are in");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<String> sent = sent();
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).contains("To: ann@example.com"));
        assertTrue(sent.get(0).contains("Grades are in\nAnn Lee\nPeriod: Math\nAssignment: Quiz 1\nMax points: 10\nGrade: 8/10"));
        assertTrue(sent.get(1).contains("To: bob@example.com"));
        assertTrue(sent.get(1).contains("Grade: MISSING"));
        assertTrue(sent.get(2).contains("To: mom@example.com"));
        assertEquals(2, view.studentEmailsSent);
        assertEquals(1, view.parentEmailsSent);
    }

    @Test
    public void messageGradeCountsOnlyTheEmailsThatWentOut() {
        // Points the Google API root at port 1 on the loopback address, where the connection is
        // refused. Every send fails, so both counters must stay 0.
        System.setProperty("google.api.root", "http://127.0.0.1:1/");
        ViewAssignment view = paidWithGmail();
        shadowOf(view).clickMenuItem(R.id.MessageGrade);
        AlertDialog send = latest();
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.Students)).setChecked(true);
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.Parents)).setChecked(true);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirms the text dialog without typing a message.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, view.studentEmailsSent);
        assertEquals(0, view.parentEmailsSent);
    }

    @Test
    public void emailAllMissingListsEachStudentsMissingAssignments() {
        ViewAssignment view = paidWithGmail();
        shadowOf(view).clickMenuItem(R.id.EmailAllMissing);
        AlertDialog send = latest();
        // Only students are selected. Ann has nothing missing, so only Bob gets a list.
        find(send.getWindow().getDecorView(), CheckBox.class, view.getString(R.string.Students)).setChecked(true);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<String> sent = sent();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("To: bob@example.com"));
        assertTrue(sent.get(0).contains("Assignments not turned in:\nMath\nBob Ray\n\nQuiz 1\n"));
        // After sending, the latest dialog's title reports the sent status.
        assertEquals(view.getString(R.string.MessageSentStatus),
                ((TextView) latest().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
