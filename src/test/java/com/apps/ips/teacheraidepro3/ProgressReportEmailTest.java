/*
 * Drives the "email all reports" path of ProgressReport against the replacement Gmail server that
 * CloudTestSupport provides. The test stores one class with two students, starts the report on
 * Bob, picks the all-reports option, ticks the first two recipient choices and confirms. It then
 * lets the delayed start run. It checks that one message per student went out from the stored
 * Gmail account, each with its own recipients, subject, body and PDF attachment, and that the
 * monitor ends on the last student.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.AssignmentTest.record;
import static com.apps.ips.teacheraidepro3.CloudTestSupport.*;
import static com.apps.ips.teacheraidepro3.ProgressReportTest.dialogView;
import static com.apps.ips.teacheraidepro3.ProgressReportTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import googleapis.GoogleApisServer;

/** The email of every student's report through the replacement Gmail server. */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportEmailTest {
    @Rule public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void eachStudentsReportIsSentToTheChosenAddressesWithItsPdf() {
        // Stored lists are comma-joined with a space entry at each end. Here "cn0" holds the
        // single class Math, and "classStudentNames0" holds four fields per student: first, last,
        // number, status. Ann's record has an empty second address while Bob's has one, which is
        // why only Bob's message lists two recipients.
        prefs().edit().putString("GmailAccountName", "teacher@school.example").putString("cn0", " ,Math, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("year0AnnLee7", record("Ann", "Lee", "7", "ann@example.com", "", ""))
                .putString("year0BobRay8", record("Bob", "Ray", "8", "bob@example.com", "mom@example.com", "Email")).commit();
        // studentString is first name, last name and number run together, the same suffix that
        // keys the record "year0BobRay8".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressReport.class).putExtra("currentStudent", 0)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google").putExtra("darkMode", false)
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0).putExtra("mode", "Attendance")
                .putExtra("isClassView", false).putExtra("studentString", "BobRay8");
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, intent).setup().get();

        shadowOf(report).clickMenuItem(R.id.Email);
        // The option is found by its localized text, not by its position in the dialog.
        find(dialogView(), report.getString(R.string.EmailAllReports)).performClick();
        AlertDialog recipients = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 1 of the multi-choice list are ticked, so each student's message goes to
        // every non-empty address those two choices name.
        recipients.getListView().performItemClick(null, 0, 0);
        recipients.getListView().performItemClick(null, 1, 1);
        recipients.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the monitor dialog is shown, then the reports start 50 ms later
        idle();
        // Advancing the main looper's clock by 50 ms fires the delayed start; the assertions below
        // rely on every send having finished by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        List<GoogleApisServer.SentMessage> sent = cloud.server.sentMessages();
        // Messages arrive in roster order, so index 0 is Ann and index 1 is Bob.
        assertEquals(2, sent.size());
        assertEquals("teacher@school.example", sent.get(0).account());
        String ann = sent.get(0).mime(), bob = sent.get(1).mime();
        assertTrue(ann, ann.contains("To: ann@example.com\r\n"));
        assertTrue(ann, ann.contains("Subject: Math " + report.getString(R.string.ProgressReport)));
        assertTrue(ann, ann.contains(report.getString(R.string.PleaseFindProgressReportFor) + " Ann Lee"));
        assertTrue(ann, ann.contains("Content-Type: application/pdf"));
        // The file name joins first name, last name, number and the term label with underscores;
        // currentTerm 0 shows as "Term 1".
        assertTrue(ann, ann.contains("filename=\"Ann_Lee_7_Term 1_Progress_Report.pdf\""));
        assertTrue(bob, bob.contains("To: bob@example.com, mom@example.com\r\n"));
        assertTrue(bob, bob.contains("filename=\"Bob_Ray_8_Term 1_Progress_Report.pdf\""));
        // The monitor shows the last student handled and the done/total count, separated by three
        // spaces.
        assertEquals("Bob Ray   2 / 2", report.monitorText.getText().toString());
    }
}
