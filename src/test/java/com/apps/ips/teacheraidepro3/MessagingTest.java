/*
 * Drives the bulk email screen and the per-student SMS screen under Robolectric. Each test writes
 * records into preferences, starts the activity with the extras it reads, and clicks views,
 * dialogs and menu items. It then checks label text, saved preferences and the intent the screen
 * starts. prefs, dialog and idle come from the static import of SettingsOptionsTest.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsOptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Email to a class's students, parents and advisors; SMS and WhatsApp per student. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * setup() runs create, start and resume, so tests write their preferences before calling this.
     */
    static BulkMessaging startBulk() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, BulkMessaging.class);
        intent.putExtra("periodNum", 20);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", 0);
        intent.putExtra("darkMode", false);
        return Robolectric.buildActivity(BulkMessaging.class, intent).setup().get();
    }

    /**
     * Each index is clicked as both position and id in the latest dialog's list, so several
     * indexes tick several items. The positive button then applies the choice, and idle() runs
     * before the caller reads the result.
     */
    static void choose(int... items) {
        for (int item : items) dialog().getListView().performItemClick(null, item, item);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sendCollectsTheValidAddressesOfTheChosenGroups() {
        // The first placeholder fills fields 1-3 (first, last, id) and the second the student
        // email at field 8. The third and fourth fill the two parent emails at fields 18 and 24,
        // the same slots PDFReportsTest's records use.
        String record = " ,%s,,0,M,,%s,,,,,,,,,,%s,0,Email,,,,%s,0,Email, ";
        // Science is item 1 of cn0, and its roster is classStudentNames1. Bob is inactive and
        // Ann's second parent holds "not an address", so the expected CC list drops both.
        prefs().edit().putString("cn0", " ,Math,Science, ").putString("GmailUserName", "me@school.org")
                .putString("classStudentNames1", " ,Ann,Lee,7,active,Bob,Ray,8,inactive, ")
                .putString("year0AnnLee7", String.format(record, "Ann,Lee,7", "ann@school.org", "mom@home.org", "not an address"))
                .putString("year0BobRay8", String.format(record, "Bob,Ray,8", "bob@school.org", "", ""))
                .putString("advisors", " ,Mr,Day,adv@school.org,x, ").commit();
        BulkMessaging screen = startBulk();

        screen.selectRecipientsView.performClick();
        choose(0, 1, 2);
        assertEquals("Students, Parents, Advisors", screen.selectRecipientsView.getText().toString());
        screen.selectClassesView.performClick();
        choose(1);
        assertEquals("Science", screen.selectClassesView.getText().toString());
        // The separator is saved as soon as its item is tapped, with no button press. Unticking
        // BCC writes bccEnabled at once.
        screen.separatorValueView.performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        screen.bccCheckBox.setChecked(false);
        assertEquals(",", prefs().getString("emailSeparator", null));
        assertFalse(prefs().getBoolean("bccEnabled", true));

        // With BCC off, the expected intent puts the Gmail user name in To and the collected
        // addresses in CC: student, then parent, then advisor.
        shadowOf(screen).clickMenuItem(R.id.SendMessage);
        Intent email = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"me@school.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"ann@school.org", "mom@home.org", "adv@school.org"},
                email.getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void sendWithoutClassOrRecipientsOnlyAlerts() {
        // With neither a class nor a recipient group chosen, both prompts share one alert, split
        // by a blank line, and no activity starts.
        BulkMessaging screen = startBulk();
        shadowOf(screen).clickMenuItem(R.id.SendMessage);
        assertEquals(screen.getString(R.string.Select1Class) + "\n\n" + screen.getString(R.string.PleaseSelectRecipient),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * After the leading " ,", the data extra holds seven fields per student: first, last, id, two
     * phone numbers, an empty field and the attendance code. This string therefore holds Ann (UA)
     * and Bob (TU, no numbers).
     */
    static SMSIntentView startSms() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SMSIntentView.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        intent.putExtra("smsStudents", true);
        intent.putExtra("smsParents", true);
        intent.putExtra("type", "attendance");
        intent.putExtra("UADescription", "Unexcused absence");
        intent.putExtra("TUDescription", "Unexcused tardy");
        intent.putExtra("className", "Math");
        intent.putExtra("dateTitle", "Monday, 3 Sep");
        intent.putExtra("data", " ,Ann,Lee,7,(555) 0100,0555 0101,,UA,Bob,Ray,8,,,,TU, ");
        return Robolectric.buildActivity(SMSIntentView.class, intent).setup().get();
    }

    @Test
    public void smsGoesToTheStudentAndParentNumbers() {
        SMSIntentView screen = startSms();
        assertEquals(2, screen.studentCount);
        // Bob has no number, so his row reads NoNumber and his SMS button is gone. WhatsApp is not
        // installed in this test, so no WhatsApp button exists.
        assertEquals(screen.getString(R.string.NoNumber), screen.statusViews[1].getText().toString());
        assertEquals(View.GONE, screen.smsButtons[1].getVisibility());
        assertNull(screen.whatsAppButtons[0]);

        screen.smsButtons[0].performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Non-digits are dropped: "(555) 0100" becomes 5550100 and "0555 0101" becomes 05550101,
        // joined by ";". The body spells out UA with the UADescription extra.
        assertEquals("smsto:5550100;05550101", sms.getDataString());
        assertEquals("Ann Lee was recorded as Unexcused absence for Math Monday, 3 Sep", sms.getStringExtra("sms_body"));
        assertEquals(screen.getString(R.string.Sent), screen.statusViews[0].getText().toString());
    }

    @Test
    public void whatsAppTakesTheStoredCodeOrTheLocalesCountryCode() {
        // Registering a package named com.whatsapp before start is what gives the rows WhatsApp
        // buttons.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        SMSIntentView screen = startSms();
        screen.whatsAppButtons[0].performClick();
        Intent message = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", message.getPackage());
        // With no stored code, the en-US locale gives 1, and a leading 0 is dropped before
        // prefixing: 05550101 becomes 15550101. The jids are joined by commas.
        assertEquals("15550100@s.whatsapp.net,15550101@s.whatsapp.net", message.getStringExtra("jid"));

        // The same screen uses the new code on its next click, so the code is read at click time.
        prefs().edit().putString("whatsAppCode", "44").commit();
        screen.whatsAppButtons[0].performClick();
        assertEquals("445550100@s.whatsapp.net,445550101@s.whatsapp.net",
                shadowOf(screen).getNextStartedActivity().getStringExtra("jid"));
    }
}
