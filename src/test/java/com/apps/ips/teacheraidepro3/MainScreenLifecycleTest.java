/*
 * Checks what the main screen does around start, pause and resume, using set-up and dialog helpers
 * from MainScreenRun. The tests cover the backups written on pause and how a second pause soon
 * after is skipped. They also cover what's new after an upgrade, the cloud backup reminder, the
 * biometric lock and the review prompt. The last test shows which taps the Premium entitlement
 * opens. That entitlement is set through Purchases and cleared after each test.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.MainScreenRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The backups on pause, what a start or return shows, the review prompt, the paid state. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLifecycleTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    /**
     * Clears Premium after every test so a paid state does not carry into the next one.
     */
    @After
    public void unpaid() {
        Purchases.setEntitlementForTest("Premium", null);
    }

    @Test
    public void pauseWritesTheYearAndSettingsBackupsOncePerHour() throws Exception {
        writeClass(1, 0, 0);
        ActivityController<TeacherAidePro> controller = start();
        TeacherAidePro main = controller.get();
        controller.pause();
        File[] auto = new File(main.getExternalFilesDir(null), "AutoBackup").listFiles();
        assertEquals(1, auto.length);
        // The name is expected to start with Autobackup_ and a school-year label, and the file
        // holds the seeded roster.
        assertTrue(auto[0].getName(), auto[0].getName().startsWith("Autobackup_2026-27_"));
        assertTrue(new String(Files.readAllBytes(auto[0].toPath()), "UTF-8").contains("Ann"));
        File[] settings = new File(main.getExternalFilesDir(null), "SettingsBackup").listFiles();
        assertEquals(1, settings.length);
        assertTrue(settings[0].getName().startsWith("TAProSettingsAutobackup_"));
        long stamp = prefs().getLong("lastBackupTimeMS", 0);
        assertTrue(stamp > 0);
        // Deleting the backup makes any new write show up as a nonzero count. The pause right
        // after writes nothing and leaves lastBackupTimeMS as it was.
        auto[0].delete();
        controller.resume().pause();
        assertEquals(0, new File(main.getExternalFilesDir(null), "AutoBackup").list().length);
        assertEquals(stamp, prefs().getLong("lastBackupTimeMS", 0));
    }

    @Test
    public void anUpgradeOpensWhatsNew() {
        writeClass(0, 0, 0);
        // A stored firstRunDialog of 85 makes start open WhatsNew with 85 as firstRunNumber and
        // then store 91.
        prefs().edit().putInt("firstRunDialog", 85).commit();
        TeacherAidePro main = start().get();
        Intent whatsNew = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatsNew.class.getName(), whatsNew.getComponent().getClassName());
        assertEquals(85, whatsNew.getIntExtra("firstRunNumber", 0));
        assertEquals(91, prefs().getInt("firstRunDialog", 0));
        opens(whatsNew);
    }

    @Test
    public void cloudBackupReminderAfterTenDaysOpensTheCloudAccount() {
        writeClass(0, 0, 0);
        TeacherAidePro main = start().get();
        // A first start seeds lastCloudCheck six days back, checked with a minute of slack. Moving
        // it eleven days back makes the next start show the reminder.
        long seeded = prefs().getLong("lastCloudCheck", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - 6 * DAY - seeded) < 60000);
        prefs().edit().putLong("lastCloudCheck", System.currentTimeMillis() - 11 * DAY).commit();
        main = start().get();
        assertEquals(main.getString(R.string.CloudBackupMessage), message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent cloud = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsCloudAccount.class.getName(), cloud.getComponent().getClassName());
        opens(cloud);
    }

    @Test
    public void biometricLockOnResume() {
        writeClass(0, 0, 0);
        // The lock needs both the setting and a shadow biometric manager that reports it can
        // authenticate.
        prefs().edit().putBoolean("useFingerPrint", true).commit();
        android.hardware.biometrics.BiometricManager biometrics =
                RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class);
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(biometrics)).setCanAuthenticate(true);
        ActivityController<TeacherAidePro> controller = start();
        Intent lock = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BiometricAuthentication.class.getName(), lock.getComponent().getClassName());
        opens(lock);
        // getNextStartedActivity takes intents in order. After the lock, the next one is asserted
        // to be the voice data check, so the pause and resume started no second lock.
        controller.pause().resume();
        // only the start's voice-data check is left: no second lock
        assertEquals(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void reviewPromptEverySixtyDaysWhenPremium() {
        writeClass(0, 0, 0);
        // The last prompt was 61 days ago. Without Premium no dialog appears; with Premium the
        // next start asks.
        prefs().edit().putLong("lastReviewPromptMS", System.currentTimeMillis() - 61 * DAY).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        Purchases.setEntitlementForTest("Premium", true);
        TeacherAidePro main = start().get();
        assertEquals(main.getString(R.string.PleaseConsiderLeavingReview), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.apps.ips.teacheraidepro3", shadowOf(main).getNextStartedActivity().getDataString());
        // Saying yes pushes lastReviewPromptMS more than 179 days past now.
        assertTrue(prefs().getLong("lastReviewPromptMS", 0) > System.currentTimeMillis() + 179 * DAY);
    }

    @Test
    public void premiumAtStartUnlocksWhatItGates() {
        writeClass(0, 0, 1);
        TeacherAidePro main = start().get();
        assertFalse(main.premiumUnlocked);
        assertFalse(((GlobalVar) main.getApplication()).premium);
        ((View) main.periodLabel.getParent()).performClick();
        assertEquals(main.getString(R.string.YearAndTermSubscriptionAlert), message());
        ((View) main.logoImage.getParent()).performClick();
        assertEquals(main.getString(R.string.SubscriptionNeedForSeatingChartMessage), message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent subscription = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsSubscription.class.getName(), subscription.getComponent().getClassName());

        // With Premium at start, both premiumUnlocked and the application's premium flag are set.
        // The logo's row then opens the seating chart, and the period row opens a dialog with the
        // ChangeTerm text.
        Purchases.setEntitlementForTest("Premium", true);
        main = start().get();
        assertTrue(main.premiumUnlocked);
        assertTrue(((GlobalVar) main.getApplication()).premium);
        ((View) main.logoImage.getParent()).performClick();
        assertEquals(SeatingChartNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((View) main.periodLabel.getParent()).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ChangeTerm));
    }
}
