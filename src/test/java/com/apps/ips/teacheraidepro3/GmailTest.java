/*
 * Checks the attendance email flow end to end. It turns on the Premium entitlement, picks a Gmail
 * account on the settings screen and seeds SharedPreferences with one class of three students
 * absent or tardy on one day. It then opens the main screen, starts the message from the first
 * date column and ticks every option box. The checks read the mail captured by the replacement
 * Gmail server in `cloud` and the SMS intent the main screen starts afterwards.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.AssignmentTest.record;
import static com.apps.ips.teacheraidepro3.CloudTestSupport.*;
import static com.apps.ips.teacheraidepro3.GradesTestSupport.pickPopup;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.revenuecat.purchases.Purchases;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import googleapis.GoogleApisServer;

/** Email to a class through the replacement Gmail server, sent from the account chosen in SettingsBulkEmailOptions. */
@RunWith(RobolectricTestRunner.class)
public class GmailTest {
    @Rule public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void absentStudentsAndTheirParentsAreEmailedThenTheRestHandedToSms() {
        Purchases.setEntitlementForTest("Premium", true);
        SettingsBulkEmailOptions se13 = settings(SettingsBulkEmailOptions.class);
        chooseAccount(se13, se13.gmailAccountView, "teacher@school.example");
        // Lists use the " ,a,b, " framing. Students are first,last,id,status groups. Ann has only
        // her own address, Bob also has a parent address with "Email" as the contact choice, and
        // Cy has no address at all.
        prefs().edit().putString("cn0", " ,Math, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active,Cy,Doe,9,active, ")
                .putString("year0AnnLee7", record("Ann", "Lee", "7", "ann@example.com", "", ""))
                .putString("year0BobRay8", record("Bob", "Ray", "8", "bob@example.com", "mom@example.com", "Email"))
                .putString("year0CyDoe9", record("Cy", "Doe", "9", "", "", ""))
                .putString("date0", " ," + AssignmentTest.DAY1 + ", ").putString("attendance0AnnLee7", " ,UA, ")
                .putString("attendance0BobRay8", " ,TU, ").putString("attendance0CyDoe9", " ,UA, ").commit();
        TeacherAidePro main = startMain().get();

        // The first date column header opens the popup whose item 2 starts the absence message.
        main.columnLayouts[0].performClick();
        pickPopup(2);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // SMS to students, email to students, parents
        for (CheckBox box : boxes(options.getWindow().getDecorView(), new ArrayList<>())) box.setChecked(true);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued sending finish on the main looper before the server is read.
        idle();

        List<GoogleApisServer.SentMessage> sent = cloud.server.sentMessages();
        // Three mails: Ann, Bob and Bob's parent. Cy has no address, so he gets no mail.
        assertEquals(3, sent.size());
        assertEquals("teacher@school.example", sent.get(0).account());
        String recorded = main.getString(R.string.RecordedAsMessage) + " ";
        String math = " " + main.getString(R.string.For) + " Math ";
        assertTrue(sent.get(0).mime().contains("To: ann@example.com"));
        assertTrue(sent.get(0).mime().contains("Subject: " + main.getString(R.string.AutoMessageAttendanceHeaderText) + "Ann Lee"));
        // Ann's UA code is shown as `assignmentTexts[1]`, and Bob's TU code below as
        // `assignmentTexts[2]`.
        assertTrue(sent.get(0).mime().contains(recorded + main.assignmentTexts[1] + math));
        assertTrue(sent.get(1).mime().contains("To: bob@example.com"));
        assertTrue(sent.get(1).mime().contains(recorded + main.assignmentTexts[2] + math));
        assertTrue(sent.get(2).mime().contains("To: mom@example.com"));
        // The parent mail names the student and the class on their own lines, unlike the students'
        // one-sentence body.
        assertTrue(sent.get(2).mime().contains("Bob Ray\n" + main.getString(R.string.Period) + ": Math\n" + main.assignmentTexts[2] + "  "));

        // After the mail, the main screen hands the SMS part to `SMSIntentView`, with both SMS
        // boxes carried as extras.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(SMSIntentView.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getBooleanExtra("smsStudents", false));
        assertTrue(sms.getBooleanExtra("smsParents", false));
        // The data ends with Cy's row and his UA code. Cy is the student the mail could not reach.
        assertTrue(sms.getStringExtra("data").endsWith(",Cy,Doe,9,555-019,555-029,,UA, "));
    }

    /**
     * Walks the view tree depth first and fills `found` with each `CheckBox` in layout order. It
     * returns the same list so the call can seed it inline.
     */
    private static List<CheckBox> boxes(View view, List<CheckBox> found) {
        if (view instanceof CheckBox) found.add((CheckBox) view);
        // The `instanceof` test sits in the loop condition, so a leaf view runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            boxes(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
